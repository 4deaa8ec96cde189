/*
 * Builds the home screen from the base toolbar and activity_main, then fetches banners, categories
 * and the version check. The unread badge is refreshed on each resume and on login or logout
 * events. A banner tap opens a video detail, and a category tap opens either a topic web page or a
 * video list; the user center fragment sits in the left drawer. A session-ending result reaches
 * this screen as a new intent, whose Msg is shown once as a dialog before the lists load again.
 * The version check stores its result in SP and announces it as an event that the user center
 * listens for.
 */
package cn.fenvatec.jijiu.main;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.fenvatec.jijiu.BuildConfig;
import cn.fenvatec.jijiu.R;
import cn.fenvatec.jijiu.api.AppCBSApi;
import cn.fenvatec.jijiu.base.JjBaseActivity;
import cn.fenvatec.jijiu.base.SP;
import cn.fenvatec.jijiu.result.BannerResult;
import cn.fenvatec.jijiu.result.NewVersionResult;
import cn.fenvatec.jijiu.result.UnreadMessageResult;
import cn.fenvatec.jijiu.result.VideoCategoryResult;
import cn.fenvatec.jijiu.usercenter.UserCenterFragment;
import cn.fenvatec.jijiu.video.VideoDetailActivity;
import cn.fenvatec.jijiu.video.VideoDetailFragment;
import cn.fenvatec.jijiu.video.VideoListFragment;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

import unnamed.FeedbackDialogFragment;
import unnamed.ImageLoader;
import unnamed.LoopPagerAdapter;
import unnamed.ResultCallback;
import unnamed.SearchToolbarHelper;
import unnamed.ServerUrls;
import unnamed.SimpleConfirmDialog;
import unnamed.WxLoginDialogFragment;

/**
 * The main screen, opened by the welcome screen once the privacy policy is accepted.
 * <p>
 * 首页：Banner、视频分类、搜索、消息、意见反馈；用户中心在左侧抽屉里。
 */
public class MainActivity extends JjBaseActivity {

    /**
     * The drawer that holds the user center; null while the screen has none.
     */
    public DrawerLayout drawerLayout;
    public ViewPager bannerPager;
    /**
     * Loops the banner pages; it only gets items from a successful mainBanners reply.
     */
    public LoopPagerAdapter<BannerResult.Banner> bannerAdapter;
    public RecyclerView categoryList;
    /**
     * Backs the two-column category grid; item clicks read its current data by position.
     */
    public CategoryAdapter categoryAdapter;
    /**
     * The count on the message action; it is hidden when the count is zero or the user is logged
     * out.
     */
    public TextView messageBadge;
    /**
     * 分类宫格
     */
    public static class CategoryAdapter extends BaseQuickAdapter<VideoCategoryResult.Category, BaseViewHolder> {
        public CategoryAdapter() {
            super(R.layout.view_main_category_item);
        }

        @Override
        protected void convert(BaseViewHolder holder, VideoCategoryResult.Category item) {
            holder.setText(R.id.category_title, item.getTitle());
            holder.setText(R.id.category_desc, item.getDesc());
            ImageLoader.getInstance().loadImage((SimpleDraweeView) holder.getView(R.id.category_icon), item.getIcon());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // A white toolbar is paired with dark status bar text so the status icons stay visible.
        setToolbarBackground(new ColorDrawable(getResources().getColor(R.color.white)));
        setStatusBarDarkText(true);
        // initToolbar and initViews look up views in the layout set just above, so both must come
        // after setContentView.
        initToolbar();
        initViews();

        // A recreated screen gets its user center back from the fragment manager, and the error
        // message of its first intent has been shown already.
        if (savedInstanceState == null) {
            // 用户中心：在onCreate里创建，才能收到版本检测的newVersion事件
            UserCenterFragment userCenterFragment = new UserCenterFragment();
            Bundle args = new Bundle();
            args.putBoolean("ShowToolbarNavigation", false);
            userCenterFragment.setArguments(args);
            // The tag names the instance a recreated screen gets back. This block runs only on a
            // fresh start, so only one user center is ever added.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.main_user_center_container, userCenterFragment, "UserCenterFragment")
                    .commit();
            showResultError(getIntent());
        }

        // These run on every creation, recreation included, because the adapters always start
        // empty.
        loadBanners();
        loadCategories();
        checkVersion();
    }

