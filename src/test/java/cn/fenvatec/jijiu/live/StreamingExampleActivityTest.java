package cn.fenvatec.jijiu.live;

import static cn.fenvatec.jijiu.AppTestSupport.idle;
import static cn.fenvatec.jijiu.AppTestSupport.startApp;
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
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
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

    /** Without permissions the panel shows and the camera is asked for; once granted, "open" sets up streaming. */
    @Test
    public void asksForPermissionsThenPreparesStreaming() {
        StreamingExampleActivity activity = Robolectric.buildActivity(StreamingExampleActivity.class).setup().get();
        View panel = activity.findViewById(R.id.no_permissions_container);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertArrayEquals(new String[]{Manifest.permission.CAMERA},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertNull(activity.streamingManager);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO);
        activity.findViewById(R.id.no_permissions_open).performClick();
        idle();

        assertEquals(View.GONE, panel.getVisibility());
        assertNotNull(activity.streamingManager);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }
}
