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
    public void N2() {
        super.N2();
        FragmentActivity activity = r();
        // Fragments hosted by any other activity keep their current navigation icon.
        if (activity instanceof BaseActivity) {
            ((BaseActivity<?>) activity).k0().setNavigationIcon(R.drawable.nav_back_black);
        }
    }

    /**
     * Calls super.N2, not the override above, so the black icon is never set here and only the
     * white one is applied.
     */
    public void applyWhiteNavigationIcon() {
        super.N2();
        FragmentActivity activity = r();
        if (activity instanceof BaseActivity) {
            ((BaseActivity<?>) activity).k0().setNavigationIcon(R.drawable.nav_icon_white);
        }
    }

    @Override
    public void v2(View root, Bundle savedInstanceState) {
        super.v2(root, savedInstanceState);
        FragmentActivity activity = r();
        if (activity instanceof BaseActivity) {
            // Looks up R.id.root in the host activity, not in this fragment's own root view.
            final View rootLayout = ((BaseActivity<?>) activity).findViewById(R.id.root);
            if (rootLayout != null) {
                rootLayout.setBackgroundResource(R.color.base_background_color);
            }
        }
    }
}
