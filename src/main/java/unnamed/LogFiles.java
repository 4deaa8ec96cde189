/*
 * Logger2 hands each line to append, which takes the timestamp on the calling thread and queues
 * the write on one daemon thread, so lines land in call order. getLogFileItems lists the folder on
 * a new thread of its own and passes the result to the Callback. getLogDir resolves the folder
 * from BaseApplication.getApp(), so neither method does anything useful before the application
 * exists.
 */
package unnamed;

import com.dalritec.core.base.BaseApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The app's log files: one a day, written by Logger2 into the "log" folder of the app's files dir.
 */
public final class LogFiles {

    public interface Callback {
        /**
         * Runs on a background thread.
         */
        void onLoaded(List<Item> items);
    }

    /**
     * name is the bare file name and path the absolute path.
     */
    public static class Item {
        public String name;
        public String path;
    }

    /**
     * null before the application exists.
     */
    public static File getLogDir() {
        BaseApplication app = BaseApplication.getApp();
        return app == null ? null : new File(app.getFilesDir(), "log");
    }

    /**
     * One background thread writes the files, in the order of the calls.
     */
    public static final ExecutorService writer = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            // A daemon thread: lines still queued are not waited for when the process ends.
            Thread thread = new Thread(r, "LogFiles");
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * Appends a line to the day's file (log/yyyy-MM-dd.log); nothing before the application exists.
     */
    public static void append(final String level, final String tag, final String msg) {
        final File dir = getLogDir();
        if (dir == null) return;
        // The time is fixed at the call, so both the line's stamp and the day of the file follow
        // the moment of logging. A line logged just before midnight goes into that day's file even
        // if it is written after midnight.
        final Date now = new Date();
        writer.execute(new Runnable() {
            @Override
            public void run() {
                // The folder is made on the first write. If it cannot be made, the line is
                // dropped.
                if (!dir.isDirectory() && !dir.mkdirs()) return;
                // Locale.US keeps the digits ASCII, so the yyyy-MM-dd names also sort as text in
                // date order.
                File file = new File(dir, new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now) + ".log");
                // Opens in append mode as UTF-8 and closes after each line, so every line is on
                // disk before the next one is taken.
                try (Writer out = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8")) {
                    out.write(new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(now)
                            + " " + level + "/" + tag + ": " + msg + "\n");
                } catch (IOException ignored) {
                    // a line that cannot be written is dropped
                }
            }
        });
    }

    /**
     * Lists the log files, newest first (the names are dates), off the main thread.
     */
    public static void getLogFileItems(final Callback callback) {
        // Uses its own thread rather than the writer, so the listing can run while queued lines
        // are still being written.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Item> items = new ArrayList<>();
                File dir = getLogDir();
                File[] files = dir == null ? null : dir.listFiles();
                if (files != null) {
                    Arrays.sort(files, new Comparator<File>() {
                        @Override
                        public int compare(File a, File b) {
                            // Compares b before a, so yyyy-MM-dd names come out in descending,
                            // newest-first order.
                            return b.getName().compareTo(a.getName());
                        }
                    });
                    for (File file : files) {
                        // Subfolders are skipped and only files are listed.
                        if (!file.isFile()) continue;
                        Item item = new Item();
                        item.name = file.getName();
                        item.path = file.getAbsolutePath();
                        items.add(item);
                    }
                }
                // Called on the background thread. It still gets an empty list when the folder is
                // missing or cannot be read.
                callback.onLoaded(items);
            }
        }, "LogFiles").start();
    }
}
