package unnamed;

import static cn.fenvatec.jijiu.AppTestSupport.startApp;
import static cn.fenvatec.jijiu.AppTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** The rule the download lists rest on: the tasks outlive the process, and a part resumes. */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    private static final String VIDEO_1 = "https://app.service.example/media/video/1001.mp4";
    private static final String VIDEO_2 = "https://app.service.example/media/video/1002.mp4";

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

    private static byte[] served(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void tasksOutliveARestartAndAPartResumes() throws Exception {
        DownloadManager manager = DownloadManager.getInstance();
        DownloadTask done = new DownloadTask(VIDEO_1, null, "成人心肺复苏", "1001", "03:25", 1);
        manager.startTask(done);
        waitFor("first downloaded", done::isFinished);
        server.slowVideos(true);
        DownloadTask part = new DownloadTask(VIDEO_2, null, "儿童心肺复苏", "1002", "02:48", 2);
        manager.startTask(part);
        waitFor("some bytes", () -> part.getDownloadedSize() > 0);
        manager.pauseAll();

        // the process starts again: the stored list is read back
        manager.init(manager.config);
        List<DownloadTask> finished = manager.getFinishedTasks();
        assertEquals(1, finished.size());
        assertEquals(done.getLocalPath(), finished.get(0).getLocalPath());
        assertEquals(done.getFileSize(), finished.get(0).getFileSize());
        List<DownloadTask> unfinished = manager.getDownloadingTasks();
        assertEquals(1, unfinished.size());
        DownloadTask restored = unfinished.get(0);
        assertTrue(restored.isPaused());
        long partLength = new File(restored.getLocalPath()).length();
        assertTrue(partLength > 0);

        // it goes on from the part already on disk
        manager.resume(VIDEO_2);
        waitFor("resumed", restored::isDownloading);
        assertEquals(partLength, restored.getCurrentSize());
        manager.pauseAll();
        server.slowVideos(false);
        manager.resume(VIDEO_2);
        waitFor("second downloaded", restored::isFinished);
        assertArrayEquals(served(VIDEO_2), Files.readAllBytes(new File(restored.getLocalPath()).toPath()));
    }
}
