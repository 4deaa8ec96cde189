/*
 * Builds the agreement prompt in code and loads it into the fragment's WebView, with the toolbar
 * and pull-to-refresh turned off. The base fragment gets its two clients from the create methods.
 * PolicyUrlHandler catches link taps and opens each tapped URL in a new SimpleWebFragment started
 * from this fragment. PolicyWebViewClient leaves handleUrl empty and is also stored in the
 * inherited presenter field. onContentViewCreated styles the WebView returned by getWebView and
 * then loads the fixed page with no base URL.
 */
package cn.fenvatec.jijiu.usercenter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import cn.fenvatec.common.SimpleWebFragment;
import cn.fenvatec.jijiu.base.JjWebViewFragment;

import com.dalritec.core.base.BaseActivity;

import java.lang.ref.SoftReference;
import java.util.Map;

import unnamed.ActivityResultHelper;
import unnamed.WebClient;
import unnamed.WebClientBase;

public class PopPolicyFragment extends JjWebViewFragment {
    /**
     * Sends each tapped non-empty URL to a new SimpleWebFragment started from the fragment that
     * owns the handler.
     */
    public static class PolicyUrlHandler extends SimpleWebFragment.WebFragmentClient {
        public PolicyUrlHandler(BaseActivity activity, SimpleWebFragment fragment) {
            super(activity, fragment);
        }

        @Override
        public boolean overrideUrlLoading(WebView view, String url, Map<String, String> headers) {
            // With no view or an empty URL it returns false and opens nothing.
            if (view == null || TextUtils.isEmpty(url)) return false;

            // The owning fragment is held only through a SoftReference, which the garbage
            // collector may clear. The reference is copied to a local and its referent
            // null-checked so that nothing is started from a fragment that is gone.
            SoftReference<SimpleWebFragment> fragmentRef = this.fragmentRef;
            SimpleWebFragment fragment = fragmentRef == null ? null : fragmentRef.get();
            if (fragment == null) return false;

            Bundle arguments = new Bundle();
            arguments.putString("BaseWebFragment.LoadUrl", url);
            fragment.startFragment(SimpleWebFragment.class, arguments);

            // Returning true reports the tap as handled here after the new fragment has been
            // started.
            return true;
        }
    }

    public static class PolicyWebViewClient extends ActivityResultHelper {
        public PolicyWebViewClient(BaseActivity activity) {
            super(activity);
        }

        /**
         * Left empty, so a URL passed to this helper leads to no action.
         */
        @Override
        public void handleUrl(WebView view, BaseActivity activity, String url) {

        }
    }

    @Override
    public WebClientBase createWebChromeClient() {
        // One instance is both kept in presenter and returned, so the base fragment and any code
        // reading presenter share the same helper.
        return presenter = (new PolicyWebViewClient((BaseActivity) getActivity()));
    }

    @Override
    public WebClient createWebViewClient() {
        // Passes this fragment so the handler can start new fragments from it. The handler reaches
        // it only through its soft reference.
        return new PolicyUrlHandler((BaseActivity) getActivity(), this);
    }

