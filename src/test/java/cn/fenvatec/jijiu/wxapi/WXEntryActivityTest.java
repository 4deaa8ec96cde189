package cn.fenvatec.jijiu.wxapi;

import static cn.fenvatec.jijiu.AppTestSupport.idle;
import static cn.fenvatec.jijiu.AppTestSupport.startApp;
import static cn.fenvatec.jijiu.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.fenvatec.jijiu.R;
import cn.fenvatec.jijiu.base.SP;
import cn.fenvatec.jijiu.main.MainActivity;

import com.tencent.mm.opensdk.channel.a.a;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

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

import okhttp3.Request;
import okhttp3.Response;

import stubserver.StubServer;
import unnamed.ApiRequests;
import unnamed.LoginSelectorDialog;

/**
 * WeChat login. WeChat is not installed here, so the test plays its part: after the user agreed
 * in WeChat, WeChat opens WXEntryActivity with the auth response in the extras the SDK checks.
 */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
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

    /** WeChat's reply to SendAuth.Req, as WeChat hands it to the app's WXEntryActivity. */
    private static WXEntryActivity wechatReplies(String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        resp.state = "jijiu_login";
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        String content = "weixin://sendresp?appid=YOUR_WX_APP_ID";
        int sdkVersion = 0x28000000;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class)
                .putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", sdkVersion)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", a.a(content, sdkVersion, "com.tencent.mm"));
        return Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
    }

    private Fragment wxLoading() {
        return main.getSupportFragmentManager().findFragmentByTag("LoginWXLoadingDialog");
    }

    @Test
    public void wechatsCodeLogsInThroughTokenAndUserInfo() {
        WXEntryActivity entry = wechatReplies("demo");
        assertTrue(entry.isFinishing());
        waitFor("login", () -> SP.getInstance2().isLoggedIn());
        idle();
        assertNull(wxLoading());
        assertEquals("微信急救员", ((TextView) main.findViewById(R.id.login_desc)).getText().toString());
        String login = server.lastParams("/jijiu/login");
        assertTrue(login.contains("\"type\":\"2\"") && login.contains("\"third_uid\":\"wx-demo\""));
        assertTrue(ShadowLog.getLogsForTag("JPushInterface").stream()
                .anyMatch(log -> log.msg.startsWith("setTags sequence=1 tags=[jijiu_user_")));
    }

    @Test
    public void aCodeAlreadyExchangedEndsInATipAndNoLogin() throws Exception {
        // someone exchanged this code before the app: WeChat's token call answers "code been used"
        try (Response used = ApiRequests.getClient().newCall(new Request.Builder().url(
                "https://api.weixin.qq.com/sns/oauth2/access_token?grant_type=authorization_code&code=used")
                .build()).execute()) {
            assertTrue(used.body().string().contains("access_token"));
        }
        wechatReplies("used");
        waitFor("tip", () -> "微信登录失败".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(wxLoading());
        assertFalse(SP.getInstance2().isLoggedIn());
        assertNull(server.lastParams("/jijiu/login"));
    }

    @Test
    public void theWechatChoiceWithoutWechatInstalledSaysSo() {
        main.findViewById(R.id.main_mine_action).performClick();
        idle();
        main.findViewById(R.id.login_desc).performClick();
        idle();
        LoginSelectorDialog selector = (LoginSelectorDialog) main.getSupportFragmentManager()
                .findFragmentByTag("UserCenterFragment").getChildFragmentManager()
                .findFragmentByTag("LoginSelectorDialog");
        selector.getView().findViewById(R.id.login_wx_action).performClick();
        idle();
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
        assertTrue(selector.isAdded());
    }
}
