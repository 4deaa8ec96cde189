/*
 * Tests the app's web page screen under Robolectric by playing the page's part, since the WebView
 * loads nothing. Each test starts the stub server and the app, reaches the main screen, opens an
 * address with SimpleWebFragment.launchUrl and follows the started intent into a real
 * FragmentHostActivity. It then calls the WebView's shadow clients, download listener or the YLApp
 * bridge object, and checks what the host does: the address loaded, the toolbar title, back
 * handling, started intents and app-wide events. EventLog is a second live screen that records
 * those events in a static list, which setUp clears. covered hides the main screen after each page
 * opens over it.
 */
package cn.fenvatec.common;

import static cn.fenvatec.jijiu.AppTestSupport.follow;
import static cn.fenvatec.jijiu.AppTestSupport.fragmentOf;
import static cn.fenvatec.jijiu.AppTestSupport.idle;
import static cn.fenvatec.jijiu.AppTestSupport.startApp;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import cn.fenvatec.jijiu.main.MainActivity;

import com.dalritec.core.base.BaseActivity;
import com.dalritec.core.base.FragmentHostActivity;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;
import unnamed.ServerUrls;
import unnamed.WebHost;

/**
 * Web pages and the page's bridge object YLApp. The WebView here loads nothing:
 * the tests check the address the app hands it, and play the page's part through the clients and
 * the bridge object the app gives the WebView.
 */
@RunWith(RobolectricTestRunner.class)
public class SimpleWebFragmentTest {
    private StubServer server;
    /**
     * Kept so covered can pause, stop and hide the main screen once a page opens over it.
     */
    private ActivityController<MainActivity> mainScreen;
    private MainActivity main;

    /** Any screen of the app hears the app-wide events; this one writes them down. */
    public static class EventLog extends BaseActivity<WebHost> {
        /**
         * Static, so every EventLog instance shares one list across tests; setUp clears it, and
         * tests use contains, so duplicates and order do not matter.
         */
        public static final List<String> events = new ArrayList<>();

        @Override
        public void onReceiveEvent(String action, Bundle data) {
            // Only the action name is kept and the Bundle is dropped, so tests can check which
            // event came but not its data.
            events.add(action);
        }
    }

