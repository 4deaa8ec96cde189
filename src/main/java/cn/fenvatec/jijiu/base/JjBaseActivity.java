/*
 * Base for the app's activities over BaseActivity<WebHost>. It picks the loading animation asset
 * and replaces the toolbar back arrow with a black icon after the parent's setup. It also paints
 * the view with id root in the app background color.
 */
package cn.fenvatec.jijiu.base;

import android.os.Bundle;
import android.view.View;

import cn.fenvatec.jijiu.R;

import com.dalritec.core.base.BaseActivity;

import unnamed.WebHost;

public abstract class JjBaseActivity extends BaseActivity<WebHost> {
    @Override
    public void initLoadingView() {
        super.setLoadingAnimation("loading-primary.json");
    }

    @Override
    public void initNavigationIcon() {
        super.initNavigationIcon();
        toolbar.setNavigationIcon(R.drawable.nav_back_black);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final View rootLayout = findViewById(R.id.root);
        if (rootLayout != null) {
            rootLayout.setBackgroundResource(R.color.base_background_color);
        }
    }
}
