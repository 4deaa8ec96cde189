/*
 * Shows the user center screen: the login avatar and name, a logout button, the version status and
 * text, a developer tools entry, and links to downloads, the agreement, the policy and the about
 * page. onContentViewCreated draws the first state. onReceiveEvent redraws the login views after
 * "LoginSuccess" or "LogoutSuccess", drives the login selector, and updates the version button
 * from "newVersion". The loginSelectorDialog field is shared by the methods that show, close or
 * hide the selector. Opening the login selector or the logout confirmation also asks MainActivity
 * to close the user center 200 ms later.
 */
package cn.fenvatec.jijiu.usercenter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import cn.jpush.android.api.JPushInterface;
import cn.fenvatec.jijiu.R;
import cn.fenvatec.jijiu.YLJijiuApplication;
import cn.fenvatec.jijiu.base.JjBaseFragment;
import cn.fenvatec.jijiu.base.SP;
import cn.fenvatec.jijiu.main.DevToolFragment;
import cn.fenvatec.jijiu.main.MainActivity;
import cn.fenvatec.jijiu.result.NewVersionResult;
import cn.fenvatec.jijiu.result.UserInfoResult;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.dalritec.core.base.BaseActivity;
import com.dalritec.core.base.BaseApplication;

import java.util.Locale;

import unnamed.DownloadProgressListener;
import unnamed.ImageLoader;
import unnamed.LoginSelectorDialog;
import unnamed.LogoutConfirmDialog;
import unnamed.Logger2;
import unnamed.NewVersionDialog;
import unnamed.ServerUrls;

public class UserCenterFragment extends JjBaseFragment {

    /**
     * Holds the open login selector, or null; the dismiss listener set in showLoginSelectorDialog
     * clears it, so closeLoginSelector and hideLoginSelectorContextView do nothing when no
     * selector is open.
     */
    public LoginSelectorDialog loginSelectorDialog;

    /**
     * Nothing is posted for a null view. The activity is looked up when the runnable runs, not
     * when it is posted, so a fragment detached during the delay gets null and the instanceof
     * check skips closeUserCenter.
     */
    public final void postMainActivityAction(View v) {
        if (v == null) return;
        // 延迟200毫秒通知MainActivity
        v.postDelayed(new Runnable() {
            @Override
            public void run() {
                FragmentActivity activity = getActivity();
                if (activity instanceof MainActivity) {
                    MainActivity ma = (MainActivity) activity;
                    ma.closeUserCenter();
                }
            }
        }, 200);
    }

    public final void closeLoginSelector() {
        if (loginSelectorDialog == null) return;
        loginSelectorDialog.dismiss();
    }

    public final void hideLoginSelectorContextView() {
        if (loginSelectorDialog == null) return;
        loginSelectorDialog.hideContextView();
    }

