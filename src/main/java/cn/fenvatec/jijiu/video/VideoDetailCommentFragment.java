/*
 * Shows one video's detail page as a single RecyclerView: a header with title, doctor info, like,
 * share and download actions, a web-rendered description, a comment-section header with an
 * optional pinned comment, then paged comments. onContentViewCreated shows the list's loading
 * state and installs CommentAdapter; the host then calls bindVideo, which copies the video fields
 * into the adapter, announces the first video through a "SelectVideo" event and loads comment page
 * 1. Load-more and comment-committed events call loadComments again, and each response goes
 * through showComments, updateCommentCount and bindListHeader back into the adapter. When SP's ct
 * id is 1 and the Umeng channel is "huawei", the adapter builds only the header and description
 * rows and no comment rows. The static share icon is shared by every instance of the fragment.
 */
package cn.fenvatec.jijiu.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.fenvatec.jijiu.R;
import cn.fenvatec.jijiu.api.AppCBSApi;
import cn.fenvatec.jijiu.base.JjBaseFragment;
import cn.fenvatec.jijiu.base.JjWebViewFragment;
import cn.fenvatec.jijiu.base.SP;
import cn.fenvatec.jijiu.result.PraiseResult;
import cn.fenvatec.jijiu.result.VideoCommentListResult;
import cn.fenvatec.jijiu.result.VideoDetailResult;
import cn.fenvatec.jijiu.usercenter.MyLoadActivity;
import cn.fenvatec.jijiu.usercenter.MyLoadingActivity;
import cn.fenvatec.jijiu.usercenter.ShareActionsDialog;
import cn.fenvatec.jijiu.wxapi.WXEntryActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.dalritec.core.base.BaseActivity;
import com.dalritec.core.ui.UIRecyclerView;
import com.umeng.commonsdk.UMConfigure;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;

import unnamed.CommentInputDialog;
import unnamed.CommentInputDialog2;
import unnamed.DownloadConfirmDialog;
import unnamed.DownloadManager;
import unnamed.DownloadTask;
import unnamed.FileUtils;
import unnamed.ImageLoader;
import unnamed.LoginSelectorDialog;
import unnamed.ResultCallback;
import unnamed.SearchToolbarHelper;
import unnamed.ShareManager;

/**
 * 视频详情、评论、视频简介
 */

public class VideoDetailCommentFragment extends JjBaseFragment {
    /**
     * Image URL handed only to the QQ share call, next to the bitmap icon.
     */
    private final static String LOGOURL = "https://static.example/images/logo.png";
    /**
     * Static, so one decoded icon serves every instance; loadShareIcon fills it when it is null or
     * recycled, and all three share actions send it.
     */
    public static Bitmap shareIconBitmap;
    /**
     * Static; in this class it is only written by onBackPressed, which empties it.
     */
    public static String lastSource;
    /**
     * Set by bindVideo from the detail result; loadComments and praiseVideo both return without a
     * request while it is empty.
     */
    public String videoId;
    public String videoCoverUrl;
    public String videoReferenceUrl;
    public String videoTitle;
    /**
     * When non-empty it is sent as "commentid" with every comment-list request, for both first and
     * later pages.
     */
    public String replyCommentId;
    /**
     * Number of the last comment page that loaded successfully; a reload sets it to 1 before the
     * request, and a next-page load raises it only in the success callback.
     */
    public int pageNumber;
    /**
     * Set at the end of initCommentList; only onActivityCreated reads it, and the other methods
     * fetch the adapter from the list view instead.
     */
    public CommentAdapter commentAdapter;
    /**
     * All comments loaded so far across pages; a page-1 success clears it first, and showComments
     * hands it to the adapter, which copies the entries into its own list.
     */
    public List<VideoCommentListResult.Comment> comments = new ArrayList<VideoCommentListResult.Comment>();
    /**
     * Starts at -1 so the first scroll callback that finds a visible row, e.g. position 0, differs
     * and broadcasts it.
     */
    public int firstVisiblePosition = -1;

