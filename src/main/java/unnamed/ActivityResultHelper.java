/*
 * Connects a WebView to its BaseActivity. Each title report is filtered in handleUrl before it
 * becomes the toolbar title. Each file request registers a one-shot launcher on the activity's
 * result registry and launches a chooser; the answer, a cancellation or a launch failure all end
 * in handleResult. filePathCallback and launcher are set together in onShowFileChooser and cleared
 * by handleResult or cancelFileChooser, so at most one request is pending.
 */
package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.dalritec.core.base.BaseActivity;

import java.lang.ref.SoftReference;

/**
 * Chrome client of the app's web pages: shows the page title on the host activity (pages with a
 * title of their own override handleUrl) and serves &lt;input type="file"&gt;: the picker is
 * started through the activity's result registry and its answer goes through handleResult back to
 * the page.
 */
public class ActivityResultHelper extends WebClientBase {

    /**
     * Tags picker results for handleResult. The registry launcher does not use request codes, so
     * the value only has to differ from other codes passed in.
     */
    public static final int REQUEST_FILE_CHOOSER = 0x5701;

    /**
     * A soft reference does not keep the activity alive. Once get() returns null, titles are
     * dropped and onShowFileChooser returns false without taking the callback.
     */
    public SoftReference<BaseActivity> activityRef;
    public ValueCallback<Uri[]> filePathCallback;
    public ActivityResultLauncher<Intent> launcher;

    public ActivityResultHelper(BaseActivity activity) {
        activityRef = new SoftReference<>(activity);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        handleUrl(view, activityRef.get(), title);
    }

    /**
     * The page reported its title. A page without a title of its own reports its address, which
     * is not shown.
     */
    public void handleUrl(WebView webView, BaseActivity activity, String title) {
        if (activity == null || TextUtils.isEmpty(title)) return;
        if (title.contains("://") || (webView != null && title.equals(webView.getUrl()))) return;
        activity.setToolbarTitle(title);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback, FileChooserParams params) {
        BaseActivity activity = activityRef.get();
        if (activity == null) return false;
        // only one picker at a time: an unanswered one ends empty
        cancelFileChooser();
        filePathCallback = callback;

        Intent intent = null;
        try {
            // An exception from createIntent, or missing params, falls back to the generic picker
            // below: any openable file of any type.
            intent = params == null ? null : params.createIntent();
        } catch (Exception ignored) {
        }
        if (intent == null) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
        }
        // With multiple selection, the chosen files come back as ClipData, which handleResult
        // reads first.
        if (params != null && params.getMode() == FileChooserParams.MODE_OPEN_MULTIPLE) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }

        // Registering without a lifecycle owner works at any time but must be undone by hand,
        // hence unregisterLauncher. The key is per helper and was freed by cancelFileChooser
        // above.
        launcher = activity.getActivityResultRegistry().register(
                "ActivityResultHelper#" + System.identityHashCode(this),
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        handleResult(REQUEST_FILE_CHOOSER, result.getResultCode(), result.getData());
                    }
                });
        try {
            launcher.launch(Intent.createChooser(intent, params == null ? null : params.getTitle()));
        } catch (ActivityNotFoundException e) {
            // When no app can pick, the page is answered with null at once and the launcher is
            // released; true is still returned because the callback was taken.
            handleResult(REQUEST_FILE_CHOOSER, Activity.RESULT_CANCELED, null);
        }
        return true;
    }

    /**
     * An activity result. Only the file picker's is used: the chosen files (none when cancelled)
     * go to the page.
     */
    public void handleResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_FILE_CHOOSER || filePathCallback == null) return;
        Uri[] uris = null;
        // Any result other than RESULT_OK with data, such as a cancel, answers null.
        if (resultCode == Activity.RESULT_OK && data != null) {
            ClipData clipData = data.getClipData();
            // Three selected files arrive as three ClipData items; a single pick may come only
            // through getData().
            if (clipData != null && clipData.getItemCount() > 0) {
                uris = new Uri[clipData.getItemCount()];
                for (int i = 0; i < uris.length; i++) uris[i] = clipData.getItemAt(i).getUri();
            } else if (data.getData() != null) {
                uris = new Uri[]{data.getData()};
            }
        }
        ValueCallback<Uri[]> callback = filePathCallback;
        // Cleared before the call, so a re-entrant cancelFileChooser from the page cannot answer
        // the same callback twice.
        filePathCallback = null;
        unregisterLauncher();
        callback.onReceiveValue(uris);
    }

    public final void cancelFileChooser() {
        if (filePathCallback != null) {
            ValueCallback<Uri[]> callback = filePathCallback;
            filePathCallback = null;
            // null tells the page that nothing was chosen.
            callback.onReceiveValue(null);
        }
        unregisterLauncher();
    }

    /**
     * A second call finds launcher null and does nothing.
     */
    public final void unregisterLauncher() {
        if (launcher != null) {
            launcher.unregister();
            launcher = null;
        }
    }
}
