/*
 * A WebView fragment opened by the video list's link interceptor. It takes its title from the
 * "Title" argument and shows a black back arrow. Its chrome helper overrides handleUrl with an
 * empty body.
 */
package cn.fenvatec.jijiu.main;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import cn.fenvatec.jijiu.R;
import cn.fenvatec.jijiu.base.JjWebViewFragment;

import com.dalritec.core.base.BaseActivity;

import unnamed.ActivityResultHelper;
import unnamed.WebClientBase;

public class XGFYDetailFragment extends JjWebViewFragment {
    public static class DetailWebHelper extends ActivityResultHelper {
        public DetailWebHelper(BaseActivity context) {
            super(context);
        }
        @Override
        public void handleUrl(WebView view, BaseActivity activity, String url) {
        }
    }

    @Override
    public WebClientBase createWebChromeClient() {
        // Stores the helper in the inherited presenter field and also returns it, so the base
        // class and the WebView use one instance.
        return presenter = new DetailWebHelper((BaseActivity) getActivity());
    }

    @Override
    public void updateNavigationIcon() {
        super.updateNavigationIcon();
        FragmentActivity fa = getActivity();
        // The cast is guarded. A host that isn't a BaseActivity keeps whatever icon super set.
        if (fa instanceof BaseActivity) {
            // back black
            ((BaseActivity) fa).getToolbar().setNavigationIcon(R.drawable.nav_back_black); // 黑色左箭头
        }
    }

    @Override
    public void onContentViewCreated(View rootView, Bundle savedInstanceState) {
        super.onContentViewCreated(rootView, savedInstanceState);

        // 设置页面标题
        Bundle bundle = getArguments();
        // Missing arguments or a missing key both give an empty title.
        String title = bundle != null ? bundle.getString("Title", "") : "";
        setTitle(title);
    }
}
