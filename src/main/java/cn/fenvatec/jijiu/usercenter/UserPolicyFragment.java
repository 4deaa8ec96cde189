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

    public TextView titleView;

    @Override
    public WebClientBase h3() {
        // The client is kept in t0 and also returned.
        t0 = new PolicyWebClient((BaseActivity) r());
        return t0;
    }

    @Override
    public void v2(View root, Bundle savedInstanceState) {
        super.v2(root, savedInstanceState);

        T1();
        D2(false);
        t3(R.layout.web_top_title);
        final WebView webView = d3();
        if (webView != null) {
            webView.setScrollBarSize(K1(4f));
            webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            webView.setScrollbarFadingEnabled(false);
        }

        titleView = (TextView) L1(R.id.tv_title);
        // Shows the page's own title once loading finishes.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                String title = view.getTitle();
                // An empty title keeps the text already in the title view.
                if(!TextUtils.isEmpty(title)) {
                     titleView.setText(title);
                }
            }
        });

        View vClose = L1(R.id.close);
        if (vClose != null) {
            vClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Finishing the host activity is needed because UserPolicyActivity ignores the
                    // back key.
                    r().finish();
                }
            });
        }
    }
    public static class PolicyWebClient extends ActivityResultHelper {

        public PolicyWebClient(BaseActivity activity) {
            super(activity);
        }

        @Override
        public void onUrlChanged(WebView webView, BaseActivity activity, String url) {

        }
    }

}
