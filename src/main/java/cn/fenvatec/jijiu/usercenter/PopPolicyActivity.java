/*
 * Shows the service-agreement and privacy text in a PopPolicyFragment and makes the user pick one
 * of two buttons. Back and swipe-back are disabled, so the only exits are the two buttons. The ok
 * button calls disablePopPolicy on SP and then finishes. The cancel button finishes and then calls
 * YLJijiuApplication.restartProcess. The window and status bar are styled before the layout is
 * set, and finish turns off the exit animation.
 */
package cn.fenvatec.jijiu.usercenter;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import cn.fenvatec.jijiu.R;
import cn.fenvatec.jijiu.YLJijiuApplication;
import cn.fenvatec.jijiu.base.JjBaseActivity;
import cn.fenvatec.jijiu.base.SP;

import com.dalritec.core.base.BaseActivity;

public class PopPolicyActivity extends JjBaseActivity {
    @Override
    public int getStatusBarColor() {
        return Color.TRANSPARENT;
    }

    @Override
    public boolean isSwipeBackEnabled() {
        return false;
    }

    // Back is ignored; the user has to pick one of the two actions
    @Override
    public void onBackPressed() {

    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0 for both animations removes the exit transition, so the prompt closes without
        // animating.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        if (window != null) {
            // Sets a transparent window background before setContentView, so no opaque window
            // colour is drawn behind the layout.
            setWindowBackground(new ColorDrawable(Color.TRANSPARENT));
            View root = findViewById(R.id.root);
            if (root != null) {
                root.setBackgroundColor(Color.TRANSPARENT);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(0x80000000);
            }
            if (Build.VERSION.SDK_INT >= 23) {
                int flag = window.getDecorView().getSystemUiVisibility();
                // Clearing this flag stops the status bar from using dark icons. The flag exists
                // only from API 23, which is why this block is version checked.
                flag &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                window.getDecorView().setSystemUiVisibility(flag);
            }
        }

        setContentView(R.layout.activity_pop_policy);
        setToolbarType(BaseActivity.ToolbarType.HIDE);

        View cancel = findViewById(R.id.cancel_action);
        if (cancel != null) {
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    YLJijiuApplication.restartProcess();
                }
            });
        }
        View ok = findViewById(R.id.ok_action);
        if (ok != null) {
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SP.getInstance2().disablePopPolicy();
                    finish();
                }
            });
        }

        PopPolicyFragment fragment = new PopPolicyFragment();
        // Added after setContentView, because web_container has to exist in the inflated layout
        // for the transaction to place the fragment.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.web_container, fragment, "PopPolicyFragment")
                .commit();
    }
}
