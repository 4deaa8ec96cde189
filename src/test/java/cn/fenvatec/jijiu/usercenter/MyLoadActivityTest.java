/*
 * Robolectric tests of the downloaded-videos screen, reached from the main screen through the user
 * center's "my downloads" entry. Each test starts the stub server and the app and registers fake
 * storage figures. It then finishes two downloads through the shared DownloadManager singleton
 * before opening the screen, so the list the screen loads already holds both videos. Rows are read
 * only after a forced measure and layout pass. tearDown pauses the singleton's tasks before the
 * server goes down, because the singleton outlives each test.
 */
package cn.fenvatec.jijiu.usercenter;

import static cn.fenvatec.jijiu.AppTestSupport.follow;
import static cn.fenvatec.jijiu.AppTestSupport.fragmentOf;
import static cn.fenvatec.jijiu.AppTestSupport.startApp;
import static cn.fenvatec.jijiu.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.SurfaceTexture;
import android.os.Environment;
import android.view.TextureView;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.fenvatec.jijiu.AppTestSupport;
import cn.fenvatec.jijiu.R;
import cn.fenvatec.jijiu.main.MainActivity;
import cn.fenvatec.jijiu.video.VideoDownLoadActivity;
import cn.fenvatec.jijiu.video.VideoDownLoadFragment;

import com.dalritec.core.base.BaseActivity;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import stubserver.StubServer;
import unnamed.DownloadManager;
import unnamed.DownloadTask;
import unnamed.FileUtils;

