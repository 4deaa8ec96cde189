/*
 * Robolectric tests of the three policy screens: the user policy opened from the welcome consent
 * dialog, the login policy opened from the login selector, and the pop-up policy asking for
 * first-start consent. Each screen hides the shared toolbar and hosts a SimpleWebFragment under a
 * known tag. The helpers pull that fragment's WebView so the tests can read what it loaded. The
 * tests also check that system back never closes these screens, so each one closes only through
 * its own buttons. Two tests advance the main looper's clock, because some of these screens finish
 * or start their next activity after a delay.
 */
package cn.fenvatec.jijiu.usercenter;

import static cn.fenvatec.jijiu.AppTestSupport.follow;
import static cn.fenvatec.jijiu.AppTestSupport.fragmentOf;
import static cn.fenvatec.jijiu.AppTestSupport.idle;
import static cn.fenvatec.jijiu.AppTestSupport.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.fenvatec.common.SimpleWebFragment;
import cn.fenvatec.jijiu.R;
import cn.fenvatec.jijiu.base.SP;
import cn.fenvatec.jijiu.main.MainActivity;
import cn.fenvatec.jijiu.main.WelcomeActivity;

import com.dalritec.core.base.FragmentHostActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;
import unnamed.LoginSelectorDialog;

/** The policy screens: the user policy, the login policy and the pop-up policy. */
@RunWith(RobolectricTestRunner.class)
public class PolicyScreensTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Looks up the web fragment by tag in the activity's support fragment manager. The cast fails
     * with ClassCastException if the tag names another kind of fragment.
     */
    private static WebView webView(Activity screen, String tag) {
        return ((SimpleWebFragment) ((androidx.fragment.app.FragmentActivity) screen).getSupportFragmentManager()
                .findFragmentByTag(tag)).getWebView();
    }

    /**
     * Advances the main looper's clock by the given time and runs every task that falls due,
     * including delayed ones that idle alone would not reach.
     */
    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void theWelcomeDialogsAgreementLinkOpensTheUserPolicyPage() {
        // Without startApp, setup shows the consent dialog, whose privacy text holds the link
        // spans.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        TextView privacy = ShadowDialog.getLatestDialog().findViewById(R.id.tv_privacy);
        Spanned text = (Spanned) privacy.getText();
        // Calls the first clickable span directly, as a tap on the agreement link would.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(privacy);
        UserPolicyActivity policy = follow(welcome, UserPolicyActivity.class);

        assertTrue(shadowOf(webView(policy, "UserPolicyFragment")).getLastLoadedUrl().endsWith("/jk_user.html?source=app"));
        assertEquals(View.GONE, policy.getToolbar().getVisibility());
        // its own top bar instead: the page title and a close button
        assertTrue(policy.findViewById(R.id.tv_title) instanceof TextView);
        // System back leaves this page open; only the close button finishes it.
        policy.onBackPressed();
        assertFalse(policy.isFinishing());
        policy.findViewById(R.id.close).performClick();
        assertTrue(policy.isFinishing());
        // the consent dialog is still there to answer
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theLoginSelectorsPolicyLinkOpensTheLoginPolicyAndItsButtonsComeBack() {
        startApp();
        // One second of looper time lets the start screen launch its next activity. That intent is
        // then used to build the main screen.
        idleFor(1000);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        main.findViewById(R.id.main_mine_action).performClick();
        // Tapping the login text opens the selector as a child dialog of the user-center fragment.
        // It is looked up there and not in the activity's fragment manager.
        main.findViewById(R.id.login_desc).performClick();
        idle();
        Fragment userCenter = main.getSupportFragmentManager().findFragmentByTag("UserCenterFragment");
        LoginSelectorDialog selector = (LoginSelectorDialog) userCenter.getChildFragmentManager()
                .findFragmentByTag("LoginSelectorDialog");

        selector.getView().findViewById(R.id.login_policy_action).performClick();
        LoginPolicyActivity policy = follow(main, LoginPolicyActivity.class);
        idle();
        // The login page loads this full URL with source=app added.
        assertEquals("https://app.company.example/legal/policy?source=app",
                shadowOf(webView(policy, "LoginPolicyFragment")).getLastLoadedUrl());
        assertEquals(View.GONE, policy.getToolbar().getVisibility());
        // the selector stays open under the page, its choices hidden
        assertEquals(View.INVISIBLE, selector.getView().getVisibility());
        policy.onBackPressed();
        assertFalse(policy.isFinishing());

        // back: the choices come back and the page closes
        policy.findViewById(R.id.back).performClick();
        assertEquals(View.VISIBLE, selector.getView().getVisibility());
        // The choices come back at once, but the page finishes only after 80 ms of looper time
        // have run.
        idleFor(80);
        assertTrue(policy.isFinishing());

        // close: the selector closes with the page
        selector.getView().findViewById(R.id.login_policy_action).performClick();
        LoginPolicyActivity again = follow(main, LoginPolicyActivity.class);
        idle();
        again.findViewById(R.id.close).performClick();
        idle();
        // Closing the page also removes the selector from the user-center fragment.
        assertNull(userCenter.getChildFragmentManager().findFragmentByTag("LoginSelectorDialog"));
        idleFor(80);
        assertTrue(again.isFinishing());
    }

    @Test
    public void thePopUpPolicyShowsItsSummaryOpensItsLinksAndAgreeingIsStored() {
        // the pop-up asks for the consent a first start has not given yet
        PopPolicyActivity policy = Robolectric.buildActivity(PopPolicyActivity.class).setup().get();
        WebView summary = webView(policy, "PopPolicyFragment");
        // The summary is loaded as data with a base URL, so the check reads that data and not a
        // loaded URL.
        assertTrue(shadowOf(summary).getLastLoadDataWithBaseURL().data.contains("<title>服务协议与隐私保护</title>"));
        assertEquals(View.GONE, policy.getToolbar().getVisibility());

        // a link in the summary opens in a web page of its own
        String agreement = "https://app.example/jijiu/agreement";
        // Returning true means the web view client handles the link itself. It opens a
        // FragmentHostActivity with source=app appended and leaves the summary page in place.
        assertTrue(shadowOf(summary).getWebViewClient().shouldOverrideUrlLoading(summary, agreement));
        FragmentHostActivity page = follow(policy, FragmentHostActivity.class);
        assertEquals(agreement + "?source=app",
                shadowOf(((SimpleWebFragment) fragmentOf(page)).getWebView()).getLastLoadedUrl());
        assertFalse(policy.isFinishing());

        // Neither back nor opening a link records consent. Only ok_action stores it in SP and then
        // finishes the page.
        policy.onBackPressed();
        assertFalse(policy.isFinishing());
        assertFalse(SP.getInstance2().isPrivacyAccepted());
        policy.findViewById(R.id.ok_action).performClick();
        assertTrue(SP.getInstance2().isPrivacyAccepted());
        assertTrue(policy.isFinishing());
    }
}
