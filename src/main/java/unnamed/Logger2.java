/*
 * Each log method writes to logcat and appends the same line to the day's file through LogFiles.
 * The build helpers all derive from getBuildType, which checks the installed package's debuggable
 * flag before the build config.
 */
package unnamed;

import android.content.pm.ApplicationInfo;
import android.util.Log;

import cn.fenvatec.jijiu.BuildConfig;

import com.dalritec.core.base.BaseApplication;

/**
 * The app logger and the build flags that decide logging and the server.
 */
public final class Logger2 {

    public static void debug(String tag, String msg) {
        // String.valueOf turns a null message into the text null for logcat. LogFiles gets the raw
        // value, which its string concatenation also renders as null.
        Log.d(tag, String.valueOf(msg));
        LogFiles.append("D", tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
        LogFiles.append("I", tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
        LogFiles.append("E", tag, msg);
    }

    public static String getBuildType() {
        // a debuggable package is a debug build, whatever the build config says
        return isDebuggable() ? "debug" : BuildConfig.BUILD_TYPE;
    }

    public static boolean isReleaseBuild() {
        // A debuggable package built as release reports "debug", so this returns false for it.
        return "release".equals(getBuildType());
    }

    public static boolean isTest() {
        return "test".equals(getBuildType());
    }

    /**
     * Only a release build talks to the production server unless another one is chosen.
     */
    public static boolean usesProductionServer() {
        return isReleaseBuild();
    }

    public static boolean isDebuggable() {
        BaseApplication app = BaseApplication.getApp();
        // Before the application exists this is false, so getBuildType falls back to
        // BuildConfig.BUILD_TYPE.
        return app != null && (app.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
