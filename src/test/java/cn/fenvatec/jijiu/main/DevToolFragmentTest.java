package cn.fenvatec.jijiu.main;

import static cn.fenvatec.jijiu.AppTestSupport.follow;
import static cn.fenvatec.jijiu.AppTestSupport.fragmentOf;
import static cn.fenvatec.jijiu.AppTestSupport.host;
import static cn.fenvatec.jijiu.AppTestSupport.startApp;
import static cn.fenvatec.jijiu.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.pm.ApplicationInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.fenvatec.jijiu.AppTestSupport;
import cn.fenvatec.jijiu.R;
import cn.fenvatec.jijiu.base.SP;
import cn.fenvatec.jijiu.usercenter.UserCenterFragment;

import com.dalritec.core.base.FragmentHostActivity;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import stubserver.StubServer;
import unnamed.Logger2;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DevToolFragmentTest {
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

    /** A debuggable package is a debug build: the user center shows the dev entry. */
    private static FragmentHostActivity openDevToolFromUserCenter() {
        // The flag is set on the shared app info before the user center is built, so its check
        // sees a debug build.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        FragmentHostActivity userCenter = host(UserCenterFragment.class, null);
        assertEquals(View.VISIBLE, userCenter.findViewById(R.id.dev_container).getVisibility());
        userCenter.findViewById(R.id.dev_action).performClick();
        FragmentHostActivity devTool = follow(userCenter, FragmentHostActivity.class);
        assertTrue(fragmentOf(devTool) instanceof DevToolFragment);
        return devTool;
    }

    @Test
    public void releaseBuildHidesTheDevEntry() {
        // Without that flag the test app counts as a release build.
        assertTrue(Logger2.isReleaseBuild());
        FragmentHostActivity userCenter = host(UserCenterFragment.class, null);
        assertEquals(View.GONE, userCenter.findViewById(R.id.dev_container).getVisibility());
    }

    @Test
    public void serverSwitchStoresTheUrlTypeAndRestarts() throws Exception {
        FragmentHostActivity devTool = openDevToolFromUserCenter();
        RadioButton develop = devTool.findViewById(R.id.app_url_type_develop);
        RadioButton test = devTool.findViewById(R.id.app_url_type_test);
        assertTrue(develop.isChecked());
        assertFalse(test.isChecked());

        // exec -a gives the child the package name as its process name, and cat keeps it alive
        // waiting on input. The 200 ms sleep lets it start before its pid is used.
        Process process = new ProcessBuilder("bash", "-c", "exec -a cn.fenvatec.jijiu cat").start();
        try {
            Thread.sleep(200);
            // The app's own pid now reads as the child's, so ending "this process" on restart ends
            // the child instead of the test JVM.
            ShadowProcess.setPid((int) process.pid());
            test.performClick();
            // The type is stored when the button is clicked, before any looper work runs.
            assertEquals("test", SP.getInstance2().getUrlType());
            AppTestSupport.idle();
            // 500 ms of looper time runs the delayed restart. waitFor then proves the child
            // process ended within five seconds.
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper())
                    .idleFor(java.time.Duration.ofMillis(500));
            assertTrue(process.waitFor(5, TimeUnit.SECONDS));
        } finally {
            // Ends the child even when an assert fails first.
            process.destroyForcibly();
        }
    }

    @Test
    public void logListShowsTheLogFilesAndOpensOne() {
        // Writes a line first, so at least one log file exists for the list to show.
        Logger2.debug("DevToolFragmentTest", "a line for the log file");
        FragmentHostActivity devTool = openDevToolFromUserCenter();
        devTool.findViewById(R.id.log_action).performClick();
        FragmentHostActivity logs = follow(devTool, FragmentHostActivity.class);
        assertTrue(fragmentOf(logs) instanceof DevLogListFragment);

        ViewGroup list = (ViewGroup) fragmentOf(logs).getView();
        // The rows load asynchronously, so the looper is run until a text ending in ".log" shows
        // up; the first one found is tapped.
        waitFor("log rows", () -> findText(list, ".log") != null);
        findText(list, ".log").performClick();
        FragmentHostActivity detail = follow(logs, FragmentHostActivity.class);
        DevLogDetailFragment page = fragmentOf(detail);
        assertTrue(page.getArguments().getString("BaseWebFragment.LoadUrl").startsWith("file://"));
        assertTrue(page.getArguments().getString("BaseWebFragment.LoadUrl").endsWith(".log"));
    }

    @Test
    public void commentSwitchFlipsOnlyOnSuccess() {
        // Starting with comments closed gives the button its label for the closed state.
        SP.getInstance2().setCloseComment(true);
        FragmentHostActivity devTool = host(DevToolFragment.class, null);
        TextView button = devTool.findViewById(R.id.btn_close);
        assertEquals("关闭评论", button.getText().toString());

        // Makes the next request to this path fail with code 1 and a message.
        server.failNext("/jijiu/set_qt", 1, "无权限");
        button.performClick();
        // lastParams becomes non-null once the request reaches the server. settle then lets the
        // error reply be handled, and afterwards the label and stored flag must be unchanged.
        waitFor("error reply", () -> server.lastParams("/jijiu/set_qt") != null);
        AppTestSupport.settle();
        assertEquals("关闭评论", button.getText().toString());
        assertTrue(SP.getInstance2().isCloseComment());

        button.performClick();
        waitFor("flip", () -> "开启评论".equals(button.getText().toString()));
        // The second request carries ct "1" and succeeds, so the label flips and the stored flag
        // becomes false.
        assertTrue(server.lastParams("/jijiu/set_qt").contains("\"ct\":\"1\""));
        assertFalse(SP.getInstance2().isCloseComment());
    }

    private static TextView findText(View view, String suffix) {
        // Returns the first match in depth-first child order, or null if no text in the tree ends
        // with the suffix.
        if (view instanceof TextView && ((TextView) view).getText().toString().endsWith(suffix)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), suffix);
                if (found != null) return found;
            }
        }
        return null;
    }
}
