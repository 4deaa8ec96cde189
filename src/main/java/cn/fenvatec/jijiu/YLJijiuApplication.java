/*
 * Sets up the app process. onCreate initialises the SP settings store and, once the privacy policy
 * has been accepted, creates two notification channels. In the main process it then
 * pre-initialises analytics and picks the server base URL for ImageLoader, while the download
 * manager is configured in every process. Most other hooks first call isMainProcess, which
 * compares the package name with the name read from /proc for the current pid, so login state in
 * SP is read, refreshed, saved or cleared only from the main process. A server error reported
 * through onResultError wipes that data and sends the user back to MainActivity.
 */
package cn.fenvatec.jijiu;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import cn.fenvatec.common.result.YLResult;
import cn.fenvatec.jijiu.base.SP;
import cn.fenvatec.jijiu.main.MainActivity;
import cn.fenvatec.jijiu.result.UserInfoResult;

import com.dalritec.core.base.BaseApplication;
import com.umeng.commonsdk.UMConfigure;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import unnamed.DownloadConfig;
import unnamed.DownloadListener;
import unnamed.DownloadManager;
import unnamed.DownloadTask;
import unnamed.FileUtils;
import unnamed.ImageLoader;
import unnamed.Logger2;
import unnamed.NotificationHelper;
import unnamed.WebHost;

public class YLJijiuApplication extends BaseApplication<WebHost> {

    public static boolean appReady;

    /**
     * Registered with DownloadManager at the end of onCreate; each callback has an empty body, so
     * download events cause no action in this class.
     */
    public DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onDownloadPending(DownloadTask task) {

        }

        @Override
        public void onDownloadStart(DownloadTask task) {

        }

        @Override
        public void onDownloadProgress(DownloadTask task) {

        }

        @Override
        public void onDownloadPause(DownloadTask task) {

        }

        @Override
        public void onDownloadPrepare(DownloadTask task) {

        }

        @Override
        public void onDownloadSuccess(DownloadTask task) {

        }

        @Override
        public void onDownloadError(DownloadTask task) {

        }

