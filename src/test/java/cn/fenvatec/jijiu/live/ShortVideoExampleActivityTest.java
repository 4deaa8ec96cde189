/*
 * Checks the short-video screen's permission flow and recorder set-up. Built without permissions,
 * the screen shows its no-permissions panel and asks for the camera. Once the test grants camera,
 * audio and storage and taps open, the panel hides, a preview view joins the review container, the
 * shared ShortVideoManager reports ready, and the window keeps the screen on. The stub server and
 * app start run first, as on other screens.
 */
package cn.fenvatec.jijiu.live;

import static cn.fenvatec.jijiu.AppTestSupport.idle;
import static cn.fenvatec.jijiu.AppTestSupport.startApp;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.view.ViewGroup;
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

import stubserver.StubServer;
import unnamed.ShortVideoManager;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShortVideoExampleActivityTest {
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

    /** Without permissions the panel shows and the camera is asked for; once granted, "open" prepares the recorder. */
    @Test
    public void asksForPermissionsThenPreparesTheRecorder() {
        ShortVideoExampleActivity activity = Robolectric.buildActivity(ShortVideoExampleActivity.class).setup().get();
        View panel = activity.findViewById(R.id.no_permissions_container);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // Only the camera is in the first request, though more permissions are granted later,
        // before the recorder is prepared.
        assertArrayEquals(new String[]{Manifest.permission.CAMERA},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // ShortVideoManager is a singleton; it is not ready before open, so readiness below comes
        // from this screen.
        assertFalse(ShortVideoManager.getInstance().isReady());

        // All three are granted before the tap, because open checks the permissions again rather
        // than waiting for a request result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.no_permissions_open).performClick();
        idle();

        assertEquals(View.GONE, panel.getVisibility());
        // Exactly one child: the recorder's preview view added to the empty container.
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.video_review_container)).getChildCount());
        assertTrue("the recorder reported ready", ShortVideoManager.getInstance().isReady());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }
}
