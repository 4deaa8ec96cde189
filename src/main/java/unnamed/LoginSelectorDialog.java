/*
 * The dialog wires four buttons: close, phone, WeChat and policy. The phone and WeChat choices
 * start their flow and then dismiss, while the policy button opens LoginPolicyActivity and leaves
 * the dialog open. contextViewHidden decides whether the content is visible and survives the view
 * being created later. onDismiss forwards to the listener the caller set.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import cn.fenvatec.jijiu.R;
import cn.fenvatec.jijiu.usercenter.LoginPolicyActivity;
import cn.fenvatec.jijiu.wxapi.WXEntryActivity;

import com.dalritec.core.base.BaseActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

/**
 * Lets the user choose how to log in: phone (SMS code) or WeChat, with a link to the login policy.
 * Choosing a way closes this dialog; the policy page only hides its content (hideContextView)
 * until the page sends ShowLoginSelector (reveal) or CloseLoginSelector (dismiss).
 */
public class LoginSelectorDialog extends BaseDialogFragment {

    /**
     * Called after the base class handles the dismissal, whichever button caused it.
     */
    public DialogInterface.OnDismissListener onDismissListener;
    /**
     * Kept as a flag so that hideContextView called before the view exists still applies when
     * onViewCreated runs.
     */
    public boolean contextViewHidden;

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        onDismissListener = listener;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.dialog_login_selector, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setDialogMode(0);
        // Applies the flag to a newly created view.
        view.setVisibility(contextViewHidden ? View.INVISIBLE : View.VISIBLE);

        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        view.findViewById(R.id.login_phone_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginWithPhone();
            }
        });
        view.findViewById(R.id.login_wx_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginWithWx();
            }
        });
        view.findViewById(R.id.login_policy_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                if (activity == null) return;
                activity.startActivity(new Intent(activity, LoginPolicyActivity.class));
                // Zero animation resources switch off the activity transition.
                activity.overridePendingTransition(0, 0);
            }
        });
    }

    /**
     * The phone dialog lives on the activity, like the code dialog it opens next.
     */
    public final void loginWithPhone() {
        // The phone dialog goes on the activity's fragment manager, so dismissing this dialog
        // right after does not remove it. Nothing happens without an activity.
        FragmentActivity activity = getActivity();
        if (activity == null) return;
        new LoginPhoneInputDialog().show(activity.getSupportFragmentManager(), "LoginPhoneInputDialog");
        dismiss();
    }

    /**
     * Asks WeChat for an auth code; WXEntryActivity sends it on as the event WXAuthSuccess.
     */
    public final void loginWithWx() {
        // Without WeChat the user gets a toast, and only when the activity is a BaseActivity. The
        // dialog stays open in either case.
        if (!WXEntryActivity.isWxAppInstalled()) {
            Activity activity = getActivity();
            if (activity instanceof BaseActivity) {
                ((BaseActivity<?>) activity).showToast(getString(R.string.login_wx_not_installed));
            }
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        // With the WeChat SDK, scope names the permission asked for, and state is sent with the
        // request and returned in WeChat's answer.
        req.scope = "snsapi_userinfo";
        req.state = "jijiu_login";
        WXEntryActivity.sendWxRequest(req);
        dismiss();
    }

    /**
     * Hides the choices while another login screen is on top; the dialog stays open.
     */
    public void hideContextView() {
        // INVISIBLE rather than GONE keeps the content's space in the layout.
        contextViewHidden = true;
        View view = getView();
        if (view != null) view.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows the choices again after hideContextView.
     */
    public void reveal() {
        contextViewHidden = false;
        View view = getView();
        if (view != null) view.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (onDismissListener != null) onDismissListener.onDismiss(dialog);
    }
}