    /**
     * YLJijiuApplication.onResultError brings this screen to the front with "From" and "Msg".
     * Lists refused with the ended login load again without it.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The message is handled first; the lists reload whether or not the intent carried a
        // message.
        showResultError(intent);
        loadBanners();
        loadCategories();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The count is fetched again each time the screen returns, for example after the user
        // reads messages in MessageActivity.
        loadUnreadCount();
    }

    /**
     * No back arrow: the toolbar's left slot is the user-center button.
     */
    @Override
    public void initNavigationIcon() {
        toolbar.setNavigationIcon(null);
    }

    /**
     * Back closes the user center first.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            closeUserCenter();
            return;
        }
        super.onBackPressed();
    }

    public void closeUserCenter() {
        if (drawerLayout != null) drawerLayout.closeDrawers();
    }

    public void openUserCenter() {
        if (drawerLayout != null) drawerLayout.openDrawer(GravityCompat.START);
    }

    @Override
    public void onReceiveEvent(String action, Bundle data) {
        // The badge count belongs to the account, so a login fetches it again and a logout clears
        // it.
        if ("LoginSuccess".equals(action) || "LogoutSuccess".equals(action)) {
            loadUnreadCount();
        } else if ("WXAuthSuccess".equals(action)) {
            // a stopped screen drops the code, as VideoDetailFragment.showWxLoginLoading does
            if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) return;
            // A missing bundle or Code gives an empty string, and the event is then dropped.
            String code = data != null ? data.getString("Code", "") : "";
            if (TextUtils.isEmpty(code)) return;
            Bundle bundle = new Bundle();
            bundle.putString("Code", code);
            // The dialog gets the code as its Code argument and is found in the fragment manager
            // under the tag LoginWXLoadingDialog.
            WxLoginDialogFragment fragment = new WxLoginDialogFragment();
            fragment.setArguments(bundle);
            fragment.show(getSupportFragmentManager(), "LoginWXLoadingDialog");
        }
    }

    /**
     * Search in the middle of the toolbar, "mine" on its left and messages on its right, in the
     * room SearchToolbarHelper leaves on both sides.
     */
    public void initToolbar() {
        SearchToolbarHelper.addSearchAction(this, getToolbar(), SearchToolbarHelper.ToolbarStyle.DEFAULT);
        ViewGroup toolbarContainer = (ViewGroup) findViewById(R.id.toolbar_container);
        // attachToRoot is true, so the actions go straight into the toolbar container and the
        // findViewById calls below can reach them.
        LayoutInflater.from(this).inflate(R.layout.view_main_toolbar_actions, toolbarContainer, true);
        findViewById(R.id.main_mine_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUserCenter();
            }
        });
        findViewById(R.id.main_message_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, MessageActivity.class));
            }
        });
        // updateMessageBadge needs this view, so the badge must not be updated before this line
        // has run.
        messageBadge = (TextView) findViewById(R.id.main_message_badge);
    }

    public void initViews() {
        drawerLayout = (DrawerLayout) findViewById(R.id.main_drawer_layout);

        bannerPager = (ViewPager) findViewById(R.id.main_banner_pager);
        // Each banner page is a drawee view with a placeholder colour. The item is final so that
        // the click handler opens the video of that page.
        bannerAdapter = new LoopPagerAdapter<BannerResult.Banner>(this) {
            @Override
            public View createItemView(ViewGroup container, int position, final BannerResult.Banner item) {
                SimpleDraweeView view = new SimpleDraweeView(container.getContext());
                view.getHierarchy().setPlaceholderImage(R.color.main_banner_placeholder_color);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openVideo(item.getId());
                    }
                });
                ImageLoader.getInstance().loadImage(view, item.getImageUrl());
                // The page adds its view to the container itself before returning it.
                container.addView(view, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                return view;
            }
        };
        bannerPager.setAdapter(bannerAdapter);

        categoryList = (RecyclerView) findViewById(R.id.main_category_list);
        // Two columns of categories.
        categoryList.setLayoutManager(new GridLayoutManager(this, 2));
        categoryAdapter = new CategoryAdapter();
        categoryList.setAdapter(categoryAdapter);
        categoryAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // position indexes the adapter's current list, which loadCategories replaces with
                // setNewData.
                openCategory(categoryAdapter.getData().get(position));
            }
        });

        findViewById(R.id.main_feedback_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new FeedbackDialogFragment().show(getSupportFragmentManager(), "FeedbackDialog");
            }
        });
    }

    /**
     * Ids 10 (新冠) and 11 (疫情专题) are topic web pages; every other category opens its video
     * list.
     */
    public void openCategory(VideoCategoryResult.Category category) {
        Bundle bundle = new Bundle();
        // Ids are compared as strings, so only "10" and "11" exactly pick the topic pages. Both of
        // those get the title and the web address under the base web fragment's LoadUrl key.
        if ("10".equals(category.getId())) {
            bundle.putString("Title", category.getTitle());
            bundle.putString("BaseWebFragment.LoadUrl", ServerUrls.whfyUrl);
            startFragment(XGFYVideoFragment.class, bundle);
        } else if ("11".equals(category.getId())) {
            bundle.putString("Title", category.getTitle());
            bundle.putString("BaseWebFragment.LoadUrl", ServerUrls.juheUrl);
            startFragment(YQZTDetailFragment.class, bundle);
        } else {
            // Any other id, a null one included, hands the whole category to the list as a
            // Parcelable.
            bundle.putParcelable("Category", category);
            startFragment(VideoListFragment.class, bundle);
        }
    }

    /**
     * Opens a banner's video the way the other lists do: a downloaded video opens even offline.
     */
    public void openVideo(String videoId) {
        // A downloaded video skips the network check and stores its id as the download id.
        // Otherwise the network must be up, and the stored id is reset to empty so that an earlier
        // download id does not carry over.
        if (SearchToolbarHelper.containsItem(videoId)) {
            SP.getInstance2().setDownLoadId(videoId);
        } else {
            if (!isNetworkAvailable()) {
                showToast(getString(R.string.str_20));
                return;
            }
            SP.getInstance2().setDownLoadId("");
        }
        Bundle bundle = new Bundle();
        bundle.putString("VideoId", videoId);
        // Opens in VideoDetailActivity rather than the default fragment host.
        startFragment(VideoDetailFragment.class, VideoDetailActivity.class, bundle);
    }

    /**
     * Shows the message of a session-ending result code (kicked off, banned, refused). The login
     * is already cleared, but clearAllData sends no event, so LogoutSuccess is sent for the user
     * center to redraw; it is posted so that a user center created in onCreate has its views.
     */
    public void showResultError(Intent intent) {
        // An intent without Msg, such as an ordinary launch, changes nothing.
        if (intent == null || !intent.hasExtra("Msg")) return;
        // drawerLayout is set by initViews, which runs before onCreate reaches this call.
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                sendEvent("LogoutSuccess", null);
            }
        });
        String msg = intent.getStringExtra("Msg");
        // An empty Msg still sends LogoutSuccess but shows no dialog.
        if (TextUtils.isEmpty(msg)) return;
        // Every request still out with the ended login gets the same code: one message is enough.
        if (getSupportFragmentManager().findFragmentByTag("ResultErrorDialog") != null) return;
        SimpleConfirmDialog dialog = new SimpleConfirmDialog();
        dialog.stacked = true;
        dialog.showConfirm(getSupportFragmentManager(), "ResultErrorDialog", msg,
                getString(R.string.main_result_error_confirm), null, null, null);
    }

    public void loadBanners() {
        requestApi(AppCBSApi.class, "mainBanners", new HashMap<String, String>(), new ResultCallback<BannerResult>() {
            @Override
            public void onFailure(Call<BannerResult> call, Throwable error) {
            }

            @Override
            public void onNoNetwork(Call<BannerResult> call) {
            }

            @Override
            public void onPrepare(Call<BannerResult> call) {
            }

            @Override
            public void onResponse(Call<BannerResult> call, BannerResult result) {
                // A failed or empty reply, or one without banners, keeps the current pages; errors
                // and lack of network stay silent.
                if (result != null && result.isSuccess() && result.getBanners() != null) {
                    bannerAdapter.setItems(result.getBanners(), bannerPager);
                }
            }

            @Override
            public void onStart(Call<BannerResult> call) {
            }
        });
    }

    public void loadCategories() {
        requestApi(AppCBSApi.class, "videoCategory", new HashMap<String, String>(), new ResultCallback<VideoCategoryResult>() {
            @Override
            public void onFailure(Call<VideoCategoryResult> call, Throwable error) {
            }

            @Override
            public void onNoNetwork(Call<VideoCategoryResult> call) {
            }

            @Override
            public void onPrepare(Call<VideoCategoryResult> call) {
            }

            @Override
            public void onResponse(Call<VideoCategoryResult> call, VideoCategoryResult result) {
                // A failed reply keeps the current grid.
                if (result != null && result.isSuccess()) {
                    categoryAdapter.setNewData(result.getCategories());
                }
            }

            @Override
            public void onStart(Call<VideoCategoryResult> call) {
            }
        });
    }

    /**
     * The unread count belongs to a login: logged out, the badge just goes away.
     */
    public void loadUnreadCount() {
        if (!SP.getInstance2().isLoggedIn()) {
            updateMessageBadge(0);
            return;
        }
        requestApi(AppCBSApi.class, "getUnreadMessage", new HashMap<String, String>(), new ResultCallback<UnreadMessageResult>() {
            @Override
            public void onFailure(Call<UnreadMessageResult> call, Throwable error) {
            }

            @Override
            public void onNoNetwork(Call<UnreadMessageResult> call) {
            }

            @Override
            public void onPrepare(Call<UnreadMessageResult> call) {
            }

            @Override
            public void onResponse(Call<UnreadMessageResult> call, UnreadMessageResult result) {
                if (result != null && result.isSuccess()) {
                    // UnreadMessageResult returns 0 when its data is missing, which hides the
                    // badge.
                    updateMessageBadge(result.getUnread());
                }
            }

            @Override
            public void onStart(Call<UnreadMessageResult> call) {
            }
        });
    }

    public void updateMessageBadge(int unread) {
        // A positive count is shown as it is, so 3 shows as "3"; zero or a negative count hides
        // the badge.
        if (unread > 0) {
            messageBadge.setText(String.valueOf(unread));
            messageBadge.setVisibility(View.VISIBLE);
        } else {
            messageBadge.setVisibility(View.GONE);
        }
    }

    /**
     * Asks for a version newer than this build. A newer one is kept in SP as JSON of its DataBean,
     * where UserCenterFragment reads it for the download; the user center hears of the result
     * through "newVersion" {isNewVersion}.
     */
    public void checkVersion() {
        Map<String, String> params = new HashMap<>();
        // Sent as a string, so a VERSION_CODE of 42 goes out as "42".
        params.put("version_code", "" + BuildConfig.VERSION_CODE);
        requestApi(AppCBSApi.class, "getVersionUpdata", params, new ResultCallback<NewVersionResult>() {
            @Override
            public void onFailure(Call<NewVersionResult> call, Throwable error) {
            }

            @Override
            public void onNoNetwork(Call<NewVersionResult> call) {
            }

            @Override
            public void onPrepare(Call<NewVersionResult> call) {
            }

            @Override
            public void onResponse(Call<NewVersionResult> call, NewVersionResult result) {
                // A failure sends no event, so the user center keeps what it already shows.
                if (result == null || !result.isSuccess()) return;
                boolean isNewVersion = false;
                List<NewVersionResult.DataBean> list = result.getData();
                // Only the first entry is checked, and only a strictly newer one counts. With this
                // build at 42, an entry of 43 is stored and flagged, while an entry of 42 is not.
                if (list != null && list.size() > 0 && list.get(0).getVersion_code() > BuildConfig.VERSION_CODE) {
                    SP.getInstance2().setVersionData(new Gson().toJson(list.get(0)));
                    isNewVersion = true;
                }
                // The flag is written on every successful reply, so an older flag is cleared when
                // no newer version is offered; the stored JSON is left as it was.
                SP.getInstance2().setNewVersion(isNewVersion);
                Bundle bundle = new Bundle();
                bundle.putBoolean("isNewVersion", isNewVersion);
                // This goes through the app-wide event bus, so every living screen and its
                // fragments receive it.
                sendEvent("newVersion", bundle);
            }

            @Override
            public void onStart(Call<NewVersionResult> call) {
            }
        });
    }
}
