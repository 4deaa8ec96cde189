/*
 * Collects one comment for a video in a dialog docked at the bottom of the screen, with the
 * keyboard open. The send action trims the text, rejects it when empty, builds the request fields
 * and calls commitComment through requestApi. While the request is out, setLoading locks the
 * input. Each answer unlocks it again and shows a toast through the host activity; only a
 * successful answer sends the event and closes the dialog.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import cn.fenvatec.jijiu.R;
import cn.fenvatec.jijiu.api.AppCBSApi;
import cn.fenvatec.jijiu.result.CommitCommentResult;

import com.dalritec.core.base.BaseActivity;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

/**
 * Input at the bottom of the screen for a new comment on a video (argument "VideoId"). The comment
 * goes out through commitComment; on success the dialog closes and the event "CommentCommitted"
 * (with "VideoId") tells the screens to reload their comments.
 */
public class CommentInputDialog extends BaseDialogFragment {
    /**
     * Name of the bus event sent after a successful commit; its bundle carries the video id under
     * "VideoId".
     */
    public static final String EVENT_COMMENT_COMMITTED = "CommentCommitted";

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.dialog_comment_input, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Mode 0 lets a touch outside cancel; it is set here, before onStart applies it.
        setDialogMode(0);
        EditText input = (EditText) view.findViewById(R.id.comment_input);
        input.setHint(getInputHint());
        view.findViewById(R.id.send_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitComment();
            }
        });
        // Starts idle whatever the layout's defaults: the loading view hidden and the input and
        // send action enabled.
        setLoading(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog window exists only once super.onStart has run, so placement is done here: at
        // the bottom, full width, as tall as its content.
        Window window = getDialog() == null ? null : getDialog().getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // STATE_VISIBLE opens the keyboard with the window, and ADJUST_RESIZE shrinks the
            // window so the input stays above the keyboard.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        View view = getView();
        EditText input = view == null ? null : (EditText) view.findViewById(R.id.comment_input);
        Context context = getContext();
        if (input == null || context == null) return;
        // Focus and the keyboard are requested again on each resume, so returning to the dialog
        // brings the keyboard back; SHOW_IMPLICIT asks for it without forcing it.
        input.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
    }

    public String getInputHint() {
        return getString(R.string.comment_input_hint);
    }

    /**
     * The request fields: the video and the comment text.
     */
    public Map<String, String> buildParams(String comment) {
        Bundle args = getArguments();
        Map<String, String> params = new HashMap<>();
        // Without arguments, or without "VideoId", an empty video id is sent.
        params.put("video_id", args == null ? "" : args.getString("VideoId", ""));
        params.put("comment", comment);
        return params;
    }

    public final void submitComment() {
        View view = getView();
        if (view == null) return;
        EditText input = (EditText) view.findViewById(R.id.comment_input);
        // Trimmed first, so input of only spaces counts as empty and no request is made.
        final String comment = input.getText().toString().trim();
        if (TextUtils.isEmpty(comment)) {
            toast(R.string.comment_input_empty);
            return;
        }
        // Kept final because the callback reads it again to fill the event.
        final Map<String, String> params = buildParams(comment);
        requestApi(AppCBSApi.class, "commitComment", params, new ResultCallback<CommitCommentResult>() {
            @Override
            public void onFailure(Call<CommitCommentResult> call, Throwable error) {
                setLoading(false);
                toast(R.string.error_network_error_tip);
            }

            @Override
            public void onNoNetwork(Call<CommitCommentResult> call) {
                setLoading(false);
                toast(R.string.str_20);
            }

            // onPrepare and onStart both lock the input, so the controls are locked whichever of
            // them the request reports first.
            @Override
            public void onPrepare(Call<CommitCommentResult> call) {
                setLoading(true);
            }

            @Override
            public void onStart(Call<CommitCommentResult> call) {
                setLoading(true);
            }

            @Override
            public void onResponse(Call<CommitCommentResult> call, CommitCommentResult result) {
                // Every answer unlocks the controls first, so the user can edit or resend whatever
                // happens next.
                setLoading(false);
                // A missing body is reported like a network failure.
                if (result == null) {
                    toast(R.string.error_network_error_tip);
                } else if (result.isSuccess()) {
                    // The server's message is preferred, with the stock success text when it is
                    // empty.
                    if (TextUtils.isEmpty(result.getMsg())) toast(R.string.comment_success);
                    else toast(result.getMsg());
                    Bundle data = new Bundle();
                    data.putString("VideoId", params.get("video_id"));
                    data.putString("commentid", params.get("commentid"));
                    // The event goes out before the dismiss, while the dialog is still attached.
                    sendEvent(EVENT_COMMENT_COMMITTED, data);
                    dismiss();
                } else {
                    // The text stays so it can be sent again.
                    toast(result.getMsg());
                }
            }
        });
    }

    /**
     * While a request is out the input and the send action are disabled and the loading view shows.
     */
    public final void setLoading(boolean loading) {
        View view = getView();
        // Callbacks that arrive after the view is gone change nothing.
        if (view == null) return;
        // Needs the layout to contain dialog_loading, comment_input and send_action.
        view.findViewById(R.id.dialog_loading).setVisibility(loading ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.comment_input).setEnabled(!loading);
        view.findViewById(R.id.send_action).setEnabled(!loading);
    }

    /**
     * Resolved through the activity: an answer that arrives after the dialog was closed shows nothing.
     */
    public final void toast(int resId) {
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).showToast(activity.getString(resId));
        }
    }

    /**
     * An empty text, such as a failure answer without a message, shows no toast.
     */
    public final void toast(String text) {
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity && !TextUtils.isEmpty(text)) {
            ((BaseActivity) activity).showToast(text);
        }
    }
}
