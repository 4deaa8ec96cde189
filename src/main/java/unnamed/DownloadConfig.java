/*
 * Holds the download settings that DownloadManager reads in init, when it lazily builds its HTTP
 * client and when it schedules transfers.
 */
package unnamed;

import android.content.Context;

/**
 * Settings made by DownloadManager.Builder and passed to DownloadManager.init.
 */
public class DownloadConfig {
    /** Application context. */
    public Context context;
    /** Directory for downloaded videos. */
    public String downloadPath;
    /** Directory for downloaded images (covers). */
    public String imagePath;
    /** Timeouts in milliseconds. */
    public int connectTimeout = 60000;
    public int readTimeout = 60000;
    /** How many tasks may download at the same time. */
    public int maxTasks = 1;
    public boolean debug;

    public DownloadConfig(Context context) {
        // Stores the application context, and falls back to the given context when
        // getApplicationContext returns null; a null argument stays null.
        this.context = context == null ? null : context.getApplicationContext();
        if (this.context == null) {
            this.context = context;
        }
    }
}
