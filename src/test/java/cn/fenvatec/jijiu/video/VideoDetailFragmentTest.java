/*
 * Tests the video detail screen against the stub server, reaching it as a user does: the main
 * screen's banner in view is clicked, the started intent is built into a VideoDetailActivity, and
 * the test waits for the detail and its first comment page. Time moves on only through frames,
 * which runs the main looper clock that the shadow media player and the screen's posted callbacks
 * follow, while idle and waitFor settle the work between steps. The helpers then reach into the
 * comment list's rows, the player's mask and the child dialogs. The controller kept in detail lets
 * a test read the requested orientation and push a configuration change to the same activity.
 */
package cn.fenvatec.jijiu.video;

import static cn.fenvatec.jijiu.AppTestSupport.idle;
import static cn.fenvatec.jijiu.AppTestSupport.settle;
import static cn.fenvatec.jijiu.AppTestSupport.signIn;
import static cn.fenvatec.jijiu.AppTestSupport.startApp;
import static cn.fenvatec.jijiu.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.fenvatec.jijiu.R;
import cn.fenvatec.jijiu.YLJijiuApplication;
import cn.fenvatec.jijiu.base.SP;
import cn.fenvatec.jijiu.main.MainActivity;
import cn.fenvatec.jijiu.main.MessageActivity;

import com.dalritec.core.ui.UIRecyclerView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;

import stubserver.StubServer;
import unnamed.CommentInputDialog;
import unnamed.LoginSelectorDialog;
import unnamed.PlaybackState;

