/*
 * Declares one callback that takes the download progress as a long.
 */
package unnamed;

/**
 * Progress of a single file download started by ImageLoader.downloadFile. The only caller
 * (UserCenterFragment) passes the value unchanged to NewVersionDialog.updateProgress(long).
 */
public interface DownloadProgressListener {
    void onProgress(long progress);
}
