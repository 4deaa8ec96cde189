/*
 * Shows a splash screen and decides whether the user must accept the privacy terms before going
 * on. When the stored flags allow the prompt and record no acceptance, onCreate opens a
 * non-cancelable full-screen dialog and returns; otherwise it posts a one-second delayed jump to
 * MainActivity on mainHandler. Agreeing updates the stored policy flag, runs initSdk (notification
 * channels, then main-process-only UMConfigure pre-init and ImageLoader setup) and posts the same
 * delayed jump. Disagreeing stacks a second dialog over the first that either restarts the process
 * or closes itself. Back presses are ignored.
 */
package cn.fenvatec.jijiu.main;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.fenvatec.jijiu.R;
import cn.fenvatec.jijiu.YLJijiuApplication;
import cn.fenvatec.jijiu.base.SP;
import cn.fenvatec.jijiu.usercenter.UserPolicyActivity;

import com.dalritec.core.base.BaseApplication;
import com.umeng.commonsdk.UMConfigure;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

import unnamed.ImageLoader;
import unnamed.Logger2;
import unnamed.NotificationHelper;

public class WelcomeActivity extends AppCompatActivity {
    /**
     * Bound to the main looper, so the delayed navigation Runnables run on the UI thread. The
     * agree listener reaches the same handler through getMainHandler.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        // 是否可以显示隐私政策
        boolean canShow = SP.getInstance2().shouldShowPopPolicy();
        // 用户是否同意过隐私政策
        boolean agreePrivacy = SP.getInstance2().isPrivacyAccepted();
        // The early return skips the timed navigation, which then happens only from the agree
        // button. initSdk is called only on that agree path, not here.
        if (canShow && !agreePrivacy) {
            showPrivacyDialog();
            return;
        }

        // 一秒钟后进入首页
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        }, 1000);
    }

    /**
     * Empty on purpose, so back never leaves the splash or its dialog flow.
     */
    @Override
    public void onBackPressed() {
        // 屏蔽返回键
    }

    /**
     * These static wrappers let the anonymous listeners call instance members through an explicit
     * activity reference.
     */
    public static void showDisagreeDialog(WelcomeActivity act) {
        act.showDisagreePrivacyDialog();
    }

    public static void onAgreePrivacy(WelcomeActivity act) {
        act.initSdk();
    }

    public static Handler getMainHandler(WelcomeActivity act) {
        return act.mainHandler;
    }