    /**
     * Invoked by UIRecyclerView when the user reaches the load-more footer; it asks for exactly
     * one page beyond pageNumber.
     */
    public UIRecyclerView.OnLoadMoreListener loadMoreListener = new UIRecyclerView.OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            loadComments(true);
        }
    };

    /**
     * Tracks drags for statistics and broadcasts the first visible row whenever it changes, so
     * other components can react to the scroll position.
     */
    public RecyclerView.OnScrollListener commentScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Only the start of a user drag is counted; fling and settle states are ignored, so
            // one gesture produces one event.
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                trackEvent("videoPlay_roll");
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                int firstPosition = linearLayoutManager.findFirstVisibleItemPosition();
                // Scroll callbacks fire many times per gesture; the comparison sends
                // "VideoDetailFirstPositionChanged" only when the first row actually changes, e.g.
                // from 1 to 2.
                if (firstVisiblePosition != firstPosition) {
                    firstVisiblePosition = firstPosition;
                    Bundle bundle = new Bundle();
                    bundle.putInt("FirstPosition", firstVisiblePosition);
                    sendEvent("VideoDetailFirstPositionChanged", bundle);
                }
            }
        }
    };

    /**
     * Passed to the adapter as its comment-click listener, so the header's comment action runs
     * this and jumps to the comment section.
     */
    public View.OnClickListener scrollToTopListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            View view = getView();
            if (view == null) return;

            UIRecyclerView commentListView = (UIRecyclerView) view.findViewById(R.id.comment_list);
            if (commentListView == null) return;

            // Row 2 is the comment-section header in the full layout, so offset 0 puts the start
            // of the comments at the top of the list.
            commentListView.scrollToPositionWithOffset(2, 0);
        }
    };

    /**
     * Receives taps forwarded by the header holder's praise listener, which puts the new like
     * count on the view's tag before forwarding.
     */
    public View.OnClickListener praiseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final String pariseCount;
            Object tag = v.getTag();
            // A String tag is the count the header already incremented on screen, e.g. "13";
            // pushing it into the adapter keeps the header correct after a rebind. Without a tag,
            // "0" is forwarded.
            if (tag instanceof String) {
                pariseCount = (String) tag;
                updateLikeCount(pariseCount);
            } else {
                pariseCount = "0";
            }

            // 统计
            HashMap<String, String> eventStringValues = new HashMap<>();
            eventStringValues.put("VideoId", videoId);
            trackEventWithValues("videoPlay_like", eventStringValues);

            // The local record of praised videos decides between a toast and a new request; the id
            // is recorded only after the praise request succeeds.
            if (SP.getInstance2().isVideoPraised(videoId)) {
                showToast(getString(R.string.str_46));
            } else {
                // Other components hear the new count through the "VideoDetailPariseAction" event
                // before the server answers.
                final Bundle bundle = new Bundle();
                bundle.putString("PariseCount", pariseCount);
                sendEvent("VideoDetailPariseAction", bundle);
                praiseVideo(videoId);
            }
        }
    };

    /**
     * Runnable that carries one set of share fields; shareClickListener fills it and
     * ShareActionsDialog runs it when the matching target is chosen.
     */
    public abstract static class ShareAction implements Runnable {
        public String title;
        public String content;
        public String linkUrl;
        public String shareText;

        /**
         * Argument order differs from field order: the third argument becomes shareText and the
         * fourth becomes linkUrl.
         */
        public void setShareContent(String title, String content, String shareText, String linkUrl) {
            this.title = title;
            this.content = content;
            this.shareText = shareText;
            this.linkUrl = linkUrl;
        }
    }

    /**
     * Reads the share description and URL that VideoDetailHeaderViewHolder.bindVideo stored as
     * view tags; if either tag is not a String, nothing happens.
     */
    public View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object contentObj = v.getTag(R.id.id_video_detail_share_desc);
            Object linkUrlObj = v.getTag(R.id.id_video_detail_share_url);
            if ((contentObj instanceof String) && (linkUrlObj instanceof String)) {
                String content = (String) contentObj;
                String linkUrl = (String) linkUrlObj;
                // The same title, description, cover URL (in the shareText slot) and link go to
                // all three actions, so each dialog choice shares identical content.
                wechatShareAction.setShareContent(videoTitle, content, videoCoverUrl, linkUrl);
                wechatMomentsShareAction.setShareContent(videoTitle, content, videoCoverUrl, linkUrl);
                qqShareAction.setShareContent(videoTitle, content, videoCoverUrl, linkUrl);
                ShareActionsDialog dialog = new ShareActionsDialog();
                dialog.setWxCallback(wechatShareAction);
                dialog.setTimelineCallback(wechatMomentsShareAction);
                dialog.setQqCallback(qqShareAction);
                showDialogFragment(dialog);
            }
        }
    };

    /**
     * WeChat chat share; it sends title, content, the static icon and linkUrl, and leaves
     * shareText unread.
     */
    public ShareAction wechatShareAction = new ShareAction() {
        @Override
        public void run() {
            // Without the WeChat app installed, a toast is shown when the host is a BaseActivity
            // and no share is attempted.
            if (!WXEntryActivity.isWxAppInstalled()) {
                Activity parent = getActivity();
                if (parent instanceof BaseActivity) {
                    ((BaseActivity) parent).showToast(parent.getString(R.string.str_16));
                }
                return;
            }

            // ShareManager needs a BaseActivity; any other host makes the tap do nothing.
            FragmentActivity parent = getActivity();
            if (parent instanceof BaseActivity) {
                ShareManager.getInstance().shareToWechat((BaseActivity) parent, title, content, shareIconBitmap, linkUrl);
            }
        }
    };

    /**
     * Same checks as the chat share, but the content goes to WeChat Moments.
     */
    public ShareAction wechatMomentsShareAction = new ShareAction() {
        @Override
        public void run() {
            if (!WXEntryActivity.isWxAppInstalled()) {
                Activity parent = getActivity();
                if (parent instanceof BaseActivity) {
                    ((BaseActivity) parent).showToast(parent.getString(R.string.str_16));
                }
                return;
            }

            FragmentActivity parent = getActivity();
            if (parent instanceof BaseActivity) {
                ShareManager.getInstance().shareToWechatMoments((BaseActivity) parent, title, content, shareIconBitmap, linkUrl);
            }
        }
    };

    /**
     * QQ share has no install check here; it also passes LOGOURL as an image URL next to the
     * bitmap.
     */
    public ShareAction qqShareAction = new ShareAction() {
        @Override
        public void run() {
            FragmentActivity parent = getActivity();
            if (parent instanceof BaseActivity) {
                ShareManager.getInstance().shareToQq((BaseActivity) parent, title, content, shareIconBitmap, LOGOURL, linkUrl);
            }
        }
    };

    /**
     * Updates the comment-section title from a count string returned by the list request.
     */
    public final void updateCommentCount(String commentCountStr) {
        UIRecyclerView uiRecyclerView = (UIRecyclerView) findViewById(R.id.comment_list);
        if (uiRecyclerView == null) return;

        // The adapter is cast without an instanceof check, so this must run after initCommentList
        // has installed CommentAdapter.
        VideoDetailCommentFragment.CommentHeaderViewHolder commentHeaderViewHolder = ((VideoDetailCommentFragment.CommentAdapter) uiRecyclerView.getAdapter()).commentHeaderHolder;
        // Kept for a header row not created yet (the list may answer before the first layout).
        ((VideoDetailCommentFragment.CommentAdapter) uiRecyclerView.getAdapter()).headerLabel = getString(R.string.str_39, commentCountStr);
        // If the header row already exists its label changes at once; otherwise the stored
        // headerLabel is applied when onCreateViewHolder builds it.
        if (commentHeaderViewHolder != null) commentHeaderViewHolder.setHeaderLabel(getString(R.string.str_39, commentCountStr));
    }

    /**
     * Sets up paging on the comment list and installs the adapter with the fragment's scroll,
     * praise and share listeners.
     */
    public final void initCommentList() {
        View mRootView = getView();
        if (mRootView == null) return;

        UIRecyclerView recyclerView = (UIRecyclerView) mRootView.findViewById(R.id.comment_list);
        if (recyclerView == null) return;

        // The adapter is created here, from onContentViewCreated. bindVideo, updateLikeCount and
        // getHeaderClickListener return early until it is in place.
        recyclerView.setLoadMoreable(true);
        recyclerView.setLoadMoreView(R.layout.view_list_loadmore);
        recyclerView.setOnLoadMoreListener(loadMoreListener);
        recyclerView.addOnScrollListener(commentScrollListener);
        // The child fragment manager is what the holders use to add the description WebView
        // fragment and to show dialogs, so those fragments live inside this one.
        VideoDetailCommentFragment.CommentAdapter adapter = new VideoDetailCommentFragment.CommentAdapter(getChildFragmentManager(), scrollToTopListener, praiseClickListener, shareClickListener);
        recyclerView.setAdapter(adapter);

        commentAdapter = adapter;
    }

    /**
     * Pushes the accumulated comments into the adapter and updates the paging footer.
     */
    public final void showComments(List<VideoCommentListResult.Comment> comments, boolean loadAlled) {
        UIRecyclerView uiRecyclerView = (UIRecyclerView) findViewById(R.id.comment_list);
        if (uiRecyclerView == null) return;

        VideoDetailCommentFragment.CommentAdapter adapter = (VideoDetailCommentFragment.CommentAdapter) uiRecyclerView.getAdapter();
        adapter.setComments(comments);

        // Paging is switched off while the list is empty, so an empty first page never triggers
        // load-more requests.
        uiRecyclerView.setLoadMoreable(comments.size() > 0);
        // Marks the list as fully loaded only when the caller saw an empty next page; a non-empty
        // page leaves paging open.
        if (loadAlled) uiRecyclerView.setLoadAlled();
    }

    /**
     * Entry point for the host: stores the video, fills the header row and starts loading
     * comments. The fields are stored before the view checks, so a call before the view exists
     * records the video but loads no comments.
     */
    public void bindVideo(VideoDetailResult videoDetailResult, String source, String replyCommentId) {
        if (videoDetailResult == null) return;

        this.replyCommentId = replyCommentId;

        videoId = videoDetailResult.getId();
        videoTitle = videoDetailResult.getTitle();
        videoCoverUrl = videoDetailResult.getLitpic();
        videoReferenceUrl = videoDetailResult.getReferenceUrl();
        // The URL argument is not read by loadShareIcon; the share icon always comes from the
        // bundled drawable.
        loadShareIcon(videoCoverUrl);

        View mRootView = getView();
        if (mRootView == null) return;

        UIRecyclerView rv = (UIRecyclerView) mRootView.findViewById(R.id.comment_list);
        if (rv == null) return;

        RecyclerView.Adapter listAdapter = rv.getAdapter();
        // The adapter is installed by initCommentList; until then the header cannot be filled and
        // no comment request is made.
        if (!(listAdapter instanceof VideoDetailCommentFragment.CommentAdapter)) return;

        VideoDetailCommentFragment.CommentAdapter adapter = (VideoDetailCommentFragment.CommentAdapter) listAdapter;

        String doctorInfo = "";
        String doctorHeadImg = "";
        VideoDetailResult.Doctor doctor = videoDetailResult.getDoctor();

        // With a hospital the text reads "name  title ｜ hospital", e.g. "A  B ｜ C"; without one it
        // reads "A  B". Two spaces separate the parts.
        if (doctor != null) {
            if (TextUtils.isEmpty(doctor.getHospitalName())) {
                doctorInfo = String.format(Locale.CHINESE, "%s  %s", doctor.getName(), doctor.getMedicalTitle());
            } else {
                doctorInfo = String.format(Locale.CHINESE, "%s  %s ｜ %s", doctor.getName(), doctor.getMedicalTitle(), doctor.getHospitalName());
            }
        }

        //隐藏“||”
        String isInfo = doctorInfo.replaceAll("｜", "");
        // Removes the full-width bar and ASCII spaces; if nothing remains, e.g. all three parts
        // were empty strings, doctorInfo is cleared so the header hides the doctor block.
        if (TextUtils.isEmpty(isInfo.replaceAll(" ", ""))) {
            doctorInfo = "";
        }

        if (null != doctor) {
            doctorHeadImg = doctor.getHeadImage();
        }
        // Title comes from the result again rather than from videoTitle, but both hold the same
        // value here. Like and comment counts are passed as strings.
        adapter.bindVideo(videoReferenceUrl, videoCoverUrl, videoId, videoDetailResult.getTitle(), videoDetailResult.getVideotime(), doctorInfo,
                doctorHeadImg, videoDetailResult.getLikes(), videoDetailResult.getCommentsCount(), videoDetailResult.getShareContent(), videoDetailResult.getWapUrl());

        // 选择第一个资源进行播放
        selectVideoAt(videoDetailResult.getVideos(), 0);
        // The label is cached on the adapter, so it shows even if the comment-header row is built
        // later.
        adapter.setHeaderLabel(getString(R.string.str_39, videoDetailResult.getCommentsCount()));

        // Always a fresh load from page 1, clearing comments of any previously bound video.
        loadComments(false);
    }

    /**
     * Writes a new like count into the header row; empty strings and a missing adapter are
     * ignored.
     */
    public final void updateLikeCount(String countStr) {
        if (TextUtils.isEmpty(countStr)) return;

        View mRootView = getView();
        if (mRootView == null) return;

        UIRecyclerView rv = (UIRecyclerView) mRootView.findViewById(R.id.comment_list);
        if (rv == null) return;

        RecyclerView.Adapter listAdapter = rv.getAdapter();
        if (!(listAdapter instanceof VideoDetailCommentFragment.CommentAdapter)) return;

        VideoDetailCommentFragment.CommentAdapter adapter = (VideoDetailCommentFragment.CommentAdapter) listAdapter;
        adapter.setLikeCount(countStr);
    }

    @Override
    public boolean onBackPressed() {
        // The static last-source value is cleared on every back press before the base class
        // decides whether the press was consumed.
        lastSource = "";
        return super.onBackPressed();
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_detail_comment, container, false);
    }

    /**
     * Clears the list's load-more state so paging can start again after a page-1 reload.
     */
    public final void resetCommentList() {
        UIRecyclerView uiRecyclerView = (UIRecyclerView) findViewById(R.id.comment_list);
        if (uiRecyclerView == null) return;
        uiRecyclerView.resetLoadMore();
    }

    /**
     * Ends the list's loading indicator; every comment-list callback that reports an outcome calls
     * it first.
     */
    public final void finishLoading() {
        UIRecyclerView uiRecyclerView = (UIRecyclerView) findViewById(R.id.comment_list);
        if (uiRecyclerView == null) return;
        uiRecyclerView.completeLoad();
    }

    /**
     * Decodes the bundled share icon once and keeps it in the static field; it is decoded again
     * only after the bitmap has been recycled.
     */
    public final void loadShareIcon(String imageUrl) {
        if (shareIconBitmap == null || shareIconBitmap.isRecycled()) {
            Activity parent = getActivity();
            // Without an attached activity there are no resources to decode from, so the icon
            // stays unset until a later call.
            if (parent == null) return;

            shareIconBitmap = BitmapFactory.decodeResource(parent.getResources(), R.drawable.share_icon);
        }
    }

    @Override
    public void onNetworkRetry(int actionCode) {
        // Whatever action failed, a retry reloads comments from page 1.
        loadComments(false);
    }

    @Override
    public void onReceiveEvent(String action, Bundle data) {
        super.onReceiveEvent(action, data);
        // A comment or reply was sent (CommentInputDialog): the list reloads from page 1.
        if (CommentInputDialog.EVENT_COMMENT_COMMITTED.equals(action)) {
            loadComments(false);
        }
    }

    /**
     * Returns the header holder's praise listener, or null while the view, list or CommentAdapter
     * is missing. The header holder exists only after row 0 has been created.
     */
    public View.OnClickListener getHeaderClickListener() {
        View mRootView = getView();
        if (mRootView == null) return null;

        UIRecyclerView rv = (UIRecyclerView) mRootView.findViewById(R.id.comment_list);
        if (rv == null) return null;

        RecyclerView.Adapter listAdapter = rv.getAdapter();
        if (!(listAdapter instanceof VideoDetailCommentFragment.CommentAdapter)) return null;

        VideoDetailCommentFragment.CommentAdapter adapter = (VideoDetailCommentFragment.CommentAdapter) listAdapter;
        VideoDetailHeaderViewHolder videoDetailHeaderViewHolder = adapter.headerHolder;
        // The header's own listener, not the fragment's praiseClickListener, is returned, so
        // callers get the count increment and animation before the forward.
        return videoDetailHeaderViewHolder.praiseClickListener;
    }

    /**
     * The clicked view must carry the two share tags that the header sets, since
     * shareClickListener reads them from the view passed in.
     */
    public View.OnClickListener getShareClickProxy() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareClickListener.onClick(v);
            }
        };
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The header row is rebound once the activity exists, so header content bound earlier is
        // drawn again.
        super.onActivityCreated(savedInstanceState);
        if (commentAdapter != null) {
            commentAdapter.refreshHeader();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode) {
        // Returns true for every key code.
        return true;
    }

    public final void showLoadingIndicator() {
        View mRootView = getView();
        if (mRootView == null) return;

        final UIRecyclerView rv = (UIRecyclerView) mRootView.findViewById(R.id.comment_list);
        if (rv == null) return;

        // Shown before the adapter is installed; finishLoading ends it when the first comment
        // request returns.
        rv.showLoading();
    }

    @Override
    public void onContentViewCreated(View root, Bundle savedInstanceState) {
        // The loading indicator comes before initCommentList, and both need the inflated root that
        // the base class now holds.
        super.onContentViewCreated(root, savedInstanceState);
        showLoadingIndicator();
        initCommentList();
    }

    /**
     * Loads comment page 1 (false) or the page after pageNumber (true). The first-page path resets
     * paging before the videoId check, so it happens even when no request follows.
     */
    public final void loadComments(boolean onlyOneNextPage) {
        final int requestPage;
        if (onlyOneNextPage) {
            // The next page is asked for; pageNumber takes it only once that page has loaded.
            requestPage = pageNumber + 1;
        } else {
            pageNumber = 1;
            requestPage = 1;
            resetCommentList();
        }

        if (TextUtils.isEmpty(videoId)) return;

        Map<String, String> params = new HashMap<>();
        params.put("video_id", videoId);
        if (!TextUtils.isEmpty(replyCommentId)) {
            params.put("commentid", replyCommentId);
        }
        // Example: pageNumber 2 with onlyOneNextPage true sends page "3"; a reload sends "1".
        params.put("page", String.valueOf(requestPage));

        requestApi(AppCBSApi.class, "videoDetailCommentList", params, new ResultCallback<VideoCommentListResult>() {
            @Override
            public void onResponse(Call<VideoCommentListResult> call, VideoCommentListResult result) {
                // The loading indicator stops whatever the result is, including server errors.
                finishLoading();
                if (result != null) {
                    if (result.isSuccess()) {
                        // Only a success advances pageNumber, so a failed next-page request is
                        // retried with the same page number.
                        pageNumber = requestPage;
                        if (!onlyOneNextPage) {
                            comments.clear();
                        }

                        List<VideoCommentListResult.Comment> cs = result.getComments();
                        VideoCommentListResult.ListheaderBean listheaderBean = result.getListheader();
                        if (cs != null) {
                            comments.addAll(cs);
                        }

                        // True only when a next-page request returned no comments while some are
                        // already shown, e.g. 20 loaded and page 3 empty; an empty page 1 never
                        // marks the end.
                        boolean loadMoreAlled = onlyOneNextPage
                                && (cs == null || cs.size() <= 0) && comments.size() > 0;
                        showComments(comments, loadMoreAlled);
                        // The comment count and pinned comment are skipped in the two-row layout,
                        // where the adapter builds no comment-header row.
                        if (SP.getInstance2().getCtId() != 1 || !UMConfigure.sChannel.equals("huawei")) {
                            updateCommentCount(result.getCount());
                            // The pinned comment is bound only with page 1, so later pages don't
                            // scroll the list back to the comment header.
                            if (listheaderBean != null && pageNumber == 1) {
                                bindListHeader(listheaderBean);
                            }
                        }
                    } else {
                        // A server-side failure shows the server's message and leaves the existing
                        // comments and pageNumber unchanged.
                        showToast(result.getMsg());
                    }
                } else {
                    showToast(getString(R.string.error_network_error_tip));
                }
            }

            @Override
            public void onStart(Call<VideoCommentListResult> call) {

            }

            @Override
            public void onPrepare(Call<VideoCommentListResult> call) {

            }

            @Override
            public void onFailure(Call<VideoCommentListResult> call, Throwable exception) {
                // Transport failures stop the loading state and show the generic network-error
                // text; nothing else changes.
                finishLoading();
                showToast(getString(R.string.error_network_error_tip));
            }

            @Override
            public void onNoNetwork(Call<VideoCommentListResult> call) {
                // With no network a different message is shown; pageNumber is unchanged, so the
                // same page is asked for again later.
                finishLoading();
                showToast(getString(R.string.str_20));
            }
        });
    }

    /**
     * Sends the like for the whole video; on success the id is stored locally so later taps show
     * the already-praised toast instead.
     */
    public final void praiseVideo(final String videoId) {
        if (TextUtils.isEmpty(videoId)) return;

        Map<String, String> params = new HashMap<>();
        params.put("id", videoId);
        requestApi(AppCBSApi.class, "praise", params, new ResultCallback<PraiseResult>() {
            @Override
            public void onResponse(Call<PraiseResult> call, PraiseResult result) {
                // The callbacks for failure, no network and start don't change the UI; the
                // on-screen count was already raised by the header holder.
                if (result != null && result.isSuccess()) {
                    SP.getInstance2().addPraisedVideoId(videoId);
                }
            }

            @Override
            public void onStart(Call<PraiseResult> call) {

            }

            @Override
            public void onPrepare(Call<PraiseResult> call) {

            }

            @Override
            public void onFailure(Call<PraiseResult> call, Throwable exception) {
            }

            @Override
            public void onNoNetwork(Call<PraiseResult> call) {

            }
        });
    }

    /**
     * Broadcasts the chosen video as a "SelectVideo" event with Id and Url, only when both are
     * non-empty; the title argument is not put in the bundle.
     */
    public final void notifySelectVideo(String videoId, String url, String title) {
        if ((!TextUtils.isEmpty(videoId)) && (!TextUtils.isEmpty(url))) {
            Bundle bundle = new Bundle();
            bundle.putString("Id", videoId);
            bundle.putString("Url", url);
            sendEvent("SelectVideo", bundle);
        }
    }

    /**
     * Announces the video at index when it is inside the list; null lists, out-of-range indexes
     * and null entries send nothing.
     */
    public final void selectVideoAt(List<VideoDetailResult.Video> videos, int index) {
        if (videos != null) {
            if ((videos.size() > 0) && (index >= 0) && (index < videos.size())) {
                VideoDetailResult.Video video = videos.get(index);
                if (video == null) return;
                notifySelectVideo(video.getId(), video.getReferenceUrl(), video.getSubtitle());
            }
        }
    }

    /**
     * 绑定评论到列表头部，并滑动列表到头部
     */
    public final void bindListHeader(VideoCommentListResult.ListheaderBean listheaderBean) {
        // Stores the pinned comment on the adapter and binds it to the comment-header row if that
        // row exists.
        final UIRecyclerView recyclerView = (UIRecyclerView) findViewById(R.id.comment_list);
        if (recyclerView == null) return;

        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        ((CommentAdapter) adapter).listheader = listheaderBean;
        if (((CommentAdapter) adapter).commentHeaderHolder != null) ((CommentAdapter) adapter).commentHeaderHolder.bindHeader(listheaderBean);

        // The scroll to row 2 is posted to run on the UI thread 400 ms later, so this method
        // returns before the scroll happens.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerView.scrollToPositionWithOffset(2, 0);
            }
        }, 400);
    }

    /**
     * Builds all rows of the list. Full layout: 0 video header, 1 description web view, 2 comment
     * header, 3 onward comments, or a single empty row at 3. Two-row layout: header and
     * description only. Also receives web height reports for the description row.
     */
    public static class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements JjWebViewFragment.OnWebFinishedListener {
        public FragmentManager fragmentManager;

        /**
         * Kept so the label and pinned comment can be updated without rebinding; replaced whenever
         * a new comment-header holder is created.
         */
        public CommentHeaderViewHolder commentHeaderHolder;
        /**
         * The most recent video-header holder; getHeaderClickListener reads its praise listener.
         */
        public VideoDetailHeaderViewHolder headerHolder;

        /**
         * The adapter's own copy; setComments replaces its contents, so outside lists can change
         * without affecting the rows until the next setComments.
         */
        public List<VideoCommentListResult.Comment> comments = new ArrayList<VideoCommentListResult.Comment>();

        /**
         * Cached label, applied whenever a comment-header holder is created.
         */
        public String headerLabel;
        /** The pinned comment, bound to the comment header row when that row is created. */
        public VideoCommentListResult.ListheaderBean listheader;
        /**
         * These video fields are cached so every rebind of row 0 rebuilds the header from the same
         * values; videoId is also the argument given to the description row.
         */
        public String videoId;
        public String videoTitle;
        public String videoDuration;
        public String referenceUrl;
        public String coverUrl;
        public String doctorInfo;
        public String doctorHeadImage;
        public String likeCount;
        public String commentCount;
        public String shareContent;
        public String shareUrl;

        /**
         * False until the first setComments, so before any load the full layout has 3 rows and
         * neither comment rows nor the empty row.
         */
        public boolean noComments;
        /**
         * Last height reported by the description web view; 0 until the first report.
         */
        public float webHeight;

        public View.OnClickListener commentClickListener;
        public View.OnClickListener praiseClickListener;
        public View.OnClickListener shareClickListener;

        public CommentAdapter(FragmentManager fragmentManager, View.OnClickListener commentClickListener, View.OnClickListener praiseClickListener,
                       View.OnClickListener shareClickListener) {
            super();

            this.fragmentManager = fragmentManager;
            this.commentClickListener = commentClickListener;
            this.praiseClickListener = praiseClickListener;
            this.shareClickListener = shareClickListener;
        }

        @Override
        public void onProgress(String url, float h) {
            setWebHeight(h);
        }

        /**
         * Stores the label, updates a live holder at once, and also refreshes row 2.
         */
        public void setHeaderLabel(String headerLabel) {
            this.headerLabel = headerLabel;
            if (commentHeaderHolder != null) commentHeaderHolder.setHeaderLabel(headerLabel);
            notifyItemChanged(2);
        }

        /**
         * Copies the given list; null or empty input sets noComments, which turns the comment rows
         * into one empty row.
         */
        public void setComments(List<VideoCommentListResult.Comment> cs) {
            comments.clear();
            if (cs != null && cs.size() > 0) comments.addAll(cs);
            // Example: 0 comments gives noComments true and 4 rows; 5 comments give false and 8
            // rows.
            noComments = comments.size() <= 0 ? true : false;
            // A full refresh is needed because the row count and the view types from position 3
            // both change.
            notifyDataSetChanged();
        }

        /**
         * Only row 0 is refreshed; the header holder shows the new value on rebind.
         */
        public void setLikeCount(String likeCount) {
            this.likeCount = likeCount;
            notifyItemChanged(0);
        }

        /**
         * Stores the header fields and rebinds row 0; it doesn't touch comments or the description
         * row.
         */
        public void bindVideo(String referenceUrl, String coverUrl, String videoId, String title, String videoDuration, String doctorInfo,
                       String doctorHeadImage, String likeCount, String commentCount, String shareContent, String shareUrl) {
            this.referenceUrl = referenceUrl;
            this.videoId = videoId;
            this.videoDuration = videoDuration;
            this.coverUrl = coverUrl;
            this.videoTitle = title;
            this.doctorInfo = doctorInfo;
            this.doctorHeadImage = doctorHeadImage;
            this.likeCount = likeCount;
            this.commentCount = commentCount;
            this.shareContent = shareContent;
            this.shareUrl = shareUrl;

            notifyItemChanged(0);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The same ct-id and channel check appears in getItemCount, getItemViewType and
            // onCreateViewHolder; all four must agree or positions and holder types stop matching.
            if ((SP.getInstance2().getCtId() == 1 && UMConfigure.sChannel.equals("huawei"))) {
                if (holder instanceof VideoDetailCommentFragment.VideoDetailHeaderViewHolder) {
                    VideoDetailHeaderViewHolder videoDetailHeaderViewHolder = (VideoDetailHeaderViewHolder) holder;
                    videoDetailHeaderViewHolder.bindVideo(referenceUrl, coverUrl, videoId, videoTitle, videoDuration, doctorInfo,
                            doctorHeadImage, likeCount, commentCount, shareContent, shareUrl);
                } else if (holder instanceof VideoDetailCommentFragment.VideoTextViewHolder) {
                    VideoDetailCommentFragment.VideoTextViewHolder videoTextViewHolder = (VideoDetailCommentFragment.VideoTextViewHolder) holder;
                    // The video id, not a URL, is given to the description row; the row loads it
                    // only when it differs from what it loaded before, otherwise it just resizes.
                    videoTextViewHolder.bindText(videoId, webHeight);
                }
            } else {
                if (holder instanceof VideoDetailCommentFragment.VideoDetailHeaderViewHolder) {
                    VideoDetailHeaderViewHolder videoDetailHeaderViewHolder = (VideoDetailHeaderViewHolder) holder;
                    videoDetailHeaderViewHolder.bindVideo(referenceUrl, coverUrl, videoId, videoTitle, videoDuration, doctorInfo,
                            doctorHeadImage, likeCount, commentCount, shareContent, shareUrl);
                } else if (holder instanceof VideoDetailCommentFragment.VideoTextViewHolder) {
                    VideoDetailCommentFragment.VideoTextViewHolder videoTextViewHolder = (VideoDetailCommentFragment.VideoTextViewHolder) holder;
                    videoTextViewHolder.bindText(videoId, webHeight);
                } else if (holder instanceof CommentViewHolder) {
                    CommentViewHolder commentViewHolder = (CommentViewHolder) holder;
                    // Comments start after the three fixed rows, e.g. position 3 reads index 0 and
                    // position 7 reads index 4. Comment-header and empty rows are not rebound
                    // here.
                    commentViewHolder.bindComment(comments.get(position - 3));
                }
            }
        }

        @Override
        public int getItemCount() {
            // Two-row layout: video header and description only.
            if ((SP.getInstance2().getCtId() == 1 && UMConfigure.sChannel.equals("huawei"))) {
                return 2;
            } else {
                // Example: 0 comments after a load give 3 fixed rows plus the empty row = 4; 12
                // comments give 15.
                return noComments ? 4 : comments.size() + 3;
            }
        }

        @Override
        public int getItemViewType(int position) {
            if ((SP.getInstance2().getCtId() == 1 && UMConfigure.sChannel.equals("huawei"))) {
                if (position == 0) return 0;
                else return 1;
            } else {
                // In the full layout positions 0, 1 and 2 get types 0, 1 and 2; everything later
                // is 3 for a comment or 4 for the empty row.
                if (position == 0) return 0;
                else if (position == 1) return 1;
                else if (position == 2) return 2;
                else return noComments ? 4 : 3;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if ((SP.getInstance2().getCtId() == 1 && UMConfigure.sChannel.equals("huawei"))) {
                if (viewType == 0) {
                    // Each new header holder replaces headerHolder, so getHeaderClickListener
                    // returns the listener of the latest one.
                    View titleView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_video_detail_header, parent, false);
                    headerHolder = new VideoDetailCommentFragment.VideoDetailHeaderViewHolder(titleView, fragmentManager, commentClickListener,
                            praiseClickListener, shareClickListener);
                    return headerHolder;
                } else {
                    View textView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_video_detail_text_container, parent, false);
                    // The adapter passes itself as the web-finished listener, so height reports
                    // return through onProgress.
                    VideoDetailCommentFragment.VideoTextViewHolder videoTextViewHolder = new VideoDetailCommentFragment.VideoTextViewHolder(textView, fragmentManager, this);
                    return videoTextViewHolder;
                }
            } else {
                if (viewType == 0) {
                    View titleView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_video_detail_header, parent, false);
                    headerHolder = new VideoDetailCommentFragment.VideoDetailHeaderViewHolder(titleView, fragmentManager, commentClickListener,
                            praiseClickListener, shareClickListener);
                    return headerHolder;
                } else if (viewType == 1) {
                    View textView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_video_detail_text_container, parent, false);
                    VideoDetailCommentFragment.VideoTextViewHolder videoTextViewHolder = new VideoDetailCommentFragment.VideoTextViewHolder(textView, fragmentManager, this);
                    return videoTextViewHolder;
                } else if (viewType == 2) {
                    View commentHeaderView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_video_detail_comment_header, parent, false);
                    // The new holder gets the cached label and pinned comment at once, since
                    // bindListHeader and setHeaderLabel may have run before this row existed.
                    commentHeaderHolder = new VideoDetailCommentFragment.CommentHeaderViewHolder(commentHeaderView, fragmentManager);
                    commentHeaderHolder.setHeaderLabel(headerLabel);
                    if (listheader != null) commentHeaderHolder.bindHeader(listheader);
                    return commentHeaderHolder;
                } else if (viewType == 4) {
                    View emptyView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_video_detail_comment_empty, parent, false);
                    // Holds only the layout for the no-comments row; onBindViewHolder has nothing
                    // to bind for it.
                    return new VideoDetailCommentFragment.EmptyViewHolder(emptyView);
                } else {
                    View commentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_video_detail_comment_list_item, parent, false);
                    VideoDetailCommentFragment.CommentViewHolder commentViewHolder = new VideoDetailCommentFragment.CommentViewHolder(commentView, fragmentManager);
                    return commentViewHolder;
                }
            }
        }

        /**
         * Rebinds row 0, rebuilding the header from the cached fields.
         */
        public void refreshHeader() {
            notifyItemChanged(0);
        }

        /**
         * Stores the reported height and rebinds row 1, where bindText applies it to the container
         * because the same id is already loaded.
         */
        public void setWebHeight(float webHeight) {
            this.webHeight = webHeight;
            notifyItemChanged(1);
        }
    }

    /**
     * Video header row. Binds title, doctor info, counts and download state, and wires the
     * comment, praise, share and download actions.
     */
    public static class VideoDetailHeaderViewHolder extends RecyclerView.ViewHolder {
        /**
         * Copied in bindVideo; the download click reads these fields when it builds a
         * DownloadTask.
         */
        public String videoId;
        public String videoTitle;
        public String videoDuration;
        public String referenceUrl;
        public String coverUrl;
        public TextView titleView;
        public TextView doctorInfoView;
        public SimpleDraweeView doctorAvatarView;
        public View doctorInfoContainer;
        public TextView praiseCountView;
        public TextView downloadLabelView;
        public TextView commentCountView;
        public LottieAnimationView praiseAnimView;
        public View shareActionView;
        public View downloadActionView;
        public View praiseActionView;

        /**
         * Holds the fragment's praise listener (the constructor's praiseClickListener argument),
         * which the header's praise listener forwards to.
         */
        public View.OnClickListener commentClickListener;

        public VideoDetailHeaderViewHolder(View itemView, FragmentManager fragmentManager, View.OnClickListener commentClickListener,
                                    View.OnClickListener praiseClickListener, View.OnClickListener shareClickListener) {
            // Field initializers, including praiseClickListener below, run right after this super
            // call, so that listener already exists when the constructor wires it.
            super(itemView);

            // The comment action gets the adapter's commentClickListener, which is the fragment's
            // scroll listener.
            View.OnClickListener commentListener = commentClickListener;

            titleView = (TextView) itemView.findViewById(R.id.video_detail_title);
            doctorInfoView = (TextView) itemView.findViewById(R.id.video_detail_desc);
            doctorAvatarView = (SimpleDraweeView) itemView.findViewById(R.id.video_detail_icon);
            doctorInfoContainer = itemView.findViewById(R.id.video_detail_doctor_info_container);
            praiseCountView = (TextView) itemView.findViewById(R.id.video_detail_praise);
            downloadLabelView = (TextView) itemView.findViewById(R.id.tv_load);
            commentCountView = (TextView) itemView.findViewById(R.id.video_detail_comment);
            shareActionView = itemView.findViewById(R.id.video_detail_share_action);
            downloadActionView = itemView.findViewById(R.id.video_detail_download_action);
            praiseActionView = itemView.findViewById(R.id.video_detail_praise_action);
            praiseAnimView = (LottieAnimationView) itemView.findViewById(R.id.video_detail_praise_anim);

            this.commentClickListener = praiseClickListener;

            View actionView = itemView.findViewById(R.id.video_detail_comment_action);
            // The comment action is hidden in the two-row layout, where there is no comment
            // section to scroll to.
            if (SP.getInstance2().getCtId() == 1 && UMConfigure.sChannel.equals("huawei")) {
                actionView.setVisibility(View.GONE);
            } else {

                actionView.setVisibility(View.VISIBLE);
            }
            if (actionView != null) {
                actionView.setOnClickListener(commentListener);
            }
            if (praiseActionView != null) {
                // The praise button gets this holder's own listener, which updates the count and
                // animation before forwarding to the fragment.
                praiseActionView.setOnClickListener(this.praiseClickListener);
            }
            if (shareActionView != null) {
                shareActionView.setOnClickListener(shareClickListener);
            }
            // Starts a download, or opens the downloads screen when the video is already in the
            // download manager's task list.
            downloadActionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read before the download starts; it decides between the confirmation dialog
                    // and a toast.
                    boolean shouldShowDownloadTips = SP.getInstance2().shouldShowDownloadTips();
                    if (!isDownloaded(videoId)) {

                        // The item view's context is cast to Activity, so the list must be hosted
                        // in an activity.
                        Activity context = (Activity) itemView.getContext();
                        if (!isNetworkAvailable(itemView.getContext())) {
                            if (context instanceof BaseActivity) {
                                ((BaseActivity) context).showToast(context.getString(R.string.str_20));
                            }
                            return;
                        }

                        boolean isActivity = context instanceof BaseActivity;
                        if (isActivity) {
                            ((BaseActivity) context).trackEvent("video_download");
                        }

                        // A download needs the reference URL; without it the tap ends silently
                        // after the statistics event.
                        if (TextUtils.isEmpty(referenceUrl)) {
                            return;
                        }

                        if (!FileUtils.hasEnoughStorage()) {
                            if (isActivity) {
                                ((BaseActivity) context).showToast(context.getString(R.string.str_65));
                            }
                            return;
                        }

                        long now = System.currentTimeMillis();
                        // The current time in milliseconds is stored with the task along with the
                        // URL, cover, title, id and duration.
                        DownloadTask downloadTask = new DownloadTask(referenceUrl, coverUrl, videoTitle, videoId, videoDuration, now);
                        DownloadManager.getInstance().startTask(downloadTask);

                        // The label and icon switch to the downloaded state right after the task
                        // is started, not when the download completes.
                        downloadLabelView.setText("已下载");
                        Drawable drawable = itemView.getContext().getResources().getDrawable(R.drawable.video_download_true);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        downloadLabelView.setCompoundDrawables(drawable, null, null, null);
                        // The id is saved so bindVideo can use it when a later bind has no video
                        // id.
                        SP.getInstance2().setDownLoadId(videoId);
                        if (shouldShowDownloadTips) {
                            DownloadConfirmDialog dialog = new DownloadConfirmDialog();
                            // Confirming the dialog opens the in-progress downloads screen.
                            dialog.setOkCallback(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent(itemView.getContext(), MyLoadingActivity.class);
                                    itemView.getContext().startActivity(intent);
                                }
                            });

                            dialog.show(fragmentManager, "VideoDetailCommentFragment");
                        } else {
                            if (isActivity) {
                                ((BaseActivity) context).showToast(context.getString(R.string.str_66));
                            }
                        }
                    } else {
                        downloadLabelView.setText("已下载");
                        Drawable drawable = itemView.getContext().getResources().getDrawable(R.drawable.video_download_true);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        downloadLabelView.setCompoundDrawables(drawable, null, null, null);
                        // An already-listed video skips the checks and opens the downloads list
                        // screen.
                        Intent intent = new Intent(itemView.getContext(), MyLoadActivity.class);
                        itemView.getContext().startActivity(intent);

                    }
                }
            });
        }

        /**
         * Linear scan of every download task comparing video ids; example: tasks "7" and "9" with
         * id "9" return true at the second entry, and an empty task list returns false.
         */
        public static boolean isDownloaded(String videoId) {
            List<DownloadTask> downloadedTasks = DownloadManager.getInstance().getTasks();
            for (int i = 0; i < downloadedTasks.size(); i++) {
                DownloadTask task = downloadedTasks.get(i);
                String taskVideoId = task.getVideoId();
                if (taskVideoId.equals(videoId)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * 判断当前网络是否可用
         *
         * @param context Context对象
         */
        public boolean isNetworkAvailable(Context context) {
            ConnectivityManager manager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager != null) {
                NetworkInfo networkInfo = manager.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.isConnected()) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Caches the fields the download click needs and draws the header from the given values.
         */
        public void bindVideo(String referenceUrl, String coverUrl, String videoId, String title, String videoDuration, String doctorInfo,
                       String doctorHeadImage, String likeCount, String commentCount, String shareContent, String shareUrl) {
            this.videoId = videoId;
            this.videoTitle = title;
            this.referenceUrl = referenceUrl;
            this.coverUrl = coverUrl;
            this.videoDuration = videoDuration;
            // With no video id the saved download id is used, so the download state check still
            // has an id to look up.
            if (TextUtils.isEmpty(videoId)) {
                this.videoId = SP.getInstance2().getDownLoadId();
            }

            // Each bind sets both label and icon explicitly, so a recycled holder never keeps
            // another video's download state.
            if (isDownloaded(this.videoId)) {
                downloadLabelView.setText("已下载");
                Drawable drawable = itemView.getContext().getResources().getDrawable(R.drawable.video_download_true);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                downloadLabelView.setCompoundDrawables(drawable, null, null, null);
            } else {
                downloadLabelView.setText("下载");
                Drawable drawable = itemView.getContext().getResources().getDrawable(R.drawable.video_download);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                downloadLabelView.setCompoundDrawables(drawable, null, null, null);
            }

            if (titleView != null) {
                titleView.setText(title);
            }

            // An empty doctorInfo hides the whole doctor block and skips the avatar load.
            if (TextUtils.isEmpty(doctorInfo)) {
                if (doctorInfoContainer != null) doctorInfoContainer.setVisibility(View.GONE);
            } else {
                if (doctorInfoContainer != null) doctorInfoContainer.setVisibility(View.VISIBLE);

                if (doctorInfoView != null) {
                    doctorInfoView.setText(doctorInfo);
                }

                ImageLoader.getInstance().loadImage(doctorAvatarView, doctorHeadImage);
            }

            if (praiseCountView != null) {
                praiseCountView.setText(likeCount);
                // Likes show only when present and not "0"; the text is set before the visibility,
                // so the number is ready when it appears.
                praiseCountView.setVisibility((TextUtils.isEmpty(likeCount) || "0".equals(likeCount)) ? View.GONE : View.VISIBLE);
            }
            if (commentCountView != null) {
                // An empty or "0" comment count shows as empty text instead of a zero.
                commentCountView.setText((TextUtils.isEmpty(commentCount) || "0".equals(commentCount)) ? "" : commentCount);
            }

            if (shareActionView != null) {
                // shareClickListener reads these two tags from the tapped view to build the share
                // content.
                shareActionView.setTag(R.id.id_video_detail_share_desc, shareContent);
                shareActionView.setTag(R.id.id_video_detail_share_url, shareUrl);
            }

            if (praiseAnimView != null) {
                boolean hasPraised = SP.getInstance2().isVideoPraised(videoId);
                // Progress 1 shows the animation's end frame for an already-praised video and 0
                // its start; the check uses the argument videoId, not the SP fallback above.
                praiseAnimView.setProgress(hasPraised ? 1f : 0);
            }
        }

        /**
         * For a video not yet praised: increments the displayed count, plays the animation, tags
         * the view with the new count and forwards the tap. For a praised video it forwards at
         * once.
         */
        public View.OnClickListener praiseClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SP.getInstance2().isVideoPraised(videoId)) {
                    // The fragment's listener then shows the already-praised toast; the on-screen
                    // count is not changed.
                    if (commentClickListener != null) commentClickListener.onClick(v);
                } else {
                    String countStr = "0";
                    if (praiseCountView != null) {
                        int count;
                        try {
                            // Text that isn't a plain integer counts as 0, so "12" becomes "13"
                            // but any non-integer text becomes "1".
                            count = Integer.parseInt(praiseCountView.getText().toString());
                        } catch (NumberFormatException nfe) {
                            count = 0;
                        }
                        countStr = String.valueOf(count + 1);
                        praiseCountView.setText(countStr);
                    }

                    if (praiseAnimView != null) {
                        praiseAnimView.playAnimation();
                    }

                    if (commentClickListener != null) {
                        if (v != null) {
                            // The fragment listener reads this tag as the new count and copies it
                            // into the adapter's likeCount.
                            v.setTag(countStr);
                        }
                        commentClickListener.onClick(v);
                    }
                }
            }
        };
    }

    //webview
    public static class VideoTextViewHolder extends RecyclerView.ViewHolder {
        /**
         * Holds the description web view fragment; its height is set from the reported web height.
         */
        public View container;
        /**
         * Id last passed to loadVideoUrl; an equal id on a later bind means only a resize is
         * needed.
         */
        public String loadedUrl;
        public VideoDetailTextFragment textFragment;
        public JjWebViewFragment.OnWebFinishedListener finishListener;

        /**
         * Each new holder creates its own VideoDetailTextFragment and adds it to the item's
         * container.
         */
        public VideoTextViewHolder(View itemView, FragmentManager fragmentManager, JjWebViewFragment.OnWebFinishedListener listener) {
            super(itemView);
            finishListener = listener;
            container = itemView.findViewById(R.id.text_container);
            textFragment = new VideoDetailTextFragment();
            // The holder listens first, so it can hide its loading view before passing the height
            // to the adapter.
            textFragment.setOnWebFinishedListener(webHeightListener);
            // commit schedules the add instead of running it at once, so the fragment may not be
            // attached yet when the first bindText calls loadVideoUrl.
            fragmentManager.beginTransaction().add(container.getId(), textFragment, "VideoDetailTextFragment").commit();
        }

        /**
         * Converts dp to whole pixels with rounding, e.g. 1dp at density 2.75 is 2.75 + 0.5 =
         * 3.25, so 3 px.
         */
        public final int dpToPx(Context context, float dp) {
            float px = dp * context.getResources().getDisplayMetrics().density;
            return (int) (px + 0.5f);
        }

        public JjWebViewFragment.OnWebFinishedListener webHeightListener = new JjWebViewFragment.OnWebFinishedListener() {
            @Override
            public void onProgress(String url, float webHeight) {
                // Any height report means the page has content, so the loading placeholder is
                // hidden first.
                View loadingView = itemView.findViewById(R.id.video_detail_text_loading_container);
                if (loadingView != null) loadingView.setVisibility(View.GONE);
                if (finishListener != null) {
                    finishListener.onProgress(url, webHeight);
                }
            }
        };

        /**
         * Loads a new id into the web fragment, or resizes the container for an id already loaded.
         */
        public void bindText(String url, float webHeight) {
            if (container == null || textFragment == null) return;

            if (TextUtils.isEmpty(url)) return;

            // A missing or zero height becomes 1dp in pixels, so the container never gets a zero
            // or negative height.
            if (webHeight <= 0) webHeight = dpToPx(container.getContext(), 1);

            // The adapter rebinds row 1 after each height report with the same id, so this branch
            // is where the reported height takes effect.
            if (url.equals(loadedUrl)) {
                ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
                if (layoutParams == null) {
                    // A container without layout params gets new ones; the height is then set on
                    // both paths.
                    layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) webHeight);
                }
                layoutParams.height = (int) webHeight;
                container.setLayoutParams(layoutParams);
            } else {
                // A new id records and loads the page but leaves the height alone until the web
                // fragment reports one.
                loadedUrl = url;
                textFragment.loadVideoUrl(url, "");
            }
        }
    }

    /**
     * One comment row: author, date, text, author badge, like toggle, reply button and the nested
     * reply.
     */
    public static class CommentViewHolder extends RecyclerView.ViewHolder {
        public FragmentManager fragmentManager;

        public TextView nameView;
        public TextView dateView;
        public TextView contentView;
        public SimpleDraweeView avatarView;
        public ImageView authorBadgeView;
        public ImageView praiseIconView;
        public TextView praiseCountView;

        /**
         * These reply views cover both the reply button on the comment and the block showing the
         * reply under it.
         */
        public TextView replyButton;
        public RelativeLayout replyContainer;
        public TextView replyNameView;
        public TextView replyContentView;
        public TextView replyDateView;
        public TextView replyActionView;
        public ImageView replyAuthorBadgeView;
        public RelativeLayout praiseContainer;

        public CommentViewHolder(View itemView, FragmentManager fragmentManager) {
            super(itemView);

            this.fragmentManager = fragmentManager;

            nameView = (TextView) itemView.findViewById(R.id.name);
            dateView = (TextView) itemView.findViewById(R.id.date);
            contentView = (TextView) itemView.findViewById(R.id.content);
            avatarView = (SimpleDraweeView) itemView.findViewById(R.id.icon);
            authorBadgeView = (ImageView) itemView.findViewById(R.id.tv_comment_author);

            praiseIconView = (ImageView) itemView.findViewById(R.id.iv_zan_img);
            praiseCountView = (TextView) itemView.findViewById(R.id.tv_zan_num);

            //评论输入框
            replyButton = (TextView) itemView.findViewById(R.id.btn_answer);
            replyContainer = (RelativeLayout) itemView.findViewById(R.id.rl_answer);
            replyNameView = (TextView) itemView.findViewById(R.id.tv_answer_name);
            replyContentView = (TextView) itemView.findViewById(R.id.tv_answer_content);
            replyDateView = (TextView) itemView.findViewById(R.id.tv_answer_date);
            replyActionView = (TextView) itemView.findViewById(R.id.tv_answer_reply);
            replyAuthorBadgeView = (ImageView) itemView.findViewById(R.id.tv_answer_author);

            //点赞
            praiseContainer = (RelativeLayout) itemView.findViewById(R.id.rl_btn_zan);
        }

        /**
         * Sends a like for one comment. The host context must be a BaseActivity, since requestApi
         * is called on it.
         */
        public final void requestAddDigg(VideoCommentListResult.Comment item) {
            final BaseActivity context = (BaseActivity) ((Activity) itemView.getContext());
            Map<String, String> params = new HashMap<>();
            params.put("video_id", item.getVideoId());
            params.put("comment_id", item.getId());
            context.requestApi(AppCBSApi.class, "adddigg", params, new ResultCallback<PraiseResult>() {
                @Override
                public void onResponse(Call<PraiseResult> call, PraiseResult result) {
                    // No callback changes the UI, so the like already shown by the tap handler
                    // stays whatever the server answers.
                    if (result != null) {
                        result.isSuccess();
                    }
                }

                @Override
                public void onStart(Call<PraiseResult> call) {

                }

                @Override
                public void onPrepare(Call<PraiseResult> call) {

                }

                @Override
                public void onFailure(Call<PraiseResult> call, Throwable exception) {

                }

                @Override
                public void onNoNetwork(Call<PraiseResult> call) {

                }
            });
        }

        /**
         * Removes a like from one comment; like requestAddDigg, the callbacks leave the already
         * updated view as it is.
         */
        public final void requestCancelDigg(VideoCommentListResult.Comment item) {
            final BaseActivity context = (BaseActivity) ((Activity) itemView.getContext());
            Map<String, String> params = new HashMap<>();
            params.put("video_id", item.getVideoId());
            params.put("comment_id", item.getId());
            context.requestApi(AppCBSApi.class, "canceldigg", params, new ResultCallback<PraiseResult>() {
                @Override
                public void onResponse(Call<PraiseResult> call, PraiseResult result) {
                    if (result != null) {
                        result.isSuccess();
                    }
                }

                @Override
                public void onStart(Call<PraiseResult> call) {

                }

                @Override
                public void onPrepare(Call<PraiseResult> call) {

                }

                @Override
                public void onFailure(Call<PraiseResult> call, Throwable exception) {

                }

                @Override
                public void onNoNetwork(Call<PraiseResult> call) {

                }
            });
        }

        /**
         * 判断当前网络是否可用
         *
         * @param context Context对象
         */
        public boolean isNetworkAvailable(Context context) {
            ConnectivityManager manager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager != null) {
                NetworkInfo networkInfo = manager.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.isConnected()) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Binds a comment and installs its listeners; the listeners are rebuilt on each bind
         * because a recycled holder shows a different comment.
         */
        public void bindComment(final VideoCommentListResult.Comment item) {
            if (item == null) return;

            if (nameView != null) nameView.setText(item.getName());
            if (dateView != null) dateView.setText(item.getTime());
            if (contentView != null) contentView.setText(item.getComment());

            ImageLoader.getInstance().loadImage(avatarView, item.getHeadImage());
            // Diggstatus 0 means not liked by the user and shows the empty icon; any other value
            // shows the filled icon.
            if (item.getDiggstatus() == 0) {
                praiseIconView.setBackgroundResource(R.drawable.comment_zan_no);
            } else {
                praiseIconView.setBackgroundResource(R.drawable.comment_zan_yes);
            }

            if (item.getIsauthor() == 0) {
                authorBadgeView.setVisibility(View.GONE);
            } else {
                authorBadgeView.setVisibility(View.VISIBLE);
            }

            // A zero like count hides the number instead of showing "0".
            if (item.getDiggs() != 0) {
                praiseCountView.setVisibility(View.VISIBLE);
                praiseCountView.setText(SearchToolbarHelper.formatCount("" + item.getDiggs()));
            } else {
                praiseCountView.setVisibility(View.GONE);
            }

            //评论输入框弹框
            replyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The reply button checks the network first, then login: logged-out users get
                    // the login dialog, logged-in users the reply input dialog.
                    Activity context = (Activity) itemView.getContext();
                    if (!isNetworkAvailable(itemView.getContext())) {
                        if (context instanceof BaseActivity) {
                            ((BaseActivity) context).showToast("请检查您的网络设置");
                        }
                        return;
                    }

                    if (!SP.getInstance2().isLoggedIn()) {
                        // The dialog tags stop a second tap from stacking another login or input
                        // dialog while one is still attached.
                        if (fragmentManager.findFragmentByTag("LoginSelectorDialog") != null) return;
                        new LoginSelectorDialog().show(fragmentManager, "LoginSelectorDialog");
                    } else {
                        if (fragmentManager.findFragmentByTag("CommentItemInputDialog") != null) return;
                        Bundle bundle = new Bundle();
                        // The reply dialog targets this comment: its video id, id and author name
                        // go in as arguments.
                        bundle.putString("VideoId", item.getVideoId());
                        bundle.putString("commentid", item.getId());
                        bundle.putString("name", item.getName());
                        CommentInputDialog2 commentDialog = new CommentInputDialog2();
                        commentDialog.setArguments(bundle);
                        commentDialog.show(fragmentManager, "CommentItemInputDialog");
                    }
                }
            });


            // Likes and unlikes at once on screen and in the comment object, then sends the
            // request; the adapter list holds the same object, so rebinds keep the new state.
            praiseContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Activity context = (Activity) itemView.getContext();
                    if (!isNetworkAvailable(itemView.getContext())) {
                        if (context instanceof BaseActivity) {
                            ((BaseActivity) context).showToast("请检查您的网络设置");
                        }
                        return;
                    }

                    if (!SP.getInstance2().isLoggedIn()) {
                        if (fragmentManager.findFragmentByTag("LoginSelectorDialog") != null) return;
                        new LoginSelectorDialog().show(fragmentManager, "LoginSelectorDialog");
                    } else {
                        if (item.getDiggstatus() == 0) {
                            item.setDiggstatus(1);
                            // Example: diggs 4, not liked, becomes liked with 5 and the number
                            // shown.
                            item.setDiggs(item.getDiggs() + 1);
                            if (item.getDiggstatus() == 0) {
                                praiseIconView.setBackgroundResource(R.drawable.comment_zan_no);
                            } else {
                                praiseIconView.setBackgroundResource(R.drawable.comment_zan_yes);
                            }
                            praiseCountView.setVisibility(View.VISIBLE);
                            praiseCountView.setText(SearchToolbarHelper.formatCount("" + item.getDiggs()));
                            requestAddDigg(item);
                        } else {
                            item.setDiggstatus(0);
                            // Example: liked with 1 becomes unliked with 0, and the count is
                            // hidden.
                            item.setDiggs(item.getDiggs() - 1);
                            if (item.getDiggstatus() == 0) {
                                praiseIconView.setBackgroundResource(R.drawable.comment_zan_no);
                            } else {
                                praiseIconView.setBackgroundResource(R.drawable.comment_zan_yes);
                            }
                            if (item.getDiggs() == 0) {
                                praiseCountView.setVisibility(View.GONE);
                            } else {
                                praiseCountView.setVisibility(View.VISIBLE);
                            }
                            praiseCountView.setText(SearchToolbarHelper.formatCount("" + item.getDiggs()));
                            requestCancelDigg(item);
                        }
                    }
                }
            });
            //回复评论
            if (item.getReplyinfo() != null && !TextUtils.isEmpty(item.getReplyinfo().getComment())) {
                replyContainer.setVisibility(View.VISIBLE);
                final VideoCommentListResult.Comment.ReplyinfoBean replyinfo = item.getReplyinfo();
                replyNameView.setText(replyinfo.getUsername());

                if (replyinfo.getIsauthor() == 0) {
                    replyAuthorBadgeView.setVisibility(View.GONE);
                } else {
                    replyAuthorBadgeView.setVisibility(View.VISIBLE);
                }

                replyContentView.setText(replyinfo.getComment());
                replyDateView.setText(replyinfo.getCreate_time());
                // Replying from the nested block targets the reply itself, using its video id, id
                // and user name.
                replyActionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Activity context = (Activity) itemView.getContext();
                        if (!isNetworkAvailable(itemView.getContext())) {
                            if (context instanceof BaseActivity) {
                                ((BaseActivity) context).showToast("请检查您的网络设置");
                            }
                            return;
                        }

                        if (!SP.getInstance2().isLoggedIn()) {
                            if (fragmentManager.findFragmentByTag("LoginSelectorDialog") != null) return;

                            new LoginSelectorDialog().show(fragmentManager, "LoginSelectorDialog");
                        } else {
                            if (fragmentManager.findFragmentByTag("CommentItemInputDialog") != null) return;

                            Bundle bundle = new Bundle();
                            bundle.putString("VideoId", replyinfo.getVideo_id());
                            bundle.putString("commentid", replyinfo.getId());
                            bundle.putString("name", replyinfo.getUsername());
                            CommentInputDialog2 commentInputDialog2 = new CommentInputDialog2();
                            commentInputDialog2.setArguments(bundle);
                            commentInputDialog2.show(fragmentManager, "CommentItemInputDialog");
                        }
                    }
                });
            } else {
                replyContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 评论列表头部和置顶评论ViewHolder
     */
    public static class CommentHeaderViewHolder extends RecyclerView.ViewHolder {
        public FragmentManager fragmentManager;

        public TextView headerLabelView;
        public TextView nameView;
        public TextView dateView;
        public TextView contentView;
        public SimpleDraweeView avatarView;
        public ImageView authorBadgeView;
        public ImageView praiseIconView;
        public TextView praiseCountView;

        public TextView replyButton;
        public RelativeLayout replyContainer;
        public RelativeLayout topCommentContainer;
        public TextView replyNameView;
        public TextView replyContentView;
        public TextView replyDateView;
        public TextView replyActionView;
        public ImageView replyAuthorBadgeView;
        public LinearLayout titleContainer;
        public RelativeLayout praiseContainer;

        public CommentHeaderViewHolder(View itemView, FragmentManager fragmentManager) {
            super(itemView);

            this.fragmentManager = fragmentManager;
            headerLabelView = (TextView) itemView.findViewById(R.id.header_label);

            nameView = (TextView) itemView.findViewById(R.id.name);
            dateView = (TextView) itemView.findViewById(R.id.date);
            contentView = (TextView) itemView.findViewById(R.id.content);
            avatarView = (SimpleDraweeView) itemView.findViewById(R.id.icon);
            authorBadgeView = (ImageView) itemView.findViewById(R.id.tv_comment_author);

            praiseIconView = (ImageView) itemView.findViewById(R.id.iv_zan_img);
            praiseCountView = (TextView) itemView.findViewById(R.id.tv_zan_num);

            //评论输入框
            replyButton = (TextView) itemView.findViewById(R.id.btn_answer);
            replyContainer = (RelativeLayout) itemView.findViewById(R.id.rl_answer);
            // Both the pinned comment and its title are hidden when no pinned comment is bound.
            topCommentContainer = (RelativeLayout) itemView.findViewById(R.id.rl_top_comment);
            replyNameView = (TextView) itemView.findViewById(R.id.tv_answer_name);
            replyContentView = (TextView) itemView.findViewById(R.id.tv_answer_content);
            replyDateView = (TextView) itemView.findViewById(R.id.tv_answer_date);
            replyActionView = (TextView) itemView.findViewById(R.id.tv_answer_reply);
            replyAuthorBadgeView = (ImageView) itemView.findViewById(R.id.tv_answer_author);
            titleContainer = (LinearLayout) itemView.findViewById(R.id.ll_top_comment_title);

            //点赞
            praiseContainer = (RelativeLayout) itemView.findViewById(R.id.rl_btn_zan);
        }

        /**
         * Likes the pinned comment; the host context must be a BaseActivity, and no callback
         * changes the UI.
         */
        public final void requestAddDigg(VideoCommentListResult.ListheaderBean item) {
            final BaseActivity context = (BaseActivity) ((Activity) itemView.getContext());
            Map<String, String> params = new HashMap<>();
            params.put("video_id", item.getVideo_id());
            params.put("comment_id", item.getId());
            context.requestApi(AppCBSApi.class, "adddigg", params, new ResultCallback<PraiseResult>() {
                @Override
                public void onResponse(Call<PraiseResult> call, PraiseResult result) {
                    if (result != null) {
                        result.isSuccess();
                    }
                }

                @Override
                public void onStart(Call<PraiseResult> call) {

                }

                @Override
                public void onPrepare(Call<PraiseResult> call) {

                }

                @Override
                public void onFailure(Call<PraiseResult> call, Throwable exception) {

                }

                @Override
                public void onNoNetwork(Call<PraiseResult> call) {

                }
            });
        }

        /**
         * Removes a like from the pinned comment; the callbacks leave the already updated view as
         * it is.
         */
        public final void requestCancelDigg(VideoCommentListResult.ListheaderBean item) {
            final BaseActivity context = (BaseActivity) ((Activity) itemView.getContext());
            Map<String, String> params = new HashMap<>();
            params.put("video_id", item.getVideo_id());
            params.put("comment_id", item.getId());
            context.requestApi(AppCBSApi.class, "canceldigg", params, new ResultCallback<PraiseResult>() {
                @Override
                public void onResponse(Call<PraiseResult> call, PraiseResult result) {
                    if (result != null) {
                        result.isSuccess();
                    }
                }

                @Override
                public void onStart(Call<PraiseResult> call) {

                }

                @Override
                public void onPrepare(Call<PraiseResult> call) {

                }

                @Override
                public void onFailure(Call<PraiseResult> call, Throwable exception) {

                }

                @Override
                public void onNoNetwork(Call<PraiseResult> call) {

                }
            });
        }

        /**
         * 判断当前网络是否可用
         *
         * @param context Context对象
         */
        public boolean isNetworkAvailable(Context context) {
            ConnectivityManager manager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager != null) {
                NetworkInfo networkInfo = manager.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.isConnected()) {
                    return true;
                }
            }
            return false;
        }

        /**
         * A null header hides the pinned comment and its title; otherwise both are shown and
         * filled, and the like and reply listeners are bound to this header object.
         */
        public void bindHeader(final VideoCommentListResult.ListheaderBean header) {
            if (header == null) {
                topCommentContainer.setVisibility(View.GONE);
                titleContainer.setVisibility(View.GONE);
                return;
            }

            titleContainer.setVisibility(View.VISIBLE);
            topCommentContainer.setVisibility(View.VISIBLE);
            if (nameView != null) nameView.setText(header.getUsername());
            if (dateView != null) dateView.setText(header.getCreate_time());
            if (contentView != null) contentView.setText(header.getComment());

            ImageLoader.getInstance().loadImage(avatarView, header.getHead_image());

            // Same rule as comment rows: 0 shows the empty like icon, any other value the filled
            // one.
            if (header.getDiggstatus() == 0) {
                praiseIconView.setBackgroundResource(R.drawable.comment_zan_no);
            } else {
                praiseIconView.setBackgroundResource(R.drawable.comment_zan_yes);
            }
            if (header.getIsauthor() == 0) {
                authorBadgeView.setVisibility(View.GONE);
            } else {
                authorBadgeView.setVisibility(View.VISIBLE);
            }

            if (header.getDiggs() != 0) {
                praiseCountView.setVisibility(View.VISIBLE);
                praiseCountView.setText(SearchToolbarHelper.formatCount("" + header.getDiggs()));
            } else {
                praiseCountView.setVisibility(View.GONE);
            }
            //评论输入框弹框
            replyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Activity context = (Activity) itemView.getContext();
                    if (!isNetworkAvailable(itemView.getContext())) {
                        if (context instanceof BaseActivity) {
                            ((BaseActivity) context).showToast("请检查您的网络设置");
                        }
                        return;
                    }

                    if (!SP.getInstance2().isLoggedIn()) {
                        if (fragmentManager.findFragmentByTag("LoginSelectorDialog") != null) return;
                        new LoginSelectorDialog().show(fragmentManager, "LoginSelectorDialog");
                    } else {
                        if (fragmentManager.findFragmentByTag("CommentItemInputDialog") != null) return;
                        Bundle bundle = new Bundle();
                        bundle.putString("VideoId", header.getVideo_id());
                        bundle.putString("commentid", header.getId());
                        bundle.putString("name", header.getUsername());
                        CommentInputDialog2 commentDialog = new CommentInputDialog2();
                        commentDialog.setArguments(bundle);
                        commentDialog.show(fragmentManager, "CommentItemInputDialog");
                    }
                }
            });


            // Toggles the like on the pinned comment object. The adapter keeps the same object in
            // listheader, so a rebuilt header shows the toggled state.
            praiseContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Activity context = (Activity) itemView.getContext();
                    if (!isNetworkAvailable(itemView.getContext())) {
                        if (context instanceof BaseActivity) {
                            ((BaseActivity) context).showToast("请检查您的网络设置");
                        }
                        return;
                    }

                    if (!SP.getInstance2().isLoggedIn()) {
                        if (fragmentManager.findFragmentByTag("LoginSelectorDialog") != null) return;
                        new LoginSelectorDialog().show(fragmentManager, "LoginSelectorDialog");
                    } else {
                        if (header.getDiggstatus() == 0) {
                            header.setDiggstatus(1);
                            // Example: diggs 0 becomes liked with 1, so the count appears.
                            header.setDiggs(header.getDiggs() + 1);
                            if (header.getDiggstatus() == 0) {
                                praiseIconView.setBackgroundResource(R.drawable.comment_zan_no);
                            } else {
                                praiseIconView.setBackgroundResource(R.drawable.comment_zan_yes);
                            }
                            praiseCountView.setVisibility(View.VISIBLE);
                            praiseCountView.setText(SearchToolbarHelper.formatCount("" + header.getDiggs()));
                            requestAddDigg(header);
                        } else {
                            header.setDiggstatus(0);
                            // Example: diggs 3 when liked becomes 2 and stays visible; reaching 0
                            // hides it.
                            header.setDiggs(header.getDiggs() - 1);
                            if (header.getDiggstatus() == 0) {
                                praiseIconView.setBackgroundResource(R.drawable.comment_zan_no);
                            } else {
                                praiseIconView.setBackgroundResource(R.drawable.comment_zan_yes);
                            }
                            if (header.getDiggs() == 0) {
                                praiseCountView.setVisibility(View.GONE);
                            } else {
                                praiseCountView.setVisibility(View.VISIBLE);
                            }
                            praiseCountView.setText(SearchToolbarHelper.formatCount("" + header.getDiggs()));
                            requestCancelDigg(header);
                        }
                    }
                }
            });
            //回复评论
            if (header.getReplyinfo() != null && !TextUtils.isEmpty(header.getReplyinfo().getComment())) {
                replyContainer.setVisibility(View.VISIBLE);
                final VideoCommentListResult.ListheaderBean.ReplyinfoBean replyinfo = header.getReplyinfo();
                replyNameView.setText("回复：" + replyinfo.getUsername());

                if (replyinfo.getIsauthor() == 0) {
                    replyAuthorBadgeView.setVisibility(View.GONE);
                } else {
                    replyAuthorBadgeView.setVisibility(View.VISIBLE);
                }

                replyContentView.setText(replyinfo.getComment());
                replyDateView.setText(replyinfo.getCreate_time());
                // Replying from here targets the nested reply's own id, video id and user name.
                replyActionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Activity context = (Activity) itemView.getContext();
                        if (!isNetworkAvailable(itemView.getContext())) {
                            if (context instanceof BaseActivity) {
                                ((BaseActivity) context).showToast("请检查您的网络设置");
                            }
                            return;
                        }

                        if (!SP.getInstance2().isLoggedIn()) {
                            if (fragmentManager.findFragmentByTag("LoginSelectorDialog") != null) return;

                            new LoginSelectorDialog().show(fragmentManager, "LoginSelectorDialog");
                        } else {
                            if (fragmentManager.findFragmentByTag("CommentItemInputDialog") != null) return;

                            Bundle bundle = new Bundle();
                            bundle.putString("VideoId", replyinfo.getVideo_id());
                            bundle.putString("commentid", replyinfo.getId());
                            bundle.putString("name", replyinfo.getUsername());
                            CommentInputDialog2 commentInputDialog2 = new CommentInputDialog2();
                            commentInputDialog2.setArguments(bundle);
                            commentInputDialog2.show(fragmentManager, "CommentItemInputDialog");
                        }
                    }
                });
            } else {
                replyContainer.setVisibility(View.GONE);
            }
        }

        /**
         * Sets the comment-count label when the layout has that view.
         */
        public void setHeaderLabel(String labelText) {
            if (headerLabelView != null) {
                headerLabelView.setText(labelText);
            }
        }
    }

    /**
     * Holds the layout shown in place of comments when the list is empty.
     */
    public static class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }
}
