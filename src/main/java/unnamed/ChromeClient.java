/*
 * Sits between a WebView and the fragment that owns it and sends each callback to the part that
 * handles it. Progress updates the optional progress bar, then goes to the delegate, and at 100
 * runs onLoaded. Fullscreen video goes to the CustomViewListener when there is one. A prompt
 * carrying the bridge prefix is answered in place when the bridge is disabled. Every other
 * callback goes to the delegate unchanged, and a null delegate is replaced by a plain
 * WebClientBase, so every call always has a target.
 */
package unnamed;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

/**
 * The chrome client a web fragment installs. It runs the loading progress bar, hands fullscreen
 * video to the fragment's CustomViewListener, runs onLoaded each time a page reaches 100 %, and
 * passes every other callback to the fragment's WebClientBase. With the bridge disabled (no JS
 * interface) a page reaches the bridge through prompt(PROMPT_PREFIX + action, jsonData).
 */
public class ChromeClient extends WebChromeClient {

    /**
     * Example: prompt("bridge:share", "{\"id\":1}") reaches dispatch as action "share" with data
     * "{\"id\":1}".
     */
    public static final String PROMPT_PREFIX = "bridge:";

    /**
     * onShowCustomView and onHideCustomView bracket fullscreen video; onCreateCustomView supplies
     * the view shown while a video loads.
     */
    public interface CustomViewListener {
        void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback);

        void onHideCustomView();

        View onCreateCustomView();
    }

    public final WebClientBase delegate;
    public final Bridge bridge;
    public final boolean bridgeDisabled;
    public final ProgressBar progressBar;
    public final CustomViewListener customViewListener;
    public final Runnable onLoaded;

    public ChromeClient(WebClientBase delegate, Bridge bridge, boolean bridgeDisabled, ProgressBar progressBar,
                        CustomViewListener customViewListener, Runnable onLoaded) {
        this.delegate = delegate == null ? new WebClientBase() : delegate;
        this.bridge = bridge;
        this.bridgeDisabled = bridgeDisabled;
        this.progressBar = progressBar;
        this.customViewListener = customViewListener;
        this.onLoaded = onLoaded;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (progressBar != null) {
            progressBar.setProgress(newProgress);
            // INVISIBLE rather than GONE keeps the bar's space, so the page does not shift when
            // loading ends.
            progressBar.setVisibility(newProgress >= 100 ? View.INVISIBLE : View.VISIBLE);
        }
        delegate.onProgressChanged(view, newProgress);
        // Runs after the bar and the delegate have seen the progress, and again whenever the
        // WebView reports 100 once more.
        if (newProgress >= 100 && onLoaded != null) onLoaded.run();
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        delegate.onReceivedTitle(view, title);
    }

    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {
        delegate.onReceivedIcon(view, icon);
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        if (customViewListener != null) customViewListener.onShowCustomView(view, callback);
        else callback.onCustomViewHidden();
    }

    @Override
    public void onHideCustomView() {
        if (customViewListener != null) customViewListener.onHideCustomView();
    }

    @Override
    public View getVideoLoadingProgressView() {
        // Null lets the WebView use its default loading view.
        return customViewListener == null ? null : customViewListener.onCreateCustomView();
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        return delegate.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
    }

    @Override
    public void onCloseWindow(WebView window) {
        delegate.onCloseWindow(window);
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        return delegate.onJsAlert(view, url, message, result);
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        return delegate.onJsConfirm(view, url, message, result);
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        // Only with the bridge disabled; while the JS interface is in use, prompts with the prefix
        // go to the delegate like any other. defaultValue carries the page's data and may be null.
        if (bridgeDisabled && bridge != null && message != null && message.startsWith(PROMPT_PREFIX)) {
            bridge.dispatch(message.substring(PROMPT_PREFIX.length()), defaultValue);
            // Confirming with "" makes the page's prompt() return an empty string at once, and
            // returning true keeps the WebView from showing its own prompt dialog.
            result.confirm("");
            return true;
        }
        return delegate.onJsPrompt(view, url, message, defaultValue, result);
    }

    @Override
    public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
        return delegate.onJsBeforeUnload(view, url, message, result);
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        delegate.onGeolocationPermissionsShowPrompt(origin, callback);
    }

    @Override
    public void onGeolocationPermissionsHidePrompt() {
        delegate.onGeolocationPermissionsHidePrompt();
    }

    @Override
    public void onPermissionRequest(PermissionRequest request) {
        delegate.onPermissionRequest(request);
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        return delegate.onConsoleMessage(consoleMessage);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        return delegate.onShowFileChooser(webView, filePathCallback, fileChooserParams);
    }
}