    /**
     * Reads the kernel's command line for the pid. It returns the trimmed first line, or null when
     * the file can't be read.
     */
    public static String getProcessName(int pid) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            String processName = reader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                // trim drops every character up to U+0020, including the NUL bytes that end
                // cmdline entries. For example, "pkg\0" becomes "pkg".
                processName = processName.trim();
            }
            return processName;
        } catch (Throwable throwable) {
            // 读取失败时返回 null
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException exception) {
                // 忽略关闭异常
            }
        }
        // Reached only after an exception in the try block.
        return null;
    }

    // 是否是主进程
    public final boolean isMainProcess() {
        return isMainProcessFor(getApplicationContext().getPackageName());
    }

    // 是否是目标进程
    public final boolean isMainProcessFor(String target) {
        if (!TextUtils.isEmpty(target)) {
            String packageName = getApplicationContext().getPackageName();
            String processName = getProcessName(android.os.Process.myPid());
            Logger2.debug(YLJijiuApplication.class.getSimpleName(), "package: " + packageName);
            Logger2.debug(YLJijiuApplication.class.getSimpleName(), "process: " + processName);
            Logger2.debug(YLJijiuApplication.class.getSimpleName(), "build type: " + Logger2.getBuildType());
            if (target.equals(packageName)) {
                return processName == null || processName.equals(packageName);
            }
            return target.equals(processName);
        }
        return false;
    }

    public final void createNotificationChannel() {
        // The two channels share a name and description and differ only by id and by the helper
        // that creates them.
        NotificationHelper.createChannel(this, "FenvaTecJijiu",
                getString(R.string.notification_channel_name),
                getString(R.string.notification_channel_desc));
    }

    public final void createSilentNotificationChannel() {
        NotificationHelper.createSilentChannel(this, "FenvaTecJijiu.Silent",
                getString(R.string.notification_channel_name),
                getString(R.string.notification_channel_desc));
    }

    public final void initSdk() {
        final boolean debuggable = Logger2.isDebuggable();
        Log.e(YLJijiuApplication.class.getSimpleName(), "Debuggable: " + debuggable);

        // 创建一个消息通知频道
        createNotificationChannel();
        // Both channels are created in every process, before the main-process check below.
        createSilentNotificationChannel();

        // 仅仅主进程可进行下面的初始化
        if (isMainProcess()) {
            UMConfigure.preInit(this, "", "");

            // 初始化ImageLoader
            String environment = SP.getInstance2().getUrlType();
            String dataBaseUrl;
            // A release build always uses the production host, whatever environment is stored. An
            // empty or unknown environment falls back on usesProductionServer.
            if (Logger2.isReleaseBuild() || "release".equals(environment)) {
                dataBaseUrl = "https://app.service.example";
            } else if ("develop".equals(environment)) {
                dataBaseUrl = "http://dk.dev.service.example";
            } else if ("test".equals(environment)) {
                dataBaseUrl = "http://app.test.service.example";
            } else if ("sandbox".equals(environment)) {
                dataBaseUrl = "http://app.sandbox.service.example";
            } else {
                if (Logger2.usesProductionServer()) {
                    dataBaseUrl = "https://app.service.example";
                } else {
                    dataBaseUrl = "http://dk.dev.service.example";
                }
            }
            // debuggable was read once at the top and is passed on to the loader unchanged.
            Logger2.debug(YLJijiuApplication.class.getSimpleName(), "data base url: " + dataBaseUrl);
            ImageLoader.getInstance().initialize(BaseApplication.getApp(), dataBaseUrl, "YOUR_SIGN_KEY", 2000, debuggable);
        }
    }

    /**
     * Both paths dismiss only this dialog. The privacy dialog under it was never dismissed, so
     * "tv_agree" returns the user to it to choose again.
     */
    public final void showDisagreePrivacyDialog() {
        final Dialog dialog = new Dialog(this, R.style.ShareDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.popup_disagree_privacy_layout, null);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        view.findViewById(R.id.tv_btn_kill).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Dismissed before restartProcess so that the window is released first.
                YLJijiuApplication.restartProcess();
            }
        });

        // 仅关闭弹窗
        view.findViewById(R.id.tv_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Window dialogWindow = dialog.getWindow();
        // Full width and content height, so the dialog shows as a strip rather than at its default
        // size.
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        dialog.show();
    }

    /**
     * The policy text carries two clickable spans. The dialog can't be dismissed by touch or back,
     * so one of its buttons must be used.
     */
    public final void showPrivacyDialog() {
        final Dialog dialog = new Dialog(this, R.style.ShareDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.popup_privacy_layout, null);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        // 隐私政策内容
        TextView tvPrivacy = view.findViewById(R.id.tv_privacy);
        String content = "我们依据相关法律制定了《用户协议》和《隐私政策》，请您在点击同意之前务必仔细阅读并充分理解相关条款，其中的重点条款已为您标注，方便您了解自己的权利。";
        SpannableStringBuilder builder = new SpannableStringBuilder(content);
        // Both spans open UserPolicyActivity with their page under the extra
        // "UserPolicyActivity.url". updateDrawState only sets the color and skips super, so the
        // links draw without the default underline.
        ClickableSpan userAgreement = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Context context = WelcomeActivity.this;
                Intent intent = new Intent(context, UserPolicyActivity.class);
                String url = "https://www.policy.example/xieyi/jk_user.html";
                intent.putExtra("UserPolicyActivity.url", url);
                context.startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor("#fff68e19"));
            }
        };
        ClickableSpan privacyPolicy = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Context context = WelcomeActivity.this;
                Intent intent = new Intent(context, UserPolicyActivity.class);
                String url = "https://www.policy.example/xieyi/jk_yinsi.html";
                intent.putExtra("UserPolicyActivity.url", url);
                context.startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor("#fff68e19"));
            }
        };
        // Offsets are char indices into content, with the end exclusive. 《 sits at 11 and 》 at 16,
        // so 11 to 17 covers 《用户协议》; 18 to 24 covers 《隐私政策》. Any edit to the text shifts
        // these offsets.
        builder.setSpan(userAgreement, 11, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(privacyPolicy, 18, 24, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the TextView wouldn't forward touches to the ClickableSpans.
        tvPrivacy.setMovementMethod(LinkMovementMethod.getInstance());
        tvPrivacy.setText(builder);

        // 不同意
        view.findViewById(R.id.onBtnDisagree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This dialog stays open under the disagree dialog.
                showDisagreeDialog(WelcomeActivity.this);
            }
        });
        // 同意
        view.findViewById(R.id.onBtnAgree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored flag is updated before the SDK init and the navigation, so it is
                // recorded even if either of those fails.
                SP.getInstance2().disablePopPolicy();
                dialog.dismiss();
                // 初始化 sdk
                onAgreePrivacy(WelcomeActivity.this);
                // 延迟一秒启动首页
                getMainHandler(WelcomeActivity.this).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    }
                }, 1000);
            }
        });

        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Unlike the disagree dialog's wrap-content height, this one fills the screen and hides
        // the splash behind it.
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
        dialog.show();
    }
}
