/*
 * Shows a video detail page with playback and comments. On view creation it works out the video id
 * from the fragment arguments and scans finished downloads for a local copy. A match sets
 * hasVideoList, which switches the page into offline mode: video content stays visible, and
 * playback starts once the surface texture is ready. The detail request is then sent, and its
 * result goes to a child VideoDetailCommentFragment, which also receives the bottom praise and
 * share clicks. Later events from onReceiveEvent drive video selection, praise updates, seeking,
 * the bottom bar and the WeChat login dialog, all through the shared fields below.
 */
package cn.fenvatec.jijiu.video;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import cn.fenvatec.jijiu.R;
import cn.fenvatec.jijiu.api.AppCBSApi;
import cn.fenvatec.jijiu.base.JjBaseVideoPlayerFragment;
import cn.fenvatec.jijiu.base.SP;
import cn.fenvatec.jijiu.result.VideoDetailResult;
import cn.fenvatec.jijiu.result.VideoListResult;
import cn.fenvatec.jijiu.result.VideoPlayTimesResult;
import cn.fenvatec.jijiu.result.VideoSearchResult;
import cn.fenvatec.jijiu.ui.VideoDetailBottomContainer;

import com.airbnb.lottie.LottieAnimationView;
import com.umeng.commonsdk.UMConfigure;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

import unnamed.CommentInputDialog;
import unnamed.DownloadManager;
import unnamed.DownloadTask;
import unnamed.LoginSelectorDialog;
import unnamed.Logger2;
import unnamed.PlaybackState;
import unnamed.ResultCallback;
import unnamed.WxLoginDialogFragment;

public class VideoDetailFragment extends JjBaseVideoPlayerFragment {