    @Before
    public void setUp() {
        // The server is up before startApp, so the app's start-up runs against it; tearDown stops
        // it even after a failed test.
        server = StubServer.start();
        startApp();
        // mainScreen needs the welcome screen that startApp built, since it follows the intent
        // that screen starts.
        mainScreen = mainScreen();
        main = mainScreen.get();
        // Cleared before the listening screen is built, so the list holds only this test's events.
        EventLog.events.clear();
        Robolectric.buildActivity(EventLog.class).setup();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The welcome screen goes on to the main screen after a second. */
    static ActivityController<MainActivity> mainScreen() {
        // One second of main-looper time runs the welcome screen's delayed step.
        // getNextStartedActivity then hands over the intent it started and consumes it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    /**
     * A page covers the screen: it stops, and the system hides its window. (Robolectric leaves
     * the window drawing, and a fading scroll bar there never ends its fade.)
     */
    static void covered(ActivityController<? extends Activity> screen) {
        // A screen with no view root has no window to hide, so it is left as it is.
        if (screen.get().getWindow().getDecorView().getViewRootImpl() == null) return;
        screen.pause().stop();
        // dispatchAppVisibility is a hidden ViewRootImpl method, so it is reached by reflection;
        // passing false marks the window as not visible, which pause and stop alone do not do
        // here. idle then runs the work this posts.
        ReflectionHelpers.callInstanceMethod(screen.get().getWindow().getDecorView().getViewRootImpl(),
                "dispatchAppVisibility", ReflectionHelpers.ClassParameter.from(boolean.class, false));
        idle();
    }

    /**
     * Launches from the main screen, follows the intent into a real host, and asserts that the
     * host's first fragment is a SimpleWebFragment. Only then does it cover the main screen, so
     * tests act on a host whose page is the only window drawing.
     */
    private FragmentHostActivity open(String url) {
        SimpleWebFragment.launchUrl(main, url);
        FragmentHostActivity host = follow(main, FragmentHostActivity.class);
        assertTrue(fragmentOf(host) instanceof SimpleWebFragment);
        covered(mainScreen);
        return host;
    }

    private static WebView webView(Activity host) {
        // fragmentOf takes the host's first fragment, so this relies on the page being that
        // fragment.
        return ((SimpleWebFragment) fragmentOf(host)).getWebView();
    }

    /** The page's address and a link the user followed from it: the page has a history. */
    private static void followLink(Activity host, String link) {
        // The shadow history holds only what is pushed. Pushing the loaded address and then the
        // link gives two entries, which is one step the page can go back.
        shadowOf(webView(host)).pushEntryToHistory(shadowOf(webView(host)).getLastLoadedUrl());
        shadowOf(webView(host)).pushEntryToHistory(link);
    }

    /** What the page's script does: YLApp.&lt;method&gt;(action, json), on a WebView thread. */
    static void pageCalls(Activity host, String action, String json) throws Exception {
        // The bridge is looked up by the name the app registers it under.
        Object bridge = shadowOf(webView(host)).getJavascriptInterface("YLApp");
        Method exposed = null;
        // getMethods has no set order, and the loop keeps the last annotated method. This works
        // because the bridge exposes one @JavascriptInterface method taking (action, json).
        for (Method m : bridge.getClass().getMethods()) {
            if (m.isAnnotationPresent(JavascriptInterface.class)) exposed = m;
        }
        Object[] args = {action, json};
        Method method = exposed;
        // The call runs off the main thread, as a page's script call does, so the bridge must post
        // its work to the main looper itself. join waits for the call to return, and idle then
        // runs what it posted.
        Thread page = new Thread(() -> {
            try {
                method.invoke(bridge, args);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        page.start();
        page.join();
        idle();
    }

    @Test
    public void aPageOpensWithTheAppParamsAndShowsThePageTitle() {
        // The address has no query, so launching adds source=app as its only parameter.
        FragmentHostActivity host = open(ServerUrls.aboutUrl);
        assertEquals(ServerUrls.aboutUrl + "?source=app", shadowOf(webView(host)).getLastLoadedUrl());
        // The app appends its own marker to the WebView's user agent, after a space.
        assertTrue(webView(host).getSettings().getUserAgentString().endsWith(" fenvatec-android-browser"));

        WebChromeClient chrome = shadowOf(webView(host)).getWebChromeClient();
        // A real title from the page becomes the host's toolbar title.
        chrome.onReceivedTitle(webView(host), "关于我们");
        assertEquals("关于我们", host.getToolbar().getTitle().toString());
        // a page without a title reports its address: not shown
        chrome.onReceivedTitle(webView(host), ServerUrls.honorUrl);
        assertEquals("关于我们", host.getToolbar().getTitle().toString());

        // params the address already has stay as they are
        FragmentHostActivity shared = open(ServerUrls.aboutUrl + "?source=share");
        assertEquals(ServerUrls.aboutUrl + "?source=share", shadowOf(webView(shared)).getLastLoadedUrl());
    }

    @Test
    public void backGoesThroughThePageHistoryThenClosesThePage() {
        // With two history entries, the first back steps the page back once and leaves the host
        // open. The second back has no step left and finishes the host.
        FragmentHostActivity host = open(ServerUrls.aboutUrl);
        followLink(host, ServerUrls.honorUrl);
        host.onBackPressed();
        assertEquals(1, shadowOf(webView(host)).getGoBackInvocations());
        assertFalse(host.isFinishing());
        host.onBackPressed();
        assertTrue(host.isFinishing());

        // __back__=finish: back closes the page whatever its history
        FragmentHostActivity finishing = open(ServerUrls.aboutUrl + "?__back__=finish");
        followLink(finishing, ServerUrls.honorUrl);
        finishing.onBackPressed();
        // No goBack is made even though followLink gave the page a step to go back.
        assertEquals(0, shadowOf(webView(finishing)).getGoBackInvocations());
        assertTrue(finishing.isFinishing());
    }

    @Test
    public void closeWindowReportsTheResultAndTargetBrowserHandsThePageOver() {
        // close_window=1: back finishes at once without stepping back, and the app-wide success
        // event reaches EventLog.
        FragmentHostActivity host = open(ServerUrls.aboutUrl + "?close_window=1");
        followLink(host, ServerUrls.aboutUrl + "?close_window=1&step=2");
        host.onBackPressed();
        assertEquals(0, shadowOf(webView(host)).getGoBackInvocations());
        assertTrue(host.isFinishing());
        assertTrue(EventLog.events.contains("AuthFinish-Success"));

        // close_window=2 sends the -Part variant of the event instead.
        FragmentHostActivity part = open(ServerUrls.aboutUrl + "?close_window=2");
        part.onBackPressed();
        assertTrue(part.isFinishing());
        assertTrue(EventLog.events.contains("AuthFinish-Success-Part"));

        // __target__=browser: the host hands the address to another app with ACTION_VIEW and
        // finishes itself. source=app is added after the existing query with '&', so
        // "?__target__=browser" becomes "?__target__=browser&source=app".
        FragmentHostActivity browser = open(ServerUrls.aboutUrl + "?__target__=browser");
        Intent view = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(ServerUrls.aboutUrl + "?__target__=browser&source=app", view.getDataString());
        assertTrue(browser.isFinishing());
    }

    @Test
    public void downloadsGoToAnotherAppAndAFullscreenVideoTakesTheScreenUntilBack() {
        FragmentHostActivity host = open(ServerUrls.aboutUrl);
        String apk = "https://app.medical.example/jijiu/jijiu.apk";
        // Any download, here a package archive, is handed to another app as ACTION_VIEW on its
        // address; the user agent and length play no part in the check.
        shadowOf(webView(host)).getDownloadListener()
                .onDownloadStart(apk, "ua", "", "application/vnd.android.package-archive", 1024);
        Intent download = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(apk, download.getDataString());

        View video = new View(host);
        AtomicBoolean left = new AtomicBoolean();
        // Showing a custom view attaches it to the host's window, turns the screen to landscape
        // and sets the fullscreen flag.
        shadowOf(webView(host)).getWebChromeClient().onShowCustomView(video, () -> left.set(true));
        assertTrue(video.isAttachedToWindow());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, host.getRequestedOrientation());
        assertTrue((host.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

        // Back first leaves fullscreen: the view is detached, the page's callback runs,
        // orientation and the flag are restored, and the host stays open.
        host.onBackPressed();
        assertFalse(video.isAttachedToWindow());
        assertTrue(left.get());
        assertFalse(host.isFinishing());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, host.getRequestedOrientation());
        assertEquals(0, host.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Test
    public void aFileInputGetsTheFileThePickerReturns() {
        FragmentHostActivity host = open(ServerUrls.aboutUrl);
        AtomicReference<Uri[]> picked = new AtomicReference<>();
        ValueCallback<Uri[]> input = picked::set;
        // Returning true tells the WebView the app handles the file input and will call the
        // callback itself. The params argument is null, so the chooser is built without them.
        assertTrue(shadowOf(webView(host)).getWebChromeClient().onShowFileChooser(webView(host), input, null));
        ShadowActivity.IntentForResult chooser = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Uri file = Uri.parse("content://media/external/images/media/7");
        // The picked file comes back as the result data and reaches the page as a one-element
        // array.
        shadowOf(host).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[]{file}, picked.get());

        // cancelled: the page's input gets nothing
        picked.set(new Uri[0]);
        shadowOf(webView(host)).getWebChromeClient().onShowFileChooser(webView(host), input, null);
        chooser = shadowOf(host).getNextStartedActivityForResult();
        shadowOf(host).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        assertNull(picked.get());
    }

    @Test
    public void thePageActionsOfYLApp() throws Exception {
        FragmentHostActivity host = open(ServerUrls.aboutUrl);
        // The number from the JSON goes into a tel: URI for ACTION_DIAL, which opens the dialer
        // without placing the call.
        pageCalls(host, "tel", "{\"number\":\"120\"}");
        Intent dial = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:120", dial.getDataString());

        // The count is read first, so the check counts only the reload that this call causes.
        int reloads = shadowOf(webView(host)).getReloadInvocations();
        pageCalls(host, "refresh", "{}");
        assertEquals(reloads + 1, shadowOf(webView(host)).getReloadInvocations());

        // actions this app leaves to other apps of the library, and unknown ones, change nothing
        pageCalls(host, "login", "{\"token\":\"t1\"}");
        pageCalls(host, "logout", "{\"type\":\"1\"}");
        pageCalls(host, "nosuchaction", "{}");
        // The dial intent was already taken at the earlier check, so null means none of these
        // three calls started anything.
        assertNull(shadowOf(host).getNextStartedActivity());
        assertFalse(host.isFinishing());

        followLink(host, ServerUrls.honorUrl);
        // goback works like the back key: it first takes the page's one history step, then
        // finishes the host.
        pageCalls(host, "goback", "{}");
        assertEquals(1, shadowOf(webView(host)).getGoBackInvocations());
        assertFalse(host.isFinishing());
        pageCalls(host, "goback", "{}");
        assertTrue(host.isFinishing());

        FragmentHostActivity other = open(ServerUrls.honorUrl);
        // goreturn finishes its host; this one opens from the main screen, which is still there.
        pageCalls(other, "goreturn", "{\"res\":\"authensuccess\"}");
        assertTrue(other.isFinishing());
    }

    @Test
    public void theRedirectCopyLoadsAndClosesTheSameWay() throws Exception {
        // The redirect fragment has its own launcher, but it must add the same params, register
        // the same bridge and honour __back__=finish, so one back closes it.
        SimpleRedirectWebFragment.launchFromActivity(main, ServerUrls.aboutUrl + "?__back__=finish");
        FragmentHostActivity host = follow(main, FragmentHostActivity.class);
        covered(mainScreen);
        assertTrue(fragmentOf(host) instanceof SimpleRedirectWebFragment);
        WebView webView = ((SimpleRedirectWebFragment) fragmentOf(host)).getWebView();
        assertEquals(ServerUrls.aboutUrl + "?__back__=finish&source=app", shadowOf(webView).getLastLoadedUrl());
        assertTrue(shadowOf(webView).getJavascriptInterface("YLApp") != null);
        host.onBackPressed();
        assertTrue(host.isFinishing());
    }
}
