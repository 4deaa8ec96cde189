/*
 * Keeps the video download tasks in one list, whose monitor also guards the transfers map, saves
 * them to SharedPreferences as JSON and runs the transfers. Public calls such as startTask, pause,
 * resume, retry and deleteTasks change a task's state through setTaskState, which saves the list
 * and posts the matching DownloadListener call to the main thread; they then call schedule.
 * schedule moves pending tasks into the transfers map and runs each Transfer on a daemon thread
 * pool, and the Transfer reports start, progress, success or error back under the same lock. init
 * must run first, since config, prefs and the stored list come from it.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Keeps the video download tasks, stores them as JSON in SharedPreferences, downloads the waiting
 * ones in order, config.maxTasks at a time, and reports every state change to the registered
 * listeners on the main thread.
 */
public class DownloadManager {
    /**
     * SharedPreferences file and key that hold the task list as Gson JSON.
     */
    public static final String PREFS_NAME = "DownloadManager";
    public static final String KEY_TASKS = "tasks";
    /** Least time between two progress reports of one task. */
    public static final long PROGRESS_INTERVAL_MS = 500;

    /**
     * volatile so that the double-checked creation in getInstance publishes a fully built object.
     */
    public static volatile DownloadManager instance;

    public DownloadConfig config;
    public SharedPreferences prefs;
    /**
     * Insertion order is the order in which schedule starts tasks; the list itself is the lock for
     * the tasks' fields and for the transfers map.
     */
    public final List<DownloadTask> tasks = new ArrayList<>();
    /**
     * Copy-on-write lists let the main-thread loops iterate while other threads register or remove
     * listeners.
     */
    public final List<DownloadListener> listeners = new CopyOnWriteArrayList<>();
    public final List<DownloadTaskListener> taskListeners = new CopyOnWriteArrayList<>();
    public final Gson gson = new Gson();
    /**
     * Created on first use by runOnMain.
     */
    public Handler mainHandler;
    /** Running transfers by task key; guarded by the tasks lock. */
    public final Map<String, Transfer> transfers = new HashMap<>();
    public OkHttpClient client;
    public ExecutorService executor;

    /**
     * Creates the instance without a config, so init must be called before any task is started.
     */
    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    /**
     * Each setter fills one DownloadConfig and returns the builder for chaining; build returns
     * that same object, not a copy.
     */
    public static class Builder {
        public DownloadConfig config;

        public Builder(Context context) {
            config = new DownloadConfig(context);
        }

        public Builder setDownloadPath(String path) {
            config.downloadPath = path;
            return this;
        }

        public Builder setImagePath(String path) {
            config.imagePath = path;
            return this;
        }

        public Builder setTimeouts(int connectTimeout, int readTimeout) {
            config.connectTimeout = connectTimeout;
            config.readTimeout = readTimeout;
            return this;
        }

        public Builder setMaxTasks(int maxTasks) {
            config.maxTasks = maxTasks;
            return this;
        }

        public Builder setDebug(boolean debug) {
            config.debug = debug;
            return this;
        }

        public DownloadConfig build() {
            return config;
        }
    }

    /**
     * Reads the stored tasks synchronously, so getTasks() works right after. A task that was
     * waiting, preparing or downloading when the process ended comes back paused.
     */
    public void init(DownloadConfig config) {
        this.config = config;
        // Without a context prefs stays null, so nothing is loaded here and saveTasks writes
        // nothing.
        prefs = config.context == null ? null : config.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        List<DownloadTask> stored = null;
        String json = prefs == null ? null : prefs.getString(KEY_TASKS, null);
        if (json != null && json.length() > 0) {
            try {
                // Unreadable JSON is dropped, and the manager starts with an empty list instead of
                // failing.
                stored = gson.fromJson(json, new TypeToken<List<DownloadTask>>() {}.getType());
            } catch (RuntimeException e) {
                stored = null;
            }
        }
        // init never calls schedule, so reloaded tasks stay paused until startTask or resume is
        // called.
        synchronized (tasks) {
            tasks.clear();
            if (stored != null) {
                for (DownloadTask task : stored) {
                    // Gson can yield null entries from a JSON array; they are skipped.
                    if (task == null) {
                        continue;
                    }
                    if (task.state == -1 || task.state == 1 || task.state == 2 || task.state == 3) {
                        task.state = 7;
                    }
                    tasks.add(task);
                }
            }
        }
    }

