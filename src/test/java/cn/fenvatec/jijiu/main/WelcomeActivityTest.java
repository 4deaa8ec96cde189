/*
 * Robolectric tests of the welcome screen's consent flow and its delayed start of the main screen.
 * On a first launch a privacy dialog appears, and nothing moves on until the user answers it.
 * Agreeing stores the consent, sets up image loading and notification channels, and starts the
 * main screen one second later. Disagreeing opens a second dialog that can go back or quit, and
 * quitting clears the login and kills the process. A launch after consent skips the dialog.
 * idle(millis) moves the looper clock forward so the one-second boundary can be checked from both
 * sides.
 */
package cn.fenvatec.jijiu.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import cn.fenvatec.jijiu.R;
import cn.fenvatec.jijiu.YLJijiuApplication;
import cn.fenvatec.jijiu.base.SP;
import cn.fenvatec.jijiu.usercenter.UserPolicyActivity;

import com.facebook.drawee.backends.pipeline.Fresco;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import unnamed.ImageLoader;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WelcomeActivityTest {

    private static WelcomeActivity launch() {
        return Robolectric.buildActivity(WelcomeActivity.class).setup().get();
    }

    /**
     * Runs every main-looper task that falls due within the given time, without waiting in real
     * time.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void applicationIsTheManifestOne() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof YLJijiuApplication);
    }

    @Test
    public void firstLaunchShowsPrivacyDialogWhoseLinksOpenThePolicies() {
        WelcomeActivity activity = launch();
        // The privacy dialog is shown as soon as the activity is set up.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        TextView privacy = dialog.findViewById(R.id.tv_privacy);
        Spanned text = (Spanned) privacy.getText();
        // The dialog text holds two clickable links, and each must cover exactly its bracketed
        // title.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        String[] expected = {"《用户协议》", "《隐私政策》"};
        String[] urls = {"jk_user.html", "jk_yinsi.html"};
        for (int i = 0; i < 2; i++) {
            CharSequence covered = text.subSequence(text.getSpanStart(links[i]), text.getSpanEnd(links[i]));
            assertEquals(expected[i], covered.toString());
            // Each link starts UserPolicyActivity with a url extra ending in that link's page
            // name.
            links[i].onClick(privacy);
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(UserPolicyActivity.class.getName(), intent.getComponent().getClassName());
            assertTrue(intent.getStringExtra("UserPolicyActivity.url").endsWith(urls[i]));
        }
        // nothing goes on to the main screen while the dialog is up
        idle(2000);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void agreeStoresConsentSetsUpSdksAndOpensMainAfterOneSecond() {
        WelcomeActivity activity = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.onBtnAgree).performClick();

        assertFalse(dialog.isShowing());
        assertTrue(SP.getInstance2().isPrivacyAccepted());
        assertTrue(Fresco.hasBeenInitialized());
        assertEquals("https://app.service.example", ImageLoader.getInstance().baseUrl);
        NotificationManager manager = activity.getSystemService(NotificationManager.class);
        // Agreeing creates both notification channels, the normal one and the silent one.
        assertNotNull(manager.getNotificationChannel("FenvaTecJijiu"));
        assertNotNull(manager.getNotificationChannel("FenvaTecJijiu.Silent"));

        // At 900 ms nothing has started yet; the next 100 ms reaches one second, the main screen
        // starts and the welcome screen finishes.
        idle(900);
        assertNull(shadowOf(activity).getNextStartedActivity());
        idle(100);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void disagreeShowsSecondDialogWhoseAgreeGoesBackToTheFirst() {
        launch();
        Dialog privacy = ShadowDialog.getLatestDialog();
        privacy.findViewById(R.id.onBtnDisagree).performClick();
        Dialog disagree = ShadowDialog.getLatestDialog();
        // The disagree dialog is a separate dialog shown over the first.
        assertTrue(disagree != privacy && disagree.isShowing());

        disagree.findViewById(R.id.tv_agree).performClick();
        assertFalse(disagree.isShowing());
        assertTrue(privacy.isShowing());
        // Agreeing in the second dialog only returns to the first; no consent is stored.
        assertFalse(SP.getInstance2().isPrivacyAccepted());
    }

    @Test
    public void quitClearsDataAndKillsTheProcess() throws Exception {
        // the "process" to kill: cat waits on its stdin, and its command line names the app's
        // main process, so restartProcess takes it for the main process
        Process process = new ProcessBuilder("bash", "-c", "exec -a cn.fenvatec.jijiu cat").start();
        try {
            // Gives bash time to exec into cat before its pid is used.
            Thread.sleep(200);
            // Makes the app see the cat process's pid as its own, so the kill lands on cat and not
            // on the test JVM.
            ShadowProcess.setPid((int) process.pid());
            // A saved login lets the check below show that quitting clears it.
            SP.getInstance2().saveLoginInfo(null, 1);

            WelcomeActivity activity = launch();
            ShadowDialog.getLatestDialog().findViewById(R.id.onBtnDisagree).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_btn_kill).performClick();

            assertFalse(SP.getInstance2().isLoggedIn());
            assertTrue(activity.isFinishing());
            idle(500);
            assertTrue(process.waitFor(5, TimeUnit.SECONDS));
            // 137 is 128 plus 9, the exit status of a process ended by SIGKILL.
            assertEquals(137, process.exitValue());
        } finally {
            // Runs even when an assertion fails, so cat never outlives the test.
            process.destroyForcibly();
        }
    }

    @Test
    public void launchAfterConsentGoesStraightToMainAfterOneSecond() {
        // Marks the policy dialog as already handled, so this launch behaves like one after
        // consent.
        SP.getInstance2().disablePopPolicy();
        WelcomeActivity activity = launch();
        // No dialog is shown at all, yet the main screen still waits the full second.
        assertNull(ShadowDialog.getLatestDialog());
        idle(900);
        assertNull(shadowOf(activity).getNextStartedActivity());
        idle(100);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
    }
}
