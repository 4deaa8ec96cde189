/*
 * An empty WebViewClient subclass, so every page callback keeps its default.
 */
package unnamed;

import android.webkit.WebViewClient;

/**
 * Base of the page clients a web fragment installs with setWebViewClient.
 */
public class WebClient extends WebViewClient {

    public WebClient() {
    }
}