    /**
     * Static, so it is shared by every instance; in this class it is only ever cleared to "" on
     * back press.
     */
    public static String pendingVideoId;
    public String videoId;
    public String commentId;
    public String selectedVideoId;
    /**
     * Holds either the local path of a finished download or the URL from a SelectVideo event;
     * getPlayUrl returns it, and it stays null until one of these is set.
     */
    public String playUrl;  //单个视频的url
    public VideoDetailCommentFragment commentFragment;
    /**
     * True when a finished download task matches videoId; in that case video content and mask stay
     * visible, and local playback starts without waiting for the server.
     */
    public boolean hasVideoList = false;
    /**
     * Set only after a successful detail response; it keeps onNetworkChanged from re-requesting
     * and hides the no-network view in updateLoadingViews.
     */
    public boolean videoDetailLoaded;
    /**
     * Makes sure the str_64 toast appears at most once per fragment instance, whether playback
     * first starts from the surface callback or from a SelectVideo event.
     */
    public boolean firstPlayTipPending = true;
    /**
     * Set to false in onStart and true in onStop; while it is true, showWxLoginLoading does
     * nothing.
     */
    public boolean isPaused;


    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.view_video_detail_content, container, false);
    }

    @Override
    public void onContentViewCreated(View rootView, Bundle savedInstanceState) {
        super.onContentViewCreated(rootView, savedInstanceState);
        Bundle arguments = getArguments();
        // Without arguments the method returns early: no comment fragment is added, no request is
        // sent and videoId stays null.
        if (arguments == null) return;
        commentId = arguments.getString("comment_id");
        VideoListResult.Video selectedVideo = arguments.getParcelable("Video");
        // Id precedence: the "Video" parcelable comes first, then "SearchVideo". When a comment id
        // is present, "Video_id" overrides both. Last comes the "VideoId" string with a ""
        // default. Because of that default, videoId is non-null when the download scan calls
        // equals on it.
        videoId = selectedVideo == null ? "" : selectedVideo.getId();
        if (TextUtils.isEmpty(videoId)) {
            VideoSearchResult.Video searchVideo = arguments.getParcelable("SearchVideo");
            videoId = searchVideo == null ? "" : searchVideo.getId();
        }
        if(!TextUtils.isEmpty(commentId)) {
            videoId = arguments.getString("Video_id");
        }
        if (TextUtils.isEmpty(videoId)) {
            videoId = arguments.getString("VideoId", "");
        }

        List<DownloadTask> downLoadList = DownloadManager.getInstance().getFinishedTasks();

        // Every finished task is checked; if several match the id, the local path of the last
        // match wins.
        for (int i = 0; i < downLoadList.size(); i++) {
            if (videoId.equals(downLoadList.get(i).getVideoId())) {
                playUrl = downLoadList.get(i).getLocalPath();
                hasVideoList = true;
            }
        }

        View commentAction = rootView.findViewById(R.id.comment_action);
        if (commentAction != null) {
            commentAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isNetworkAvailable()) {
                        showCommentInput();
                    } else {
                        showToast(getString(R.string.str_20));
                    }
                }
            });
        }

        // The comment fragment is added before the request is sent, so bindDetailToComment can
        // find it when the response arrives.
        addCommentFragment();
        showLoadingIndicator();
        // Online, the loading views depend on network state; offline, the page goes straight to
        // its success state, which also hides the loading indicator shown just above.
        if (!hasVideoList) {
            updateLoadingViews();
        } else {
            // 离线模式：已缓存在本地，直接显示
            findViewById(R.id.nonetwork_container).setVisibility(View.GONE);
            applyPageState(true, "");
        }

        loadVideoDetail();
    }

    @Override
    public boolean onBackPressed() {
        // Clears the shared pending id before the base class handles the back press.
        pendingVideoId = "";
        return super.onBackPressed();
    }

    @Override
    public boolean isToolbarVisible() {
        return false;
    }

    public final void addCommentFragment() {
        // The field check makes repeat calls a no-op, so only one comment fragment is ever added
        // to video_detail_container.
        if (commentFragment != null) return;
        commentFragment = new VideoDetailCommentFragment();
        getChildFragmentManager().beginTransaction().add(R.id.video_detail_container, commentFragment, "VideoDetailCommentFragment").commit();
    }

    /**
     * The no-network view is shown only when the network is down and the detail has not loaded
     * yet. When it is shown, loading and video content are made invisible as well. The comment
     * container is hidden in both branches.
     */
    private void updateLoadingViews() {
        View networkView = findViewById(R.id.nonetwork_container);
        if (networkView != null) {
            networkView.setVisibility(isNetworkAvailable() || videoDetailLoaded ? View.GONE : View.VISIBLE);
        }
        if (networkView != null && networkView.getVisibility() == View.VISIBLE) {
            View pageLoadingView = findViewById(R.id.page_loading);
            if (pageLoadingView != null) pageLoadingView.setVisibility(View.INVISIBLE);
            View commentView = findViewById(R.id.comment_container);
            // When ctId is 1 on this particular Umeng channel, the comment container is GONE
            // instead of INVISIBLE; applyPageState and showLoadingIndicator repeat the same rule.
            if (SP.getInstance2().getCtId() == 1 && UMConfigure.sChannel.equals("huawei")) {
                if (commentView != null) commentView.setVisibility(View.GONE);
            } else {
                if (commentView != null) commentView.setVisibility(View.INVISIBLE);
            }
            View videoContentView = findViewById(R.id.video_content);
            if (videoContentView != null) videoContentView.setVisibility(View.INVISIBLE);
        } else {
            View commentView = findViewById(R.id.comment_container);
            if (SP.getInstance2().getCtId() == 1 && UMConfigure.sChannel.equals("huawei")) {
                if (commentView != null) commentView.setVisibility(View.GONE);
            } else {
                if (commentView != null) commentView.setVisibility(View.INVISIBLE);
            }
        }
    }

    public final void loadVideoDetail() {
        if (getArguments() == null) return;
        // Nothing is requested without arguments or an id, so onNetworkChanged retries stay
        // harmless until an id exists.
        if (TextUtils.isEmpty(videoId)) return;
        Map<String, String> map = new HashMap<>();
        map.put("id", videoId);
        requestApi(AppCBSApi.class, "videoDetail", map, new ResultCallback<VideoDetailResult>() {

            @Override
            public void onPrepare(Call<VideoDetailResult> apiCall) {
                showLoadingIndicator();
            }

            @Override
            public void onResponse(Call<VideoDetailResult> apiCall, VideoDetailResult result) {
                if (result != null) {
                    if (result.isSuccess()) {
                        applyPageState(true, "");
                        // The server's id replaces the local one; later praise state, comment
                        // input and play tracking use it.
                        videoId = result.getId();
                        bindDetailToComment(result, videoId, commentId);
                        // bindShareData also updates the praise count, and
                        // bindBottomActionListeners then sets the praise animation from the
                        // praised state saved for the new videoId.
                        bindShareData(result.getLikes(), result.getShareContent(), result.getWapUrl());
                        bindBottomActionListeners();
                        videoDetailLoaded = true;
                    } else {
                        // A response without success shows the server message as both the error
                        // view text and a toast.
                        applyPageState(false, result.getMsg());
                        showToast(result.getMsg());
                    }
                } else {
                    applyPageState(false, getString(R.string.error_network_error_tip));
                    showToast(getString(R.string.error_network_error_tip));
                }
            }

            @Override
            public void onFailure(Call<VideoDetailResult> apiCall, Throwable t) {
                applyPageState(false, getString(R.string.error_network_error_tip));
                showToast(getString(R.string.error_network_error_tip));
            }

            @Override
            public void onStart(Call<VideoDetailResult> apiCall) {
                showLoadingIndicator();
            }

            @Override
            public void onNoNetwork(Call<VideoDetailResult> apiCall) {
                // The error state is applied even when a local copy exists, but the toast and the
                // no-network refresh happen only without one.
                applyPageState(false, getString(R.string.str_20));
                // 无网络且无本地缓存时：提示并刷新无网络视图
                if (!hasVideoList) {
                    showToast(getString(R.string.str_20));
                    updateLoadingViews();
                }
            }
        });
    }

    /**
     * Fire-and-forget: every callback is empty, so the outcome is ignored. onVideoEvent calls this
     * with selectedVideoId, so nothing is reported until a SelectVideo event has set that id.
     */
    public final void reportPlayTimes(String vid) {
        if (TextUtils.isEmpty(vid)) return;
        Map<String, String> map = new HashMap<>();
        map.put("id", vid);
        requestApi(AppCBSApi.class, "videoPlayTimes", map, new ResultCallback<VideoPlayTimesResult>() {

            @Override
            public void onPrepare(Call<VideoPlayTimesResult> apiCall) {

            }

            @Override
            public void onResponse(Call<VideoPlayTimesResult> apiCall, VideoPlayTimesResult result) {
            }

            @Override
            public void onFailure(Call<VideoPlayTimesResult> apiCall, Throwable t) {
            }

            @Override
            public void onStart(Call<VideoPlayTimesResult> apiCall) {

            }

            @Override
            public void onNoNetwork(Call<VideoPlayTimesResult> apiCall) {
            }
        });
    }

    public final void showWxLoginLoading(String code) {
        // The login dialog is not shown while the fragment is stopped or when the auth code is
        // empty; otherwise the code is passed on under "Code".
        if (isPaused) return;
        if (TextUtils.isEmpty(code)) return;
        Bundle bundle = new Bundle();
        bundle.putString("Code", code);
        WxLoginDialogFragment fragment = new WxLoginDialogFragment();
        fragment.setArguments(bundle);
        fragment.show(getChildFragmentManager(), "LoginWXLoadingDialog");
    }

    /**
     * Examples: null or "" becomes "0", which shows blank text; "9999" shows "9999"; "12345" gives
     * 12345/10000f = 1.2345, shown as "1.2w". Non-numeric text leaves the label empty.
     */
    public final void updatePraiseCount(String pariseCount) {
        View view = getView();
        if (view == null) return;
        TextView praiseView = view.findViewById(R.id.video_detail_bottom_praise);
        if (praiseView == null) return;
        if (TextUtils.isEmpty(pariseCount)) pariseCount = "0";
        String displayCount = "0".equals(pariseCount) ? "" : pariseCount;
        String praiseCountText = "";
        try {
            int count = Integer.parseInt(pariseCount);
            if (count >= 10000) {
                praiseCountText = String.format(Locale.CHINESE, "%.1fw", count / 10000f);
            } else {
                praiseCountText = displayCount;
            }
        } catch (NumberFormatException e) {
            // 非数字时不显示点赞数
        }
        praiseView.setText(praiseCountText);
    }

    public final void playPraiseAnimation(String count) {
        View view = getView();
        if (view == null) return;
        // The count text is set before the Lottie animation plays.
        updatePraiseCount(count);
        LottieAnimationView animationView = view.findViewById(R.id.video_detail_bottom_praise_anim);
        if (animationView != null) animationView.playAnimation();
    }

    /**
     * Switches the page between its loaded state and its error state. Loading is hidden first.
     * Comments appear only on success, except under the channel rule. Video content and mask are
     * visible on success, or always in offline mode. On success the navigation icon turns white
     * and the background white; otherwise the default icon and base background are used.
     */
    public final void applyPageState(boolean isSuccess, String msg) {
        View pageLoadingView = findViewById(R.id.page_loading);
        if (pageLoadingView != null) pageLoadingView.setVisibility(View.INVISIBLE);
        View commentView = findViewById(R.id.comment_container);
        if (SP.getInstance2().getCtId() == 1 && UMConfigure.sChannel.equals("huawei")) {
            if (commentView != null) commentView.setVisibility(View.GONE);
        } else {
            if (commentView != null) commentView.setVisibility(isSuccess ? View.VISIBLE : View.INVISIBLE);
        }
        if (hasVideoList) {
            View videoContentView = findViewById(R.id.video_content);
            if (videoContentView != null) videoContentView.setVisibility(View.VISIBLE);
            if (maskView != null) maskView.setVisibility(View.VISIBLE);
        } else {
            View videoContentView = findViewById(R.id.video_content);
            if (videoContentView != null) videoContentView.setVisibility(isSuccess ? View.VISIBLE : View.INVISIBLE);
            if (maskView != null) maskView.setVisibility(isSuccess ? View.VISIBLE : View.INVISIBLE);
        }
        if (isSuccess) {
            applyWhiteNavigationIcon();
            contentContainer.setBackgroundColor(Color.WHITE);
        } else {
            updateNavigationIcon();
            contentContainer.setBackgroundColor(getResources().getColor(R.color.base_background_color));
        }
        Activity activity = getActivity();
        // From API 23 on, success clears SYSTEM_UI_FLAG_LIGHT_STATUS_BAR and failure sets it; the
        // bit operations leave the other UI flags unchanged.
        if (activity != null && Build.VERSION.SDK_INT >= 23) {
            Window window = activity.getWindow();
            if (window != null) {
                int systemUiVisibility = window.getDecorView().getSystemUiVisibility();
                if (isSuccess) {
                    systemUiVisibility &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                } else {
                    systemUiVisibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                }
                window.getDecorView().setSystemUiVisibility(systemUiVisibility);
                applyImmersiveWhenReady();
            }
        }
        // The error view is updated last: msg is shown on failure, and the view is hidden on
        // success.
        if (isSuccess) {
            hideErrorView(null);
        } else {
            showErrorView(msg);
        }
    }

    /**
     * Shows the loading view and hides comments. Video content and mask are hidden too, unless a
     * local copy exists; in that case they stay visible during loading.
     */
    public final void showLoadingIndicator() {
        View pageLoadingView = findViewById(R.id.page_loading);
        if (pageLoadingView != null) pageLoadingView.setVisibility(View.VISIBLE);
        View commentView = findViewById(R.id.comment_container);
        if (SP.getInstance2().getCtId() == 1 && UMConfigure.sChannel.equals("huawei")) {
            if (commentView != null) commentView.setVisibility(View.GONE);
        } else {
            if (commentView != null) commentView.setVisibility(View.INVISIBLE);
        }
        View videoContentView = findViewById(R.id.video_content);
        if (!hasVideoList) {
            if (videoContentView != null) videoContentView.setVisibility(View.INVISIBLE);
            if (maskView != null) maskView.setVisibility(View.INVISIBLE);
        } else {
            if (videoContentView != null) videoContentView.setVisibility(View.VISIBLE);
            if (maskView != null) maskView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The share text and URL are stored as tags on the share action view; that same view is passed
     * to the comment fragment's share click proxy.
     */
    public final void bindShareData(String likes, String shareContent, String wapUrl) {
        View view = getView();
        if (view == null) return;
        updatePraiseCount(likes);
        View shareAction = view.findViewById(R.id.video_detail_bottom_share_action);
        if (shareAction != null) {
            shareAction.setTag(R.id.id_video_detail_share_desc, shareContent);
            shareAction.setTag(R.id.id_video_detail_share_url, wapUrl);
        }
    }

    public final void bindBottomActionListeners() {
        View view = getView();
        if (view == null) return;
        LottieAnimationView animationView = view.findViewById(R.id.video_detail_bottom_praise_anim);
        if (animationView != null) {
            float progress = 0;
            // The animation is set to its last frame (progress 1) when the stored state says this
            // video was praised, otherwise to its first frame (0).
            boolean isPariseVideo = SP.getInstance2().isVideoPraised(videoId);
            if (isPariseVideo) {
                progress = 1f;
            }
            animationView.setProgress(progress);
        }
        View praiseAction = view.findViewById(R.id.video_detail_bottom_praise_action);
        if (praiseAction != null) {
            // Clicks are passed to the comment fragment's listeners, which are looked up at click
            // time; a missing fragment or listener makes the click a no-op.
            praiseAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (commentFragment != null) {
                        View.OnClickListener onClickListener = commentFragment.getHeaderClickListener();
                        if (onClickListener != null) onClickListener.onClick(v);
                    }
                }
            });
        }
        View shareAction = view.findViewById(R.id.video_detail_bottom_share_action);
        if (shareAction != null) {
            shareAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (commentFragment != null) {
                        View.OnClickListener onClickListener = commentFragment.getShareClickProxy();
                        if (onClickListener != null) onClickListener.onClick(v);
                    }
                }
            });
        }
    }

    public final void bindDetailToComment(VideoDetailResult detailResult, String videoId, String commentId) {
        // Returns silently if there is no result, no view or no comment fragment yet. The
        // parameters shadow the fields with the same names.
        if (detailResult == null) return;
        View view = getView();
        if (view == null) return;
        if (commentFragment == null) return;
        commentFragment.bindVideo(detailResult, videoId, commentId);
    }

    @Override
    public void onStart() {
        super.onStart();
        isPaused = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        isPaused = true;
    }

    @Override
    public void onReceiveEvent(String action, Bundle data) {
        Logger2.e("onReceiveEvent", "onReceiveEvent+" + action);
        if ("SelectVideo".equals(action)) {
            if (data != null) {
                selectedVideoId = data.getString("Id", "");
                data.getString("Url", "");
                // Offline, the incoming URL is ignored and the local download plays; online, the
                // event's URL becomes playUrl.
                if (hasVideoList) {
                    if (firstPlayTipPending) {
                        firstPlayTipPending = false;
                        showToast(getString(R.string.str_64));
                    }
                    playVideo(getPlayUrl());
                } else {
                    playUrl = data.getString("Url", "");
                    playVideo(getPlayUrl());
                }
                // 埋点：播放整个视频(totalVideo) vs 播放子视频(subVideo)
                // selectedVideoId为选中的视频ID，videoId为当前详情的视频ID
                if (!TextUtils.isEmpty(videoId) && !TextUtils.isEmpty(selectedVideoId)) {
                    if (videoId.equals(selectedVideoId)) {
                        trackEvent("videoPlay_play_totalVideo");
                    } else {
                        trackEvent("videoPlay_click_subVideo");
                    }
                }
            }
        } else if ("WXAuthSuccess".equals(action)) {
            String code = data != null ? data.getString("Code", "") : "";
            showWxLoginLoading(code);
        } else if ("VideoDetailPariseAction".equals(action)) {
            String pariseCount = data != null ? data.getString("PariseCount", "0") : "0";
            playPraiseAnimation(pariseCount);
        } else if ("VideoDetailFirstPositionChanged".equals(action)) {
            // The cast assumes comment_container is a VideoDetailBottomContainer. A missing or
            // non-positive FirstPosition (default -1) closes the container; any positive value
            // opens it.
            VideoDetailBottomContainer viewGroup = (VideoDetailBottomContainer) findViewById(R.id.comment_container);
            if (viewGroup == null) return;
            int firstPosition = -1;
            if (data != null) firstPosition = data.getInt("FirstPosition", -1);
            if (firstPosition <= 0) viewGroup.close();
            else viewGroup.open();
        } else if ("jijiuVidoeSeekToTime".equals(action)) {
            // The value is read as whole seconds, so "90" seeks to 90000 ms.
            String videoTime = data != null ? data.getString("video_time", "") : "";
            if (!TextUtils.isEmpty(videoTime)) {
                final Integer time = Integer.valueOf(videoTime);
                seekVideoTo(time * 1000);
                // After completion, replay runs first. A worker thread then waits 400 ms, seeks to
                // the target again and resumes, so the target is re-applied after the restart.
                if (super.completed) {
                    replay();
                    // 延迟400ms后再跳转并播放
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(400);
                                seekVideoTo(time * 1000);
                                resumeVideo();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                } else {
                    resumeVideo();
                }
                // The hide-controls timer is scheduled for every non-empty seek, whether or not
                // playback had completed.
                scheduleHideControls();
            }
        }
    }

    @Override
    public String getPlayUrl() {
        return playUrl;
    }

    @Override
    public void onVideoEvent(String event) {
        super.onVideoEvent(event);
        try {
            JSONObject jo = new JSONObject(event);
            String type = jo.optString("type", "");
            if ("PrepareStart".equals(type)) {
                reportPlayTimes(selectedVideoId);
            }
        } catch (JSONException e) {
        }
    }

    @Override
    public void onShow(Bundle savedInstanceState) {
        super.onShow(savedInstanceState);
        // 播放器处于初始状态时显示控制栏
        if (videoPlayer != null && videoPlayer.getState() == PlaybackState.STATE_IDLE) {
            showControls();
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        super.onSurfaceTextureAvailable(surface, width, height);
        // SurfaceTexture已就绪，本地已缓存时直接播放
        if (hasVideoList) {
            findViewById(R.id.nonetwork_container).setVisibility(View.GONE);
            if (firstPlayTipPending) {
                firstPlayTipPending = false;
                showToast(getString(R.string.str_64));
            }
            // 离线模式：直接用本地缓存播放
            playVideo(getPlayUrl());
            applyPageState(true, "");
        }
    }

    @Override
    public String getTitleText() {
        return null;
    }

    @Override
    public void onNetworkChanged(int state) {
        // Offline mode keeps the no-network view hidden. The detail request is retried on each
        // network change until one succeeds.
        super.onNetworkChanged(state);
        if (!hasVideoList) {
            updateLoadingViews();
        } else {
            // 离线模式：已缓存在本地，直接显示视频
            findViewById(R.id.nonetwork_container).setVisibility(View.GONE);
        }
        if (!videoDetailLoaded) {
            loadVideoDetail();
        }
    }

    public final void showCommentInput() {
        // Logged-out users get the login selector instead. Looking up each dialog by its tag stops
        // it from being stacked when the action is tapped again.
        if (!SP.getInstance2().isLoggedIn()) {
            if (getChildFragmentManager().findFragmentByTag("LoginSelectorDialog") != null) return;
            LoginSelectorDialog dialog = new LoginSelectorDialog();
            dialog.show(getChildFragmentManager(), "LoginSelectorDialog");
            return;
        }
        if (getChildFragmentManager().findFragmentByTag("CommentInputDialog") != null) return;
        Bundle args = new Bundle();
        // Passes the current videoId to the comment dialog; after a successful load this is the
        // server's id.
        args.putString("VideoId", videoId);
        CommentInputDialog dialog = new CommentInputDialog();
        dialog.setArguments(args);
        dialog.show(getChildFragmentManager(), "CommentInputDialog");
    }
}
