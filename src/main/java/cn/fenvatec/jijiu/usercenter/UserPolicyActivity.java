/*
 * Hosts UserPolicyFragment full screen over a transparent window and root, with a dimmed status
 * bar, no swipe-back and no transition animation when it closes. The address from the
 * "UserPolicyActivity.url" extra becomes the fragment's "BaseWebFragment.LoadUrl" argument.
 */
package cn.fenvatec.jijiu.usercenter;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import cn.fenvatec.jijiu.R;
import cn.fenvatec.jijiu.base.JjBaseActivity;

import com.dalritec.core.base.BaseActivity;

public class UserPolicyActivity extends JjBaseActivity {

    @Override
    public boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    public int getStatusBarColor() {
        return 0;
    }

    @Override
    public void finish() {
        super.finish();
        // Calling this after super.finish() removes the close animation.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Window window = getWindow();
        if (window != null) {
            setWindowBackground(new ColorDrawable(Color.TRANSPARENT));
            final View vRoot = findViewById(R.id.root);
            if (vRoot != null) vRoot.setBackgroundColor(Color.TRANSPARENT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(0x80000000);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int systemUiVisibility = window.getDecorView().getSystemUiVisibility();
                // Clearing the light status bar flag makes the status bar icons light over the
                // dimmed bar.
                systemUiVisibility &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                window.getDecorView().setSystemUiVisibility(systemUiVisibility);
            }
        }

        setContentView(R.layout.activity_user_policy);
        setToolbarType(BaseActivity.ToolbarType.HIDE);

        // A missing extra yields null, and the fragment gets a null address.
        Bundle arg = new Bundle();
        arg.putString("BaseWebFragment.LoadUrl",
                getIntent().getStringExtra("UserPolicyActivity.url"));
        UserPolicyFragment fragment = new UserPolicyFragment();
        fragment.setArguments(arg);
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.web_container, fragment, "UserPolicyFragment")
                .commit();
    }

    /**
     * super is not called, so back presses do nothing; the fragment's close button finishes the
     * activity.
     */
    @Override
    public void onBackPressed() {
    }
}
