/*
 * Loading dialog that runs a three-step third-party login chain with no user input. onViewCreated
 * reads the "Code" argument and requests an access token. Success goes through the static
 * loadWxUserInfo to requestWxUserInfo, and that success goes through loginWithWxUser to
 * loginWithThirdParty, which posts to the app's login API. Every failure path shows a toast when
 * the host is a BaseActivity and then dismisses, so the dialog lives only until the chain ends. A
 * full success stores the user auth, sets a push tag and sends LoginSuccess.
 */
package unnamed;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import cn.fenvatec.jijiu.R;
import cn.fenvatec.jijiu.YLJijiuApplication;
import cn.fenvatec.jijiu.api.AppCBSApi;
import cn.fenvatec.jijiu.result.LoginResult;
import cn.fenvatec.jijiu.result.WXAccessTokenResult;
import cn.fenvatec.jijiu.result.WXUserInfoResult;

import com.dalritec.core.base.BaseActivity;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

public class WxLoginDialogFragment extends BaseDialogFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setDialogMode(0);
        // The default "" means a missing argument bundle or key leads to the empty-code failure
        // branch in requestWxAccessToken rather than to a null.
        String code = "";
        Bundle args = getArguments();
        if (null != args) {
            code = args.getString("Code", "");
        }
        // The chain starts as soon as the view exists; the dialog shows only the loading layout in
        // the meantime.
        requestWxAccessToken(code);
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        // The content is only a loading layout; outcomes are reported through toasts, the
        // LoginSuccess event and dismiss.
        return inflater.inflate(R.layout.dialog_login_wx_loading, container, false);
    }

    // 通过第三方登录
    public final void loginWithThirdParty(String uid, String name, String image) {
        // An empty image is a profile without an avatar, which is still a valid login.
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(name)) {
            FragmentActivity activity = getActivity();
            // The instanceof test also rejects null, so a detached fragment shows no toast;
            // dismiss still runs either way.
            if (null != activity && activity instanceof BaseActivity) {
                BaseActivity baseActivity = (BaseActivity) activity;
                baseActivity.showToast(getString(R.string.str_48));
            }
            dismiss();
            return;
        }

        // The type value "2" matches the 2 passed to saveUserAuth on success.
        Map<String, String> params = new HashMap<>();
        params.put("type", "2");
        params.put("third_uid", uid);
        params.put("third_name", name);
        params.put("head_image", image);
        requestApi(AppCBSApi.class, "login", params, new ResultCallback<LoginResult>() {
            // Transport failures and null or unsuccessful results show str_48, while onNoNetwork
            // shows str_20, so a missing network gets its own message.
            @Override
            public void onFailure(Call<LoginResult> call, Throwable e) {
                FragmentActivity activity = getActivity();
                if (null != activity && activity instanceof BaseActivity) {
                    BaseActivity baseActivity = (BaseActivity) activity;
                    baseActivity.showToast(getString(R.string.str_48));
                }
                dismiss();
            }

            @Override
            public void onNoNetwork(Call<LoginResult> call) {
                FragmentActivity activity = getActivity();
                if (null != activity && activity instanceof BaseActivity) {
                    BaseActivity baseActivity = (BaseActivity) activity;
                    baseActivity.showToast(getString(R.string.str_20));
                }
                dismiss();
            }

            // onStart and onPrepare do nothing because the loading layout is already visible.
            @Override
            public void onStart(Call<LoginResult> call) {

            }

            @Override
            public void onResponse(Call<LoginResult> call, LoginResult result) {
                // A null body is handled like a failure: str_48 toast, then dismiss.
                if (null != result) {
                    if (result.isSuccess()) {
                        // Auth is stored and the push tag is set before LoginSuccess is sent and
                        // the dialog is dismissed.
                        YLJijiuApplication.saveUserAuth(result.getUserAuthInfo(), 2);
                        PushTagHelper.setTag(result.getJpushTag());
                        sendEvent("LoginSuccess", null);
                        dismiss();
                    } else {
                        FragmentActivity activity = getActivity();
                        if (null != activity && activity instanceof BaseActivity) {
                            BaseActivity baseActivity = (BaseActivity) activity;
                            // A non-success result shows the server's own message instead of
                            // str_48.
                            baseActivity.showToast(result.getMsg());
                        }
                        dismiss();
                    }
                } else {
                    FragmentActivity activity = getActivity();
                    if (null != activity && activity instanceof BaseActivity) {
                        BaseActivity baseActivity = (BaseActivity) activity;
                        baseActivity.showToast(getString(R.string.str_48));
                    }
                    dismiss();
                }
            }

            @Override
            public void onPrepare(Call<LoginResult> call) {

            }
        });
    }

    // 微信获取AccessToken的请求
    public final void requestWxAccessToken(String code) {
        // An empty code fails at once, without a network call.
        if (TextUtils.isEmpty(code)) {
            FragmentActivity activity = getActivity();
            if (null != activity && activity instanceof BaseActivity) {
                BaseActivity baseActivity = (BaseActivity) activity;
                baseActivity.showToast(getString(R.string.str_48));
            }
            dismiss();
            return;
        }
        // 微信授权的AppID
        String appid = "YOUR_WX_APP_ID";
        // 微信授权的AppSecret
        String secret = "YOUR_WX_APP_SECRET";
        String grantType = "authorization_code";
        // appid, secret, grant type and code are passed positionally in that order, so the array
        // must follow the parameter order of getWXAccessToken.
        requestWithArgs(AppCBSApi.class, "getWXAccessToken", new String[]{appid, secret, grantType, code}, new ResultCallback<WXAccessTokenResult>() {
            @Override
            public void onFailure(Call<WXAccessTokenResult> call, Throwable e) {
                FragmentActivity activity = getActivity();
                if (null != activity && activity instanceof BaseActivity) {
                    BaseActivity baseActivity = (BaseActivity) activity;
                    baseActivity.showToast(getString(R.string.str_48));
                }
                dismiss();
            }

            @Override
            public void onNoNetwork(Call<WXAccessTokenResult> call) {
                FragmentActivity activity = getActivity();
                if (null != activity && activity instanceof BaseActivity) {
                    BaseActivity baseActivity = (BaseActivity) activity;
                    baseActivity.showToast(getString(R.string.str_20));
                }
                dismiss();
            }

            @Override
            public void onStart(Call<WXAccessTokenResult> call) {

            }

            @Override
            public void onResponse(Call<WXAccessTokenResult> call, WXAccessTokenResult result) {
                // A null result and an unsuccessful one take the same failure branch.
                if (null != result && result.isSuccess()) {
                    // Inside the anonymous callback, `this` is the callback, so the outer fragment
                    // is passed explicitly as WxLoginDialogFragment.this.
                    loadWxUserInfo(WxLoginDialogFragment.this, result.getOpenId(), result.getAccessToken());
                } else {
                    FragmentActivity activity = getActivity();
                    if (null != activity && activity instanceof BaseActivity) {
                        BaseActivity baseActivity = (BaseActivity) activity;
                        baseActivity.showToast(getString(R.string.str_48));
                    }
                    dismiss();
                }
            }

            @Override
            public void onPrepare(Call<WXAccessTokenResult> call) {

            }
        });
    }

    // 微信获取用户信息的请求
    public final void requestWxUserInfo(String uid, String access) {
        // Both the openId and the access token from the previous step are required; if either is
        // empty, the chain stops with str_48.
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(access)) {
            FragmentActivity activity = getActivity();
            if (null != activity && activity instanceof BaseActivity) {
                BaseActivity baseActivity = (BaseActivity) activity;
                baseActivity.showToast(getString(R.string.str_48));
            }
            dismiss();
            return;
        }
        // The array order is the openId first and then the token, matching getWXUserInfo's
        // parameter order.
        requestWithArgs(AppCBSApi.class, "getWXUserInfo", new String[]{uid, access}, new ResultCallback<WXUserInfoResult>() {
            @Override
            public void onFailure(Call<WXUserInfoResult> call, Throwable e) {
                FragmentActivity activity = getActivity();
                if (null != activity && activity instanceof BaseActivity) {
                    BaseActivity baseActivity = (BaseActivity) activity;
                    baseActivity.showToast(getString(R.string.str_48));
                }
                dismiss();
            }

            @Override
            public void onNoNetwork(Call<WXUserInfoResult> call) {
                FragmentActivity activity = getActivity();
                if (null != activity && activity instanceof BaseActivity) {
                    BaseActivity baseActivity = (BaseActivity) activity;
                    baseActivity.showToast(getString(R.string.str_20));
                }
                dismiss();
            }

            @Override
            public void onStart(Call<WXUserInfoResult> call) {

            }

            @Override
            public void onResponse(Call<WXUserInfoResult> call, WXUserInfoResult result) {
                if (null != result && result.isSuccess()) {
                    // The openId becomes third_uid, the nickname becomes third_name and the head
                    // image URL becomes head_image in the login request.
                    loginWithWxUser(WxLoginDialogFragment.this, result.getOpenId(), result.getNickName(), result.getHeadImgurl());
                } else {
                    FragmentActivity activity = getActivity();
                    if (null != activity && activity instanceof BaseActivity) {
                        BaseActivity baseActivity = (BaseActivity) activity;
                        baseActivity.showToast(getString(R.string.str_48));
                    }
                    dismiss();
                }
            }

            @Override
            public void onPrepare(Call<WXUserInfoResult> call) {

            }
        });
    }

    /*************************
     * WxLoginDialogFragment的静态方法
     **************************/

    public static void loadWxUserInfo(WxLoginDialogFragment wxLoginDialogFragment, String uid, String access) {
        wxLoginDialogFragment.requestWxUserInfo(uid, access);
    }

    /**
     * This is the last step of the chain and leads straight into loginWithThirdParty, which
     * validates uid and name again before posting.
     */
    public static void loginWithWxUser(WxLoginDialogFragment wxLoginDialogFragment, String uid, String name, String image) {
        wxLoginDialogFragment.loginWithThirdParty(uid, name, image);
    }
}
