/*
 * Checks the streaming screen from permissions to a refused stream. Built without permissions, it
 * shows its no-permissions panel, asks for the camera and has no streamingManager. After camera
 * and audio are granted and open is tapped, it makes and prepares the manager and keeps the screen
 * on. The states the screen logs under its tag then show READY starting the stream and the
 * connection failing. states reads those log messages back in order from ShadowLog, and waitFor
 * runs the looper until the failure appears.
 */
package cn.fenvatec.jijiu.live;

import static cn.fenvatec.jijiu.AppTestSupport.idle;
import static cn.fenvatec.jijiu.AppTestSupport.startApp;
import static cn.fenvatec.jijiu.AppTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.view.WindowManager;

import cn.fenvatec.jijiu.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StreamingExampleActivityTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.start();
        startApp();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Without permissions the panel shows and the camera is asked for; once granted, "open" makes
     * and prepares the manager, READY starts the stream, and the refused stream reaches the screen.
     */
    @Test
    public void asksForPermissionsThenStreamsWhenReady() {
        StreamingExampleActivity activity = Robolectric.buildActivity(StreamingExampleActivity.class).setup().get();
        View panel = activity.findViewById(R.id.no_permissions_container);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertArrayEquals(new String[]{Manifest.permission.CAMERA},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // streamingManager is reachable from this package and stays null until open finds the
        // permissions granted.
        assertNull(activity.streamingManager);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO);
        activity.findViewById(R.id.no_permissions_open).performClick();
        idle();

        assertEquals(View.GONE, panel.getVisibility());
        assertNotNull(activity.streamingManager);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        // the states the screen's onStateChanged logs: PREPARING, READY, then IOERROR from the start
        waitFor("the refused stream", () -> states().contains("网络连接失败"));
        // An exact list, so any extra or reordered state logged under the tag fails the test.
        assertEquals(Arrays.asList("PREPARING", "READY", "网络连接失败"), states());
    }

    private static List<String> states() {
        // ShadowLog keeps every log entry for the tag since the test began; only the message texts
        // are compared.
        return ShadowLog.getLogsForTag("BaseStreamingActivity").stream()
                .map(log -> log.msg).collect(Collectors.toList());
    }
}
