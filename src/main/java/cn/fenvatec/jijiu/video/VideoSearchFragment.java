/*
 * Runs keyword video searches through the searchVideo API and shows the results in a paged list,
 * swapping in loading, empty and no-network views as needed. A search from the toolbar input
 * enters search with loadMore false, which resets paging and starts the refresh indicator.
 * Reaching the end of the list enters search with loadMore true to ask for the next page. Each
 * successful page is merged into the shared videos list, and renderVideos hands that whole list to
 * the adapter. Tapping a video opens the detail screen, and offline this works only for ids that
 * SearchToolbarHelper reports it contains.
 */
package cn.fenvatec.jijiu.video;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.fenvatec.jijiu.R;
import cn.fenvatec.jijiu.api.AppCBSApi;
import cn.fenvatec.jijiu.base.JjBaseFragment;
import cn.fenvatec.jijiu.base.SP;
import cn.fenvatec.jijiu.result.VideoSearchResult;

import com.dalritec.core.ui.UIRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

import unnamed.ResultCallback;
import unnamed.SearchListener;
import unnamed.SearchToolbarHelper;
import unnamed.VideoAdapter;
import unnamed.VideoItemListener;

public class VideoSearchFragment extends JjBaseFragment implements
        VideoItemListener {

    /**
     * Latest keyword submitted through the search input; load-more requests reuse it, so paging
     * always follows the current query.
     */
    public String keyword;
    /**
     * After each successful response this is the keyword if any videos are held, otherwise "". A
     * new search for the same keyword then skips the loading view.
     */
    public String resultKeyword;
    /**
     * page starts at 1. A new search resets it to 1 and each load-more raises it once its page has
     * loaded, so the second batch is requested with page "2".
     */
    public int page;
    /**
     * Holds every loaded page for the current keyword. It is cleared only when a new search
     * succeeds, so a failed new search leaves the previous results on screen.
     */
    public List<VideoSearchResult.Video> videos = new ArrayList<>();
    /**
     * The keyword is stored before searching so that later load-more calls page the same query;
     * the search text is then logged as homepage_search.
     */
    public SearchListener searchListener = new SearchListener() {
        @Override
        public void onSearch(String k) {
            keyword = k;
            search(k, false);

            HashMap<String, String> map = new HashMap<>();
            map.put("text", k);
            trackEventWithValues("homepage_search", map);
        }
    };
    /**
     * If no keyword was ever entered, search returns at once on the empty check, so scrolling
     * sends no request.
     */
    public UIRecyclerView.OnLoadMoreListener loadMoreListener = new UIRecyclerView.OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            search(keyword, true);
        }
    };

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_search_list, container, false);
    }

    @Override
    public boolean canSwipeBack(int page) {
        return true;
    }

    @Override
    public void onContentViewCreated(View root, Bundle savedInstanceState) {
        super.onContentViewCreated(root, savedInstanceState);
        updateNavigationIcon();

        // Connects the toolbar search input to searchListener, which is the only path that starts
        // a new search.
        SearchToolbarHelper.addSearchInput(this, searchListener);

        // ----- search result label
        View labelView = root.findViewById(R.id.search_result_label);
        if (labelView != null) {
            labelView.setVisibility(View.GONE);
        }

        // ----- loading state
        hideLoadingState();

        // ----- video list
        setupVideoList();

        // ----- update network state
        updateNoNetworkState();
    }

    @Override
    public void onRefreshState() {
        updateNoNetworkState();
    }

    @Override
    public void onVideoClick(VideoSearchResult.Video video) {
        if (video == null) {
            return;
        }

        // Offline, only videos whose id SearchToolbarHelper contains may be opened; any other
        // video gets the str_20 toast.
        if ((!isNetworkAvailable()) && !SearchToolbarHelper.containsItem(video.getId())) {
            showToast(getString(R.string.str_20));
            return;
        }

        // Contained videos open even without network and record their id through setDownLoadId.
        // Other videos need network, reset the stored id to "" and log videoList_clickVideo.
        if (SearchToolbarHelper.containsItem(video.getId())) {
            Bundle xTmpArg = new Bundle();
            xTmpArg.putParcelable("SearchVideo", video);
            startFragment(VideoDetailFragment.class, VideoDetailActivity.class, xTmpArg);

            SP.getInstance2().setDownLoadId(video.getId());
        } else {
            if (!isNetworkAvailable()) {
                showToast(getString(R.string.str_20));
                return;
            }
            SP.getInstance2().setDownLoadId("");
            Bundle xTmpArg = new Bundle();
            xTmpArg.putParcelable("SearchVideo", video);
            startFragment(VideoDetailFragment.class, VideoDetailActivity.class, xTmpArg);
            trackEvent("videoList_clickVideo");
        }
    }

    public final void startRefreshing() {
        UIRecyclerView recyclerView = (UIRecyclerView) findViewById(R.id.video_list);
        if (recyclerView == null) {
            return;
        }
        recyclerView.startRefresh();
        // A new search may page again, even after the last keyword's results were all loaded.
        recyclerView.resetLoadMore();
    }

    public final void stopRefreshing() {
        UIRecyclerView recyclerView = (UIRecyclerView) findViewById(R.id.video_list);
        if (recyclerView == null) {
            return;
        }
        recyclerView.stopRefresh();
    }

    public final void setupVideoList() {
        UIRecyclerView recyclerView = (UIRecyclerView) findViewById(R.id.video_list);
        if (recyclerView == null) {
            return;
        }

        // This runs from onContentViewCreated and installs a fresh, empty VideoAdapter, replacing
        // any list already shown.
        recyclerView.setLoadMoreable(true);
        recyclerView.setLoadMoreView(R.layout.view_list_loadmore);
        recyclerView.setOnLoadMoreListener(loadMoreListener);

        VideoAdapter adapter = new VideoAdapter(this);
        recyclerView.setAdapter(adapter);

        // Starts with the empty view hidden so no placeholder shows before the first search.
        View empty = findViewById(R.id.empty_container);
        if (empty != null) {
            empty.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing for a null or empty keyword, so the equals calls in the callbacks always have a
     * non-null receiver. Load-more asks for page + 1, and page itself changes only on success:
     * with page 3, a load-more requests "4", and if it fails the next scroll asks for "4" again.
     */
    public final void search(final String keyword, final boolean loadMore) {
        if (TextUtils.isEmpty(keyword)) {
            return;
        }

        // parse paras
        final int requestPage;
        if (loadMore) {
            requestPage = page + 1;
        } else {
            // A new search resets paging before its request, so its first page is always "1"
            // whatever was loaded before.
            page = 1;
            requestPage = 1;
            startRefreshing(); // 请求新结果时显示刷新框
        }

        // request
        Map<String, String> request = new HashMap<>();
        request.put("q", keyword);
        request.put("page", String.valueOf(requestPage));
        requestApi(AppCBSApi.class, "searchVideo", request, new ResultCallback<VideoSearchResult>() {
            @Override
            public void onStart(Call<VideoSearchResult> call) {
                // show loading state
                if (!loadMore && !keyword.equals(resultKeyword)) {
                    // The loading view covers the list only for a new keyword. Refreshing the
                    // keyword that produced the current results keeps that list visible under the
                    // refresh indicator.
                    showLoadingState();
                }
            }

            @Override
            public void onPrepare(Call<VideoSearchResult> call) {
                // show loading state
                if (!loadMore && !keyword.equals(resultKeyword)) {
                    showLoadingState();
                }
            }

            @Override
            public void onResponse(Call<VideoSearchResult> call, VideoSearchResult result) {
                // Both indicators are cleared before the result is checked, so they stop on
                // success and on every error path.
                hideLoadingState();
                stopRefreshing();
                if (result != null) {
                    if (result.isSuccess()) {
                        page = requestPage;
                        if (!loadMore) {
                            videos.clear();
                        }
                        // loadAll is true only when a load-more page comes back null or empty
                        // while earlier videos are held. For example, page 3 returning 0 items
                        // with 40 shown marks the list fully loaded, while an empty first page
                        // goes to the empty view instead.
                        List<VideoSearchResult.Video> data = result.getVideos();
                        if (data != null) {
                            videos.addAll(data);
                        }

                        // load all videos
                        boolean loadAll = loadMore && (data == null || data.size() <= 0) && videos.size() > 0;

                        // render
                        renderVideos(videos, loadAll);
                        // An empty result clears resultKeyword, so repeating that keyword shows
                        // the loading view again.
                        resultKeyword = videos.size() > 0 ? keyword : "";

                        // update search result label
                        View labelView = findViewById(R.id.search_result_label);
                        if (labelView != null) {
                            labelView.setVisibility(videos.size() > 0 ? View.VISIBLE : View.GONE);
                        }
                    } else {
                        // On an unsuccessful result the server message is shown, and both videos
                        // and page stay as they were.
                        showToast(result.getMsg());
                    }
                } else {
                    showToast(getString(R.string.error_network_error_tip));
                }
            }

            @Override
            public void onNoNetwork(Call<VideoSearchResult> call) {
                hideLoadingState();
                stopRefreshing();
                showToast(getString(R.string.str_20));
                // Only onNoNetwork refreshes the no-network placeholder. onFailure just shows a toast.
                updateNoNetworkState();
            }

            @Override
            public void onFailure(Call<VideoSearchResult> call, Throwable t) {
                hideLoadingState();
                stopRefreshing();
                // The list and placeholders are left in their current state, and only the toast
                // reports the error.
                showToast(getString(R.string.error_network_error_tip));
            }
        });
    }

    public final void hideLoadingState() {
        View loadingView = findViewById(R.id.page_loading);
        if (loadingView != null) {
            // INVISIBLE keeps the view's layout space while hiding it.
            loadingView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Hides the list and both placeholders behind the loading view. Only renderVideos makes the
     * list visible again, or replaces it with the empty view.
     */
    public final void showLoadingState() {
        View loadingView = findViewById(R.id.page_loading);
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }

        View empty = findViewById(R.id.empty_container);
        if (empty != null) {
            empty.setVisibility(View.INVISIBLE);
        }

        View nonetwork = findViewById(R.id.nonetwork_container);
        if (nonetwork != null) {
            nonetwork.setVisibility(View.INVISIBLE);
        }

        View videoList = findViewById(R.id.video_list);
        if (videoList != null) {
            videoList.setVisibility(View.INVISIBLE);
        }
    }

    public final void updateNoNetworkState() {
        UIRecyclerView recyclerView = (UIRecyclerView) findViewById(R.id.video_list);
        int count = 0;
        if (recyclerView != null && recyclerView.getAdapter() != null) {
            // count is the adapter's item count minus two. With 5 items count is 3, which keeps
            // the placeholder hidden even when offline.
            count = recyclerView.getAdapter().getItemCount() - 2;
        }

        // show / hide correct state
        View nonetwork = findViewById(R.id.nonetwork_container);
        if (nonetwork != null) {
            // The placeholder shows only when there is no network and count is 0 or less.
            nonetwork.setVisibility(isNetworkAvailable() || count > 0 ? View.GONE : View.VISIBLE);
        }

        // Keeps the empty view and the no-network view from showing together.
        if (nonetwork != null && nonetwork.getVisibility() == View.VISIBLE) {
            View empty = findViewById(R.id.empty_container);
            if (empty != null) {
                empty.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Receives the whole accumulated list, not just the newest page. It must make the list visible
     * again, because showLoadingState may have hidden it.
     */
    public final void renderVideos(List<VideoSearchResult.Video> data, boolean loadAll) {
        View empty = findViewById(R.id.empty_container);
        UIRecyclerView recyclerView = (UIRecyclerView) findViewById(R.id.video_list);
        if (data != null && data.size() > 0) {
            if (empty != null) {
                empty.setVisibility(View.GONE);
            }
            if (recyclerView == null) {
                return;
            }
            recyclerView.setVisibility(View.VISIBLE);
            // Relies on setupVideoList having installed a VideoAdapter on this view.
            VideoAdapter adapter = (VideoAdapter) recyclerView.getAdapter();
            adapter.setVideos(data);
            if (loadAll) {
                recyclerView.setLoadAlled();
            }
        } else {
            // With no data, the empty view takes the place of both the list and the no-network
            // view.
            if (empty != null) {
                empty.setVisibility(View.VISIBLE);
            }

            if (empty != null && empty.getVisibility() == View.VISIBLE) {
                View nonetwork = findViewById(R.id.nonetwork_container);
                if (nonetwork != null) {
                    nonetwork.setVisibility(View.GONE);
                }
            }

            if (recyclerView != null) {
                recyclerView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onNetworkChanged(int state) {
        // Re-checks the placeholder on each connectivity change, so it appears or clears without a
        // new search.
        updateNoNetworkState();
    }
}
