/*
 * Shows the videos of one category passed in the fragment arguments, with a collapsing header, a
 * row of sub-category tabs and one continuous video list. The list is requested only after the
 * header container reports its first size, and again on every network change; the response is
 * flattened into one list while two maps record which category owns each list index. Scrolling the
 * list shrinks the header text and selects the tab of the first visible item, while clicking a tab
 * scrolls the list to that category's first video. `dataLoaded` links these parts: once a load
 * succeeds, swipe-back is refused and the no-network panel stays hidden.
 */
package cn.fenvatec.jijiu.video;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.fenvatec.jijiu.R;
import cn.fenvatec.jijiu.api.AppCBSApi;
import cn.fenvatec.jijiu.base.JjBaseFragment;
import cn.fenvatec.jijiu.base.SP;
import cn.fenvatec.jijiu.result.VideoCategoryResult;
import cn.fenvatec.jijiu.result.VideoListResult;
import cn.fenvatec.jijiu.ui.SizeAutoChangeContainer;
import cn.fenvatec.jijiu.ui.VideoCategoryTabContainer;
import cn.fenvatec.jijiu.ui.VideoCategoryTabItem;

import com.dalritec.core.base.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

import unnamed.CategoryTabSelectListener;
import unnamed.OnVideoClickListener;
import unnamed.ResultCallback;
import unnamed.ScrollPaginator;
import unnamed.SearchToolbarHelper;
import unnamed.VideoListAdapter;

public class VideoListFragment extends JjBaseFragment implements OnVideoClickListener {

    /**
     * Created in setupVideoList; the scroll listener reads its offset, so it must be attached
     * before the list can scroll.
     */
    public ScrollPaginator paginator;
    /**
     * Set to true only after a successful response and never reset here; it blocks swipe-back and
     * keeps the no-network panel hidden once content exists.
     */
    public boolean dataLoaded;

    @Override
    public boolean canSwipeBack(int mode) {
        // Swipe-back is allowed only while nothing has been loaded yet.
        return !dataLoaded;
    }

