/*
 * WebView fragment that shows a video's text content. When the view is created it turns off
 * pull-to-refresh, hides scrollbars and clears the layer type. loadVideoUrl appends the given path
 * to ServerUrls.videoContentUrl. Every key press is reported as handled, and the nested client
 * class leaves URL handling empty.
 */
package cn.fenvatec.jijiu.video;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import cn.fenvatec.jijiu.base.JjWebViewFragment;

import com.dalritec.core.base.BaseActivity;

import unnamed.ActivityResultHelper;
import unnamed.ServerUrls;
import unnamed.WebClientBase;

public class VideoDetailTextFragment extends JjWebViewFragment {
    @Override
    public void onContentViewCreated(View rootView, Bundle savedInstanceState) {
        super.onContentViewCreated(rootView, savedInstanceState);
        setPullRefreshEnabled(false);
        WebView webView = getWebView();
        if (webView != null) {
            webView.setScrollBarSize(0);
            webView.setLayerType(View.LAYER_TYPE_NONE, null);
        }
    }

    public void loadVideoUrl(String url, String name) {
        // The name parameter is not used; only url is appended to the base content address.
        loadUrl(ServerUrls.videoContentUrl + url);
    }

    @Override
    public boolean onKeyDown(int keyCode) {
        return true;
    }

    @Override
    public void updateNavigationIcon() {

    }


    @Override
    public WebClientBase createWebChromeClient() {
        // The client is also stored in the inherited presenter field; the cast requires the host
        // activity to be a BaseActivity.
        presenter = new VideoDetailWebViewClient((BaseActivity) getActivity());
        return presenter;
    }

    public static class VideoDetailWebViewClient extends
            ActivityResultHelper {

        public VideoDetailWebViewClient(BaseActivity activity) {
            super(activity);
        }


        @Override
        public void handleUrl(WebView webView, BaseActivity activity, String str) {

        }
    }
}
