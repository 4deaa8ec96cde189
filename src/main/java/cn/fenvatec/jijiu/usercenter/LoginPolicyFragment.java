/*
 * Web fragment that shows the policy page without a toolbar or pull-to-refresh and with a thin
 * scrollbar that stays visible. Its chrome client is a subclass whose URL hook does nothing. On
 * creation it sends an event to hide the login selector's context view.
 */
package cn.fenvatec.jijiu.usercenter;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import cn.fenvatec.jijiu.base.JjWebViewFragment;

import com.dalritec.core.base.BaseActivity;

import unnamed.ActivityResultHelper;
import unnamed.WebClientBase;

public class LoginPolicyFragment extends JjWebViewFragment {

    public static class LoginPolicyWebClient extends ActivityResultHelper {

        public LoginPolicyWebClient(BaseActivity activity) {
            super(activity);
        }

        @Override
        public void handleUrl(WebView webView, BaseActivity activity, String url) {

        }
    }

    @Override
    public WebClientBase createWebChromeClient() {
        // The client is also stored in the inherited presenter field before being returned.
        presenter = new LoginPolicyWebClient((BaseActivity) getActivity());
        return presenter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final View x = getView();
        // If there is no view yet, the event is sent at once; otherwise it is posted on the view
        // 160 ms later.
        if (x == null) {
            sendEvent("HideLoginSelectorContextView", null);
        } else {
            x.postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendEvent("HideLoginSelectorContextView", null);
                }
            }, 160L);
        }
    }

    @Override
    public void onContentViewCreated(View v, Bundle savedInstanceState) {
        super.onContentViewCreated(v, savedInstanceState);

        hideToolbar();
        setPullRefreshEnabled(false);

        WebView webView = getWebView();
        if (webView != null) {
            webView.setScrollBarSize(dp2px(4.0F));
            webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
            // With fading off and the inside-overlay style, the 4 dp scrollbar stays drawn over
            // the content instead of fading out or taking width.
            webView.setScrollbarFadingEnabled(false);
        }
    }
}