        @Override
        public void onDownloadDefault(DownloadTask task) {

        }
    };

    /**
     * 清除全部数据
     *
     * 【仅在主进程中生效】
     */
    public static void clearAllData() {
        // BaseApplication.getApp() is cast to this class, so this static helper relies on the
        // running application object being a YLJijiuApplication.
        final YLJijiuApplication application = (YLJijiuApplication) BaseApplication.getApp();
        if (application.isMainProcess()) {
            // 清空图片缓存池
            ImageLoader.getInstance().clearImageCache();

            // 清空 sp 数据
            SP.getInstance2().clearLoginInfo();
        }
    }

    /**
     * The main process is the one whose name equals the package name; when the name cannot be
     * read, isCurrentProcess still counts the process as main.
     */
    public final boolean isMainProcess() {
        String packageName = getApplicationContext().getPackageName();
        return isCurrentProcess(packageName);
    }

    // 从 /proc/<pid>/cmdline 读取进程名，失败时返回 null
    public static String readProcessName(int pid) {
        BufferedReader reader = null;
        try {
            // cmdline holds NUL-separated arguments and normally no newline, so readLine returns
            // the whole content; trim then strips the trailing NULs, because String.trim removes
            // every char up to U+0020.
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            String processName = reader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }
            return processName;
        } catch (Throwable error) {
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException exception) {
            }
        }
        // Reached after any exception while opening or reading, so callers get null instead of an
        // error.
        return null;
    }

    public final boolean isCurrentProcess(String processName) {
        if (!TextUtils.isEmpty(processName)) {
            String packageName = getApplicationContext().getPackageName();
            String readName = readProcessName(android.os.Process.myPid());
            Logger2.debug("YLJijiuApplication", "package: " + packageName);
            Logger2.debug("YLJijiuApplication", "process: " + readName);
            Logger2.debug("YLJijiuApplication", "build type: " + Logger2.getBuildType());
            // Example: with package "cn.fenvatec.jijiu", a process started as
            // "cn.fenvatec.jijiu:remote" reads that suffixed name, so the main check is false; if
            // /proc could not be read, readName is null and this branch still returns true.
            if (processName.equals(packageName)) {
                return readName == null || readName.equals(packageName);
            } else {
                // For any name other than the package, a failed read gives false, since
                // equals(null) is false.
                return processName.equals(readName);
            }
        }
        // A null or empty name is never treated as the current process.
        return false;
    }

    @Override
    public Map<String, Object> getCommonParams() {
        Map<String, Object> map = new HashMap<>();
        if (isMainProcess()) {
            UserInfoResult.UserAuthInfo info = SP.getInstance2().getUserAuthInfo();
            String uid = (info == null) ? "" : info.getUid();
            if (!TextUtils.isEmpty(uid)) {
                map.put("uid", uid);
            }
            String token = (info == null) ? "" : info.getToken();
            if (!TextUtils.isEmpty(token)) {
                map.put("token", token);
            }
        }
        return map;
    }

    @Override
    public String getClientId() {
        return SP.getInstance2().getClientId();
    }

    @Override
    public int getStatusBarColor() {
        // Below API 23 the colour is grey #666666; from API 23 on it is white.
        return Build.VERSION.SDK_INT < 23 ? Color.parseColor("#666666") : Color.WHITE;
    }

    @Override
    public void onActivityCreate(Activity activity, Bundle savedInstanceState) {
        if (isMainProcess()) {
            // Runs on every activity creation and, below, after every API response, so SP state is
            // re-read at these points; other processes skip it.
            SP.getInstance2().refreshState();
        }
    }

    @Override
    public void onApiResponse(String api, boolean success) {
        if (isMainProcess()) {
            SP.getInstance2().refreshState();
        }
    }

    @Override
    public void onResultError(int code, String msg) {
        // The data clear and the launch happen only in the main process; errors reported in other
        // processes are ignored here.
        if (isMainProcess()) {
            // 清空全部数据、退出登录、退出到主页
            clearAllData();

            Bundle bundle = new Bundle();
            // Only these three code classes set "From"; for any other code the bundle carries just
            // "Msg", and the user is still logged out and sent to MainActivity.
            if (YLResult.isShotOff(code)) { // 踢出
                bundle.putString("From", "YLApplication.ShotOff");
            } else if (YLResult.isBanned(code)) { // 封号
                bundle.putString("From", "YLApplication.Banned");
            } else if (YLResult.isReject(code)) { // 拒绝服务
                bundle.putString("From", "YLApplication.Reject");
            }
            bundle.putString("Msg", msg);
            BaseApplication.getApp().launchActivity(MainActivity.class, bundle);
        }
    }

    public static void saveUserAuth(UserInfoResult.UserAuthInfo info, int type) {
        final YLJijiuApplication application = (YLJijiuApplication) BaseApplication.getApp();
        if (application.isMainProcess()) {
            // type is handed to SP unchanged; in other processes nothing is saved.
            SP.getInstance2().saveLoginInfo(info, type);
        }
    }

    /**
     * SP must be initialised before shouldShowPopPolicy and getUrlType read it. Until the
     * privacy policy is accepted, no notification channels, analytics pre-init or image loader
     * setup happen. The download manager below is set up in every process either way.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        final YLJijiuApplication application = this;

        // check whether the app is debuggable
        boolean log = Logger2.isDebuggable();
        Log.d("YLJijiuApplication", "Debuggable: " + log);

        // 初始化设置
        SP.getInstance2().init(this);

        // 同意隐私政策后，初始化其他 sdk
        if (!SP.getInstance2().shouldShowPopPolicy()) {
            // 创建通知渠道
            createNotificationChannel();
            // Both channels are created in every process once the policy is accepted, not only in
            // the main one.
            createSilentNotificationChannel();
            // 创建全局数据配置
            if (isMainProcess()) {
                UMConfigure.preInit(this, "", "");

                String baseUrl; // 注意：结尾不带 '/'
                String policy = SP.getInstance2().getUrlType();
                // A release build forces the production host whatever the stored type is;
                // otherwise the stored type chooses, and an empty or unknown type falls back to
                // Logger2.usesProductionServer.
                if (Logger2.isReleaseBuild() || "release".equals(policy))
                    baseUrl = "https://app.service.example";
                else if ("develop".equals(policy))
                    baseUrl = "http://dk.dev.service.example";
                else if ("test".equals(policy))
                    baseUrl = "http://app.test.service.example";
                else if ("sandbox".equals(policy))
                    baseUrl = "http://app.sandbox.service.example";
                else
                    baseUrl = Logger2.usesProductionServer() ? "https://app.service.example" : "http://dk.dev.service.example";
                Logger2.debug("YLJijiuApplication", "data base url: " + baseUrl);

                // The debuggable flag read at the start of onCreate is passed on here as the
                // loader's logging switch.
                ImageLoader.getInstance().initialize(this, baseUrl, "SIGN_KEY_PLACEHOLDER", 2000L, log);
            }
        }

        File downloadVideoPath = FileUtils.getDownloadVideoDir(application);
        File downloadImagePath = FileUtils.getDownloadImageDir(application);
        // mkdir creates only the last path segment; the builder below receives these paths either
        // way.
        if (!downloadVideoPath.exists())
            downloadVideoPath.mkdir();
        if (!downloadImagePath.exists())
            downloadImagePath.mkdir();
        // Each of the two timeouts is 120000 ms, two minutes, and the task limit is set to 1.
        DownloadConfig config = new DownloadManager.Builder(application)
                .setDownloadPath(downloadVideoPath.getAbsolutePath())
                .setImagePath(downloadImagePath.getAbsolutePath())
                .setTimeouts(120000, 120000)
                .setMaxTasks(1)
                .setDebug(false)
                .build();
        DownloadManager.getInstance().init(config);
        DownloadManager.getInstance().registerListener(downloadListener);
    }

    /**
     * Wraps clearAllData, which performs the same main-process check itself.
     */
    public static void clearAllDataIfMain() {
        final YLJijiuApplication application = (YLJijiuApplication) BaseApplication.getApp();
        if (application.isMainProcess()) {
            clearAllData();
        }
    }

    public static void restartProcess() {
        final YLJijiuApplication application = (YLJijiuApplication) BaseApplication.getApp();
        // Only the main process clears data, exits and kills itself; calls from any other process
        // do nothing.
        if (application.isMainProcess()) {
            // 清空全部数据
            clearAllData();
            // 退出 app
            BaseApplication.getApp().exitApp();
            // 延迟杀死进程
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Posted 500 ms later on the main looper, so exitApp returns and
                        // main-thread work queued before the post runs first; then a shell kill -9
                        // on this process's own pid ends it.
                        Runtime.getRuntime().exec("kill -9 " + android.os.Process.myPid());
                    } catch (IOException e) {
                    }
                }
            }, 500);
        }
    }

    public final void createNotificationChannel() {
        // Both channels use the same name and description resources; only the ids and the helper
        // methods differ.
        NotificationHelper.createChannel(this,
                "FenvaTecJijiu", getString(R.string.notification_channel_name), getString(R.string.notification_channel_desc));
    }

    public final void createSilentNotificationChannel() {
        NotificationHelper.createSilentChannel(this,
                "FenvaTecJijiu.Silent", getString(R.string.notification_channel_name), getString(R.string.notification_channel_desc));
    }

    @Override
    public int getNoNetworkLayoutId() {
        return R.layout.view_no_network;
    }

    @Override
    public WebHost createWebHost() {
        // Each call builds a new WebHost.
        return new WebHost();
    }
}
