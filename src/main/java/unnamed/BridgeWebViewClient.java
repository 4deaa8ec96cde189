/*
 * Decides for each navigation whether the address stays in the WebView or goes to another app.
 * Both shouldOverrideUrlLoading overloads, the string one for older releases and the request one
 * from API 24, give a subclass the first say through overrideUrlLoading and then fall back to
 * handleUrl. handleUrl keeps web-like schemes in the WebView and sends every other scheme out as
 * an ACTION_VIEW intent started by the host activity.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.dalritec.core.base.BaseActivity;

import java.lang.ref.SoftReference;
import java.util.Map;

/**
 * Page client of the bridge pages: web addresses load in the WebView; any other scheme (tel:,
 * mailto:, weixin:, market:...) is handed to the app that handles it, through the host activity.
 */
public class BridgeWebViewClient extends WebClient {

    /**
     * Held softly so the client, which the WebView keeps, does not keep the activity alive.
     */
    public SoftReference<BaseActivity> activityRef;

    public BridgeWebViewClient(BaseActivity activity) {
        activityRef = new SoftReference<>(activity);
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (overrideUrlLoading(view, url, null)) return true;
        return handleUrl(url);
    }

    @Override
    @TargetApi(24)
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        String url = request.getUrl().toString();
        if (overrideUrlLoading(view, url, request.getRequestHeaders())) return true;
        return handleUrl(url);
    }

    /**
     * A page is about to open url (headers: those of the request, null when unknown). A page that
     * opens its links elsewhere returns true; false lets the WebView or handleUrl deal with it.
     */
    public boolean overrideUrlLoading(WebView view, String url, Map<String, String> headers) {
        return false;
    }

    /**
     * true when the address was handed to another app, false when the WebView loads it.
     */
    public final boolean handleUrl(String url) {
        if (url == null) return false;
        Uri uri = Uri.parse(url);
        // Lower-casing lets "HTTP:" match; an address without a scheme gives "" and stays in the
        // WebView.
        String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase();
        switch (scheme) {
            // Example: "tel:123" has scheme "tel", matches none of these cases and goes to an
            // intent.
            case "":
            case "http":
            case "https":
            case "file":
            case "about":
            case "data":
            case "javascript":
            case "blob":
                return false;
        }
        BaseActivity activity = activityRef.get();
        // Returning true without an activity still stops the WebView from trying to load a scheme
        // it cannot show.
        if (activity == null) return true;
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // NEW_TASK lets the other app open in its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger2.debug("BridgeWebViewClient", "no app for " + url);
        }
        return true;
    }
}