    public final void setupDevTools() {
        View vDevContainer = findViewById(R.id.dev_container);
        if (vDevContainer != null) {
            // Release builds hide the whole dev container; all other builds show it.
            int visible = Logger2.isReleaseBuild() ? View.GONE : View.VISIBLE;
            vDevContainer.setVisibility(visible);
        }
        View vDevAction = findViewById(R.id.dev_action);
        if (vDevAction != null) {
            vDevAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startFragment(DevToolFragment.class);
                }
            });
        }
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user_center, container, false);
    }

    /**
     * Always makes the login container visible, then fills it from the stored auth info; its
     * listener replaces any set by an earlier call.
     */
    public final void updateLoginInfo() {
        View vLoginContainer = findViewById(R.id.login_container);
        vLoginContainer.setVisibility(View.VISIBLE);
        UserInfoResult.UserAuthInfo ai = SP.getInstance2().getUserAuthInfo();
        // With no auth info the method stops here, leaving the avatar, text and logout button as
        // they were.
        if (ai == null) return;
        SimpleDraweeView sdv = ((SimpleDraweeView) vLoginContainer.findViewById(R.id.login_icon));
        // An empty head image (logged out, or none given) keeps the default avatar.
        if (!TextUtils.isEmpty(ai.getHeadImage())) ImageLoader.getInstance().loadImage(sdv, ai.getHeadImage());
        TextView vLoginDesc = ((TextView) vLoginContainer.findViewById(R.id.login_desc));
        // Logged in shows the user's name; otherwise it shows the login prompt.
        if (SP.getInstance2().isLoggedIn()) {
            if (vLoginDesc != null) vLoginDesc.setText(ai.getName());
        } else {
            vLoginDesc.setText("点击登录");
        }
        //更新退出登录按钮
        View vLogoutContainer = vLoginContainer.findViewById(R.id.logout_action);
        if (SP.getInstance2().isLoggedIn()) {
            vLogoutContainer.setVisibility(View.VISIBLE);
        } else {
            vLogoutContainer.setVisibility(View.GONE);
        }
        if (vLogoutContainer != null) {
            vLogoutContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag check keeps a quick double tap from stacking a second confirm
                    // dialog.
                    if (getChildFragmentManager().findFragmentByTag("LogoutConfirmDialog") != null) return;
                    //打开Logout对话框
                    LogoutConfirmDialog logoutConfirmDialog = new LogoutConfirmDialog();
                    // Order matters: local data and the push alias are cleared before
                    // "LogoutSuccess" makes onReceiveEvent redraw the login views.
                    logoutConfirmDialog.setConfirmAction(new Runnable() {
                        @Override
                        public void run() {
                            //退出登录
                            YLJijiuApplication.clearAllDataIfMain();
                            //退出登录的时候删除极光Alias
                            JPushInterface.deleteAlias(BaseApplication.getApp(), 1);
                            sendEvent("LogoutSuccess", null);
                        }
                    });
                    logoutConfirmDialog.show(getChildFragmentManager(), "LogoutConfirmDialog");
                    // Runs right after show, so the user center closes behind the confirm dialog.
                    postMainActivityAction(v);
                }
            });
        }
    }
    //更新版本按钮
    public void updateVersionButton(boolean isNewVersion) {
        // Only the true branch underlines the text and sets the click listener; the false branch
        // changes only text and color, leaving any earlier listener and underline in place.
        RelativeLayout rl_version_action = (RelativeLayout) findViewById(R.id.version_action);
        TextView tv_btn_check_version = (TextView) findViewById(R.id.tv_btn_check_version);
        if(isNewVersion) {
            // setFlags replaces every paint flag with the underline flag, so anti-aliasing has to
            // be turned on again on the next line.
            tv_btn_check_version.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
            tv_btn_check_version.getPaint().setAntiAlias(true);

            tv_btn_check_version.setText("检测到新版本");
            tv_btn_check_version.setTextColor(Color.parseColor("#E01F1F"));

            rl_version_action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    trackEvent("mine_NewVersion");
                    showNewVersionDialog(); //显示新版本对话框
                }
            });
        }else{
            tv_btn_check_version.setText("最新版本");
            tv_btn_check_version.setTextColor(Color.parseColor("#636f8d"));
        }
    }

    /**
     * Resets the avatar to the default drawable on each call, so updateLoginInfo must run after it
     * to put a head image back. When logged in it returns before touching the text or listener,
     * leaving the name that updateLoginInfo writes.
     */
    public final void updateLoginButton() {
        View vLoginContainer = findViewById(R.id.login_container);
        TextView vLoginDesc = ((TextView) vLoginContainer.findViewById(R.id.login_desc));

        SimpleDraweeView sdv = ((SimpleDraweeView) vLoginContainer.findViewById(R.id.login_icon));
        sdv.setImageResource(R.drawable.login_avatar_160);

        if (SP.getInstance2().isLoggedIn()) return;

        vLoginDesc.setText("点击登录");
        //打开登录选择框
        vLoginDesc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag check stops a second selector while one is in the child manager; the
                // login check covers a listener attached before login that is still in place
                // afterwards.
                if (getChildFragmentManager().findFragmentByTag("LoginSelectorDialog") != null) return;
                if (SP.getInstance2().isLoggedIn()) return;
                showLoginSelectorDialog();
            }
        });
    }

    public final void updateVersionText() {
        TextView vVersion = ((TextView) findViewById(R.id.version));
        if (vVersion != null) {
            // Release builds show only the version number.
            if (Logger2.isReleaseBuild()) {
                vVersion.setText("1.0.72");
            } else {
                // Other builds show the version and the build time on two lines, split by the
                // HTML line break.
                String version = String.format(
                        Locale.CHINESE,
                        "%s<br/>(%s)",
                        "1.0.72",
                        "2022.07.13 17:55");
                vVersion.setText(Html.fromHtml(version));
            }
        }
    }

    /**
     * Reuses the open selector instead of creating a second one; once it is dismissed the field is
     * null and the next call builds a fresh dialog.
     */
    public final void showLoginSelectorDialog() {
        if (loginSelectorDialog != null) {
            loginSelectorDialog.reveal();
            return;
        }
        loginSelectorDialog = new LoginSelectorDialog();
        loginSelectorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                loginSelectorDialog = null;
            }
        });
        loginSelectorDialog.show(getChildFragmentManager(), "LoginSelectorDialog");
        // getView() is null before the view exists or after it is destroyed, and then
        // postMainActivityAction posts nothing.
        postMainActivityAction(getView());
    }

    /**
     * Unlike the login dialogs, this one goes to the activity's fragment manager, not the child
     * manager.
     */
    public void showNewVersionDialog(){
        NewVersionDialog newVersionDialog = new NewVersionDialog();
        newVersionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        //下载新版本
        newVersionDialog.setDownloadAction(new Runnable() {
            @Override
            public void run() {
                // A null or empty stored string skips the download. Otherwise the file name is
                // built from the version name and the apk suffix; for example "1.0.73" and
                // "release" give "jijiu_1.0.73_release.apk". The returned id goes to the dialog,
                // and each progress value is forwarded to updateProgress.
                String versionData = SP.getInstance2().getVersionData();
                if (!TextUtils.isEmpty(versionData)) {
                    Gson gson = new Gson();
                    NewVersionResult.DataBean data = gson.fromJson(versionData,NewVersionResult.DataBean.class);
                    long downloadId = ImageLoader.getInstance().downloadFile("jijiu_" + data.getVersion_name()+"_"+SP.getInstance2().getApkSuffix()+".apk", data.getUrl(), new DownloadProgressListener() {
                        @Override
                        public void onProgress(long progress) {
                            newVersionDialog.updateProgress(progress);
                        }
                    });
                    newVersionDialog.setDownloadId(downloadId);
                }
            }
        });
        newVersionDialog.show(getActivity().getSupportFragmentManager(), "NewVersionDialog");
    }

    @Override
    public void onReceiveEvent(String eventKey, Bundle eventData) {
        if ("LoginSuccess".equals(eventKey)) {
            updateLoginButton();
            updateLoginInfo();
        } else if ("LogoutSuccess".equals(eventKey)) {
            updateLoginButton();
            updateLoginInfo();
        } else if ("ShowLoginSelector".equals(eventKey)) {
            showLoginSelectorDialog();
        } else if ("CloseLoginSelector".equals(eventKey)) {
            closeLoginSelector();
        } else if ("HideLoginSelectorContextView".equals(eventKey)) {
            hideLoginSelectorContextView();
        } else if ("newVersion".equals(eventKey)) {
            boolean isNewVersion = eventData.getBoolean("isNewVersion");
            Logger2.debug("TAG", "isNewVersion++"+isNewVersion);
            updateVersionButton(isNewVersion);
        }
    }

    @Override
    public void onContentViewCreated(View root, Bundle savedInstanceState) {
        super.onContentViewCreated(root, savedInstanceState);
        // Starts true, so updateNavigationIcon runs unless the arguments turn it off.
        boolean blackNavigation = true;
        Bundle arg = getArguments();
        if (arg != null) {
            // Without arguments or this key, the default is true and updateNavigationIcon runs.
            blackNavigation = arg.getBoolean("ShowToolbarNavigation", true);
        }
        if (blackNavigation) {
            updateNavigationIcon();
        }

        //初始化更新数据
        updateVersionButton(false);

        updateVersionText();   //更新版本号
        // Must come before updateLoginInfo, which would otherwise lose its head image to the
        // default avatar set here.
        updateLoginButton();    //更新登录按钮,图标和跳转
        updateLoginInfo();
        setupDevTools();   //开发模式

        // Each link handler acts only when the host is a BaseActivity;
        // overridePendingTransition(0, 0) turns off the open animation, matching the zero
        // animation UserPolicyActivity uses on finish.
        root.findViewById(R.id.ll_load).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                if (activity instanceof BaseActivity) {
                    Intent intent = new Intent(activity, MyLoadActivity.class);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(0, 0);
                    trackEvent("video_myDownload");
                }
            }
        });

        View vBtnAgreement = root.findViewById(R.id.user_agreement);
        if (vBtnAgreement != null) {
            vBtnAgreement.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Activity activity = getActivity();
                    if (activity instanceof BaseActivity) {
                        Intent intent = new Intent(activity, UserPolicyActivity.class);
                        // UserPolicyActivity reads this extra key and passes the address on to its
                        // web fragment.
                        intent.putExtra("UserPolicyActivity.url",
                                "https://www.firstaid.example/agreement");
                        activity.startActivity(intent);
                        activity.overridePendingTransition(0, 0);
                    }
                }
            });
        }

        View vBtnPolicy = root.findViewById(R.id.user_policy);
        if (vBtnPolicy != null) {
            vBtnPolicy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Activity activity = getActivity();
                    if (activity instanceof BaseActivity) {
                        Intent intent = new Intent(activity, UserPolicyActivity.class);
                        intent.putExtra("UserPolicyActivity.url",
                                "https://www.firstaid.example/policy");
                        activity.startActivity(intent);
                        activity.overridePendingTransition(0, 0);
                    }
                }
            });
        }

        View vBtnAbout = root.findViewById(R.id.user_about);
        vBtnAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                if (activity instanceof BaseActivity) {
                    Intent intent = new Intent(activity, UserPolicyActivity.class);
                    intent.putExtra("UserPolicyActivity.url",
                            ServerUrls.aboutUrl);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(0, 0);
                }
            }
        });

    }

}
