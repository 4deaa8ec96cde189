package unnamed;

import android.webkit.WebView;

/**
 * The JS bridge of a web page: the page calls the app by action name; the fragment registers one
 * callback per action.
 */
public interface Bridge {

    /**
     * Registers the callback for an action; a later call for the same action replaces it.
     */
    void call(String action, BridgeCallback callback);

    /**
     * The WebView the bridge serves.
     */
    void bindWebView(WebView webView);

    /**
     * Hands an action sent by the page to its callback on the main thread.
     */
    void dispatch(String action, String data);
}
