package unnamed;

/**
 * Per-task download events. DownloadManager calls the method that matches the task's new state,
 * always on the main thread.
 */
public interface DownloadListener {
    /** State 0: reset, also sent after a delete (the task's key is then empty). */
    void onDownloadDefault(DownloadTask task);

    /** State -1: queued, waiting for a free slot. */
    void onDownloadPending(DownloadTask task);

    /** State 1. */
    void onDownloadPrepare(DownloadTask task);

    /** State 2. */
    void onDownloadStart(DownloadTask task);

    /** State 3: sent repeatedly while bytes arrive. */
    void onDownloadProgress(DownloadTask task);

    /** State 7. */
    void onDownloadPause(DownloadTask task);

    /** State 6. */
    void onDownloadError(DownloadTask task);

    /** State 5. */
    void onDownloadSuccess(DownloadTask task);
}
