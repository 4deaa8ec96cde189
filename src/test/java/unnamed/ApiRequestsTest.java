/*
 * Tests of the rules every API request follows, checked through MessageActivity's request to
 * /jijiu/message/getlist. loadMessages builds that activity, waits until the stub has seen the
 * request, and settles so the reply is handled. The tests check that common parameters carry uid
 * and token only after a login, that a kicked-off reply clears the login and reopens the main
 * screen, and that an ordinary error code keeps the login.
 */
package unnamed;

import static cn.fenvatec.jijiu.AppTestSupport.settle;
import static cn.fenvatec.jijiu.AppTestSupport.signIn;
import static cn.fenvatec.jijiu.AppTestSupport.startApp;
import static cn.fenvatec.jijiu.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cn.fenvatec.jijiu.base.SP;
import cn.fenvatec.jijiu.main.MainActivity;
import cn.fenvatec.jijiu.main.MessageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** The rules every request follows, seen through the message screen's request. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ApiRequestsTest {
    private static final String MESSAGES = "/jijiu/message/getlist";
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

    private void loadMessages() {
        Robolectric.buildActivity(MessageActivity.class).setup();
        waitFor("request", () -> server.lastParams(MESSAGES) != null);
        // Settling lets the reply be handled before the test asserts on the login state or on
        // started activities.
        settle();
    }

    @Test
    public void commonParamsGoOnlyWithALogin() {
        loadMessages();
        String b = server.lastParams(MESSAGES);
        // Logged out, the body has neither uid nor token but still carries page "1" and client_id.
        assertFalse(b.contains("\"uid\"") || b.contains("\"token\""));
        assertTrue(b.contains("\"page\":\"1\"") && b.contains("\"client_id\""));

        // After signing in through the stub, the same request carries uid "1" and a token.
        signIn(server, "1", "13800000001");
        loadMessages();
        b = server.lastParams(MESSAGES);
        assertTrue(b.contains("\"uid\":\"1\"") && b.contains("\"token\":\""));
    }

    @Test
    public void aKickedOffCodeClearsTheLoginAndOpensTheMainScreen() {
        signIn(server, "1", "13800000001");
        // The stub now treats this number as signed in elsewhere, so the next reply carries the
        // kicked-off code.
        server.signInElsewhere("13800000001");
        loadMessages();

        assertFalse(SP.getInstance2().isLoggedIn());
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // The main screen is started with From set to "YLApplication.ShotOff" and a non-empty Msg
        // to show.
        assertEquals("YLApplication.ShotOff", intent.getStringExtra("From"));
        assertTrue(intent.getStringExtra("Msg").length() > 0);
    }

    @Test
    public void anOrdinaryErrorCodeKeepsTheLogin() {
        signIn(server, "1", "13800000001");
        // Error code 1 is an ordinary failure: the login stays and no activity is started.
        server.failNext(MESSAGES, 1, "系统繁忙");
        loadMessages();

        assertTrue(SP.getInstance2().isLoggedIn());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