    @Override
    public void onContentViewCreated(View target, Bundle savedInstanceState) {
        super.onContentViewCreated(target, savedInstanceState);

        hideToolbar();
        setPullRefreshEnabled(false);

        WebView webView = getWebView();
        if (webView != null) {
            // A 4 dp scrollbar drawn over the content, with fading turned off, stays on screen as
            // a sign that the text can scroll.
            webView.setScrollBarSize(dp2px(4));
            webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
            webView.setScrollbarFadingEnabled(false);
            // The page is fixed content: a title, a paragraph with two absolute links to the
            // agreement and privacy pages, and a line asking the user to press agree. The style
            // block sets fonts, spacing and the link colour for the p_text block.
            String finalData = "<!DOCTYPE html>\n" +
                    "<html>\n" +
                    "<head>\n" +
                    "    <meta charset=\"UTF-8\">\n" +
                    "    <meta name=\"keywords\" content=\"\">\n" +
                    "    <meta name=\"description\" content=\"\">\n" +
                    "    <meta name=\"browsermode\" content=\"application\">\n" +
                    "    <meta name=\"layoutmode\" content=\"standard\">\n" +
                    "    <meta http-equiv=\"Cache-Control\" content=\"no-transform\">\n" +
                    "    <meta http-equiv=\"Cache-Control\" content=\"no-siteapp\">\n" +
                    "    <meta http-equiv=\"expires\" content=\"\">\n" +
                    "    <meta http-equiv=\"pragma\" content=\"no-cache\">\n" +
                    "    <meta content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=no\" name=\"viewport\">\n" +
                    "    <title>服务协议与隐私保护</title>\n" +
                    "    <style>\n" +
                    "        body,p,h1,h2,h3,h4,h5,h6,ul,ol,li,dl,dt,dd,table,th,td,form,fieldset,legend,input,textarea,button,select{margin: 0;padding: 0; font-family: 'microsoft yahei',Verdana,Arial,Helvetica,sans-serif; font-weight:normal;-webkit-tap-highlight-color: rgba(255,255,255,0);}\n" +
                    "        body{\n" +
                    "            background:#fff; font-size:12px; line-height:1.5; color:#222;\n" +
                    "            -webkit-backface-visibility: hidden;\n" +
                    "            -webkit-text-size-adjust: none;\n" +
                    "            -moz-text-size-adjust:none;\n" +
                    "            -ms-text-size-adjust: none;\n" +
                    "            text-size-adjust: none;\n" +
                    "        }\n" +
                    "        div,ul,li,ol,dd,dl,dt,p,h1,h2,h3,h4,h5,h6,a,span,input,textarea,button,select,form{\n" +
                    "            -moz-box-sizing: border-box;\n" +
                    "            -webkit-box-sizing: border-box;\n" +
                    "            box-sizing: border-box;\n" +
                    "        }\n" +
                    "        .list-flex,.list-flex-top{display:-webkit-box; display:-webkit-flex; display:flex;}\n" +
                    "        .list-flex { -webkit-box-align:center; -webkit-align-items:center; align-items:center; }\n" +
                    "        .list-flex-top{-webkit-box-align:top; -webkit-align-items:top; align-items:top; }\n" +
                    "        .list-bd{-webkit-box-flex:1; -webkit-flex:1; flex:1; min-width:0; }\n" +
                    "\n" +
                    "        .p_text{padding: 20px; font-size: 15px; color: #333; line-height: 1.5; }\n" +
                    "        .p_text h3{font-size: 20px;text-align: center;margin: 10px 0 15px;}\n" +
                    "        .p_text>div{padding-bottom: 4px;}\n" +
                    "        .p_text>div>span{min-width: 20px;}\n" +
                    "        .p_text a{color: #ff8e65;text-decoration: none;}\n" +
                    "    </style>\n" +
                    "</head>\n" +
                    "\n" +
                    "<body>\n" +
                    "<div class=\"max750\">\n" +
                    "    <section>\n" +
                    "        <div class=\"p_text\">\n" +
                    "            <h3>服务协议与隐私保护</h3>\n" +
                    "            <p>　　欢迎您使用示例应用！示例应用是示例科技有限公司开发的一款急救科普APP，我们非常重视您的个人信息和隐私保护。为了更好地保障您的个人权益，在您使用我们的产品前，请阅读<a href=\"https://app.example/jijiu/agreement\">《示例应用服务协议》</a>和<a href=\"https://app.example/jijiu/policy\">《示例应用隐私保护指引》</a>了解详细信息。</p>\n" +
                    "            <p>　　如您同意以上协议内容，请点击\"同意\"开始接受我们的服务。</p>\n" +
                    "            <br><br>\n" +
                    "        </div>\n" +
                    "    </section>\n" +
                    "</div>\n" +
                    "</body>\n" +
                    "</html>";
            // The page's links are absolute, so the null base URL does not change where they
            // point, and taps on them reach PolicyUrlHandler.
            webView.loadDataWithBaseURL(null, finalData, "text/html", "utf-8", null);
        }
    }
}
