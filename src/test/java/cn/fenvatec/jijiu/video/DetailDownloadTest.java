package cn.fenvatec.jijiu.video;

import static cn.fenvatec.jijiu.AppTestSupport.follow;
import static cn.fenvatec.jijiu.AppTestSupport.offline;
import static cn.fenvatec.jijiu.AppTestSupport.startApp;
import static cn.fenvatec.jijiu.AppTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import cn.fenvatec.jijiu.AppTestSupport;
import cn.fenvatec.jijiu.R;
import cn.fenvatec.jijiu.base.SP;
import cn.fenvatec.jijiu.main.MainActivity;
import cn.fenvatec.jijiu.usercenter.MyLoadActivity;
import cn.fenvatec.jijiu.usercenter.MyLoadingActivity;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import unnamed.DownloadManager;
import unnamed.DownloadTask;

/** Job 13: downloading a video from the detail page's header. */
@RunWith(RobolectricTestRunner.class)
public class DetailDownloadTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.start();
        startApp();
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000000, 600000, 600000);
    }

    @After
    public void tearDown() {
        DownloadManager.getInstance().pauseAll();
        server.stop();
    }

    /** Main screen → first banner → the detail page of video 1001, with its header row made. */
    private static VideoDetailActivity openDetailFromBanner() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("banners", () -> main.bannerAdapter.getCount() > 0);
        shownBanner(main.bannerPager).performClick();
        VideoDetailActivity detail = follow(main, VideoDetailActivity.class);
        waitFor("detail header", () -> detail.findViewById(R.id.video_detail_download_action) != null);
        return detail;
    }

    /** The banner page in view: the first banner, 1001. */
    private static View shownBanner(ViewPager pager) {
        pager.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(192, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 480, 192);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) return pager.getChildAt(i);
        }
        throw new AssertionError("no banner page in view");
    }

    private static byte[] served(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void downloadFromTheDetailHeader() throws Exception {
        VideoDetailActivity detail = openDetailFromBanner();
        TextView label = detail.findViewById(R.id.tv_load);
        assertEquals("下载", label.getText().toString());

        detail.findViewById(R.id.video_detail_download_action).performClick();
        assertEquals("已下载", label.getText().toString());
        DownloadTask task = DownloadManager.getInstance().getTasks().get(0);
        assertEquals("1001", task.getVideoId());
        assertEquals("成人心肺复苏", task.getTitle());
        assertEquals("03:25", task.getVideoTime());

        // the tip: "don't show again", then "go to the downloads"
        AppTestSupport.idle();
        Dialog tip = ShadowDialog.getLatestDialog();
        ((CheckBox) tip.findViewById(R.id.check_box)).setChecked(true);
        tip.findViewById(R.id.ok_action).performClick();
        assertEquals(MyLoadingActivity.class.getName(),
                shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        assertFalse(SP.getInstance2().shouldShowDownloadTips());

        waitFor("downloaded", task::isFinished);
        assertArrayEquals(served(task.getUrl()), Files.readAllBytes(new File(task.getLocalPath()).toPath()));
        assertEquals(new File(task.getLocalPath()).length(), task.getFileSize());

        // a downloaded video's action opens the downloaded list
        detail.findViewById(R.id.video_detail_download_action).performClick();
        assertEquals(MyLoadActivity.class.getName(),
                shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, DownloadManager.getInstance().getTasks().size());
    }

    @Test
    public void noDownloadWithoutRoomOrNetwork() {
        VideoDetailActivity detail = openDetailFromBanner();
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000000, 1000, 1000);
        detail.findViewById(R.id.video_detail_download_action).performClick();
        assertEquals("存储空间不足，无法下载", ShadowToast.getTextOfLatestToast());

        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000000, 600000, 600000);
        offline();
        detail.findViewById(R.id.video_detail_download_action).performClick();
        assertEquals("请检查您的网络设置", ShadowToast.getTextOfLatestToast());

        assertTrue(DownloadManager.getInstance().getTasks().isEmpty());
        assertEquals("下载", ((TextView) detail.findViewById(R.id.tv_load)).getText().toString());
    }
}
