/*
 * Keeps one callback per action in a locked map. call registers or removes a callback; postMessage
 * and dispatch look it up and post it to the handler. There it runs only while the WebView given
 * to bindWebView is still referenced.
 */
package com.dalritec.core.bridge;

import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import unnamed.Bridge;
import unnamed.BridgeCallback;
import unnamed.Logger2;

/**
 * The bridge object a page sees under the fragment's bridge name (e.g. YLApp). The page calls
 * <code>YLApp.postMessage(action, jsonData)</code>; the call arrives on a WebView thread and is
 * handed to the registered callback on the handler's (main) thread. Actions with no callback are
 * ignored.
 */
public class BasicBridge implements Bridge {

    public final Handler handler;
    /**
     * true: the page gets no JS interface; actions come only through dispatch (ChromeClient's
     * prompt route).
     */
    public final boolean disabled;
    /**
     * Guarded by its own lock, because registrations and JavaScript calls can arrive on different
     * threads.
     */
    public final Map<String, BridgeCallback> callbacks = new HashMap<>();
    /**
     * Weak, so the bridge does not keep the WebView alive; until bindWebView is called, no
     * callback runs.
     */
    public WeakReference<WebView> webViewRef;

    public BasicBridge(Handler handler, boolean disabled) {
        this.handler = handler;
        this.disabled = disabled;
    }

    @Override
    public void call(String action, BridgeCallback callback) {
        if (action == null) return;
        // A null callback unregisters the action; registering the same action again replaces the
        // earlier callback.
        synchronized (callbacks) {
            if (callback == null) callbacks.remove(action);
            else callbacks.put(action, callback);
        }
    }

    @Override
    public void bindWebView(WebView webView) {
        webViewRef = new WeakReference<>(webView);
    }

    /**
     * The annotation is what exposes this method to the page's JavaScript.
     */
    @JavascriptInterface
    public void postMessage(String action, String data) {
        if (disabled) return;
        dispatch(action, data);
    }

    @Override
    public void dispatch(final String action, final String data) {
        Logger2.debug("BasicBridge", "action " + action);
        final BridgeCallback callback;
        synchronized (callbacks) {
            callback = action == null ? null : callbacks.get(action);
        }
        // The callback is captured at this point, so unregistering later does not cancel a post
        // already queued.
        if (callback == null) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // the page's WebView is gone: nothing left to act for
                WebView webView = webViewRef == null ? null : webViewRef.get();
                if (webView == null) return;
                callback.onCall(action, data);
            }
        });
    }
}
