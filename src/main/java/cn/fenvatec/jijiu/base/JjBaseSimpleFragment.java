/*
 * Base for list-style fragments built on BaseSimpleFragment, typed by the result classes for
 * refresh and load-more. Its only addition comes once the content view exists: it paints the host
 * activity's view with id root in the app background color, if the host is a BaseActivity and has
 * such a view.
 */
package cn.fenvatec.jijiu.base;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import cn.fenvatec.jijiu.R;

import com.dalritec.core.base.BaseActivity;
import com.dalritec.core.base.result.BaseResult;
import com.dalritec.core.ui.BaseSimpleFragment;

import unnamed.WebHost;

public abstract class JjBaseSimpleFragment<REFRESH extends BaseResult, LOADMORE extends BaseResult> extends BaseSimpleFragment<WebHost, REFRESH, LOADMORE> {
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
