/*
 * Robolectric tests for a web page's share sheet and its save-image panel. setUp starts the stub
 * server and the app, opens the about page from the main screen and keeps the FragmentHostActivity
 * that shows it. Each test has the page call its share bridge or long-presses the WebView, finds
 * the showing PushDialogFragment, taps its buttons and checks the result: the intent the WeChat
 * SDK started, the clipboard, the latest toast, or the gallery insert. Started intents are taken
 * off the queue one at a time, so a test can also prove that nothing more was sent.
 */
package cn.fenvatec.common;

import static cn.fenvatec.jijiu.AppTestSupport.follow;
import static cn.fenvatec.jijiu.AppTestSupport.fragmentOf;
import static cn.fenvatec.jijiu.AppTestSupport.idle;
import static cn.fenvatec.jijiu.AppTestSupport.startApp;
import static cn.fenvatec.jijiu.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.fenvatec.jijiu.main.MainActivity;

import com.dalritec.core.base.FragmentHostActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.io.ByteArrayOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import stubserver.StubServer;
import unnamed.PushDialogFragment;
import unnamed.ServerUrls;

/**
 * The share sheet a page opens through YLApp.share, and saving an image the user long-presses.
 * WeChat is not installed here: the test takes the intent the WeChat SDK sends to WeChat and
 * reads the request back out of it, as WeChat would.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareActionsFragmentTest {
    /**
     * Expected as the webpageUrl of every WeChat request and as the copied clipboard text.
     */
    private static final String LINK = "https://app.medical.example/jijiu/share?id=1001";
    private StubServer server;
    private FragmentHostActivity page;

    @Before
    public void setUp() {
        // The server answers the app's requests, including the thumbnail image that the Moments
        // share downloads.
        server = StubServer.start();
        startApp();
        ActivityController<MainActivity> main = SimpleWebFragmentTest.mainScreen();
        SimpleWebFragment.launchUrl(main.get(), ServerUrls.aboutUrl);
        page = follow(main.get(), FragmentHostActivity.class);
        SimpleWebFragmentTest.covered(main);
    }

    @After
    public void tearDown() {
        // Stopped after every test, so each test starts its own server.
        server.stop();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The page asks for the share sheet; the sheet shows its title and four actions. */
    private PushDialogFragment shareSheet(String imgUrl) throws Exception {
        // Different values for title, timeLineTitle and frameTitle let the assertions tell which
        // field ended up where. imgUrl is added only when given, so null exercises the share
        // without a thumbnail.
        String share = "{\"url\":\"" + LINK + "\",\"title\":\"成人心肺复苏\",\"desc\":\"学会心肺复苏，关键时刻能救命\","
                + "\"timeLineTitle\":\"一分钟学会心肺复苏\",\"frameTitle\":\"分享给好友\""
                + (imgUrl == null ? "" : ",\"imgUrl\":\"" + imgUrl + "\"") + "}";
        SimpleWebFragmentTest.pageCalls(page, "share", share);
        return sheetOf(page);
    }

    private static PushDialogFragment sheetOf(Activity page) {
        // Only a dialog that is showing counts, so after a tap dismisses the sheet this returns
        // null.
        for (Fragment f : ((Fragment) fragmentOf(page)).getChildFragmentManager().getFragments()) {
            if (f instanceof PushDialogFragment && ((PushDialogFragment) f).getDialog() != null
                    && ((PushDialogFragment) f).getDialog().isShowing()) return (PushDialogFragment) f;
        }
        return null;
    }

    private static void tap(PushDialogFragment sheet, int id) {
        // Clicks a button inside the sheet's content fragment; idle() runs afterwards so the
        // checks that follow see the click's effects.
        sheet.content.getView().findViewById(id).performClick();
        idle();
    }

    /** A long press as the touch system reports it (WebView's own performLongClick asks the engine). */
    private static boolean longPress(WebView webView) {
        // Calls the listener the page registered, and returns whether that listener handled the
        // press.
        boolean handled = shadowOf(webView).getOnLongClickListener().onLongClick(webView);
        idle();
        return handled;
    }

    /** The request the WeChat SDK handed to WeChat. */
    private static SendMessageToWX.Req sentToWechat() {
        // getNextStartedActivity removes the intent from the queue, so the next call sees only
        // later intents.
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertNotNull("nothing sent to WeChat", intent);
        assertEquals("com.tencent.mm", intent.getComponent().getPackageName());
        // Rebuilds the request from the intent's extras, which checks what actually crossed to
        // WeChat and not what the app built.
        return new SendMessageToWX.Req(intent.getExtras());
    }

    @Test
    public void theSheetSharesToWechatFriendsAndMomentsAndCopiesTheLink() throws Exception {
        PushDialogFragment sheet = shareSheet(null);
        assertTrue(sheet.content instanceof ShareActionsFragment);
        assertEquals("分享给好友", ((TextView) sheet.content.getView().findViewById(R.id.web_share_title))
                .getText().toString());

        tap(sheet, R.id.web_share_friend);
        // Tapping an action closes the sheet before anything else is checked.
        assertNull(sheetOf(page));
        SendMessageToWX.Req friend = sentToWechat();
        // The friend button must choose the chat scene, and the link, title and description come
        // straight from the page's share JSON.
        assertEquals(SendMessageToWX.Req.WXSceneSession, friend.scene);
        assertEquals(LINK, ((WXWebpageObject) friend.message.mediaObject).webpageUrl);
        assertEquals("成人心肺复苏", friend.message.title);
        assertEquals("学会心肺复苏，关键时刻能救命", friend.message.description);

        // moments, with the page's thumbnail fetched from the server first
        tap(shareSheet(ServerUrls.appBaseUrl + "/media/cover/1001.png"), R.id.web_share_moments);
        // The Moments share is sent only after the image has downloaded, so the test polls with
        // peek, which leaves the intent in the queue for sentToWechat to take.
        waitFor("WeChat", () -> shadowOf(app()).peekNextStartedActivity() != null);
        SendMessageToWX.Req moments = sentToWechat();
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, moments.scene);
        // Moments takes timeLineTitle instead of title.
        assertEquals("一分钟学会心肺复苏", moments.message.title);
        // A non-empty thumbData shows that the downloaded image reached the message as a
        // thumbnail.
        assertTrue(moments.message.thumbData.length > 0);

        // Copying puts LINK on the clipboard and confirms it with a toast, without starting any
        // activity.
        tap(shareSheet(null), R.id.web_share_copy);
        ClipboardManager clipboard = app().getSystemService(ClipboardManager.class);
        assertEquals(LINK, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("链接已复制", ShadowToast.getTextOfLatestToast());

        tap(shareSheet(null), R.id.web_share_cancel);
        assertNull(sheetOf(page));
        // Both WeChat intents were already consumed, so null here proves that copy and cancel sent
        // nothing.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void qqSharesOnlyWhereQqIsInstalledAndItsFailureIsShown() throws Exception {
        tap(shareSheet(null), R.id.web_share_qq);
        assertNull(sheetOf(page));
        // Without a QQ package the sheet closes and no toast appears at all.
        assertNull(ShadowToast.getTextOfLatestToast());

        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        // Installing a package under the QQ package name makes QQ appear installed, so the share
        // goes on and its failure is shown to the user as a toast.
        shadowOf(app().getPackageManager()).installPackage(qq);
        tap(shareSheet(null), R.id.web_share_qq);
        assertEquals("授权被拒绝", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLongPressedImageIsSavedToTheGallery() {
        WebView webView = ((SimpleWebFragment) fragmentOf(page)).getWebView();
        String image = ServerUrls.appBaseUrl + "/media/cover/1001.png";
        // a long press on text offers nothing
        assertTrue(!longPress(webView) && sheetOf(page) == null);

        // Reporting an image under the touch point is what makes the long press offer the save
        // panel.
        shadowOf(webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, image));
        assertTrue(longPress(webView));
        PushDialogFragment panel = sheetOf(page);
        assertTrue(panel.content instanceof SaveImageFragment);
        // the gallery's first new file, kept in memory (a real file descriptor needs JVM options here)
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        ShadowContentResolver gallery = shadowOf(app().getContentResolver());
        // Writes to this URI are sent to the in-memory stream instead of a file.
        gallery.registerOutputStream(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), file);
        // Tapping save closes the panel. Saving runs asynchronously, so the test waits for the
        // success toast.
        tap(panel, R.id.save_image);
        assertNull(sheetOf(page));
        waitFor("saved", () -> "图片已保存到相册".equals(ShadowToast.getTextOfLatestToast()));
        // The first insert must target external images with a JPEG MIME type, and the stream must
        // have received bytes.
        ShadowContentResolver.InsertStatement insert = gallery.getInsertStatements().get(0);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.getUri());
        assertEquals("image/jpeg", insert.getContentValues().getAsString(MediaStore.Images.Media.MIME_TYPE));
        assertTrue(file.size() > 0);
    }
}