    @Nullable
    @Override
    public View onCreateContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_list, container, false);
    }

    @Override
    public void onContentViewCreated(View view, @Nullable Bundle args) {
        // Order matters: density is cached before any header or scroll math uses it, and
        // setupVideoList must install the adapter before the head container's size callback calls
        // applyHeaderSize. Loading itself is not started here; it begins from that size callback.
        super.onContentViewCreated(view, args);
        // 动作条
        applyWhiteNavigationIcon();
        Drawable bg = new ColorDrawable(getResources().getColor(R.color.base_color));
        setToolbarBackground(bg);
        // 状态条
        setupStatusBar();
        SearchToolbarHelper.addSearchAction(this, SearchToolbarHelper.ToolbarStyle.WHITE);
        // 密度值缓存
        density = getResources().getDisplayMetrics().density;
        // 解析头容器内容
        bindHeaderFromArguments();
        // 标签列表选中状态监听
        bindTabListener();
        // 初始化视频列表内容
        setupVideoList();
        // 头容器尺寸变化监听
        SizeAutoChangeContainer head = (SizeAutoChangeContainer) findViewById(R.id.head_container);
        if (head != null) { head.setOnSizeChangeListener(headSizeListener); }
        // The list is made invisible until a response arrives, so an empty list is never shown
        // under the loading indicator.
        showLoading();
        // 网络初始化
        updateNetworkState();
    }

    /**
     * The header views and their pixel metrics are captured once in bindHeaderFromArguments; the
     * base values act as the start points and limits for applyHeaderScrollTransform.
     */
    public TextView headTitle;
    public TextView headDesc;
    public float density;
    public float titleBaseSize;
    public float minTitleSize;
    public float descPaddingTop;
    public float descPaddingLeft;
    public float minPaddingTop;
    public float maxPaddingLeft;

    /**
     * 解析头容器内容
     */
    public final void bindHeaderFromArguments() {
        // With no arguments, no category, or missing header views, headTitle and headDesc stay
        // null and every later scroll transform returns early.
        Bundle args = getArguments(); if (args == null) { return; }
        VideoCategoryResult.Category category = args.getParcelable("Category");
        if (category == null) { return; }
        // 绑定头内容
        TextView headTitle = (TextView) findViewById(R.id.head_title);
        TextView headDesc = (TextView) findViewById(R.id.head_desc);
        if (headTitle != null && headDesc != null) {
            headTitle.setText(category.getTitle());
            headDesc.setText(category.getDesc());
            this.headTitle = headTitle;
            this.headDesc = headDesc;
            // getTextSize is in pixels, which matches the COMPLEX_UNIT_PX used when the size is
            // set again while scrolling.
            this.titleBaseSize = headTitle.getTextSize();
            this.minTitleSize = dp2px(17);
            this.descPaddingTop = headDesc.getPaddingTop();
            this.descPaddingLeft = headDesc.getPaddingLeft();
            this.minPaddingTop = dp2px(4);
            this.maxPaddingLeft = dp2px(80);
        }
    }

    /**
     * 标签列表选中状态监听
     */
    public final void bindTabListener() {
        VideoCategoryTabContainer tabScroll = (VideoCategoryTabContainer) findViewById(R.id.tab_scroll);
        if (tabScroll == null) { return; }
        tabScroll.setOnVideoCategoryItemSelectListener(tabSelectListener);
    }

    /**
     * Only the first reported size triggers loading; later size changes go to an empty handler.
     * Its third argument, not size, becomes the adapter's header height.
     */
    public SizeAutoChangeContainer.OnSizeChangeListener headSizeListener = new SizeAutoChangeContainer.OnSizeChangeListener() {
        @Override
        public void onSizeInitialized(SizeAutoChangeContainer container, int size, int arg) {
            applyHeaderSize(size, arg);
        }

        @Override
        public void onSizeChanged(SizeAutoChangeContainer container, int size, int arg) {
            onHeaderResizeIgnored(size, arg);
        }
    };

    /**
     * A tab click first scrolls the list. The delayed selectCategory then selects the clicked tab
     * again, because the scroll listener selects the category of whichever item ends up first
     * visible after the jump.
     */
    public CategoryTabSelectListener tabSelectListener = new CategoryTabSelectListener() {
        @Override
        public void onCategoryTabClicked(VideoCategoryTabItem item, final VideoListResult.Category category) {
            scrollVideoListToCategory(category);
            final VideoCategoryTabContainer container = (VideoCategoryTabContainer) findViewById(R.id.tab_scroll);
            if (container == null) { return; }
            container.postDelayed(new Runnable() {
                @Override
                public void run() {
                    container.selectCategory(category);
                }
            }, 30);
        }

        @Override
        public void onCategoryTabSelected(VideoCategoryTabItem item, VideoListResult.Category category) {
            // ignore
        }
    };

    /**
     * The header transform uses the paginator's total offset rather than dy, so the result depends
     * only on scroll position and not on step size. The cast assumes the LinearLayoutManager set
     * in setupVideoList.
     */
    public RecyclerView.OnScrollListener videoScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            applyHeaderScrollTransform(paginator.getScrollOffset());
            LinearLayoutManager llm = (LinearLayoutManager) recyclerView.getLayoutManager();
            scrollTabToPosition(llm.findFirstVisibleItemPosition());
        }
    };

    /**
     * Each value moves linearly with y and is then clamped between its base and its limit. With
     * density 2 and y = 50, the title shrinks by 50 × 0.09 × 2 = 9 px, the top padding falls by 24
     * px and the left padding grows by 115 px, capped at maxPaddingLeft.
     */
    public final void applyHeaderScrollTransform(int y) {
        if (headTitle == null || headDesc == null) { return; }
        float titleSize = titleBaseSize - y * 0.09f * density;
        if (titleSize < minTitleSize) { titleSize = minTitleSize; }
        // The upper clamp runs last, so the title never grows beyond its base size, even when y is
        // negative or minTitleSize exceeds the base.
        if (titleSize > titleBaseSize) { titleSize = titleBaseSize; }
        headTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
        float paddingTop = descPaddingTop - y * 0.24f * density;
        if (paddingTop < minPaddingTop) { paddingTop = minPaddingTop; }
        if (paddingTop > descPaddingTop) { paddingTop = descPaddingTop; }
        float paddingLeft = descPaddingLeft + y * 1.15f * density;
        if (paddingLeft > maxPaddingLeft) { paddingLeft = maxPaddingLeft; }
        if (paddingLeft < descPaddingLeft) { paddingLeft = descPaddingLeft; }
        if (paddingLeft < 0) { paddingLeft = 0; }
        // The right and bottom padding are forced to 0, which overrides any values set in the
        // layout.
        headDesc.setPadding((int) paddingLeft, (int) paddingTop, 0, 0);
    }

    /**
     * 根据列表位置选中对应的分类标签
     *
     * @param position 视频列表位置
     */
    public final void scrollTabToPosition(int position) {
        // There is no entry for a position outside the indices filled by applyCategoryList,
        // including -1 when nothing is visible, so the tab selection stays unchanged.
        VideoListResult.Category category = positionCategories.get(position);
        if (category == null) { return; }
        VideoCategoryTabContainer container = (VideoCategoryTabContainer) findViewById(R.id.tab_scroll);
        if (container == null) { return; }
        container.selectCategory(category);
    }

    /**
     * 头容器属性高度变化监听
     */
    public final void onHeaderResizeIgnored(int newHeight, int oldHeight) {}

    /**
     * 头容器属性第一次高度初始化监听
     */
    public final void applyHeaderSize(int height, int oldHeight) {
        // The header height is handed to the adapter before the first request, so the list is
        // already laid out for the header when the videos arrive.
        setTabAdapterOffset(oldHeight);
        loadVideoList();
    }

    /**
     * 初始化视频列表内容
     */
    public final void setupVideoList() {
        RecyclerView videoList = (RecyclerView) findViewById(R.id.video_list);
        if (videoList == null) { return; }
        // 布局管理器
        videoList.setLayoutManager(new LinearLayoutManager(videoList.getContext()));
        // 列表滚动监听：处理确定的 Tab 分类索引
        videoList.addOnScrollListener(videoScrollListener);
        // 视频列表适配器
        VideoListAdapter adapter = new VideoListAdapter(this);
        videoList.setAdapter(adapter);
        // 视频列表滚动偏移计算
        paginator = new ScrollPaginator().attach(videoList);
    }

    /**
     * 无网络视图状态更新
     */
    public final void updateNetworkState() {
        View nonetworkContainer = findViewById(R.id.nonetwork_container);
        if (nonetworkContainer != null) {
            // The panel is shown only when there is no network and nothing has been loaded yet.
            int visibility = isNetworkAvailable() || dataLoaded ? View.GONE : View.VISIBLE;
            nonetworkContainer.setVisibility(visibility);
        }
        // 无网络状态下隐藏其它所有视图
        if (nonetworkContainer != null && nonetworkContainer.getVisibility() == View.VISIBLE) {
            View pageLoading = findViewById(R.id.page_loading);
            if (pageLoading != null) { pageLoading.setVisibility(View.GONE); }
            View videoList = findViewById(R.id.video_list);
            if (videoList != null) { videoList.setVisibility(View.GONE); }
        }
    }

    /**
     * 网络状态变化处理
     *
     * @param status 网络状态
     */
    @Override
    public void onNetworkChanged(int status) {
        // A reload is requested on every change, whatever the status; a successful reload rebuilds
        // the tabs, the index maps and the list contents.
        updateNetworkState();
        loadVideoList();
    }

    /**
     * 状态条
     */
    public final void setupStatusBar() {
        // The status bar is restyled only when the host is a BaseActivity; any other host is left
        // unchanged.
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            BaseActivity active = (BaseActivity) activity;
            final Window window = active.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // setStatusBarColor exists only from API 21, so older devices keep the default color.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(getResources().getColor(R.color.base_color));
            }
            // This replaces every existing system UI flag with LAYOUT_STABLE alone.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            ActionBar ab = active.getSupportActionBar();
            if (ab != null) { ab.hide(); }
        }
    }

    // 视频列表
    public Map<VideoListResult.Category, Integer> categoryPositions = new HashMap<>();
    /**
     * Maps each flattened list index to the category that owns it; categoryPositions maps each
     * category to the index of its first video. Both are rebuilt together in applyCategoryList and
     * depend on Category's equals and hashCode.
     */
    public Map<Integer, VideoListResult.Category> positionCategories = new HashMap<>();

    /**
     * 加载【视频列表】
     */
    public final void loadVideoList() {
        // Without arguments or a category, no request is made.
        Bundle args = getArguments(); if (args == null) { return; }
        VideoCategoryResult.Category category = args.getParcelable("Category");
        if (category == null) { return; }
        Map<String, String> query = new HashMap<>();
        // The video list is requested under the cid_1 key, using the id of the category from the
        // arguments.
        query.put("cid_1", category.getId());
        // 网络加载
        requestApi(AppCBSApi.class, "videoList", query, new ResultCallback<VideoListResult>() {
            @Override
            public void onResponse(Call<VideoListResult> call, VideoListResult result) {
                hideLoading();
                if (result != null) {
                    if (result.isSuccess()) {
                        // The flag is set before the data is applied, so a network change during
                        // rendering already sees content as present.
                        dataLoaded = true;
                        applyCategoryList(result.getCategories());
                    } else {
                        showToast(result.getMsg());
                    }
                } else {
                    showToast(getString(R.string.error_network_error_tip));
                }
            }

            @Override
            public void onStart(Call<VideoListResult> call) {
                showLoading();
            }

            @Override
            public void onNoNetwork(Call<VideoListResult> call) {
                hideLoading();
                showToast(getString(R.string.str_20));
                // Refreshing here can show the no-network panel when nothing has been loaded yet.
                updateNetworkState();
            }

            @Override
            public void onFailure(Call<VideoListResult> call, Throwable t) {
                hideLoading();
                showToast(getString(R.string.error_network_error_tip));
            }

            @Override
            public void onPrepare(Call<VideoListResult> call) {
                showLoading();
            }
        });
    }

    /**
     * Inflates one tab item per category into the tab strip. A positive tab height is passed to
     * the adapter when tabs are shown; with null or empty input, the strip is hidden, its items
     * are cleared and the negative height is passed instead.
     */
    public final void setupCategoryTabs(List<VideoListResult.Category> categories) {
        RelativeLayout container = (RelativeLayout) findViewById(R.id.head_tab_container);
        if (container == null) { return; }
        VideoCategoryTabContainer tabScroll = (VideoCategoryTabContainer) findViewById(R.id.tab_scroll);
        if (tabScroll == null) { return; }
        Context context = getContext(); if (context == null) { return; }
        // getTabHeight is the tab dimension minus 15dp.
        int height = getTabHeight();
        if (categories != null && categories.size() > 0) {
            LayoutInflater inflater = LayoutInflater.from(context);
            List<VideoCategoryTabItem> items = new ArrayList<>();
            for (VideoListResult.Category category : categories) {
                VideoCategoryTabItem item = (VideoCategoryTabItem)inflater.inflate(R.layout.view_video_category_tab_item, tabScroll, false);
                item.setCategory(category);
                items.add(item);
            }
            container.setVisibility(items.size() > 0 ? View.VISIBLE : View.GONE);
            tabScroll.setTabItems(items);
            setHeaderPadding(items.size() > 0 ? height : -height);
        } else {
            container.setVisibility(View.GONE);
            tabScroll.setTabItems(null);
            setHeaderPadding(-height);
        }
    }

    /**
     * A null or empty list returns early and keeps the previous tabs, maps and videos. A single
     * category becomes a tab only if it has a non-empty title; with two or more categories, all of
     * them become tabs.
     */
    public final void applyCategoryList(List<VideoListResult.Category> categories) {
        if (categories != null && categories.size() > 0) {
            // 缓存索引关系
            categoryPositions.clear();
            positionCategories.clear();
            // 初始化分类标签列表
            List<VideoListResult.Category> tabCategories = new ArrayList<>();
            if (categories.size() == 1) {
                VideoListResult.Category category = categories.get(0);
                if (category != null && !TextUtils.isEmpty(category.getTitle())) {
                    tabCategories.add(category);
                }
            } else {
                tabCategories.addAll(categories);
            }
            // 创建分类标签列表
            setupCategoryTabs(tabCategories);
            // 初始化视频列表
            List<VideoListResult.Video> videos = new ArrayList<>();
            // Example: A with 3 videos and B with 2 give categoryPositions A→0, B→3 and
            // positionCategories 0,1,2→A and 3,4→B, over 5 videos in total.
            for (VideoListResult.Category category : categories) {
                // A null category gets no entry and adds no videos. A category with a null video
                // list still records a start index, which equals the start of the next category.
                if (category != null) { categoryPositions.put(category, videos.size()); }
                List<VideoListResult.Video> categoryVideos = category == null ? null : category.getVideoList();
                if (categoryVideos != null) {
                    int offset = videos.size();
                    for (int i = 0; i < categoryVideos.size(); ++i) {
                        positionCategories.put(offset + i, category);
                    }
                    videos.addAll(categoryVideos);
                }
            }
            // 激活视频列表
            setVideoItems(videos);
        }
    }

    /**
     * 显示加载指示条
     */
    public final void showLoading() {
        // INVISIBLE keeps the list's layout space, so the page does not jump when hideLoading
        // shows it again.
        View pageLoading = findViewById(R.id.page_loading);
        if (pageLoading != null) { pageLoading.setVisibility(View.VISIBLE); }
        View videoList = findViewById(R.id.video_list);
        if (videoList != null) { videoList.setVisibility(View.INVISIBLE); }
    }

    /**
     * 隐藏加载指示条
     */
    public final void hideLoading() {
        View pageLoading = findViewById(R.id.page_loading);
        // The indicator is made INVISIBLE rather than GONE, so it keeps its layout space.
        if (pageLoading != null) { pageLoading.setVisibility(View.INVISIBLE); }
        View videoList = findViewById(R.id.video_list);
        if (videoList != null) { videoList.setVisibility(View.VISIBLE); }
    }

    /**
     * 运动调整视频列表选中项到标签列表选中的分类项目
     *
     * @param category 标签列表选中的分类
     */
    public final void scrollVideoListToCategory(final VideoListResult.Category category) {
        // Returns quietly for a null category, a missing list view, or a category with no recorded
        // start index.
        if (category == null) { return; }
        final RecyclerView videoList = (RecyclerView) findViewById(R.id.video_list);
        if (videoList == null) { return; }
        final Integer position = categoryPositions.get(category);
        if (position == null) { return; }
        // The scroll is posted so it runs after pending layout work. It targets the stored index
        // plus one and leaves that item 90dp below the list's top edge.
        videoList.post(new Runnable() {
            @Override
            public void run() {
                LinearLayoutManager llm = (LinearLayoutManager) videoList.getLayoutManager();
                llm.scrollToPositionWithOffset(position + 1, dp2px(90));
            }
        });
    }

    /**
     * 视频列表开始项设置
     *
     * @param offset 偏移值
     */
    public final void setTabAdapterOffset(int offset) {
        RecyclerView videoList = (RecyclerView) findViewById(R.id.video_list);
        if (videoList == null) { return; }
        // Assumes setupVideoList has installed a VideoListAdapter; the value passed in is used as
        // the adapter's header height.
        VideoListAdapter adapter = (VideoListAdapter) videoList.getAdapter();
        adapter.setHeaderHeight(offset);
    }

    /**
     * 按标签栏高度调整视频列表偏移
     *
     * @param paddingBottom 偏移值
     */
    public final void setHeaderPadding(int paddingBottom) {
        RecyclerView videoList = (RecyclerView) findViewById(R.id.video_list);
        if (videoList == null) { return; }
        // The value passed in, positive or negative, becomes the adapter's tab offset;
        // setupCategoryTabs chooses the sign.
        VideoListAdapter adapter = (VideoListAdapter) videoList.getAdapter();
        adapter.setTabOffset(paddingBottom);
    }

    /**
     * 更新视频列表内容
     *
     * @param videos 视频列表内容
     */
    public final void setVideoItems(List<VideoListResult.Video> videos) {
        RecyclerView videoList = (RecyclerView) findViewById(R.id.video_list);
        if (videoList == null) { return; }
        VideoListAdapter adapter = (VideoListAdapter) videoList.getAdapter();
        adapter.setVideos(videos);
    }

    /**
     * 获取标签动作条显示高度
     *
     * @return 标签动作条显示高度
     */
    public final int getTabHeight() {
        // The dimension is read in pixels, and 15dp, converted to pixels, is subtracted from it.
        int height = getResources().getDimensionPixelSize(R.dimen.main_video_category_tab_height);
        return height - dp2px(15);
    }

    /**
     * 视频条目点击
     *
     * @param video 视频条目
     */
    @Override
    public void onVideoClick(VideoListResult.Video video) {
        if (video == null) { return; }
        // A video whose id SearchToolbarHelper contains opens even without network, and its id is
        // stored through SP. For any other video, network is required, the stored id is cleared to
        // an empty string, and only this path records the click event.
        if (SearchToolbarHelper.containsItem(video.getId())) {
            Bundle args = new Bundle();
            args.putParcelable("Video", video);
            startFragment(VideoDetailFragment.class, VideoDetailActivity.class, args);
            SP.getInstance2().setDownLoadId(video.getId());
            return;
        } else if (!isNetworkAvailable()) {
            showToast(getString(R.string.str_20));
            return;
        } else {
            SP.getInstance2().setDownLoadId("");
        }
        Bundle args = new Bundle();
        args.putParcelable("Video", video);
        startFragment(VideoDetailFragment.class, VideoDetailActivity.class, args);
        trackEvent("videoList_clickVideo");
    }
}
