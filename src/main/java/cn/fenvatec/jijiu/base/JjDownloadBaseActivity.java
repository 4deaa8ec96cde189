/*
 * Base activity that listens to DownloadManager's singleton for as long as it lives. It registers
 * itself as a listener when created and unregisters when destroyed, and its onDownload* hooks do
 * nothing by default.
 */
package cn.fenvatec.jijiu.base;

import android.os.Bundle;

import unnamed.DownloadListener;
import unnamed.DownloadManager;
import unnamed.DownloadTask;

/**
 * Receives every DownloadManager callback through its onDownload* hooks, so subclasses override
 * only the events they need.
 */
public class JjDownloadBaseActivity extends JjBaseActivity implements DownloadListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered after super.onCreate, so the activity's setup is done before any callback
        // through this listener can arrive.
        DownloadManager.getInstance().registerListener(this);
    }

    @Override
    public void onDestroy() {
        // Removed before super.onDestroy, so no callback through this listener reaches the
        // activity during or after its teardown.
        DownloadManager.getInstance().unregisterListener(this);
        super.onDestroy();
    }

    public void onDownloadDefault(DownloadTask task) {}
    public void onDownloadPending(DownloadTask task) {}
    public void onDownloadPrepare(DownloadTask task) {}
    public void onDownloadStart(DownloadTask task) {}
    public void onDownloadProgress(DownloadTask task) {}
    public void onDownloadPause(DownloadTask task) {}
    public void onDownloadError(DownloadTask task) {}
    public void onDownloadSuccess(DownloadTask task) {}
}
