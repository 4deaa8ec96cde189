package cn.fenvatec.jijiu.video;

import static cn.fenvatec.jijiu.AppTestSupport.follow;
import static cn.fenvatec.jijiu.AppTestSupport.fragmentOf;
import static cn.fenvatec.jijiu.AppTestSupport.offline;
import static cn.fenvatec.jijiu.AppTestSupport.startApp;
import static cn.fenvatec.jijiu.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import cn.fenvatec.jijiu.AppTestSupport;
import cn.fenvatec.jijiu.R;
import cn.fenvatec.jijiu.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import stubserver.StubServer;
import unnamed.DownloadManager;
import unnamed.DownloadTask;

/** Job 16: a downloaded video opens and plays without a network; one not downloaded does not open. */
@RunWith(RobolectricTestRunner.class)
public class OfflineDownloadedVideoTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.start();
        startApp();
    }

    @After
    public void tearDown() {
        DownloadManager.getInstance().pauseAll();
        server.stop();
    }

    /** The banner page in view after a swipe to this page of the pager. */
    private static View bannerAt(MainActivity main, int page) {
        ViewPager pager = main.bannerPager;
        pager.setCurrentItem(page, false);
        pager.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(192, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 480, 192);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) return pager.getChildAt(i);
        }
        throw new AssertionError("no banner page in view");
    }

    @Test
    public void aDownloadedBannerVideoPlaysOffline() {
        DownloadTask task = new DownloadTask("https://app.service.example/media/video/1001.mp4",
                "https://app.service.example/media/cover/1001.png", "成人心肺复苏", "1001", "03:25", 1);
        DownloadManager.getInstance().startTask(task);
        waitFor("downloaded", task::isFinished);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(task.getLocalPath()),
                new ShadowMediaPlayer.MediaInfo(205000, 0));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("banners", () -> main.bannerAdapter.getCount() == 5);
        offline();

        // pages: [1005] 1001 1007 1005 [1001]; 1007 was not downloaded
        bannerAt(main, 2).performClick();
        assertEquals("请检查您的网络设置", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        bannerAt(main, 1).performClick();
        VideoDetailActivity detail = follow(main, VideoDetailActivity.class);
        VideoDetailFragment fragment = fragmentOf(detail);
        assertTrue(fragment.hasVideoList);
        assertEquals(task.getLocalPath(), fragment.getPlayUrl());
        assertEquals(View.GONE, detail.findViewById(R.id.nonetwork_container).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.video_content).getVisibility());

        TextureView videoView = detail.findViewById(R.id.video_view);
        videoView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(false), 480, 270);
        AppTestSupport.idle();
        assertEquals("正在播放已下载的视频", ShadowToast.getTextOfLatestToast());
        assertEquals(task.getLocalPath(), fragment.videoPath);
        waitFor("playing", () -> fragment.videoPlayer.isPlaying());
    }
}
