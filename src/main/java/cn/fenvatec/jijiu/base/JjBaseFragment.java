/*
 * Base for the app's fragments over BaseFragment<WebHost>, working on the host activity's toolbar
 * and views rather than its own. After the parent's navigation setup it sets a black back icon, or
 * a white one through applyWhiteNavigationIcon. Once the content view exists, it paints the
 * activity's root view in the app background color.
 */
package cn.fenvatec.jijiu.base;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import cn.fenvatec.jijiu.R;

import com.dalritec.core.base.BaseActivity;

import unnamed.BaseFragment;
import unnamed.WebHost;

public abstract class JjBaseFragment extends BaseFragment<WebHost> {
    @Override
    public void updateNavigationIcon() {
        super.updateNavigationIcon();
        FragmentActivity activity = getActivity();
        // A host that is not a BaseActivity is skipped and keeps the parent's icon, and so is a
        // detached fragment, where getActivity gives null and instanceof is false.
        if (activity instanceof BaseActivity) {
            ((BaseActivity<?>) activity).getToolbar().setNavigationIcon(R.drawable.nav_back_black);
        }
    }

    /**
     * Calls super.updateNavigationIcon, not the override above, so the black icon is never set here and only the
     * white one is applied.
     */
    public void applyWhiteNavigationIcon() {
        super.updateNavigationIcon();
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity<?>) activity).getToolbar().setNavigationIcon(R.drawable.nav_icon_white);
        }
    }

    @Override
    public void onContentViewCreated(View root, Bundle savedInstanceState) {
        super.onContentViewCreated(root, savedInstanceState);
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            final View rootLayout = ((BaseActivity<?>) activity).findViewById(R.id.root);
            if (rootLayout != null) {
                rootLayout.setBackgroundResource(R.color.base_background_color);
            }
        }
    }
}