/** Job 15: the downloaded list, its sizes and free space, delete, and playing a downloaded file. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyLoadActivityTest {
    /**
     * Started fresh in setUp and stopped in tearDown, so each test talks to its own server
     * instance.
     */
    private StubServer server;

    @Before
    public void setUp() {
        // The server starts before startApp, so it is already listening when the app comes up.
        server = StubServer.start();
        startApp();
        // Registers the data directory as 1000000 blocks in total, with 600000 free and 600000
        // available. The "remaining space" figure asserted later is 600000 times the shadow's
        // block size, and it comes out the same whichever of the two counts the screen reads.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000000, 600000, 600000);
    }

    @After
    public void tearDown() {
        // Pauses every task in the shared singleton before stopping the server, so no task from
        // this test is still running when the next test starts.
        DownloadManager.getInstance().pauseAll();
        server.stop();
    }

    /** Two videos downloaded as the detail page's download action downloads them. */
    private static DownloadTask[] downloadTwo() {
        // The arguments are video URL, cover URL, title, video id, duration label and create time.
        // The create times 1 and 2 match the row order the tests expect, with 1001 at position 0
        // and 1007 at position 1.
        DownloadTask first = new DownloadTask("https://app.service.example/media/video/1001.mp4",
                "https://app.service.example/media/cover/1001.png", "成人心肺复苏", "1001", "03:25", 1);
        DownloadTask second = new DownloadTask("https://app.service.example/media/video/1007.mp4",
                "https://app.service.example/media/cover/1007.png", "海姆立克急救法", "1007", "02:10", 2);
        DownloadManager.getInstance().startTask(first);
        DownloadManager.getInstance().startTask(second);
        // startTask returns before the file is written, so this polls until both tasks report
        // finished. Only then do the callers open the screen.
        waitFor("downloaded", () -> first.isFinished() && second.isFinished());
        return new DownloadTask[] {first, second};
    }

    /** Main screen → user center → "my downloads". */
    private static MyLoadActivity openMyDownloads() {
        // A fresh main screen each time; the two clicks open the drawer's user center and then its
        // downloads entry, and follow hands back the MyLoadActivity that click started.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_mine_action).performClick();
        main.findViewById(R.id.ll_load).performClick();
        return follow(main, MyLoadActivity.class);
    }

    private static View row(MyLoadActivity activity, int position) {
        // The list gets no real layout pass under Robolectric, so it is measured exactly at 480 by
        // 2000 and laid out by hand. Without this, findViewHolderForAdapterPosition has no holder
        // to return for a row that was never laid out. Callers fetch the row again after each
        // click so they read the current holder.
        RecyclerView list = activity.recyclerView;
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View parent, int id) {
        // Throws ClassCastException if the id names a view that is not a TextView.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void listShowsTheDownloadsWithTheirSizesAndFreeSpace() {
        DownloadTask[] tasks = downloadTwo();
        MyLoadActivity myLoad = openMyDownloads();
        assertEquals(2, myLoad.adapter.getData().size());
        View first = row(myLoad, 0);
        assertEquals("成人心肺复苏", text(first, R.id.video_title));
        assertEquals("03:25", text(first, R.id.video_time));
        // The size shown on a row is the local file's real length, passed through the same
        // FileUtils.formatFileSize the assertion uses.
        long size = new File(tasks[0].getLocalPath()).length();
        assertEquals(FileUtils.formatFileSize(size), text(first, R.id.tv_video_m));
        assertEquals("海姆立克急救法", text(row(myLoad, 1), R.id.video_title));

        // The "downloaded" part of the header is the sum of both tasks' getFileSize. The free part
        // is 600000 available blocks times ShadowStatFs.BLOCK_SIZE, as registered in setUp.
        long total = tasks[0].getFileSize() + tasks[1].getFileSize();
        long free = 600000L * ShadowStatFs.BLOCK_SIZE;
        assertEquals("已下载" + FileUtils.formatFileSize(total) + "/剩余空间" + FileUtils.formatFileSize(free) + "可用",
                myLoad.sdSpaceText.getText().toString());
        // nothing in progress: no "downloading (n)" row
        assertEquals(View.GONE, myLoad.loadingLayout.getVisibility());
        // The edit action shows only while the list has rows, as the end of
        // deleteTheSelectedDownloads checks.
        assertEquals(View.VISIBLE, myLoad.editTitle.getVisibility());
    }

    @Test
    public void deleteTheSelectedDownloads() {
        DownloadTask[] tasks = downloadTwo();
        MyLoadActivity myLoad = openMyDownloads();
        // Entering edit mode changes the title to "编辑中"; it returns to "我的下载" once the delete
        // completes.
        myLoad.editTitle.performClick();
        assertEquals("编辑中", myLoad.titleLoad.getText().toString());
        row(myLoad, 1).findViewById(R.id.iv_edit).performClick();
        assertTrue(row(myLoad, 1).findViewById(R.id.iv_edit).isSelected());
        myLoad.deleteButton.performClick();
        // Lets the confirm dialog show before getLatestDialog reads it; the second idle lets the
        // delete reach the adapter.
        AppTestSupport.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_action).performClick();
        AppTestSupport.idle();

        // Only task 1001 remains, both in the adapter and in the manager's finished tasks. The
        // deleted task's file is removed from disk while the other file stays.
        assertEquals(1, myLoad.adapter.getData().size());
        assertEquals("1001", DownloadManager.getInstance().getFinishedTasks().get(0).getVideoId());
        assertFalse(new File(tasks[1].getLocalPath()).exists());
        assertTrue(new File(tasks[0].getLocalPath()).exists());
        assertEquals("我的下载", myLoad.titleLoad.getText().toString());

        // select all, delete: the list is empty and offers no editing
        myLoad.editTitle.performClick();
        myLoad.selectAllButton.performClick();
        myLoad.deleteButton.performClick();
        AppTestSupport.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_action).performClick();
        AppTestSupport.idle();
        // Select-all followed by a confirmed delete leaves the manager with no tasks at all, and
        // removes the last file too.
        assertTrue(DownloadManager.getInstance().getTasks().isEmpty());
        assertFalse(new File(tasks[0].getLocalPath()).exists());
        assertEquals(View.GONE, myLoad.editTitle.getVisibility());
    }

    @Test
    public void aReloadInEditModeDropsTheSelection() {
        DownloadTask[] tasks = downloadTwo();
        MyLoadActivity myLoad = openMyDownloads();
        myLoad.editTitle.performClick();
        row(myLoad, 1).findViewById(R.id.iv_edit).performClick();
        // the in-progress list, closed with back, has the downloaded list reloaded
        BaseActivity.dispatchEvent("Loading", null);
        AppTestSupport.idle();
        assertEquals("我的下载", myLoad.titleLoad.getText().toString());

        myLoad.editTitle.performClick();
        // After the reload the row's check box comes back unselected, so the delete finds nothing.
        // It shows the "未选中视频" toast and leaves the file on disk.
        assertFalse(row(myLoad, 1).findViewById(R.id.iv_edit).isSelected());
        myLoad.deleteButton.performClick();
        AppTestSupport.idle();
        assertEquals("未选中视频", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(tasks[1].getLocalPath()).exists());
    }

    @Test
    public void aRowPlaysTheDownloadedFile() {
        DownloadTask[] tasks = downloadTwo();
        String path = tasks[0].getLocalPath();
        // The shadow player only prepares data sources registered like this. The entry gives a
        // duration of 205000 ms, which is 3 × 60 + 25 seconds and matches the "/03:25" label, and
        // a preparation delay of 0.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(205000, 0));
        MyLoadActivity myLoad = openMyDownloads();
        row(myLoad, 0).performClick();
        // Tapping a row opens VideoDownLoadActivity, whose fragment holds the player and the local
        // path it plays.
        VideoDownLoadActivity player = follow(myLoad, VideoDownLoadActivity.class);
        VideoDownLoadFragment fragment = fragmentOf(player);

        // the graphics system hands the video view its surface
        TextureView videoView = player.findViewById(R.id.video_view);
        // Robolectric never creates a surface, so the test calls the video view's listener itself
        // with a 480 by 270 texture. The fragment only gets a player after this call.
        videoView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(false), 480, 270);
        waitFor("playing", () -> fragment.videoPlayer != null && fragment.videoPlayer.isPlaying());
        assertEquals(path, fragment.videoPath);
        waitFor("time label", () -> text(player.getWindow().getDecorView(), R.id.record_play_time).endsWith("/03:25"));

        // The play button toggles playback, so a click on a playing video pauses it.
        player.findViewById(R.id.record_play).performClick();
        assertFalse(fragment.videoPlayer.isPlaying());
    }
}
