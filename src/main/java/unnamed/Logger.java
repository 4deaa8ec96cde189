package unnamed;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

/**
 * Singleton that sends every message to AndroidLogPrinter, and to the file writer only if wp0.a
 * accepts the priority.
 */
public class Logger {
    public static Logger instance = null;
    // Set when the device header line still has to be written.
    public static boolean initialized = false;


    public static final up0 fileLogger;

    public tp0 logWriter = new tp0(fileLogger);

    static {
        int maxCacheCount = vp0.m;
        final long latenessReleaseLimit = vp0.n;

        fileLogger = new up0(getLogFile(), maxCacheCount, vp0.g, vp0.h,
                vp0.c, vp0.i, 10,
                vp0.e, latenessReleaseLimit);
    }

    public static File getLogFile() {
        String fileName = vp0.d;
        boolean question = false;
        try {
            yp0 map = xp0.b();
            question = map != null && map.g() > vp0.f;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (question) {
            // Chosen only when xp0.b() is non-null and its g() exceeds vp0.f. Any exception in
            // that lookup falls back to rq0.d().
            File filePath = Environment.getExternalStorageDirectory();
            return new File(filePath, fileName);
        } else {
            return new File(rq0.d(), fileName);
        }
    }

    public static Logger getInstance() {
        if (instance == null) {
            synchronized (Logger.class) {
                if (instance == null) {
                    instance = new Logger();
                    // Set only when the instance is created, so the header is due once per load of
                    // this class.
                    initialized = true;
                }
            }
        }
        return instance;
    }

    public void write(int priority, String tag, String msg, Throwable tr) {
        if (initialized) {
            String deviceInfo = rq0.c();
            // If the device info is empty, the flag stays set and the header is tried again on the
            // next write.
            if (!TextUtils.isEmpty(deviceInfo)) {
                deviceInfo += " SDK_VERSION:3.3.0.lite";
                // A null writer returns before the current message is logged anywhere.
                if (logWriter == null) {
                    return;
                }
                // The header uses priority 32 and bypasses the wp0.a filter; the normal priorities
                // are 1, 2, 4, 8 and 16.
                AndroidLogPrinter.INSTANCE.log(32, Thread.currentThread(), System.currentTimeMillis(), "openSDK_LOG", deviceInfo, null);
                logWriter.log(32, Thread.currentThread(), System.currentTimeMillis(), "openSDK_LOG", deviceInfo, null);
                initialized = false;
            }
        }
        AndroidLogPrinter.INSTANCE.log(priority, Thread.currentThread(), System.currentTimeMillis(), tag, msg, tr);
        if (!wp0.a(vp0.b, priority)) {
            return;
        }
        if (logWriter == null) {
            return;
        }
        logWriter.log(priority, Thread.currentThread(), System.currentTimeMillis(), tag, msg, tr);
    }

    public static final void logVerbose(String tag, String msg) {
        getInstance().write(1, tag, msg, null);
    }

    public static final void logDebug(String tag, String msg) {
        getInstance().write(2, tag, msg, null);
    }

    public static final void logInfo(String tag, String msg) {
        getInstance().write(4, tag, msg, null);
    }

    public static final void logWarn(String tag, String msg) {
        getInstance().write(8, tag, msg, null);
    }

    public static final void logError(String tag, String msg) {
        getInstance().write(16, tag, msg, null);
    }

    public static final void logErrorWithThrowable(String tag, String msg, Throwable t) {
        getInstance().write(16, tag, msg, t);
    }
}
