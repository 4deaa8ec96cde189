/*
 * Static helpers shared by the app's Robolectric tests. startApp plays the first start through
 * privacy consent, and signIn gets a token from the stub server and stores it as the app's login.
 * offline removes the active network, and idle, waitFor and settle run the main looper while
 * replies come back from other threads. follow, host and fragmentOf turn started intents into real
 * activities and reach the page fragment inside a FragmentHostActivity. Tests call startApp after
 * starting the stub server and before opening other screens.
 */
package cn.fenvatec.jijiu;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import cn.fenvatec.jijiu.base.SP;
import cn.fenvatec.jijiu.main.WelcomeActivity;
import cn.fenvatec.jijiu.result.UserInfoResult;

import com.dalritec.core.base.BaseActivity;
import com.dalritec.core.base.FragmentHostActivity;
import com.google.gson.Gson;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * What the tests share: the app started as a user starts it, a signed-in user on the stub server,
 * waiting for replies, going offline, and opening a page the way startFragment does.
 */
public final class AppTestSupport {

    /** The welcome screen with the privacy policy agreed to: the SDKs and the server are set up. */
    public static void startApp() {
        // The privacy dialog appears only on a first start; Robolectric gives each test a fresh
        // app, so the latest dialog is the consent dialog. idle runs what agreeing posts.
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        ShadowDialog.getLatestDialog().findViewById(R.id.onBtnAgree).performClick();
        idle();
    }

    /** Signs the user with this phone number in on the server, and stores the login in the app. */
    public static void signIn(stubserver.StubServer server, String uid, String mobile) {
        // The server makes a token for that phone number. The JSON is built by string
        // concatenation, so uid and token must not hold quotes.
        String token = server.signInElsewhere(mobile);
        UserInfoResult.UserAuthInfo info = new Gson().fromJson(
                "{\"uid\":\"" + uid + "\",\"token\":\"" + token + "\"}", UserInfoResult.UserAuthInfo.class);
        SP.getInstance2().saveLoginInfo(info, 1);
    }

    public static void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, code that checks connectivity sees the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds: replies arrive on OkHttp's threads. */
    public static void waitFor(String what, BooleanSupplier condition) {
        // Up to 500 rounds of a 10 ms sleep and an idle, about five seconds plus looper work. The
        // sleep lets network threads post replies, and idle runs them on the main looper. The
        // condition is checked again after the loop, so a timeout fails with the message.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    /** Lets replies that change nothing visible arrive (a few hundred ms of main-looper work). */
    public static void settle() {
        // Runs a fixed 20 rounds of 20 ms, about 400 ms, with no condition to stop early, for
        // replies that leave nothing to wait for.
        for (int i = 0; i < 20; i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
    }

    /** Follows the intent the activity started last, into a real activity. */
    public static <A extends Activity> A follow(Activity from, Class<A> type) {
        // getNextStartedActivity consumes the intent, so each started intent can be followed only
        // once. A null intent or one for another class fails the assert, and the built activity
        // gets that very intent and its extras.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("started " + intent, intent != null
                && type.getName().equals(intent.getComponent().getClassName()));
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** A fragment page in the default host activity, as BaseActivity.startFragment opens it. */
    public static FragmentHostActivity host(Class<? extends Fragment> fragment, Bundle args) {
        // The fragment is named by class name; EXTRA_ARGUMENTS is added only when args is
        // non-null.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FragmentHostActivity.class)
                .putExtra(BaseActivity.EXTRA_FRAGMENT, fragment.getName());
        if (args != null) intent.putExtra(BaseActivity.EXTRA_ARGUMENTS, args);
        return Robolectric.buildActivity(FragmentHostActivity.class, intent).setup().get();
    }

    @SuppressWarnings("unchecked")
    public static <F extends Fragment> F fragmentOf(Activity host) {
        // The host must be a BaseActivity with at least one fragment. The cast to F is unchecked,
        // so a wrong type fails where the caller uses the result.
        return (F) ((BaseActivity<?>) host).getSupportFragmentManager().getFragments().get(0);
    }
}
