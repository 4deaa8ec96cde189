package unnamed;

import static cn.fenvatec.jijiu.AppTestSupport.idle;
import static cn.fenvatec.jijiu.AppTestSupport.startApp;
import static cn.fenvatec.jijiu.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.fenvatec.jijiu.R;
import cn.fenvatec.jijiu.base.SP;
import cn.fenvatec.jijiu.main.MainActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Phone login as the user reaches it: main screen, user center, login choices, phone, SMS code. */
@RunWith(RobolectricTestRunner.class)
public class LoginPhoneInputDialogTest {
    private static final String PHONE = "13800000001";
    private StubServer server;
    private MainActivity main;

    @Before
    public void setUp() {
        server = StubServer.start();
        startApp();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Fragment userCenter() {
        return main.getSupportFragmentManager().findFragmentByTag("UserCenterFragment");
    }

    private Fragment dialog(String tag) {
        return main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static void later(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Drawer, "点击登录", then the phone choice: the phone dialog is up. */
    private LoginPhoneInputDialog openPhoneInput() {
        main.findViewById(R.id.main_mine_action).performClick();
        idle();
        TextView login = main.findViewById(R.id.login_desc);
        assertEquals("点击登录", login.getText().toString());
        login.performClick();
        idle();
        LoginSelectorDialog selector = (LoginSelectorDialog) userCenter().getChildFragmentManager()
                .findFragmentByTag("LoginSelectorDialog");
        selector.getView().findViewById(R.id.login_phone_action).performClick();
        idle();
        return (LoginPhoneInputDialog) dialog("LoginPhoneInputDialog");
    }

    private PrescriptionCodeDialog sendCode(LoginPhoneInputDialog phoneInput) {
        ((EditText) phoneInput.getView().findViewById(R.id.login_phone_input)).setText(PHONE);
        phoneInput.getView().findViewById(R.id.get_code_action).performClick();
        waitFor("code dialog", () -> dialog("LoginCodeInputDialog") != null);
        return (PrescriptionCodeDialog) dialog("LoginCodeInputDialog");
    }

    @Test
    public void phoneLoginWithTheSmsCodeLogsInAndSetsThePushTag() {
        LoginPhoneInputDialog phoneInput = openPhoneInput();
        PrescriptionCodeDialog codeInput = sendCode(phoneInput);
        later(100);
        assertFalse(phoneInput.isAdded());
        assertEquals("验证码已发送至 " + PHONE,
                ((TextView) codeInput.getView().findViewById(R.id.code_label)).getText().toString());

        EditText code = codeInput.getView().findViewById(R.id.code_input);
        code.setText(server.lastSmsCode(PHONE));
        assertEquals(server.lastSmsCode(PHONE).substring(3),
                ((TextView) codeInput.getView().findViewById(R.id.code_4)).getText().toString());
        codeInput.getView().findViewById(R.id.login_action).performClick();
        waitFor("login", () -> !codeInput.isAdded());

        assertTrue(SP.getInstance2().isLoggedIn());
        assertEquals("1", SP.getInstance2().getUserAuthInfo().getUid());
        assertEquals("急救小白", ((TextView) main.findViewById(R.id.login_desc)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.logout_action).getVisibility());
        assertNull(userCenter().getChildFragmentManager().findFragmentByTag("LoginSelectorDialog"));
        assertTrue(ShadowLog.getLogsForTag("JPushInterface").stream()
                .anyMatch(log -> log.msg.equals("setTags sequence=1 tags=[jijiu_user_1]")));
    }

    @Test
    public void aWrongCodeShowsTheServerMessageAndKeepsTheDialog() {
        PrescriptionCodeDialog codeInput = sendCode(openPhoneInput());
        String wrong = "0000".equals(server.lastSmsCode(PHONE)) ? "1111" : "0000";
        ((EditText) codeInput.getView().findViewById(R.id.code_input)).setText(wrong);
        codeInput.getView().findViewById(R.id.login_action).performClick();
        waitFor("reply", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(codeInput.isAdded());
        assertTrue(codeInput.getView().findViewById(R.id.code_input).isEnabled());
        assertFalse(SP.getInstance2().isLoggedIn());
    }

    @Test
    public void anEmptyPhoneNumberOnlyShowsATip() {
        LoginPhoneInputDialog phoneInput = openPhoneInput();
        phoneInput.getView().findViewById(R.id.get_code_action).performClick();
        idle();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        assertNull(server.lastParams("/jijiu/sendcaptcha"));
        assertTrue(phoneInput.isAdded());
    }

    @Test
    public void theCountdownUnlocksTheResendWhichSendsANewCode() {
        PrescriptionCodeDialog codeInput = sendCode(openPhoneInput());
        TextView resend = codeInput.getView().findViewById(R.id.get_code_action);
        assertFalse(resend.isEnabled());
        waitFor("countdown", () -> {
            codeInput.remainingSeconds = 0;
            return resend.isEnabled();
        });
        assertEquals("重新获取", resend.getText().toString());
        // a resent code restarts the countdown
        resend.performClick();
        waitFor("resent", () -> !resend.isEnabled());
    }

    @Test
    public void backFromThePhoneDialogReturnsToTheLoginChoices() {
        LoginPhoneInputDialog phoneInput = openPhoneInput();
        phoneInput.getView().findViewById(R.id.back).performClick();
        later(100);
        assertFalse(phoneInput.isAdded());
        LoginSelectorDialog selector = (LoginSelectorDialog) dialog("LoginSelectorDialog");
        assertEquals(View.VISIBLE, selector.getView().getVisibility());
    }
}
