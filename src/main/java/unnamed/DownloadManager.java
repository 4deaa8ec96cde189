package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the video download tasks, stores them as JSON in SharedPreferences and reports every
 * state change to the registered listeners on the main thread. The byte transfer itself is not
 * done here yet.
 */
public class DownloadManager {
    public static final String PREFS_NAME = "DownloadManager";
    public static final String KEY_TASKS = "tasks";

    public static volatile DownloadManager instance;

    public DownloadConfig config;
    public SharedPreferences prefs;
    public final List<DownloadTask> tasks = new ArrayList<>();
    public final List<DownloadListener> listeners = new CopyOnWriteArrayList<>();
    public final List<DownloadTaskListener> taskListeners = new CopyOnWriteArrayList<>();
    public final Gson gson = new Gson();
    public Handler mainHandler;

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
     * preparing or downloading when the process ended comes back paused.
     */
    public void init(DownloadConfig config) {
        this.config = config;
        prefs = config.context == null ? null : config.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        List<DownloadTask> stored = null;
        String json = prefs == null ? null : prefs.getString(KEY_TASKS, null);
        if (json != null && json.length() > 0) {
            try {
                stored = gson.fromJson(json, new TypeToken<List<DownloadTask>>() {}.getType());
            } catch (RuntimeException e) {
                stored = null;
            }
        }
        synchronized (tasks) {
            tasks.clear();
            if (stored != null) {
                for (DownloadTask task : stored) {
                    if (task == null) {
                        continue;
                    }
                    if (task.state == 1 || task.state == 2 || task.state == 3) {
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
        final List<DownloadTask> snapshot = getTasks();
        runOnMain(new Runnable() {
            @Override
            public void run() {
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
     * Adds the task if its key is new, then queues it as waiting. A finished task is left as it is.
     */
    public void startTask(DownloadTask task) {
        if (task == null) {
            return;
        }
        if (task.key == null || task.key.length() == 0) {
            task.key = DownloadTask.keyOf(task.url);
        }
        DownloadTask stored;
        boolean added = false;
        synchronized (tasks) {
            stored = findByKey(task.key);
            if (stored == null) {
                stored = task;
                stored.localPath = new File(getDownloadDir(), stored.key + ".mp4").getAbsolutePath();
                tasks.add(stored);
                added = true;
            }
        }
        if (added) {
            notifyTasksChanged();
        }
        if (!stored.isFinished()) {
            setTaskState(stored, -1);
        } else if (added) {
            saveTasks();
        }
    }

    public void pause(String url) {
        DownloadTask task = findByUrl(url);
        if (task != null && isActive(task)) {
            setTaskState(task, 7);
        }
    }

    public void resume(String url) {
        DownloadTask task = findByUrl(url);
        if (task != null && (task.isPaused() || task.isFailed() || task.state == 0)) {
            setTaskState(task, -1);
        }
    }

    /**
     * Starts the task again from the beginning.
     */
    public void retry(DownloadTask task) {
        DownloadTask stored = task == null ? null : findByKey(task.key);
        if (stored == null || stored.isFinished()) {
            return;
        }
        stored.progress = 0;
        stored.currentSize = 0;
        stored.downloadedSize = 0;
        setTaskState(stored, -1);
    }

    public void pauseAll() {
        for (DownloadTask task : getTasks()) {
            if (isActive(task)) {
                setTaskState(task, 7);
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
                DownloadTask stored = findByKey(task.key);
                if (stored != null) {
                    tasks.remove(stored);
                    removed.add(stored);
                }
                if (stored != null && stored != task) {
                    task.key = "";
                    task.state = 0;
                }
            }
        }
        if (removed.isEmpty()) {
            return;
        }
        for (DownloadTask task : removed) {
            if (deleteFiles && task.localPath != null) {
                File file = new File(task.localPath);
                if (file.exists()) {
                    file.delete();
                }
            }
            task.key = "";
            setTaskState(task, 0);
        }
        notifyTasksChanged();
    }

    public String getDownloadDir() {
        if (config == null || config.downloadPath == null) {
            return "";
        }
        return config.downloadPath;
    }

    /** All tasks, as a new list. */
    public List<DownloadTask> getTasks() {
        synchronized (tasks) {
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
     * The only place a state changes: sets it, stores the list and tells every DownloadListener.
     */
    void setTaskState(final DownloadTask task, final int state) {
        task.state = state;
        saveTasks();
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
                        default:
                            break;
                    }
                }
            }
        });
    }

    void notifyTasksChanged() {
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
            json = gson.toJson(tasks);
        }
        prefs.edit().putString(KEY_TASKS, json).apply();
    }

    /** Pending, preparing or downloading. */
    boolean isActive(DownloadTask task) {
        return task.state == -1 || task.state == 1 || task.isDownloading();
    }

    DownloadTask findByKey(String key) {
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
