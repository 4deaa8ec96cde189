/*
 * Collects an SMS login code for the phone number in the arguments, mirrors the typed characters
 * into four display boxes, and logs in through the "login" request. On success it saves the
 * returned auth, sets the push tag, sends a LoginSuccess event and dismisses. A resend lock runs
 * beside this: resetCountdown disables the get-code view and starts a Timer whose CountdownTask
 * counts remainingSeconds down once a second, and the runnables it posts re-enable the view with
 * resendClickListener at zero. Those classes reach remainingSeconds, countdownTimer and the
 * listener through the static accessors. The lock can only start once a view exists, from
 * onViewCreated on, and onDestroyView stops it.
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
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import cn.fenvatec.jijiu.R;
import cn.fenvatec.jijiu.YLJijiuApplication;
import cn.fenvatec.jijiu.api.AppCBSApi;
import cn.fenvatec.jijiu.result.LoginResult;
import cn.fenvatec.jijiu.result.SMSCodeResult;

import com.dalritec.core.base.BaseActivity;
import com.dalritec.core.base.NUtils;
import com.dalritec.core.ui.UIMaximumWidthView;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

import retrofit2.Call;

/**
 * Dialog for a four-character SMS code sent to the "Phone" value in the Bundle from getArguments(). Resending
 * unlocks after a countdown of totalSeconds.
 */
public class PrescriptionCodeDialog extends BaseDialogFragment {
    /**
     * Length of the resend lock in seconds; resetCountdown restores remainingSeconds to it before
     * each new countdown.
     */
    public final int totalSeconds = 60;
    /**
     * Decremented once a second by CountdownTask on the Timer thread and read by the runnables on
     * the UI thread; reaching zero ends the countdown.
     */
    public int remainingSeconds = totalSeconds;
    /**
     * Null when no countdown runs; startCountdown replaces it, and CountdownTask, the tick
     * runnable and onCountdownFinished cancel it and set it back to null.
     */
    public Timer countdownTimer;

