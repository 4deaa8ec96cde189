/*
 * A dialog fragment where the user types a phone number and requests a login code by SMS.
 * onViewCreated wires the back, close, clear and get-code controls, and a text watcher keeps the
 * clear button's visibility in step with the trimmed input. sendSmsCode checks that the number is
 * not empty, then sends it through requestApi. It calls showLoading and hideLoading around the
 * request; these also disable and re-enable the field. On success it posts the CloseLoginSelector
 * event, opens PrescriptionCodeDialog with the number as the "Phone" argument, and dismisses
 * itself 80 ms later. onResume schedules the keyboard and the HideLoginSelectorContextView event
 * with short delays.
 */
package unnamed;

import android.app.Activity;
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
import cn.fenvatec.jijiu.result.SMSCodeResult;

import com.dalritec.core.base.BaseActivity;
import com.dalritec.core.base.NUtils;
import com.dalritec.core.ui.UIMaximumWidthView;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

public class LoginPhoneInputDialog extends BaseDialogFragment {

    @Override
    public void onResume() {
        super.onResume();
        // The keyboard request is itself delayed by 200 ms inside showKeyboard. The event below is
        // sent at once when there is no view, and otherwise 160 ms later on the view's message
        // queue.
        showKeyboard();

        View v = getView();
        if (v == null) {
            sendEvent("HideLoginSelectorContextView", null);
        } else {
            v.postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendEvent("HideLoginSelectorContextView", null);
                }
            }, 160);
        }
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.dialog_login_phone_input, container, false);
    }

    @Override
    public void onViewCreated(View root, Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);
        setDialogMode(0);
        UIMaximumWidthView container = root.findViewById(R.id.login_phone_input_container);
        if (container != null) {
            // Caps the container at 340 dp converted to pixels for the current screen density.
            container.setMaxWidth(dpToPx(340));
        }

        View back = root.findViewById(R.id.back);
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // After 80 ms this dialog dismisses and a new LoginSelectorDialog is shown on
                    // the host activity's fragment manager. The host activity is cast to
                    // BaseActivity to reach that manager.
                    v.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismiss();
                            FragmentActivity activity = (BaseActivity) getActivity();
                            LoginSelectorDialog dialog = new LoginSelectorDialog();
                            dialog.show(activity.getSupportFragmentManager(), "LoginSelectorDialog");
                        }
                    }, 80);
                }
            });
        }
        View close = root.findViewById(R.id.close);
        if (close != null) {
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The event goes out immediately; dismiss follows 80 ms later.
                    sendEvent("CloseLoginSelector", null);
                    v.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismiss();
                        }
                    }, 80);
                }
            });
        }



        EditText phone = root.findViewById(R.id.login_phone_input);
        if (phone != null) {
            NUtils.configureEditText(phone, 11, false, false, false);

            phone.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Trimming means whitespace-only input counts as empty: "  " becomes "" and
                    // the clear button is hidden.
                    String content = s.toString().trim();
                    refreshClearButton(content);
                }
            });
        }
        // The watcher only fires on later edits, so the button state is synced once here for the
        // initial text; with no field, "" hides the button.
        String phoneText = phone == null ? "" : phone.getText().toString().trim();
        refreshClearButton(phoneText);
        View clear = root.findViewById(R.id.login_phone_input_clear);
        if (clear != null) {
            clear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Looks the field up again at click time; setting "" fires the watcher above,
                    // which hides the clear button.
                    EditText phoneInput = root.findViewById(R.id.login_phone_input);
                    if (phoneInput != null) {
                        phoneInput.setText("");
                    }
                }
            });
        }

        View getCode = root.findViewById(R.id.get_code_action);
        if (getCode != null) {
            getCode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendSmsCode();
                }
            });
        }

        // Starts with the loading view gone and the field enabled, whatever the layout declared.
        hideLoading();
    }

    /**
     * Adding 0.5 before the int cast rounds non-negative values to the nearest pixel: 340 dp at
     * density 1.5 gives 510 + 0.5 = 510.5, which becomes 510.
     */
    public final int dpToPx(float dp) {
        float density = getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /**
     * Shows or hides the clear icon and the clear touch target together. INVISIBLE keeps their
     * layout space, so the field does not shift as text appears. Does nothing once the view is
     * gone.
     */
    public final void refreshClearButton(String content) {
        View root = getView();
        if (root == null) {
            return;
        }
        View clearShadow = root.findViewById(R.id.login_phone_input_clear_icon);
        if (clearShadow != null) {
            clearShadow.setVisibility(TextUtils.isEmpty(content) ? View.INVISIBLE : View.VISIBLE);
        }
        View clear = root.findViewById(R.id.login_phone_input_clear);
        if (clear != null) {
            clear.setVisibility(TextUtils.isEmpty(content) ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /**
     * Returns without a request when there is no view or no field; an empty trimmed number only
     * shows the str_40 toast.
     */
    public final void sendSmsCode() {
        View root = getView();
        if (root == null) {
            return;
        }
        EditText phone = root.findViewById(R.id.login_phone_input);
        if (phone == null) {
            return;
        }
        String phone_number = phone.getText().toString().trim();
        if (TextUtils.isEmpty(phone_number)) {
            Activity a = getActivity();
            if (a instanceof BaseActivity) {
                ((BaseActivity) a).showToast(a.getString(R.string.str_40));
            }
            return;
        }

        // The request carries the trimmed number as "mobile" and "login" as "act", and is passed
        // to requestApi with AppCBSApi and the name "sendCaptcha".
        Map<String, String> params = new HashMap<>();
        params.put("mobile", phone_number);
        params.put("act", "login");

        requestApi(AppCBSApi.class, "sendCaptcha", params, new ResultCallback<SMSCodeResult>() {
            @Override
            public void onPrepare(Call<SMSCodeResult> call) {
                // Both onPrepare and onStart show the loading view; repeating it is harmless
                // because showLoading only sets the same visible and disabled states.
                showLoading();
            }

            @Override
            public void onStart(Call<SMSCodeResult> call) {
                showLoading();
            }

            @Override
            public void onFailure(Call<SMSCodeResult> call, Throwable e) {
                // Every toast in these callbacks appears only when the host activity is a
                // BaseActivity; otherwise the result is silently dropped after hiding the loading
                // view.
                hideLoading();
                Activity a = getActivity();
                if (a instanceof BaseActivity) {
                    ((BaseActivity) a).showToast(getString(R.string.error_network_error_tip));
                }
            }

            @Override
            public void onNoNetwork(Call<SMSCodeResult> call) {
                // No network gets its own message (str_20), distinct from the general failure tip.
                hideLoading();
                Activity a = getActivity();
                if (a instanceof BaseActivity) {
                    ((BaseActivity) a).showToast(getString(R.string.str_20));
                }
            }

            @Override
            public void onResponse(Call<SMSCodeResult> call, SMSCodeResult smsCodeResult) {
                // Loading is hidden first, so the field is re-enabled in every response branch.
                hideLoading();
                if (smsCodeResult != null) {
                    if (smsCodeResult.isSuccess()) {
                        // send success
                        sendEvent("CloseLoginSelector", null);
                        // phone_number is the value captured before the request, so the next
                        // dialog gets the number that was actually sent even if the field changed
                        // meanwhile.
                        Activity a = getActivity();
                        if (a instanceof BaseActivity) {
                            Bundle bundle = new Bundle();
                            bundle.putString("Phone", phone_number);
                            PrescriptionCodeDialog dialog = new PrescriptionCodeDialog();
                            dialog.setArguments(bundle);
                            dialog.show(((BaseActivity) a).getSupportFragmentManager(), "LoginCodeInputDialog");
                        }
                        // root is the view captured when the request was sent; dismiss runs 80 ms after
                        // the next dialog is shown.
                        root.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dismiss();
                            }
                        }, 80);
                    } else {
                        // A non-success result shows the message text from the result itself.
                        Activity a = getActivity();
                        if (a instanceof BaseActivity) {
                            ((BaseActivity) a).showToast(smsCodeResult.getMsg());
                        }
                    }
                } else {
                    // A null result body is reported with the same tip as a network failure.
                    Activity a = getActivity();
                    if (a instanceof BaseActivity) {
                        ((BaseActivity) a).showToast(getString(R.string.error_network_error_tip));
                    }
                }
            }
        });
    }

    public void showKeyboard() {
        // Each lookup below returns early because the fragment may be detached or its view
        // destroyed during the 200 ms delay.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                Context context = getContext();
                if (context == null) {
                    return;
                }
                View root = getView();
                if (root == null) {
                    return;
                }
                EditText phone = root.findViewById(R.id.login_phone_input);
                if (phone == null) {
                    return;
                }
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm == null) {
                    return;
                }
                // Focus is requested before the keyboard call so the field receives the input.
                phone.requestFocus();
                imm.toggleSoftInputFromWindow(phone.getWindowToken(), InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 200);
    }

    /**
     * Shows the loading view and disables the field so the number cannot be edited while a request
     * is in flight; hideLoading reverses both.
     */
    public final void showLoading() {
        View root = getView();
        if (root == null) {
            return;
        }
        View loading = root.findViewById(R.id.dialog_loading);
        if (loading != null) {
            loading.setVisibility(View.VISIBLE);
        }
        EditText phone = root.findViewById(R.id.login_phone_input);
        if (phone != null) {
            phone.setEnabled(false);
        }
    }

    public final void hideLoading() {
        View root = getView();
        if (root == null) {
            return;
        }
        View loading = root.findViewById(R.id.dialog_loading);
        if (loading != null) {
            // GONE removes the loading view from layout entirely, unlike the INVISIBLE used for
            // the clear button.
            loading.setVisibility(View.GONE);
        }
        EditText phone = root.findViewById(R.id.login_phone_input);
        if (phone != null) {
            phone.setEnabled(true);
        }
    }
}