/**
 * The video detail screen: load, player, like, comments, writing, share and article, each opened from the main screen's banner.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = VideoDetailFragmentTest.PageHeightWebView.class)
public class VideoDetailFragmentTest {
    /** The video of the first banner (data.json) and its play time, 03:25. */
    private static final String VIDEO = "https://app.service.example/media/video/1001.mp4";
    /**
     * 205000 ms is 3 × 60 + 25 seconds, the 03:25 of the video; the seek and end checks below are
     * sized from it.
     */
    private static final int DURATION = 205000;

    /** Plays the web engine's part: the article page is 300 dp high once loaded. */
    @Implements(WebView.class)
    public static class PageHeightWebView extends ShadowWebView {
        @Implementation
        protected int getContentHeight() {
            // Once the page finishes, the article row takes this height times the screen density.
            return 300;
        }
    }

    private StubServer server;
    /**
     * Set by follow, so tests can read the requested orientation and drive a configuration change
     * on the activity that is showing.
     */
    private ActivityController<VideoDetailActivity> detail;

    @Before
    public void setUp() {
        server = StubServer.start();
        startApp();
        // Cleared so that the detail opens with the mobile-data tip in front of the video; tests
        // that want play to start at once set it to true before opening.
        YLJijiuApplication.appReady = false;
        // Registers the remote video with its duration and a 100 ms preparation delay, which the
        // later frames(500) steps cover.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(VIDEO)),
                new ShadowMediaPlayer.MediaInfo(DURATION, 100));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The main screen, its banner in view tapped: it opens the detail of the banner's video (1001). */
    private static MainActivity tapBanner() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("banners", () -> main.bannerAdapter.getCount() > 0);
        // Lets the pager settle so that its scroll position picks out the page in view.
        frames(50);
        for (int i = 0; i < main.bannerPager.getChildCount(); i++) {
            View page = main.bannerPager.getChildAt(i);
            // Only the page whose left edge equals scrollX is clicked, the banner the user sees.
            if (page.getLeft() == main.bannerPager.getScrollX()) page.performClick();
        }
        return main;
    }

    /** Follows the detail intent the activity started into the real VideoDetailActivity. */
    private VideoDetailFragment follow(android.app.Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), intent.getComponent().getClassName());
        // Building the activity with the started intent hands it the video the banner carried; the
        // fragment taken is the first one in the manager.
        detail = Robolectric.buildActivity(VideoDetailActivity.class, intent).setup();
        return (VideoDetailFragment) detail.get().getSupportFragmentManager().getFragments().get(0);
    }

    /** The detail opened from this activity, with the video and its first comment page loaded. */
    private VideoDetailFragment open(android.app.Activity from) {
        VideoDetailFragment fragment = follow(from);
        // More than three items means the header, the article and the comment label rows plus at
        // least one comment are in place.
        waitFor("detail", () -> fragment.videoDetailLoaded && list(fragment).getAdapter().getItemCount() > 3);
        frames(50);
        return fragment;
    }

    private VideoDetailFragment openFromBanner() {
        return open(tapBanner());
    }

    /** Runs the main looper's clock on: frames, the player's clock and its callbacks. */
    private static void frames(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static RecyclerView list(VideoDetailFragment fragment) {
        return fragment.commentFragment.getView().findViewById(R.id.comment_list);
    }

    /** The row scrolled into view, as the user scrolls to it. */
    private static View row(VideoDetailFragment fragment, int position) {
        RecyclerView list = list(fragment);
        // A row off screen has no view holder, so the list is scrolled and laid out first; without
        // that the lookup returns null.
        list.scrollToPosition(position);
        frames(20);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static int visibility(View parent, int id) {
        return parent.findViewById(id).getVisibility();
    }

    private static void click(View parent, int id) {
        parent.findViewById(id).performClick();
        idle();
    }

    private static void drag(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        // Touches pass through the middle of the view's height; only x carries the gesture.
        float y = view.getHeight() / 2f;
        // Down, move and up, 10 ms apart, make one drag from fromX to toX, which the seek touch
        // area turns into a jump in play position.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, toX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, y, 0));
        idle();
    }

    private static void tap(View view, float x) {
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private static int state(VideoDetailFragment fragment) {
        // Until the tip is accepted no player exists, and that counts as idle.
        return fragment.videoPlayer == null ? PlaybackState.STATE_IDLE : fragment.videoPlayer.getState();
    }

    // ------------------------------------------------------------------ load, tip, play count

    @Test
    public void detailLoadsAndPlaysOnMobileDataOnlyAfterTheTip() {
        VideoDetailFragment fragment = openFromBanner();
        View header = row(fragment, 0);
        assertEquals("成人心肺复苏", text(header, R.id.video_detail_title));
        assertEquals("王医生  主任医师 ｜ 市第一人民医院", text(header, R.id.video_detail_desc));
        assertEquals(VIDEO, fragment.getPlayUrl());

        // the default network is mobile data: the tip holds the video, nothing plays or counts
        View mask = fragment.maskView;
        // While the tip is up, no player is created and no play is counted; cancel only hides the
        // tip.
        assertEquals(View.VISIBLE, visibility(mask, R.id.network_tip_container));
        assertNull(fragment.videoPlayer);
        click(mask, R.id.cancel_action);
        assertEquals(View.INVISIBLE, visibility(mask, R.id.network_tip_container));
        assertNull(fragment.videoPlayer);
        assertNull(server.lastParams("/jijiu/addplaytimes"));

        // play again: the tip again; continue plays and counts the play
        click(mask, R.id.play_action);
        // Play brings the tip back; continue creates the player, and 500 ms of frames runs past
        // its 100 ms preparation.
        assertEquals(View.VISIBLE, visibility(mask, R.id.network_tip_container));
        click(mask, R.id.continue_action);
        frames(500);
        assertEquals(PlaybackState.STATE_PLAYING, state(fragment));
        // Accepting the tip sets appReady, the flag setUp cleared.
        assertTrue(YLJijiuApplication.appReady);
        waitFor("play count", () -> server.lastParams("/jijiu/addplaytimes") != null);
        // The play count request names the video by its id.
        assertTrue(server.lastParams("/jijiu/addplaytimes").contains("\"id\":\"1001\""));
    }

    // ------------------------------------------------------------------ the player's controls

    @Test
    public void controlsPauseSeekChangeSpeedGoFullscreenAndReplay() {
        // Set before opening, so play starts without the tip.
        YLJijiuApplication.appReady = true;
        VideoDetailFragment fragment = openFromBanner();
        View mask = fragment.maskView;
        frames(500);
        assertEquals(PlaybackState.STATE_PLAYING, state(fragment));

        click(mask, R.id.play_action);
        assertEquals(PlaybackState.STATE_PAUSED, state(fragment));
        click(mask, R.id.play_action);
        assertEquals(PlaybackState.STATE_PLAYING, state(fragment));

        // a drag over half the video's width moves on by half the video
        View touch = mask.findViewById(R.id.play_position_touch);
        int before = fragment.getPosition();
        // Half the touch area's width should move the video about half of 205000 ms; starting from
        // 10000 the position must reach at least 10000 + 102500 − 1000 = 111500, with 1000 ms of
        // slack.
        drag(touch, 0, touch.getWidth() / 2f);
        assertTrue("moved from " + before + " to " + fragment.getPosition(),
                fragment.getPosition() >= before + DURATION / 2 - 1000);
        assertEquals(PlaybackState.STATE_PLAYING, state(fragment));

        click(mask, R.id.fullscreen_action);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, detail.get().getRequestedOrientation());
        // Under Robolectric the request alone does not turn the screen, so the landscape qualifier
        // and a configuration change simulate the turn; in landscape the content under the player
        // is hidden and the speed button shows.
        RuntimeEnvironment.setQualifiers("+land");
        detail.configurationChange();
        assertEquals(View.GONE, fragment.contentContainer.getVisibility());
        assertEquals(View.VISIBLE, visibility(mask, R.id.btn_speed));
        click(mask, R.id.btn_speed);
        assertEquals(View.VISIBLE, visibility(mask, R.id.ll_speed));
        click(mask, R.id.tv_speed_1_5);
        assertEquals("1.5X", text(mask, R.id.btn_speed));
        // The chosen speed reaches the player's speed field as well as the button's label.
        assertEquals(1.5f, fragment.videoPlayer.speed, 0.01f);
        // back in landscape turns the screen to portrait
        detail.get().onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, detail.get().getRequestedOrientation());

        // a tap near the bar's end seeks there; the video then ends
        View bar = mask.findViewById(R.id.progress_action);
        // A tap 2 px before the bar's right end seeks into the last 10 s, past 195000 ms, so 10000
        // ms of frames runs the video to its end.
        tap(bar, bar.getWidth() - 2);
        assertTrue("at " + fragment.getPosition(), fragment.getPosition() > DURATION - 10000);
        frames(10000);
        assertEquals(PlaybackState.STATE_COMPLETED, state(fragment));
        assertEquals(View.VISIBLE, visibility(mask, R.id.play_stop_tip));
        // Replay starts the video again and hides the end tip.
        click(mask, R.id.video_replay);
        frames(500);
        assertEquals(PlaybackState.STATE_PLAYING, state(fragment));
        assertEquals(View.INVISIBLE, visibility(mask, R.id.play_stop_tip));
    }

    @Test
    public void aDetailTheServerRefusesShowsItsMessage() {
        // The stub answers the next detail request with a failure carrying this message, which the
        // screen both toasts and shows in its error view.
        server.failNext("/jijiu/videoshow", 1, "视频已下架");
        VideoDetailFragment fragment = follow(tapBanner());
        waitFor("reply", () -> "视频已下架".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("视频已下架", fragment.errorView.getText().toString());
        assertEquals(View.VISIBLE, fragment.errorView.getVisibility());
        assertEquals(View.INVISIBLE, fragment.videoContainer.getVisibility());
        // Comments are requested only after a detail loads, so a refused detail leaves the comment
        // list unasked.
        assertNull(server.lastParams("/jijiu/commentlist"));
    }

    // ------------------------------------------------------------------ like

    @Test
    public void likeCountsOnceAndTheSecondTapOnlySaysSo() {
        VideoDetailFragment fragment = openFromBanner();
        View bottom = fragment.getView();
        // The counts in the bottom bar and in the header row rise together, from 36 to 37.
        assertEquals("36", text(bottom, R.id.video_detail_bottom_praise));
        click(bottom, R.id.video_detail_bottom_praise_action);
        assertEquals("37", text(row(fragment, 0), R.id.video_detail_praise));
        assertEquals("37", text(bottom, R.id.video_detail_bottom_praise));
        // Once the like is recorded for video 1001, a second tap on the header's action only
        // toasts and the count stays at 37.
        waitFor("like", () -> SP.getInstance2().isVideoPraised("1001"));

        click(row(fragment, 0), R.id.video_detail_praise_action);
        assertEquals("您已经点过赞了", ShadowToast.getTextOfLatestToast());
        assertEquals("37", text(row(fragment, 0), R.id.video_detail_praise));
    }

    // ------------------------------------------------------------------ comments

    @Test
    public void commentsPageAndALikeOnACommentToggles() {
        signIn(server, "1", "13800000001");
        VideoDetailFragment fragment = openFromBanner();
        // Rows 0 to 2 are the header, the article and the comment label, so comments start at row
        // 3; 8 items are these 3 rows plus 5 comments from page 1, of 6 in all.
        assertEquals("评论（6）", text(row(fragment, 2), R.id.header_label));
        assertEquals(8, list(fragment).getAdapter().getItemCount());
        assertEquals("已经转给家人看了", text(row(fragment, 3), R.id.content));

        // the last row scrolled into view asks for page 2, then the empty page 3 ends paging
        row(fragment, 6);
        // Scrolling past the end asks for the next page: page 2 adds the sixth comment, for 9
        // items, and page 3 comes back empty, which sets loadAlled and stops paging.
        list(fragment).scrollBy(0, 2000);
        waitFor("page 2", () -> fragment.commentFragment.pageNumber == 2);
        list(fragment).scrollBy(0, 2000);
        waitFor("page 3", () -> ((UIRecyclerView) list(fragment)).loadAlled);
        assertTrue(server.lastParams("/jijiu/commentlist").contains("\"page\":\"3\""));
        assertEquals(9, list(fragment).getAdapter().getItemCount());
        assertEquals("讲得很清楚，收藏了", text(row(fragment, 8), R.id.content));

        View first = row(fragment, 3);
        // The first tap shows a count of 1 and sends adddigg; the second hides the count and sends
        // canceldigg with this comment's id.
        click(first, R.id.rl_btn_zan);
        assertEquals("1", text(first, R.id.tv_zan_num));
        waitFor("like", () -> server.lastParams("/jijiu/adddigg") != null);
        click(first, R.id.rl_btn_zan);
        assertEquals(View.GONE, visibility(first, R.id.tv_zan_num));
        waitFor("unlike", () -> server.lastParams("/jijiu/canceldigg") != null);
        assertTrue(server.lastParams("/jijiu/canceldigg").contains("\"comment_id\":\"6\""));
    }

    @Test
    public void aReplyMessageOpensTheDetailWithTheCommentPinned() {
        // The reply is written as user 2 on the first comment; user 1 then signs in to receive it
        // as a message.
        signIn(server, "2", "13800000002");
        VideoDetailFragment asDoctor = openFromBanner();
        click(row(asDoctor, 3), R.id.btn_answer);
        send(asDoctor.commentFragment, "CommentItemInputDialog", "不客气");
        signIn(server, "1", "13800000001");

        MessageActivity messages = Robolectric.buildActivity(MessageActivity.class).setup().get();
        waitFor("messages", () -> messages.messageAdapter.getData().size() == 1);
        // The message list gets a 480 by 800 layout so that row 0 has a view holder to click.
        messages.recyclerView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        messages.recyclerView.layout(0, 0, 480, 800);
        messages.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        VideoDetailFragment fragment = open(messages);
        // the page scrolls to the pinned comment by itself
        frames(400);
        // Opened from a message, the list scrolls on its own until the pinned reply at position 2
        // is first in view, and the comment list request carries commentid.
        assertEquals(2, ((LinearLayoutManager) list(fragment).getLayoutManager()).findFirstVisibleItemPosition());
        View pinned = row(fragment, 2);
        assertEquals(View.VISIBLE, visibility(pinned, R.id.rl_top_comment));
        assertEquals("不客气", text(pinned, R.id.content));
        assertEquals("回复：急救小白", text(pinned, R.id.tv_answer_name));
        assertTrue(server.lastParams("/jijiu/commentlist").contains("\"commentid\""));
    }

    // ------------------------------------------------------------------ write

    private static void send(Fragment host, String tag, String comment) {
        // The dialog is looked up by tag in the host's child fragment manager: the new comment
        // dialog belongs to the detail fragment, a reply dialog to the comment fragment.
        CommentInputDialog dialog = (CommentInputDialog) host.getChildFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, dialog);
        ((EditText) dialog.getView().findViewById(R.id.comment_input)).setText(comment);
        click(dialog.getView(), R.id.send_action);
        // A sent comment dismisses its dialog, so waiting for it to leave the fragment manager
        // marks the send as done.
        waitFor("sent", () -> !dialog.isAdded());
    }

    @Test
    public void aCommentAndAReplyAreSentAndTheListReloads() {
        VideoDetailFragment fragment = openFromBanner();
        click(fragment.getView(), R.id.comment_action);
        // With no user signed in, the comment action offers the login choice instead of the input.
        assertTrue(fragment.getChildFragmentManager().findFragmentByTag("LoginSelectorDialog") instanceof LoginSelectorDialog);
        ((LoginSelectorDialog) fragment.getChildFragmentManager().findFragmentByTag("LoginSelectorDialog")).dismiss();
        idle();

        signIn(server, "1", "13800000001");
        click(fragment.getView(), R.id.comment_action);
        // The spaces around the text are trimmed before the comment shows at row 3, and the total
        // rises to 7.
        send(fragment, "CommentInputDialog", "  很实用  ");
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        waitFor("reload", () -> "很实用".equals(text(row(fragment, 3), R.id.content)));
        assertEquals("评论（7）", text(row(fragment, 2), R.id.header_label));

        // Row 4 now holds the comment that was first before; its reply hint names its author, and
        // the reply carries its id, 6.
        click(row(fragment, 4), R.id.btn_answer);
        CommentInputDialog reply = (CommentInputDialog) fragment.commentFragment.getChildFragmentManager()
                .findFragmentByTag("CommentItemInputDialog");
        assertEquals("回复 急救小白：", ((EditText) reply.getView().findViewById(R.id.comment_input)).getHint().toString());
        send(fragment.commentFragment, "CommentItemInputDialog", "谢谢");
        assertTrue(server.lastParams("/jijiu/addcomment").contains("\"commentid\":\"6\""));
        waitFor("reload", () -> "谢谢".equals(text(row(fragment, 3), R.id.content)));
    }

    @Test
    public void anEmptyCommentIsNotSent() {
        signIn(server, "1", "13800000001");
        VideoDetailFragment fragment = openFromBanner();
        click(fragment.getView(), R.id.comment_action);
        CommentInputDialog dialog = (CommentInputDialog) fragment.getChildFragmentManager().findFragmentByTag("CommentInputDialog");
        ((EditText) dialog.getView().findViewById(R.id.comment_input)).setText("   ");
        click(dialog.getView(), R.id.send_action);
        // Blank text is refused with a toast, the dialog stays open and nothing is posted.
        settle();
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isAdded());
        assertNull(server.lastParams("/jijiu/addcomment"));
    }

    // ------------------------------------------------------------------ share

    @Test
    public void shareSheetSaysWhenWechatOrQqIsMissing() {
        VideoDetailFragment fragment = openFromBanner();
        String[] targets = {"wx", "timeline", "qq"};
        int[] ids = {R.id.share_wx, R.id.share_timeline, R.id.share_qq};
        String[] tips = {"您还未安装微信客户端", "您还未安装微信客户端", "您还未安装QQ客户端"};
        // Each target opens a fresh sheet, because the choice before closed the last one; no share
        // client is installed in the test, so every choice ends in its not-installed toast.
        for (int i = 0; i < ids.length; i++) {
            click(fragment.getView(), R.id.video_detail_bottom_share_action);
            android.app.Dialog sheet = ShadowDialog.getLatestDialog();
            assertTrue(targets[i], sheet.isShowing());
            sheet.findViewById(ids[i]).performClick();
            idle();
            assertEquals(targets[i], tips[i], ShadowToast.getTextOfLatestToast());
            assertTrue(targets[i], !sheet.isShowing());
        }
    }

    // ------------------------------------------------------------------ article text

    @Test
    public void theArticleLoadsUnderThePlayerAndItsRowTakesThePageHeight() {
        VideoDetailFragment fragment = openFromBanner();
        // Scrolling row 1 into view binds the article holder and starts its page load for video
        // 1001.
        row(fragment, 1);
        VideoDetailCommentFragment.VideoTextViewHolder text = (VideoDetailCommentFragment.VideoTextViewHolder)
                list(fragment).findViewHolderForAdapterPosition(1);
        WebView web = text.textFragment.getWebView();
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().contains("/jijiu/videocontent?id=1001&"));
        // the web engine finishes the page
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        // No web engine runs here, so the finish is reported to the client by hand; the row then
        // takes 300 × density px, 450 at a density of 1.5, and hides its loading view.
        float density = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density;
        assertEquals((int) (300 * density), row(fragment, 1).findViewById(R.id.text_container).getLayoutParams().height);
        assertEquals(View.GONE, visibility(row(fragment, 1), R.id.video_detail_text_loading_container));
    }
}
