/*
 * Bases every dialog of the core on a no-title dialog in the BaseDialog style whose content the
 * subclass inflates. dialogMode decides in onStart whether a touch outside cancels it. A
 * main-thread handler carries delayed actions and is emptied when the view goes. API requests and
 * bus events are handed straight to ApiRequests and BaseActivity with the dialog's context.
 */
package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.dalritec.core.R;
import com.dalritec.core.base.BaseActivity;

import java.util.Map;

/**
 * Dialog base of the core: the subclass gives its content view, the dialog takes the BaseDialog
 * style, and events go on the same bus as activities and fragments.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    /**
     * Bound to the main looper, so delayed actions run on the UI thread whatever thread posts
     * them.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public int dialogMode;

    public BaseDialogFragment() {
        // Set in the constructor because the style must be in place before the dialog is created.
        setStyle(STYLE_NO_TITLE, R.style.BaseDialog);
    }

    public abstract View onCreateContentView(LayoutInflater inflater, ViewGroup container);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return onCreateContentView(inflater, container);
    }

    /**
     * 0: a centred dialog that a touch outside closes; any other mode keeps it open.
     */
    public void setDialogMode(int mode) {
        dialogMode = mode;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Applied on every start, so a mode changed while the dialog is open takes effect only at
        // its next onStart.
        if (getDialog() != null) getDialog().setCanceledOnTouchOutside(dialogMode == 0);
    }

    public void postDelayed(Runnable action, long delayMillis) {
        handler.postDelayed(action, delayMillis);
    }

    public <T> void requestApi(Class<?> api, String method, Map<String, String> params, ResultCallback<T> callback) {
        ApiRequests.request(getContext(), api, method, params, callback);
    }

    /**
     * The arguments go to the API method in their order, without the form fields c, b and sign.
     */
    public <T> void requestWithArgs(Class<?> api, String method, String[] args, ResultCallback<T> callback) {
        ApiRequests.requestWithArgs(getContext(), api, method, args, callback);
    }

    public void sendEvent(String action, Bundle data) {
        BaseActivity.dispatchEvent(action, data);
    }

    @Override
    public void onDestroyView() {
        // A null token removes every pending post, so a delayed action never runs against a
        // destroyed view.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }
}
