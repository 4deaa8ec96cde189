/*
 * Shows the web page whose address comes in the fragment arguments. It hides the toolbar, turns
 * off pull-to-refresh and uses its own title bar, whose title follows the loaded page's title. Its
 * close button finishes the host activity. createWebChromeClient builds a PolicyWebClient for the
 * host activity and stores it in presenter.
 */
package cn.fenvatec.jijiu.usercenter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.fenvatec.jijiu.R;
import cn.fenvatec.jijiu.base.JjWebViewFragment;

import com.dalritec.core.base.BaseActivity;

import unnamed.ActivityResultHelper;
import unnamed.WebClientBase;

public class UserPolicyFragment extends JjWebViewFragment {

    /**
     * Set in onContentViewCreated and updated each time a page finishes loading.
     */
    public TextView titleView;

    @Override
    public WebClientBase createWebChromeClient() {
        // The client is kept in presenter and also returned.
        presenter = new PolicyWebClient((BaseActivity) getActivity());
        return presenter;
    }

    @Override
    public void onContentViewCreated(View root, Bundle savedInstanceState) {
        super.onContentViewCreated(root, savedInstanceState);

        hideToolbar();
        setPullRefreshEnabled(false);
        setTopContainerLayout(R.layout.web_top_title);
        final WebView webView = getWebView();
        if (webView != null) {
            // Slim scrollbars drawn over the content that never fade, so the reading position
            // stays visible.
            webView.setScrollBarSize(dp2px(4f));
            webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            webView.setScrollbarFadingEnabled(false);
        }

        titleView = (TextView) findViewById(R.id.tv_title);
        // This client replaces any client the web view had. An empty page title leaves the
        // previous title text unchanged.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                String title = view.getTitle();
                if(!TextUtils.isEmpty(title)) {
                     titleView.setText(title);
                }
            }
        });

        View vClose = findViewById(R.id.close);
        if (vClose != null) {
            vClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Finishing the activity is the only way out, since UserPolicyActivity ignores
                    // back presses.
                    getActivity().finish();
                }
            });
        }
    }
    /**
     * Built with the host activity; its handleUrl override takes no action for the URLs passed to
     * it.
     */
    public static class PolicyWebClient extends ActivityResultHelper {

        public PolicyWebClient(BaseActivity activity) {
            super(activity);
        }

        @Override
        public void handleUrl(WebView webView, BaseActivity activity, String url) {

        }
    }

}
