package cn.fenvatec.jijiu.usercenter;

import static cn.fenvatec.jijiu.AppTestSupport.startApp;
import static cn.fenvatec.jijiu.AppTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.fenvatec.jijiu.AppTestSupport;
import cn.fenvatec.jijiu.R;
import cn.fenvatec.jijiu.main.MainActivity;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import unnamed.DownloadManager;
import unnamed.DownloadTask;

/** Job 14: the downloads in progress, reached from the user center's "my downloads". */
@RunWith(RobolectricTestRunner.class)
public class MyLoadingActivityTest {
    private static final String VIDEO_1 = "https://app.service.example/media/video/1001.mp4";
    private static final String VIDEO_2 = "https://app.service.example/media/video/1002.mp4";

    private StubServer server;
    private MyLoadActivity myLoad;
    private ShadowActivity.IntentForResult queueIntent;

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

    /** Queued as the detail page's download action queues it. */
    private static DownloadTask queue(String url, String videoId, String title, long createTime) {
        DownloadTask task = new DownloadTask(url, "https://app.service.example/media/cover/" + videoId + ".png",
                title, videoId, "03:25", createTime);
        DownloadManager.getInstance().startTask(task);
        return task;
    }

    /** Main screen → user center → "my downloads" → the "downloading (n)" row. */
    private MyLoadingActivity openQueue(MainActivity main) {
        main.findViewById(R.id.main_mine_action).performClick();
        main.findViewById(R.id.ll_load).performClick();
        myLoad = AppTestSupport.follow(main, MyLoadActivity.class);
        assertEquals(View.VISIBLE, myLoad.loadingLayout.getVisibility());
        myLoad.loadingLayout.performClick();
        queueIntent = shadowOf(myLoad).getNextStartedActivityForResult();
        assertEquals(333, queueIntent.requestCode);
        return Robolectric.buildActivity(MyLoadingActivity.class, queueIntent.intent).setup().get();
    }

