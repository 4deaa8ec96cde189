/*
 * Tests the article's bridge to the player. The detail of video 1001 is opened from the banner
 * with play allowed, the article row's web view is found, and the page's call is made by invoking
 * the bridge's annotated method from a thread of its own. That call must move the shadow player to
 * the given second, both while playing and after the video has ended, when it also starts play
 * again. frames advances the main looper clock that the shadow player follows, so running a whole
 * duration takes the video to its end.
 */
package cn.fenvatec.jijiu.video;

import static cn.fenvatec.jijiu.AppTestSupport.idle;
import static cn.fenvatec.jijiu.AppTestSupport.startApp;
import static cn.fenvatec.jijiu.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import cn.fenvatec.jijiu.R;
import cn.fenvatec.jijiu.YLJijiuApplication;
import cn.fenvatec.jijiu.main.MainActivity;


import java.lang.reflect.Method;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stubserver.StubServer;
import unnamed.PlaybackState;

/**
 * The article under the player is a web page with the YLApp bridge: its time links
 * (breakpoint_item) move the video to that time (the bridge's one action that reaches another
 * screen).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoDetailTextFragmentTest {
    private static final String VIDEO = "https://app.service.example/media/video/1001.mp4";
    private static final int DURATION = 205000;
    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.start();
        startApp();
        // The remote video is registered with a duration of 205000 ms and a 100 ms preparation
        // delay; the frames(500) in openFromBanner covers that delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(VIDEO)),
                new ShadowMediaPlayer.MediaInfo(DURATION, 100));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void frames(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The main screen's first banner (video 1001) opens its detail, which starts playing. */
    private static VideoDetailFragment openFromBanner() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("banners", () -> main.bannerAdapter.getCount() > 0);
        frames(50);
        for (int i = 0; i < main.bannerPager.getChildCount(); i++) {
            View page = main.bannerPager.getChildAt(i);
            // The page whose left edge equals the pager's scrollX is the banner in view.
            if (page.getLeft() == main.bannerPager.getScrollX()) page.performClick();
        }
        Intent intent = shadowOf(main).getNextStartedActivity();
        VideoDetailActivity detail = Robolectric.buildActivity(VideoDetailActivity.class, intent).setup().get();
        VideoDetailFragment fragment = (VideoDetailFragment) detail.getSupportFragmentManager().getFragments().get(0);
        // More than three items means the header, article and comment label rows plus at least one
        // comment are in place.
        waitFor("detail", () -> fragment.videoDetailLoaded && list(fragment).getAdapter().getItemCount() > 3);
        frames(500);
        return fragment;
    }

    private static RecyclerView list(VideoDetailFragment fragment) {
        return fragment.commentFragment.getView().findViewById(R.id.comment_list);
    }

    /** The article's page calls YLApp.&lt;method&gt;(action, json) on a WebView thread. */
    private static void pageCalls(WebView web, String action, String json) throws Exception {
        // The bridge is the object the article registered as YLApp; the method carrying
        // @JavascriptInterface is the one a page can reach, and if several carry it the last one
        // listed is used.
        Object bridge = shadowOf(web).getJavascriptInterface("YLApp");
        Method exposed = null;
        for (Method m : bridge.getClass().getMethods()) {
            if (m.isAnnotationPresent(JavascriptInterface.class)) exposed = m;
        }
        Method method = exposed;
        // A web page calls the bridge off the main thread, so the call is made on a new thread,
        // which is joined before idle runs whatever it posted to the main looper.
        Thread page = new Thread(() -> {
            try {
                method.invoke(bridge, action, json);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        page.start();
        page.join();
        idle();
    }

    @Test
    public void theArticlesTimeLinkMovesTheVideoToThatTime() throws Exception {
        // Set so the detail plays at once, without the mobile-data tip.
        YLJijiuApplication.appReady = true;
        VideoDetailFragment fragment = openFromBanner();
        assertEquals(PlaybackState.STATE_PLAYING, fragment.videoPlayer.getState());
        // Scrolling to row 1 binds the article holder so that its web view exists.
        list(fragment).scrollToPosition(1);
        frames(20);
        WebView article = ((VideoDetailCommentFragment.VideoTextViewHolder)
                list(fragment).findViewHolderForAdapterPosition(1)).textFragment.getWebView();

        pageCalls(article, "breakpoint_item", "{\"time\":\"90\"}");
        // The time "90" is in seconds, so the position must land between 90000 and 91000 ms while
        // playback carries on.
        assertTrue("at " + fragment.getPosition(), fragment.getPosition() >= 90000 && fragment.getPosition() < 91000);
        assertEquals(PlaybackState.STATE_PLAYING, fragment.videoPlayer.getState());

        // once the video has ended, the link plays it again from that time
        frames(DURATION);
        // Running frames for the full 205000 ms carries the video past its end, whatever its
        // position was.
        assertEquals(PlaybackState.STATE_COMPLETED, fragment.videoPlayer.getState());
        // Called after the end, the link must both seek to 30 s and start play again.
        pageCalls(article, "breakpoint_item", "{\"time\":\"30\"}");
        // (the seek comes 400 ms later from another thread)
        waitFor("replay from 30 s", () -> fragment.videoPlayer.getState() == PlaybackState.STATE_PLAYING
                && fragment.getPosition() >= 30000 && fragment.getPosition() < 32000);
    }
}