    public void registerListener(DownloadListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterListener(DownloadListener listener) {
        listeners.remove(listener);
    }

    /**
     * The listener gets the current list once, then every change of the list.
     */
    public void addListener(final DownloadTaskListener listener) {
        if (listener == null || taskListeners.contains(listener)) {
            return;
        }
        taskListeners.add(listener);
        // The snapshot is taken after the listener joins, so any later list change also reaches it
        // through notifyTasksChanged.
        final List<DownloadTask> snapshot = getTasks();
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // A listener removed before the post runs gets no initial list.
                if (taskListeners.contains(listener)) {
                    listener.onTasksChanged(snapshot);
                }
            }
        });
    }

    public void removeListener(DownloadTaskListener listener) {
        taskListeners.remove(listener);
    }

    /**
     * Adds the task if its key is new, then queues it as waiting. A finished task, or one already
     * waiting or downloading, is left as it is.
     */
    public void startTask(DownloadTask task) {
        if (task == null) {
            return;
        }
        // A task without a key gets the url's md5, the same key the DownloadTask constructor sets.
        if (task.key == null || task.key.length() == 0) {
            task.key = DownloadTask.keyOf(task.url);
        }
        DownloadTask stored;
        boolean added = false;
        synchronized (tasks) {
            // An existing task with the same key wins; the caller's object is then ignored and
            // none of its fields are copied.
            stored = findByKey(task.key);
            if (stored == null) {
                stored = task;
                // Set only on first add: the key plus ".mp4" in the download directory, for
                // example <downloadPath>/<32 hex digits>.mp4.
                stored.localPath = new File(getDownloadDir(), stored.key + ".mp4").getAbsolutePath();
                tasks.add(stored);
                added = true;
            }
        }
        if (added) {
            // Posted before the state callback, so list listeners hear of a new task first.
            notifyTasksChanged();
        }
        // Paused, failed or reset tasks are queued again, while a finished or active task keeps
        // its state.
        if (!stored.isFinished() && !isActive(stored)) {
            setTaskState(stored, -1);
        } else if (added) {
            saveTasks();
        }
        // Runs even when nothing changed, so that any free slot gets filled.
        schedule();
    }

    /**
     * Stops the transfer; the part already written stays for resume.
     */
    public void pause(String url) {
        // The lookup by url takes the first task with that url.
        DownloadTask task = findByUrl(url);
        if (task == null) {
            return;
        }
        // Checking, cancelling and setting 7 under one lock means a Transfer cannot slip in a
        // success or an error afterwards, because its locked blocks see cancelled and return.
        synchronized (tasks) {
            if (!isActive(task)) {
                return;
            }
            stopTransfer(task);
            setTaskState(task, 7);
        }
        // Frees the slot for the next waiting task.
        schedule();
    }

    public void resume(String url) {
        DownloadTask task = findByUrl(url);
        // The partial file is kept, so the Transfer continues it with a Range request.
        if (task != null && (task.isPaused() || task.isFailed() || task.state == 0)) {
            setTaskState(task, -1);
            schedule();
        }
    }

    /**
     * Starts the task again from the beginning.
     */
    public void retry(DownloadTask task) {
        // Matched by key, so the caller may pass a copy of a stored task.
        DownloadTask stored = task == null ? null : findByKey(task.key);
        if (stored == null || stored.isFinished()) {
            return;
        }
        synchronized (tasks) {
            stopTransfer(stored);
            if (stored.localPath != null) {
                // With the file gone, Transfer sees length 0 and requests the whole file without a
                // Range header.
                new File(stored.localPath).delete();
            }
            stored.progress = 0;
            stored.currentSize = 0;
            stored.downloadedSize = 0;
            setTaskState(stored, -1);
        }
        schedule();
    }

    public void pauseAll() {
        synchronized (tasks) {
            // Iterates over a copy while holding the lock (the monitor is reentrant), so
            // stopTransfer and setTaskState cannot disturb the loop. Pending tasks count as active
            // too, so none is left waiting.
            for (DownloadTask task : getTasks()) {
                if (isActive(task)) {
                    stopTransfer(task);
                    setTaskState(task, 7);
                }
            }
        }
    }

    /**
     * Removes the tasks before returning, optionally deletes their files, then reports each as
     * state 0 with an empty key.
     */
    public void deleteTasks(DownloadTask[] deleteTasks, boolean deleteFiles) {
        if (deleteTasks == null || deleteTasks.length == 0) {
            return;
        }
        List<DownloadTask> removed = new ArrayList<>();
        synchronized (tasks) {
            for (DownloadTask task : deleteTasks) {
                if (task == null) {
                    continue;
                }
                // Tasks are matched by key, so the passed object may be a different instance from
                // the stored one.
                DownloadTask stored = findByKey(task.key);
                if (stored != null) {
                    stopTransfer(stored);
                    tasks.remove(stored);
                    removed.add(stored);
                }
                // A separate caller object is reset directly, without listener calls, so it no
                // longer matches any task.
                if (stored != null && stored != task) {
                    task.key = "";
                    task.state = 0;
                }
            }
        }
        if (removed.isEmpty()) {
            return;
        }
        // File deletion and the callbacks happen after the lock is released.
        for (DownloadTask task : removed) {
            if (deleteFiles && task.localPath != null) {
                File file = new File(task.localPath);
                if (file.exists()) {
                    file.delete();
                }
            }
            // The key is cleared before the callback, so listeners receive state 0 with an empty
            // key; the list saved by setTaskState already leaves the task out.
            task.key = "";
            setTaskState(task, 0);
        }
        // One list notification covers every removed task.
        notifyTasksChanged();
        schedule();
    }

    public String getDownloadDir() {
        // Returns an empty string when init has not run or no path was set.
        if (config == null || config.downloadPath == null) {
            return "";
        }
        return config.downloadPath;
    }

    /** All tasks, as a new list. */
    public List<DownloadTask> getTasks() {
        synchronized (tasks) {
            // A new list of the same task objects: later adds or removals don't change it, but the
            // tasks' fields keep changing.
            return new ArrayList<>(tasks);
        }
    }

    /** Tasks not finished yet, as a new list. */
    public List<DownloadTask> getDownloadingTasks() {
        List<DownloadTask> result = new ArrayList<>();
        synchronized (tasks) {
            for (DownloadTask task : tasks) {
                if (!task.isFinished()) {
                    result.add(task);
                }
            }
        }
        return result;
    }

    public int getDownloadingCount() {
        return getDownloadingTasks().size();
    }

    /** Finished tasks, as a new list on each call. */
    public List<DownloadTask> getFinishedTasks() {
        List<DownloadTask> result = new ArrayList<>();
        synchronized (tasks) {
            for (DownloadTask task : tasks) {
                if (task.isFinished()) {
                    result.add(task);
                }
            }
        }
        return result;
    }

    /**
     * Starts waiting tasks, oldest first, while fewer than config.maxTasks transfers run.
     */
    void schedule() {
        List<Transfer> started = new ArrayList<>();
        synchronized (tasks) {
            // A maxTasks below 1 is treated as 1, and so is a missing config.
            int maxTasks = config == null ? 1 : Math.max(1, config.maxTasks);
            for (DownloadTask task : tasks) {
                // Example: with maxTasks 2, one transfer running and three pending tasks, only the
                // first pending task in list order starts.
                if (transfers.size() >= maxTasks) {
                    break;
                }
                // containsKey keeps a second Transfer from starting for a key that is still in the
                // map.
                if (task.state == -1 && !transfers.containsKey(task.key)) {
                    Transfer transfer = new Transfer(task);
                    transfers.put(task.key, transfer);
                    // State 1 is set under the lock before the thread runs, so a second schedule
                    // call skips this task.
                    setTaskState(task, 1);
                    started.add(transfer);
                }
            }
        }
        // Handed to the pool after the lock is released; Transfer.run itself takes the lock only
        // briefly.
        for (Transfer transfer : started) {
            getExecutor().execute(transfer);
        }
    }

    /** Cancels the task's running transfer, if any; called with the tasks lock held. */
    void stopTransfer(DownloadTask task) {
        // The transfers map is a plain HashMap, so callers must hold the tasks lock. Removing the
        // entry first lets a later schedule start a new Transfer for the same key, while the
        // cancelled one can no longer touch the map.
        Transfer transfer = transfers.remove(task.key);
        if (transfer != null) {
            transfer.cancel();
        }
        task.speedText = "";
    }

    /**
     * Built once with the config's timeouts; timeouts set later have no effect on this client.
     */
    synchronized OkHttpClient getClient() {
        if (client == null) {
            int connectTimeout = config == null ? 60000 : config.connectTimeout;
            int readTimeout = config == null ? 60000 : config.readTimeout;
            client = new OkHttpClient.Builder()
                    .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                    .readTimeout(readTimeout, TimeUnit.MILLISECONDS)
                    .build();
        }
        return client;
    }

    synchronized ExecutorService getExecutor() {
        if (executor == null) {
            // A cached pool grows with demand, but schedule keeps the number of running transfers
            // within maxTasks. Daemon threads don't keep the process alive.
            executor = Executors.newCachedThreadPool(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, "DownloadManager");
                    thread.setDaemon(true);
                    return thread;
                }
            });
        }
        return executor;
    }

    /**
     * One GET of task.url into task.localPath. A file left by an earlier run is continued with a
     * Range header when the server answers 206, else written again from the start.
     */
    class Transfer implements Runnable {
        final DownloadTask task;
        /**
         * Set by cancel on another thread. Every locked block in run checks it before it writes
         * task fields, so a paused or deleted task is never overwritten.
         */
        volatile boolean cancelled;
        /**
         * volatile so that cancel on another thread can abort the call in progress.
         */
        volatile Call call;

        Transfer(DownloadTask task) {
            this.task = task;
        }

        void cancel() {
            cancelled = true;
            Call current = call;
            if (current != null) {
                // Cancelling the OkHttp call makes a blocked execute or read fail with an
                // IOException, which the catch block ignores because cancelled is set.
                current.cancel();
            }
        }

        @Override
        public void run() {
            if (cancelled) {
                return;
            }
            File file = new File(task.localPath);
            // The length of a partial file already on disk is the resume offset; 0 means a fresh
            // download.
            long start = file.exists() ? file.length() : 0;
            Response response = null;
            OutputStream out = null;
            try {
                Request.Builder request = new Request.Builder().url(task.url);
                if (start > 0) {
                    request.header("Range", "bytes=" + start + "-");
                }
                call = getClient().newCall(request.build());
                // A cancel that arrived while the call was being built stops here, before any
                // request is sent.
                if (cancelled) {
                    return;
                }
                response = call.execute();
                // 416 means the range started at or past the end; when the offset equals the last
                // known total, the download finishes with the file as it is.
                if (response.code() == 416 && start > 0 && start == task.totalSize) {
                    // the file was already complete
                    finish(start);
                    return;
                }
                // Any other non-2xx answer becomes an IOException and so leads to state 6.
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code());
                }
                // A 200 answer to a ranged request means the server ignored the range, so the file
                // is rewritten from byte 0.
                boolean append = start > 0 && response.code() == 206;
                long done = append ? start : 0;
                ResponseBody body = response.body();
                long length = body.contentLength();
                // Example: 3,000,000 bytes on disk and a 206 carrying 7,000,000 bytes give a total
                // of 10,000,000 and a starting progress of 30.0. An unknown length (-1) gives a
                // total of 0.
                long total = length < 0 ? 0 : done + length;
                synchronized (tasks) {
                    if (cancelled) {
                        return;
                    }
                    task.totalSize = total;
                    task.currentSize = done;
                    task.downloadedSize = done;
                    task.progress = total > 0 ? done * 100f / total : 0;
                    setTaskState(task, 2);
                }
                File dir = file.getParentFile();
                if (dir != null) {
                    // Creates the download directory if it does not exist yet.
                    dir.mkdirs();
                }
                out = new FileOutputStream(file, append);
                InputStream in = body.byteStream();
                byte[] buffer = new byte[16 * 1024];
                long lastTime = System.nanoTime();
                long lastDone = done;
                int read;
                while ((read = in.read(buffer)) != -1) {
                    if (cancelled) {
                        return;
                    }
                    out.write(buffer, 0, read);
                    done += read;
                    long now = System.nanoTime();
                    long elapsedMs = (now - lastTime) / 1000000L;
                    // Progress is reported at most every 500 ms, which also keeps elapsedMs from
                    // being zero in the division.
                    if (elapsedMs >= PROGRESS_INTERVAL_MS) {
                        // Bytes per second over the interval: 1,200,000 bytes in 600 ms give
                        // 2,000,000.
                        long speed = (done - lastDone) * 1000L / elapsedMs;
                        synchronized (tasks) {
                            if (cancelled) {
                                return;
                            }
                            task.currentSize = done;
                            task.downloadedSize = done;
                            task.progress = total > 0 ? done * 100f / total : 0;
                            task.speedText = FileUtils.formatFileSize(speed) + "/s";
                            // With an unknown total, only the bytes received so far are shown.
                            task.sizeText = total > 0
                                    ? FileUtils.formatFileSize(done) + "/" + FileUtils.formatFileSize(total)
                                    : FileUtils.formatFileSize(done);
                            setTaskState(task, 3);
                        }
                        lastTime = now;
                        lastDone = done;
                    }
                }
                // Closed before finish so the file is complete when success is reported; out is
                // set to null so that finally does not close it again.
                out.close();
                out = null;
                // A stream that ends before the announced length counts as an error, and the
                // partial file stays for a later resume.
                if (total > 0 && done < total) {
                    throw new IOException("connection closed at " + done + " of " + total);
                }
                finish(done);
            } catch (IOException | RuntimeException e) {
                synchronized (tasks) {
                    // A failure after a cancel is expected and keeps the state set by pause, retry
                    // or delete.
                    if (cancelled) {
                        return;
                    }
                    // An uncancelled transfer still owns its key in the map, so it removes its own
                    // entry.
                    transfers.remove(task.key);
                    task.speedText = "";
                    setTaskState(task, 6);
                }
                schedule();
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException ignored) {
                    }
                }
                if (response != null) {
                    response.close();
                }
            }
        }

        void finish(long size) {
            synchronized (tasks) {
                // Checked under the lock, so a transfer cancelled just before it completes neither
                // reports success nor removes a newer transfer's map entry.
                if (cancelled) {
                    return;
                }
                transfers.remove(task.key);
                task.totalSize = size;
                task.currentSize = size;
                task.downloadedSize = size;
                task.fileSize = size;
                task.progress = 100;
                task.speedText = "";
                task.sizeText = FileUtils.formatFileSize(size);
                setTaskState(task, 5);
            }
            // Frees the slot for the next pending task.
            schedule();
        }
    }

    /**
     * The only place a state changes: sets it, stores the list and tells every DownloadListener.
     */
    void setTaskState(final DownloadTask task, final int state) {
        // Saves on every change, including each progress report.
        task.state = state;
        saveTasks();
        // The state is captured now, but the task is the live object, so its fields may already be
        // newer when the callback runs.
        runOnMain(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener listener : listeners) {
                    switch (state) {
                        case 0:
                            listener.onDownloadDefault(task);
                            break;
                        case -1:
                            listener.onDownloadPending(task);
                            break;
                        case 1:
                            listener.onDownloadPrepare(task);
                            break;
                        case 2:
                            listener.onDownloadStart(task);
                            break;
                        case 3:
                            listener.onDownloadProgress(task);
                            break;
                        case 7:
                            listener.onDownloadPause(task);
                            break;
                        case 6:
                            listener.onDownloadError(task);
                            break;
                        case 5:
                            listener.onDownloadSuccess(task);
                            break;
                        // Codes other than the eight known ones reach no listener.
                        default:
                            break;
                    }
                }
            }
        });
    }

    void notifyTasksChanged() {
        // The list is saved first, then one snapshot is shared by all list listeners.
        saveTasks();
        final List<DownloadTask> snapshot = getTasks();
        runOnMain(new Runnable() {
            @Override
            public void run() {
                for (DownloadTaskListener listener : taskListeners) {
                    listener.onTasksChanged(snapshot);
                }
            }
        });
    }

    void saveTasks() {
        if (prefs == null) {
            return;
        }
        String json;
        synchronized (tasks) {
            // Serialized under the lock, so transfers, which update fields under the same lock,
            // cannot change them mid-write; Gson skips the transient selected flag.
            json = gson.toJson(tasks);
        }
        // apply writes to disk in the background, so callers don't wait on storage.
        prefs.edit().putString(KEY_TASKS, json).apply();
    }

    /** Pending, preparing or downloading. */
    boolean isActive(DownloadTask task) {
        return task.state == -1 || task.state == 1 || task.isDownloading();
    }

    DownloadTask findByKey(String key) {
        // Null or empty keys never match, so a deleted task, whose key is "", cannot be found.
        if (key == null || key.length() == 0) {
            return null;
        }
        synchronized (tasks) {
            for (DownloadTask task : tasks) {
                if (key.equals(task.key)) {
                    return task;
                }
            }
        }
        return null;
    }

    DownloadTask findByUrl(String url) {
        if (url == null) {
            return null;
        }
        synchronized (tasks) {
            for (DownloadTask task : tasks) {
                if (url.equals(task.url)) {
                    return task;
                }
            }
        }
        return null;
    }

    void runOnMain(Runnable runnable) {
        // On the main thread the callback runs at once, so listener calls can happen before the
        // caller's method returns; from any other thread it is posted.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
            return;
        }
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(runnable);
    }
}
