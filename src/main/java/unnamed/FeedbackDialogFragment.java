/*
 * Shows a feedback dialog with a content field and a contact field, and sends both to the server
 * when the send action is tapped. onViewCreated wires the cancel, send and input views, and
 * submitFeedback reads and checks the trimmed text before calling requestApi with a callback.
 * showLoading and restoreViews are a pair that switch the loading view and both inputs between
 * busy and idle. The request callbacks call showLoading as the call prepares or starts, and
 * restoreViews on each result path. onResume calls showSoftInput, which focuses the content field
 * after a delay.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import cn.fenvatec.jijiu.R;
import cn.fenvatec.jijiu.api.AppCBSApi;
import cn.fenvatec.jijiu.result.FeedbackResult;

import com.dalritec.core.base.BaseActivity;
import com.dalritec.core.base.NUtils;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

/**
 * Feedback DialogFragment
 */
public class FeedbackDialogFragment extends BaseDialogFragment {
    /**
     * The keyboard request follows super.onResume(); showSoftInput delays it by a further 200 ms.
     */
    @Override
    public void onResume() {
        super.onResume();
        showSoftInput();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setDialogMode(0);
        // Each view lookup is null-checked, so a layout without that id leaves that control
        // unwired instead of crashing.
        View cancelAction = view.findViewById(R.id.cancel_action);
        if (cancelAction != null) {
            cancelAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        EditText feedbackContentEditText = (EditText) view.findViewById(cn.fenvatec.jijiu.R.id.feedback_content_input);
        if (feedbackContentEditText != null) {
            NUtils.configureEditText(feedbackContentEditText, 300, false, false, false);
            feedbackContentEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }
        EditText feedbackContactEditText = (EditText) view.findViewById(cn.fenvatec.jijiu.R.id.feedback_contact_input);
        if (feedbackContactEditText != null) {
            NUtils.configureEditText(feedbackContactEditText, 300, false, false, false);
            feedbackContactEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }
        View sendAction = view.findViewById(cn.fenvatec.jijiu.R.id.send_action);
        if (sendAction != null) {
            sendAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The event is tracked after submitFeedback returns on every tap, including
                    // taps that submitFeedback rejects for empty input.
                    submitFeedback();

                    FragmentActivity activity = getActivity();
                    if (activity instanceof BaseActivity) {
                        ((BaseActivity) activity).trackEvent("homepage_feedback");
                    }
                }
            });
        }
        // Called here so the dialog starts with the loading view hidden and both inputs enabled,
        // whatever state the layout declares.
        restoreViews();
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(cn.fenvatec.jijiu.R.layout.dialog_feedback, container, false);
    }

    /**
     * Reads both fields from the current view, so it does nothing once the view is destroyed; a
     * missing field counts as an empty string.
     */
    public final void submitFeedback() {
        View view = getView();
        if (view == null) return;

        EditText feedbackContentEditText = (EditText) view.findViewById(cn.fenvatec.jijiu.R.id.feedback_content_input);
        String content = feedbackContentEditText == null ? "" : feedbackContentEditText.getText().toString().trim();
        EditText feedbackContactEditText = (EditText) view.findViewById(cn.fenvatec.jijiu.R.id.feedback_contact_input);
        String mobile = feedbackContactEditText == null ? "" : feedbackContactEditText.getText().toString().trim();

        // Input is rejected only when both values are empty after trimming; for example content "
        // " with mobile "12345" is sent as content "" and mobile "12345".
        if (TextUtils.isEmpty(content) && TextUtils.isEmpty(mobile)) {
            FragmentActivity activity = getActivity();
            if (activity instanceof BaseActivity) {
                ((BaseActivity) activity).showToast(getString(cn.fenvatec.jijiu.R.string.str_44));
            }
            return;
        }

        // The keys "content" and "mobile" are the request parameter names passed along with the
        // "commitFeedback" method name.
        Map<String, String> params = new HashMap<>();
        params.put("content", content);
        params.put("mobile", mobile);
        requestApi(AppCBSApi.class, "commitFeedback", params, new ResultCallback<FeedbackResult>() {
            @Override
            public void onFailure(Call<FeedbackResult> call, Throwable cause) {
                // Each callback that ends the request calls restoreViews first, so the inputs are
                // enabled again however the request ends.
                restoreViews();

                FragmentActivity activity = getActivity();
                if (activity instanceof BaseActivity) {
                    ((BaseActivity) activity).showToast(getString(cn.fenvatec.jijiu.R.string.error_network_error_tip));
                }
            }

            @Override
            public void onNoNetwork(Call<FeedbackResult> call) {
                // Differs from onFailure only in the toast text.
                restoreViews();

                FragmentActivity activity = getActivity();
                if (activity instanceof BaseActivity) {
                    ((BaseActivity) activity).showToast(getString(cn.fenvatec.jijiu.R.string.str_20));
                }
            }

            @Override
            public void onPrepare(Call<FeedbackResult> call) {
                // onPrepare and onStart both call showLoading; a second call changes nothing
                // because it only sets visibility and enabled flags.
                showLoading();
            }

            @Override
            public void onStart(Call<FeedbackResult> call) {
                showLoading();
            }

            @Override
            public void onResponse(Call<FeedbackResult> call, FeedbackResult target) {
                // restoreViews runs before the toast and dismiss, so a dialog that stays open
                // after a rejected submission is editable again.
                restoreViews();

                FragmentActivity activity = getActivity();
                if (target != null) {
                    // dismiss runs only on success. On a reported failure the server message is shown
                    // and the entered text stays in place.
                    if (target.isSuccess()) {
                        if (activity instanceof BaseActivity) {
                            ((BaseActivity) activity).showToast(target.getMsg());
                        }
                        dismiss();
                    } else {
                        if (activity instanceof BaseActivity) {
                            ((BaseActivity) activity).showToast(target.getMsg());
                        }
                    }
                } else {
                    // A null result body is reported with the same text as a network failure, and
                    // the dialog stays open.
                    if (activity instanceof BaseActivity) {
                        ((BaseActivity) activity).showToast(getString(cn.fenvatec.jijiu.R.string.error_network_error_tip));
                    }
                }
            }
        });
    }

    /**
     * The work runs 200 ms later, when the fragment may be detached or its view gone, so each
     * lookup returns early in that case.
     */
    public void showSoftInput() {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                Context context = getContext();
                if (context == null) return;

                View view = getView();
                if (view == null) return;

                EditText editText = (EditText) view.findViewById(cn.fenvatec.jijiu.R.id.feedback_content_input);
                if (editText == null) return;

                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm == null) return;

                editText.requestFocus();
                // The call toggles the current keyboard state; SHOW_IMPLICIT marks the show as
                // implicit and HIDE_NOT_ALWAYS limits hiding to keyboards that were not shown
                // explicitly.
                imm.toggleSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 200);
    }

    /**
     * Undoes showLoading by hiding the loading view and enabling both inputs; the send and cancel
     * controls are untouched here, as showLoading never changes them.
     */
    public final void restoreViews() {
        View view = getView();
        if (view == null) return;

        View loading = view.findViewById(cn.fenvatec.jijiu.R.id.dialog_loading);
        if (loading != null) {
            loading.setVisibility(View.GONE);
        }

        EditText contentInput = (EditText) view.findViewById(cn.fenvatec.jijiu.R.id.feedback_content_input);
        if (contentInput != null) {
            contentInput.setEnabled(true);
        }
        EditText contactInput = (EditText) view.findViewById(cn.fenvatec.jijiu.R.id.feedback_contact_input);
        if (contactInput != null) {
            contactInput.setEnabled(true);
        }
    }

    /**
     * Shows the loading view and disables both inputs so the text being sent cannot be edited
     * mid-request; it returns silently if the view is gone.
     */
    public final void showLoading() {
        View view = getView();
        if (view == null) return;

        View loading = view.findViewById(cn.fenvatec.jijiu.R.id.dialog_loading);
        if (loading != null) {
            loading.setVisibility(View.VISIBLE);
        }

        EditText contentInput = (EditText) view.findViewById(cn.fenvatec.jijiu.R.id.feedback_content_input);
        if (contentInput != null) {
            contentInput.setEnabled(false);
        }
        EditText contactInput = (EditText) view.findViewById(cn.fenvatec.jijiu.R.id.feedback_contact_input);
        if (contactInput != null) {
            contactInput.setEnabled(false);
        }
    }
}
