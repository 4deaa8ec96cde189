/*
 * Drives the feedback dialog on a MainActivity against the stub server. Text is typed into the two
 * inputs and the send action is clicked. The outcome is read from three places: the feedback the
 * server stored, its last request parameters and the latest toast. Each case covers one branch: a
 * successful send closes the dialog, blank input and no network stop before any request, and a
 * server error keeps the dialog open with its text.
 */
package unnamed;

import static cn.fenvatec.jijiu.AppTestSupport.offline;
import static cn.fenvatec.jijiu.AppTestSupport.startApp;
import static cn.fenvatec.jijiu.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import cn.fenvatec.jijiu.AppTestSupport;
import cn.fenvatec.jijiu.R;
import cn.fenvatec.jijiu.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeedbackDialogFragmentTest {
    private StubServer server;
    private FeedbackDialogFragment dialog;

    @Before
    public void setUp() {
        server = StubServer.start();
        startApp();
        // The dialog needs an activity's fragment manager. idle() lets the show transaction run,
        // so getView() is not null when the tests type.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        dialog = new FeedbackDialogFragment();
        dialog.show(main.getSupportFragmentManager(), "feedback");
        AppTestSupport.idle();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Sets both fields directly, with no key events; any trimming of the text happens in the
     * dialog on send.
     */
    private void type(String content, String contact) {
        ((EditText) dialog.getView().findViewById(R.id.feedback_content_input)).setText(content);
        ((EditText) dialog.getView().findViewById(R.id.feedback_contact_input)).setText(contact);
    }

    private void send() {
        dialog.getView().findViewById(R.id.send_action).performClick();
    }

    @Test
    public void sentFeedbackIsStoredAndTheReplyShown() {
        // The server must store the content without its surrounding spaces, which shows the dialog
        // trims before sending.
        type("  视频能加字幕吗  ", "13800000009");
        send();
        // The dialog removing itself is the sign that the send succeeded.
        waitFor("reply", () -> !dialog.isAdded());
        assertEquals(1, server.feedback().size());
        assertEquals("视频能加字幕吗", server.feedback().get(0).content);
        assertEquals("13800000009", server.feedback().get(0).mobile);
        assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyContentAndContactOnlyShowATip() {
        // A lone space counts as empty. With both fields blank no request is made, so lastParams
        // stays null and the dialog stays shown.
        type(" ", "");
        send();
        AppTestSupport.idle();
        assertEquals("请填写反馈内容或联系方式", ShadowToast.getTextOfLatestToast());
        assertNull(server.lastParams("/jijiu/addfeedback"));
        assertTrue(dialog.isAdded());
    }

    @Test
    public void aServerErrorShowsItsMessageAndKeepsTheText() {
        // The next addfeedback call answers with 1 and this message. The dialog must show the
        // message exactly as the server gave it.
        server.failNext("/jijiu/addfeedback", 1, "内容包含敏感词");
        type("内容", "");
        send();
        waitFor("reply", () -> "内容包含敏感词".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog.isAdded());
        EditText content = dialog.getView().findViewById(R.id.feedback_content_input);
        assertEquals("内容", content.getText().toString());
        // The input is enabled again and the loading view hidden, so the form comes back once the
        // failed reply arrives.
        assertTrue(content.isEnabled());
        assertEquals(View.GONE, dialog.getView().findViewById(R.id.dialog_loading).getVisibility());
        assertTrue(server.feedback().isEmpty());
    }

    @Test
    public void offlineShowsTheNetworkTip() {
        // The network check comes before sending: the server must get no addfeedback request at
        // all.
        offline();
        type("内容", "");
        send();
        AppTestSupport.idle();
        assertEquals("请检查您的网络设置", ShadowToast.getTextOfLatestToast());
        assertFalse(server.lastParams("/jijiu/addfeedback") != null);
    }
}
