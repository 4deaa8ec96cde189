/*
 * Declares one callback that receives a copied list whose elements are the live task objects.
 */
package unnamed;

import java.util.List;

/**
 * Receives the whole task list once when added to DownloadManager, then again whenever a task is
 * added or removed. Called on the main thread.
 */
public interface DownloadTaskListener {
    void onTasksChanged(List<DownloadTask> tasks);
}