    /**
     * Attached to the get-code view only after a countdown ends, and removed again by
     * resetCountdown. The phone is read at click time; with no arguments it is an empty string,
     * which sendSmsCode ignores.
     */
    public View.OnClickListener resendClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Bundle args = getArguments();
            String phoneNumber = args != null ? args.getString("Phone", "") : "";
            sendSmsCode(phoneNumber);
        }
    };

    // Accessors used by the countdown task classes.
    public static int getRemainingSeconds(PrescriptionCodeDialog dialog) {
        return dialog.remainingSeconds;
    }

    public static int decrementRemainingSeconds(PrescriptionCodeDialog dialog) {
        // Post-decrement: it returns the value before the change, so 5 returns 5 and leaves 4.
        // CountdownTask ignores the result.
        return dialog.remainingSeconds--;
    }

    public static Timer getCountdownTimer(PrescriptionCodeDialog dialog) {
        return dialog.countdownTimer;
    }

    public static Timer setCountdownTimer(PrescriptionCodeDialog dialog, Timer timer) {
        dialog.countdownTimer = timer;
        // Returns the timer it was given, null included.
        return timer;
    }

    public static View.OnClickListener getResendClickListener(PrescriptionCodeDialog dialog) {
        return dialog.resendClickListener;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        // With attachToRoot false, the inflated view is returned without being added to container.
        return inflater.inflate(R.layout.dialog_login_code_input, container, false);
    }

    public void showKeyboardForPhone() {
        // Because of the 200 ms delay, the dialog may have lost its context or view by the time
        // this runs, so each lookup below returns early on null.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                Context context = getContext();
                if (context == null) return;

                View contentView = getView();
                if (contentView == null) return;

                // The same code_input field that onViewCreated watches and submitLogin reads.
                EditText phoneInput = (EditText) contentView.findViewById(R.id.code_input);
                if (phoneInput == null) return;

                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm == null) return;

                phoneInput.requestFocus();
                imm.toggleSoftInputFromWindow(phoneInput.getWindowToken(), InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 200L);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
        // setStyle runs after super.show. show only commits a fragment transaction, so the dialog
        // is built later and still picks up this style.
        setStyle(STYLE_NO_TITLE, R.style.BaseDialog_PrescriptionSmsCode);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning to the dialog asks for the keyboard on the code field
        // again.
        showKeyboardForPhone();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setDialogMode(0);

        UIMaximumWidthView inputMaxWidthView = view.findViewById(R.id.login_code_input_container);
        if (inputMaxWidthView != null) {
            // Caps the input row at 340 dp, for example 1020 px on a density 3.0 screen.
            inputMaxWidthView.setMaxWidth(dpToPx(340));
        }

        View closeView = view.findViewById(R.id.close);
        if (closeView != null) {
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

        TextView label = view.findViewById(R.id.code_label);
        if (label != null) {
            Bundle args = getArguments();
            String phoneNumber = args != null ? args.getString("Phone", "") : "";
            // str_22 is formatted with the phone number, which is empty when no arguments were
            // passed.
            label.setText(getString(R.string.str_22, phoneNumber));
        }

        final TextView code1 = view.findViewById(R.id.code_1);
        final TextView code2 = view.findViewById(R.id.code_2);
        final TextView code3 = view.findViewById(R.id.code_3);
        final TextView code4 = view.findViewById(R.id.code_4);
        // This EditText holds the code itself; the four TextViews above only display its
        // characters.
        EditText codeInput = view.findViewById(R.id.code_input);
        if (codeInput != null) {
            NUtils.configureEditText(codeInput, 4, false, false, false);
            codeInput.requestFocus();
            codeInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
                @Override
                public void afterTextChanged(Editable s) {
                    // Each box shows the character at its position, and boxes past the trimmed
                    // length are cleared, so "12" gives 1, 2, empty, empty. Text longer than four
                    // shows only its first four characters, and empty text clears all boxes.
                    // submitLogin sends the untrimmed text.
                    String code = s.toString().trim();
                    if (code.length() <= 0) {
                        if (code1 != null) code1.setText("");
                        if (code2 != null) code2.setText("");
                        if (code3 != null) code3.setText("");
                        if (code4 != null) code4.setText("");
                    } else if (code.length() == 1) {
                        if (code1 != null) code1.setText(code.substring(0, 1));
                        if (code2 != null) code2.setText("");
                        if (code3 != null) code3.setText("");
                        if (code4 != null) code4.setText("");
                    } else if (code.length() == 2) {
                        if (code1 != null) code1.setText(code.substring(0, 1));
                        if (code2 != null) code2.setText(code.substring(1, 2));
                        if (code3 != null) code3.setText("");
                        if (code4 != null) code4.setText("");
                    } else if (code.length() == 3) {
                        if (code1 != null) code1.setText(code.substring(0, 1));
                        if (code2 != null) code2.setText(code.substring(1, 2));
                        if (code3 != null) code3.setText(code.substring(2, 3));
                        if (code4 != null) code4.setText("");
                    } else if (code.length() >= 4) {
                        if (code1 != null) code1.setText(code.substring(0, 1));
                        if (code2 != null) code2.setText(code.substring(1, 2));
                        if (code3 != null) code3.setText(code.substring(2, 3));
                        if (code4 != null) code4.setText(code.substring(3, 4));
                    }
                }
            });
        }

        View loginButton = view.findViewById(R.id.login_action);
        if (loginButton != null) {
            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitLogin();
                }
            });
        }

        // getView already returns this view here, so the 60-second lock starts as soon as the
        // dialog appears and a code can't be resent before it ends.
        resetCountdown();
        // Starts in the idle state: loading hidden and the code field enabled.
        hideLoadingAndEnableInput();
    }

    public final int dpToPx(float dp) {
        final float scale = getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: 3 dp at density 1.5 gives
        // 4.5 + 0.5 = 5.0, so 5 px rather than 4.
        return (int) (dp * scale + 0.5f);
    }

    public final void sendSmsCode(String phone) {
        // A null or empty phone sends nothing and shows no message.
        if (TextUtils.isEmpty(phone)) return;

        Map<String, String> params = new HashMap<>();
        params.put("mobile", phone);
        params.put("act", "login");
        // Only a successful result restarts the lock. On every failure path the resend view stays
        // enabled, and a toast is shown only when the host activity is a BaseActivity.
        requestApi(AppCBSApi.class, "sendCaptcha", params, new ResultCallback<SMSCodeResult>() {
            @Override
            public void onPrepare(Call<SMSCodeResult> call) {
            }

            @Override
            public void onNoNetwork(Call<SMSCodeResult> call) {
                Activity activity = getActivity();
                if (activity instanceof BaseActivity) {
                    ((BaseActivity) activity).showToast(getString(R.string.str_20));
                }
            }

            @Override
            public void onStart(Call<SMSCodeResult> call) {
            }

            @Override
            public void onFailure(Call<SMSCodeResult> call, Throwable tr) {
                Activity activity = getActivity();
                if (activity instanceof BaseActivity) {
                    ((BaseActivity) activity).showToast(getString(R.string.error_network_error_tip));
                }
            }

            @Override
            public void onResponse(Call<SMSCodeResult> call, SMSCodeResult result) {
                if (result != null) {
                    if (result.isSuccess()) {
                        // Disables the view again and restarts the count from 60, detaching the
                        // resend listener until the next zero.
                        resetCountdown();
                    } else {
                        Activity activity = getActivity();
                        if (activity instanceof BaseActivity) {
                            ((BaseActivity) activity).showToast(result.getMsg());
                        }
                    }
                } else {
                    Activity activity = getActivity();
                    if (activity instanceof BaseActivity) {
                        ((BaseActivity) activity).showToast(getString(R.string.error_network_error_tip));
                    }
                }
            }
        });
    }

    public final void submitLogin() {
        View view = getView();
        if (view == null) return;

        Bundle args = getArguments();
        // A missing Bundle becomes an empty phone, which the check below rejects.
        String phoneNumber = args == null ? "" : args.getString("Phone", "");
        EditText codeInput = view.findViewById(R.id.code_input);
        String code = codeInput != null ? codeInput.getText().toString() : "";
        // Only emptiness is rejected, so a code shorter than four characters is still sent; the
        // check uses the untrimmed text.
        if (TextUtils.isEmpty(phoneNumber) || TextUtils.isEmpty(code)) {
            Activity activity = getActivity();
            if (activity instanceof BaseActivity) {
                ((BaseActivity) activity).showToast(activity.getString(R.string.str_41));
            }
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("type", "1");
        params.put("mobile", phoneNumber);
        params.put("code", code);
        requestApi(AppCBSApi.class, "login", params, new ResultCallback<LoginResult>() {
            @Override
            public void onPrepare(Call<LoginResult> call) {
                // onPrepare and onStart both show loading and disable the input; the others restore it.
                showLoadingAndDisableInput();
            }

            @Override
            public void onNoNetwork(Call<LoginResult> call) {
                // Each terminal callback restores the input before anything else, so the field
                // does not stay disabled after the request ends.
                hideLoadingAndEnableInput();
                Activity activity = getActivity();
                if (activity instanceof BaseActivity) {
                    ((BaseActivity) activity).showToast(getString(R.string.str_20));
                }
            }

            @Override
            public void onStart(Call<LoginResult> call) {
                showLoadingAndDisableInput();
            }

            @Override
            public void onFailure(Call<LoginResult> call, Throwable tr) {
                hideLoadingAndEnableInput();
                Activity activity = getActivity();
                if (activity instanceof BaseActivity) {
                    ((BaseActivity) activity).showToast(getString(R.string.str_50));
                }
            }

            @Override
            public void onResponse(Call<LoginResult> call, LoginResult result) {
                // Restores the input even on success, just before dismiss removes the dialog.
                hideLoadingAndEnableInput();
                if (result != null) {
                    if (result.isSuccess()) {
                        // 登录成功
                        YLJijiuApplication.saveUserAuth(result.getUserAuthInfo(), 1);
                        PushTagHelper.setTag(result.getJpushTag());
                        sendEvent("LoginSuccess", null);
                        dismiss();
                        return;
                    } else {
                        // 登录失败
                        Activity activity = getActivity();
                        if (activity instanceof BaseActivity) {
                            ((BaseActivity) activity).showToast(result.getMsg());
                        }
                    }
                } else {
                    // 登录失败
                    Activity activity = getActivity();
                    if (activity instanceof BaseActivity) {
                        ((BaseActivity) activity).showToast(getString(R.string.str_50));
                    }
                }
            }
        });
    }

    /**
     * Needs both the view and its get_code_action child; without either it returns, no countdown
     * starts and remainingSeconds is left unchanged.
     */
    public final void resetCountdown() {
        View view = getView();
        if (view == null) return;
        final TextView codeView = view.findViewById(R.id.get_code_action);
        if (codeView != null) {
            codeView.setEnabled(false);
            // Removing the listener makes taps during the countdown do nothing, on top of the
            // disabled state.
            codeView.setOnClickListener(null);
            // Reset before scheduling, because the first run fires with no delay and must read 60,
            // not a leftover 0 or -1.
            remainingSeconds = totalSeconds;
            startCountdown(codeView);
        }
    }

    public final void startCountdown(final TextView codeView) {
        if (countdownTimer != null) {
            // Cancelling the old Timer first keeps two tasks from decrementing the same counter,
            // which would halve the lock time.
            countdownTimer.cancel();
        }
        countdownTimer = new Timer();
        // Delay 0 and period 1000 ms: the runs at 0 through 59 s post ticks while the count goes
        // from 60 down to 1, and the run at about 60 s finds zero and unlocks.
        countdownTimer.schedule(new CountdownTask(this, codeView), 0, 1000);
    }

    /**
     * Stops the timer and unlocks the resend button at once. It is also called from onDestroyView, so no
     * timer keeps running past that call.
     */
    public final void onCountdownFinished() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        View view = getView();
        // The timer is already cancelled above, so a missing view only skips the UI unlock.
        if (view == null) return;
        final TextView codeView = view.findViewById(R.id.get_code_action);
        if (codeView != null) {
            // Posted to the UI thread; this unlock uses str_23 formatted with an empty string,
            // where the countdown runnables use str_19.
            codeView.post(new Runnable() {
                @Override
                public void run() {
                    codeView.setText(codeView.getResources().getString(R.string.str_23, ""));
                    codeView.setEnabled(true);
                    codeView.setOnClickListener(resendClickListener);
                }
            });
        }
    }

    /**
     * Does nothing when the view is gone, which covers request callbacks that arrive after
     * onDestroyView.
     */
    public final void showLoadingAndDisableInput() {
        View view = getView();
        if (view == null) return;

        View loading = view.findViewById(R.id.dialog_loading);
        if (loading != null) {
            loading.setVisibility(View.VISIBLE);
        }

        EditText codeInput = view.findViewById(R.id.code_input);
        if (codeInput != null) {
            codeInput.setEnabled(false);
        }
    }

    public final void hideLoadingAndEnableInput() {
        // Same null guard as showLoadingAndDisableInput; onViewCreated calls this once to set the
        // idle state.
        View view = getView();
        if (view == null) return;

        View loading = view.findViewById(R.id.dialog_loading);
        if (loading != null) {
            loading.setVisibility(View.GONE);
        }
        EditText codeInput = view.findViewById(R.id.code_input);
        if (codeInput != null) {
            codeInput.setEnabled(true);
        }
    }

    @Override
    public void onDestroyView() {
        // The timer is cancelled before super.onDestroyView() runs.
        onCountdownFinished();
        super.onDestroyView();
    }

}
