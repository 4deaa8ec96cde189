/*
 * Shows interaction messages in a paged list with pull-to-refresh and load-more at the end of the
 * scroll. onCreate builds the views and loads page 1. loadMessages fetches a page, replaces the
 * data for page 1 or appends later pages, and updates page, hasMore and the unread highlight. The
 * page and hasMore fields connect the scroll listener to loadMessages. Tapping a message opens the
 * video detail screen, and SearchToolbarHelper.containsItem decides whether the video id is stored
 * or cleared first.
 */
package cn.fenvatec.jijiu.main;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.fenvatec.jijiu.R;
import cn.fenvatec.jijiu.adapter.MessageAdapter;
import cn.fenvatec.jijiu.api.AppCBSApi;
import cn.fenvatec.jijiu.base.JjBaseActivity;
import cn.fenvatec.jijiu.base.SP;
import cn.fenvatec.jijiu.result.MessageResult;
import cn.fenvatec.jijiu.ui.JjSwipeRefreshLayout;
import cn.fenvatec.jijiu.video.VideoDetailActivity;
import cn.fenvatec.jijiu.video.VideoDetailFragment;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

import unnamed.ResultCallback;
import unnamed.SearchToolbarHelper;

/**
 * 消息
 */
public class MessageActivity extends JjBaseActivity {
    public RecyclerView recyclerView;
    public MessageAdapter messageAdapter;
    /**
     * 1-based index of the last page loaded. Refresh loads page 1, and reaching the end of the list
     * loads the next one; it changes only when a page arrives.
     */
    public int page = 1;
    /**
     * Set false once a page comes back empty, which stops scroll loading until a refresh returns a
     * non-empty page 1.
     */
    public boolean hasMore = true;
    /**
     * Only a positive unread count from the server changes this, so a reply of zero keeps the
     * previous value.
     */
    public int unreadCount;//未读消息
    public JjSwipeRefreshLayout refreshLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        setToolbarBackground(new ColorDrawable(getResources().getColor(R.color.white)));
        initNavigationIcon();
        setStatusBarDarkText(true);
        setToolbarTitle("互动消息");
        initViews();

        // The first load is page 1, which replaces any adapter data.
        loadMessages(1);
    }
    /**
     * Loads the given page. Page 1 replaces the adapter data and later pages append. The refresh
     * spinner stops on failure, no network and result, but not on cancel.
     */
    public void loadMessages(final int requestPage){
        Map<String, String> params = new HashMap<>();
        params.put("page", "" + requestPage);
        requestApi(AppCBSApi.class, "getMessageList", params, new ResultCallback<MessageResult>() {
            @Override
            public void onFailure(Call<MessageResult> apiCall, Throwable throwable) {
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onNoNetwork(Call<MessageResult> apiCall) {
                refreshLayout.setRefreshing(false);
                showToast("请检查您的网络设置");
            }

            @Override
            public void onStart(Call<MessageResult> apiCall) {
                
            }

            @Override
            public void onResponse(Call<MessageResult> apiCall, MessageResult messageResult) {
                if (messageResult != null&&messageResult.isSuccess()
                        && messageResult.getData() != null && messageResult.getData().getList() != null) {
                    List<MessageResult.DataBean.ListBean> list = messageResult.getData().getList();
                    // Page advances only on a successful reply. If page 3 fails, page stays 2 and
                    // the next scroll to the end asks for page 3 again.
                    page = requestPage;
                    // Only emptiness is checked, so a short final page still sets hasMore. The
                    // request after it returns an empty list and only then sets it to false.
                    if (list.size() > 0) {
                        hasMore = true;
                    } else {
                        hasMore = false;
                    }
                    int unread = messageResult.getData().getUnread();
                    if(unread>0){
                        unreadCount = unread;
                    }
                    // The highlight covers the unread count minus one. With 3 unread the position
                    // is 2; while unreadCount is still 0 it is -1.
                    messageAdapter.setSelectedPosition(unreadCount-1);
                    // Refresh and the first load both request page 1, so both replace the list;
                    // pages 2 and later are appended.
                    if (page == 1) {
                        messageAdapter.setNewData(list);
                    } else {
                        messageAdapter.addData(list);
                    }
                }
                // Reached after both a usable and a rejected reply, so the spinner always stops
                // once a response arrives.
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onPrepare(Call<MessageResult> apiCall) {
                
            }
        });
    }

    public void initViews() {
        refreshLayout = (JjSwipeRefreshLayout) findViewById(R.id.sw_refresh);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        messageAdapter = new MessageAdapter();
        recyclerView.setAdapter(messageAdapter);
        messageAdapter.setEmptyView(R.layout.message_empty_layout);

        messageAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // The position indexes the adapter's current data directly.
                String video_id = messageAdapter.getData().get(position).getVideo_id();
                String comment_id = messageAdapter.getData().get(position).getComment_id();
                // The containsItem result picks the branch. The first branch opens the detail
                // screen and stores the video id without checking the network. The second branch
                // needs a network connection and clears the stored id before opening.
                boolean containsItem = SearchToolbarHelper.containsItem(video_id);
                if (containsItem) {
                    Bundle bundle = new Bundle();
                    bundle.putString("Video_id", video_id);
                    bundle.putString("comment_id", comment_id);
                    startFragment(VideoDetailFragment.class, VideoDetailActivity.class, bundle);
                    //存储视频id
                    SP.getInstance2().setDownLoadId(video_id);
                } else {
                    // Only this branch is blocked while offline. The early return also skips the
                    // tracking event below.
                    if (!isNetworkAvailable()) {
                        showToast(getString(R.string.str_20));
                        return;
                    }
                    // Clearing the id means a value stored by an earlier tap does not carry over
                    // into this open.
                    SP.getInstance2().setDownLoadId("");
                    Bundle bundle = new Bundle();
                    bundle.putString("Video_id", video_id);
                    bundle.putString("comment_id", comment_id);
                    startFragment(VideoDetailFragment.class, VideoDetailActivity.class, bundle);
                }
                // Logged after either branch has started the detail screen.
                trackEvent("homepage_clickMsgItem");
            }
        });

        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.base_color));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads page 1, which replaces the list and resets page to 1
                // when it succeeds.
                loadMessages(1);
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Updated on every scroll event, so it holds the last visible position by the time the
            // list settles.
            private int lastVisiblePosition;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Loads more only when the list stops on its final item. With 20 items and
                    // position 19 visible, 19 + 1 == 20, so page + 1 is requested.
                    if (lastVisiblePosition + 1 == messageAdapter.getItemCount()) {
                        if (hasMore) {
                            loadMessages(page + 1);
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisiblePosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
            }
        });
    }

}
