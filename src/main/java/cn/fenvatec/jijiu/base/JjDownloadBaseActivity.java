package cn.fenvatec.jijiu.base;

import android.os.Bundle;

import unnamed.DownloadListener;
import unnamed.DownloadManager;
import unnamed.DownloadTask;

/**
 * Forwards every DownloadManager callback to a matching onDownload* hook, so subclasses override
 * only the events they need.
 */
public class JjDownloadBaseActivity extends JjBaseActivity {
    public DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onPending(DownloadTask task) {
            onDownloadPending(task);
        }

        @Override
        public void onStarted(DownloadTask task) {
            onDownloadStarted(task);
        }

        @Override
        public void onProgress(DownloadTask task) {
            onDownloadProgress(task);
        }

        @Override
        public void onPaused(DownloadTask task) {
            onDownloadPaused(task);
        }

        @Override
        public void onCompleted(DownloadTask task) {
            onDownloadCompleted(task);
        }

        @Override
        public void onFailed(DownloadTask task) {
            onDownloadFailed(task);
        }

        @Override
        public void onCancelled(DownloadTask task) {
            onDownloadCancelled(task);
        }

        @Override
        public void onRetried(DownloadTask task) {
            onDownloadRetried(task);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered after super.onCreate, so no hook can run before the base activity is created.
        DownloadManager.getInstance().registerListener(downloadListener);
    }

    /**
     * The default hooks do nothing.
     */
    public void onDownloadPending(DownloadTask task) {}
    public void onDownloadStarted(DownloadTask task) {}
    public void onDownloadProgress(DownloadTask task) {}
    public void onDownloadPaused(DownloadTask task) {}
    public void onDownloadCompleted(DownloadTask task) {}
    public void onDownloadFailed(DownloadTask task) {}
    public void onDownloadCancelled(DownloadTask task) {}
    public void onDownloadRetried(DownloadTask task) {}
}
