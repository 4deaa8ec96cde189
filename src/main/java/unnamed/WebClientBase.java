/*
 * An empty WebChromeClient subclass; every callback keeps the platform's default until a subclass
 * overrides it.
 */
package unnamed;

import android.webkit.WebChromeClient;

/**
 * Base of a web fragment's own chrome client. The fragment installs a ChromeClient, which keeps
 * the progress bar, fullscreen video and bridge for itself and hands the page's other callbacks
 * (title, file chooser, dialogs...) to this one.
 */
public class WebClientBase extends WebChromeClient {

    public WebClientBase() {
    }
}
