package cn.fenvatec.jijiu.usercenter;

import static cn.fenvatec.jijiu.AppTestSupport.idle;
import static cn.fenvatec.jijiu.AppTestSupport.settle;
import static cn.fenvatec.jijiu.AppTestSupport.startApp;
import static cn.fenvatec.jijiu.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.view.GravityCompat;

import cn.fenvatec.jijiu.R;
import cn.fenvatec.jijiu.base.SP;
import cn.fenvatec.jijiu.main.MainActivity;
import cn.fenvatec.jijiu.result.UserInfoResult;

import com.google.gson.Gson;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import stubserver.StubServer;
import unnamed.LogoutConfirmDialog;
import unnamed.NewVersionDialog;
import unnamed.ServerUrls;

/** The user center as the main screen's drawer shows it. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterFragmentTest {
    private StubServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    /** The app's start, then the main screen with its drawer open on the user center. */
    private MainActivity openUserCenter() {
        startApp();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        main.findViewById(R.id.main_mine_action).performClick();
        idle();
        return main;
    }

    /** User 1 as the phone login stores them. */
    private void signInUser1() {
        String token = server.signInElsewhere("13800000001");
        UserInfoResult.UserAuthInfo info = new Gson().fromJson("{\"uid\":\"1\",\"token\":\"" + token
                + "\",\"name\":\"急救小白\"}", UserInfoResult.UserAuthInfo.class);
        SP.getInstance2().saveLoginInfo(info, 1);
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static void assertOpens(MainActivity main, int id, String url) {
        main.findViewById(id).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(UserPolicyActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(url, intent.getStringExtra("UserPolicyActivity.url"));
    }

    @Test
    public void userCenterShowsTheLoginTheVersionAndItsLinks() {
        server = StubServer.start();
        signInUser1();
        MainActivity main = openUserCenter();
        assertEquals("急救小白", text(main, R.id.login_desc));
        assertEquals(View.VISIBLE, main.findViewById(R.id.logout_action).getVisibility());
        assertEquals("1.0.72", text(main, R.id.version));
        waitFor("version check", () -> "检测到新版本".equals(text(main, R.id.tv_btn_check_version)));
        // a release build has no dev entry
        assertEquals(View.GONE, main.findViewById(R.id.dev_container).getVisibility());

        main.findViewById(R.id.ll_load).performClick();
        assertEquals(MyLoadActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertOpens(main, R.id.user_agreement, "https://www.firstaid.example/agreement");
        assertOpens(main, R.id.user_policy, "https://www.firstaid.example/policy");
        assertOpens(main, R.id.user_about, ServerUrls.aboutUrl);
    }

    @Test
    public void logoutAfterConfirmClearsTheLoginAndThePushAlias() {
        server = StubServer.start();
        signInUser1();
        MainActivity main = openUserCenter();
        main.findViewById(R.id.logout_action).performClick();
        idle();
        LogoutConfirmDialog dialog = (LogoutConfirmDialog) main.getSupportFragmentManager()
                .findFragmentByTag("UserCenterFragment").getChildFragmentManager()
                .findFragmentByTag("LogoutConfirmDialog");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(main.drawerLayout.isDrawerOpen(GravityCompat.START));

        dialog.getView().findViewById(R.id.ok_action).performClick();
        idle();
        assertFalse(SP.getInstance2().isLoggedIn());
        assertFalse(dialog.isAdded());
        assertEquals("点击登录", text(main, R.id.login_desc));
        assertEquals(View.GONE, main.findViewById(R.id.logout_action).getVisibility());
        assertTrue(ShadowLog.getLogsForTag("JPushInterface").stream()
                .anyMatch(log -> log.msg.equals("deleteAlias sequence=1")));
    }

    @Test
    public void newVersionDownloadsTheApkWithProgress() throws Exception {
        server = StubServer.start();
        MainActivity main = openUserCenter();
        waitFor("version check", () -> "检测到新版本".equals(text(main, R.id.tv_btn_check_version)));
        main.findViewById(R.id.version_action).performClick();
        idle();
        NewVersionDialog dialog = (NewVersionDialog) main.getSupportFragmentManager()
                .findFragmentByTag("NewVersionDialog");
        View view = dialog.getView();
        assertEquals("发现新版本 1.0.80", ((TextView) view.findViewById(R.id.new_version_title)).getText().toString());

        TextView ok = view.findViewById(R.id.ok_action);
        ok.performClick();
        assertFalse(ok.isEnabled());
        waitFor("download", () -> dialog.progress == 100);
        assertEquals("下载完成", ok.getText().toString());
        assertEquals(100, ((ProgressBar) view.findViewById(R.id.new_version_progress)).getProgress());
        File apk = new File(main.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
                "jijiu_1.0.80_" + SP.getInstance2().getApkSuffix() + ".apk");
        assertTrue(apk.length() > 0);

        ok.performClick();
        idle();
        assertFalse(dialog.isAdded());
    }

    @Test
    public void anUpToDateAppShowsTheLatestVersionAndNoDialog() throws Exception {
        String data = new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), StandardCharsets.UTF_8)
                .replace("\"version_code\": 10080", "\"version_code\": 10072");
        Path file = Files.createTempFile("data", ".json");
        Files.write(file, data.getBytes(StandardCharsets.UTF_8));
        server = StubServer.start(file);
        MainActivity main = openUserCenter();
        waitFor("version check", () -> server.lastParams("/jijiu/getappversion") != null);
        settle();
        assertEquals("最新版本", text(main, R.id.tv_btn_check_version));
        main.findViewById(R.id.version_action).performClick();
        idle();
        assertNull(main.getSupportFragmentManager().findFragmentByTag("NewVersionDialog"));
    }
}
