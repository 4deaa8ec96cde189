/*
 * Shows the login policy page as a transparent screen with no swipe gesture, hosting a
 * LoginPolicyFragment web page. onCreate clears the window and status bar backgrounds, inflates
 * the layout, wires the back and close buttons, and then adds the fragment with its URL argument.
 * The hardware back key is swallowed, so only the two buttons leave the page. Each button sends an
 * event and then, after a short delay, runs the parent's back handling.
 */
package cn.fenvatec.jijiu.usercenter;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.fragment.app.Fragment;

import cn.fenvatec.jijiu.R;
import cn.fenvatec.jijiu.base.JjBaseActivity;

import com.dalritec.core.base.BaseActivity;

public class LoginPolicyActivity extends JjBaseActivity {

    @Override
    public void finish() {
        super.finish();

        // Passing 0 for both animations turns off the exit transition, so the page disappears at
        // once.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        if (window != null) {
            int sdk = Build.VERSION.SDK_INT;
            setWindowBackground(new ColorDrawable(Color.TRANSPARENT));
            View fullRoot = findViewById(R.id.root);
            if (fullRoot != null) {
                fullRoot.setBackgroundColor(Color.TRANSPARENT);
            }
            if (sdk >= 21) {
                window.setStatusBarColor(Color.TRANSPARENT);
            }
            if (sdk >= 23) {
                // 清除浅色状态栏标志
                int uiOption = window.getDecorView().getSystemUiVisibility();
                // ANDing with the complement clears just that one bit and keeps every other
                // visibility flag the decor view already had.
                uiOption &= (~0x00002000);
                window.getDecorView().setSystemUiVisibility(uiOption);
            }
        }

        setContentView(R.layout.activity_login_policy);
        setToolbarType(BaseActivity.ToolbarType.HIDE);

        View back = findViewById(R.id.back);
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    sendEvent("ShowLoginSelector", null);
                    // Closing waits 80 ms after the event is sent. Calling
                    // LoginPolicyActivity.super.onBackPressed goes past this class's empty
                    // override, which would otherwise swallow it.
                    v.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LoginPolicyActivity.super.onBackPressed();
                        }
                    }, 80L);
                }
            });
        }
        View close = findViewById(R.id.close);
        if (close != null) {
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    sendEvent("CloseLoginSelector", null);
                    v.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LoginPolicyActivity.super.onBackPressed();
                        }
                    }, 80L);
                }
            });
        }

        Bundle bundle = new Bundle();
        // The page address travels under the argument key BaseWebFragment.LoadUrl, and the tag
        // given on add names the fragment in the fragment manager.
        bundle.putString("BaseWebFragment.LoadUrl", "https://app.company.example/legal/policy");
        Fragment fragment = new LoginPolicyFragment();
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().add(R.id.web_container, fragment, "LoginPolicyFragment").commit();
    }

    @Override
    public int getStatusBarColor() {
        // Zero is the fully transparent color, which matches the transparent status bar set in
        // onCreate.
        return 0;
    }

    @Override
    public boolean isSwipeBackEnabled() {
        return false;
    }

    /**
     * With an empty body the back key does nothing, so leaving goes only through the back and
     * close buttons.
     */
    @Override
    public void onBackPressed() {
        // 屏蔽返回键
    }
}
