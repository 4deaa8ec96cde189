/*
 * Web fragment that passes the value of getContentHeightPx to an optional listener after a page
 * finishes or a custom view is requested. The value is always passed on at once, and when it is
 * not above zero the fragment polls on the main thread every 100 ms until it turns positive or
 * retries run out. The handler, retry counter and listener are shared fields, and the handler
 * exists only after onContentViewCreated, so polling does nothing before that.
 */
package cn.fenvatec.jijiu.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import cn.fenvatec.common.SimpleWebFragment;

public abstract class JjWebViewFragment extends SimpleWebFragment {
    public Handler handler;
    public OnWebFinishedListener onWebFinishedListener;
    /**
     * Retries left for the current poll; handleProgress sets it back to 10 each time it starts
     * one.
     */
    public int retryCount = 10;

    public interface OnWebFinishedListener {
        void onProgress(String url, float progress);
    }

    @Override
    public void onContentViewCreated(View root, Bundle savedInstanceState) {
        super.onContentViewCreated(root, savedInstanceState);
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onPageFinishHook(String url, float progress) {
        super.onPageFinishHook(url, progress);
        handleProgress(url, progress);
    }

    public final void dispatchProgress(String url, float progress) {
        if (onWebFinishedListener != null) {
            onWebFinishedListener.onProgress(url, progress);
        }
    }

    // Polls every 100 ms until the content height is known, at most retryCount times.
    public final void notifyProgressWhenReady(final String url) {
        if (handler == null || retryCount <= 0) return;
        float progress = getContentHeightPx();
        if (progress > 0f) {
            dispatchProgress(url, progress);
            return;
        }

        // Example: starting from 10, ten checks run about 100 ms apart, and the call scheduled
        // after the tenth failure finds 0 and stops without checking.
        retryCount--;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                notifyProgressWhenReady(url);
            }
        }, 100L);
    }

    public final void handleProgress(String url, float progress) {
        dispatchProgress(url, progress);
        if (progress <= 0f) {
            retryCount = 10;
            notifyProgressWhenReady(url);
        }
    }

    @Override
    public void onCustomViewRequested() {
        super.onCustomViewRequested();
        WebView webView = getWebView();
        String url = webView == null ? "" : webView.getOriginalUrl();
        handleProgress(url, getContentHeightPx());
    }

    public void setOnWebFinishedListener(OnWebFinishedListener listener) {
        onWebFinishedListener = listener;
    }
}