    private static RecyclerView list(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.recycle_loading);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list;
    }

    private static View row(Activity activity, int position) {
        return list(activity).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String state(Activity activity, int position) {
        return ((TextView) row(activity, position).findViewById(R.id.loading_state)).getText().toString();
    }

    /** The bytes the server sends for a whole file, fetched through the same proxy. */
    private static byte[] served(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void rowShowsProgressAndATapPausesAndResumes() throws Exception {
        server.slowVideos(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DownloadTask task = queue(VIDEO_1, "1001", "成人心肺复苏", 1);
        MyLoadingActivity queue = openQueue(main);
        waitFor("progress on the row", () -> "正在下载".equals(state(queue, 0))
                && ((ProgressBar) row(queue, 0).findViewById(R.id.pb_loading)).getProgress() > 0);
        View row = row(queue, 0);
        assertEquals("成人心肺复苏", ((TextView) row.findViewById(R.id.loading_title)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.pb_loading).getVisibility());
        assertTrue(((TextView) row.findViewById(R.id.tv_speed)).getText().toString().endsWith("/s"));

        row.performClick();
        waitFor("paused", () -> "已暂停".equals(state(queue, 0)));
        assertEquals(View.VISIBLE, row(queue, 0).findViewById(R.id.pb_pause).getVisibility());
        long part = new File(task.getLocalPath()).length();
        assertTrue(part > 0 && part < task.getTotalSize());

        server.slowVideos(false);
        row(queue, 0).performClick();
        waitFor("finished", task::isFinished);
        // the rest was appended to the part already there
        assertArrayEquals(served(VIDEO_1), Files.readAllBytes(new File(task.getLocalPath()).toPath()));
        waitFor("row gone", () -> list(queue).findViewById(R.id.tv_go_load) != null);

        // back: the downloaded list reloads and shows the video
        queue.findViewById(R.id.iv_back).performClick();
        assertTrue(queue.isFinishing());
        shadowOf(myLoad).receiveResult(queueIntent.intent, shadowOf(queue).getResultCode(), null);
        assertEquals(1, myLoad.adapter.getData().size());
        AppTestSupport.idle();
        assertEquals(View.GONE, myLoad.loadingLayout.getVisibility());
    }

    @Test
    public void pauseAllThenStartAll() {
        server.slowVideos(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DownloadTask first = queue(VIDEO_1, "1001", "成人心肺复苏", 1);
        DownloadTask second = queue(VIDEO_2, "1002", "儿童心肺复苏", 2);
        MyLoadingActivity queue = openQueue(main);
        // one download at a time: the second waits
        waitFor("first downloading", () -> "正在下载".equals(state(queue, 0)));
        assertEquals("等待下载", state(queue, 1));
        assertEquals(View.VISIBLE, queue.findViewById(R.id.ll_all_state).getVisibility());

        queue.findViewById(R.id.btn_all_pause).performClick();
        waitFor("all paused", () -> "已暂停".equals(state(queue, 0)) && "已暂停".equals(state(queue, 1)));
        assertTrue(first.isPaused() && second.isPaused());

        server.slowVideos(false);
        queue.findViewById(R.id.btn_all_start).performClick();
        waitFor("both finished", () -> first.isFinished() && second.isFinished());
        waitFor("queue empty", () -> list(queue).findViewById(R.id.tv_go_load) != null);
        assertEquals(View.GONE, queue.findViewById(R.id.ll_all_state).getVisibility());
    }

    @Test
    public void aFailedRowRetriesFromTheStart() throws Exception {
        server.slowVideos(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DownloadTask task = queue(VIDEO_1, "1001", "成人心肺复苏", 1);
        MyLoadingActivity queue = openQueue(main);
        waitFor("downloading", () -> "正在下载".equals(state(queue, 0)));
        server.stop();
        waitFor("failed", () -> "下载错误".equals(state(queue, 0)));
        assertEquals(0, ((ProgressBar) row(queue, 0).findViewById(R.id.pb_pause)).getProgress());

        server = StubServer.start();
        row(queue, 0).performClick();
        waitFor("finished", task::isFinished);
        assertArrayEquals(served(VIDEO_1), Files.readAllBytes(new File(task.getLocalPath()).toPath()));
    }

    @Test
    public void deleteSelectedRowsRemovesTheirTasksAndFiles() {
        server.slowVideos(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DownloadTask first = queue(VIDEO_1, "1001", "成人心肺复苏", 1);
        DownloadTask second = queue(VIDEO_2, "1002", "儿童心肺复苏", 2);
        MyLoadingActivity queue = openQueue(main);
        waitFor("first downloading", () -> "正在下载".equals(state(queue, 0)));
        String firstFile = first.getLocalPath();

        queue.findViewById(R.id.title_edit).performClick();
        queue.findViewById(R.id.btn_delete).performClick();
        assertEquals("未选中视频", ShadowToast.getTextOfLatestToast());

        View edit = row(queue, 0).findViewById(R.id.iv_edit);
        assertEquals(View.VISIBLE, edit.getVisibility());
        edit.performClick();
        queue.findViewById(R.id.btn_delete).performClick();
        AppTestSupport.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_action).performClick();
        AppTestSupport.idle();

        assertEquals(1, DownloadManager.getInstance().getTasks().size());
        assertEquals("1002", DownloadManager.getInstance().getTasks().get(0).getVideoId());
        assertFalse(new File(firstFile).exists());
        waitFor("one row", () -> list(queue).getAdapter().getItemCount() == 1
                && "儿童心肺复苏".equals(((TextView) row(queue, 0).findViewById(R.id.loading_title)).getText().toString()));
        // back in normal mode, the edit box hidden
        assertEquals("编辑", ((TextView) queue.findViewById(R.id.title_edit)).getText().toString());
    }
}
