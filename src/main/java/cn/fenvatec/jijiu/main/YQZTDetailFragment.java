/*
 * A WebView fragment for topic detail pages. It takes its title from the "Title" argument and
 * shows a black back arrow. Its chrome helper's handleUrl has an empty body.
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

public class YQZTDetailFragment extends JjWebViewFragment {
    public static class TopicWebHelper extends ActivityResultHelper {
        public TopicWebHelper(BaseActivity context) {
            super(context);
        }
        @Override
        public void handleUrl(WebView view, BaseActivity activity, String url) {
        }
    }

    @Override
    public WebClientBase createWebChromeClient() {
        // Stores the helper in the inherited presenter field and returns the same object.
        return presenter = new TopicWebHelper((BaseActivity) getActivity());
    }

    @Override
    public void updateNavigationIcon() {
        super.updateNavigationIcon();
        FragmentActivity fa = getActivity();
        // Only a BaseActivity host gets the black arrow. Other hosts keep the icon from super.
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
        // Missing arguments or key give an empty title.
        String title = bundle != null ? bundle.getString("Title", "") : "";
        setTitle(title);
    }
}
