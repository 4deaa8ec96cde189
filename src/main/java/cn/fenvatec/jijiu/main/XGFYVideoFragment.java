/*
 * A full-bleed WebView fragment with a hidden toolbar, a base-colored status bar and a centered
 * white title. Its client catches link loads and opens each one in a new XGFYDetailFragment,
 * passing along this page's "Title" and the URL under "BaseWebFragment.LoadUrl". While the
 * fragment is alive, page navigation therefore goes into detail screens instead of replacing this
 * page.
 */
package cn.fenvatec.jijiu.main;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentActivity;

import cn.fenvatec.common.SimpleWebFragment;
import cn.fenvatec.jijiu.R;
import cn.fenvatec.jijiu.base.JjWebViewFragment;

import com.dalritec.core.base.BaseActivity;

import java.util.Map;

import unnamed.ActivityResultHelper;
import unnamed.WebClient;
import unnamed.WebClientBase;

public class XGFYVideoFragment extends JjWebViewFragment {
    public static class VideoWebHelper extends ActivityResultHelper {
        public VideoWebHelper(BaseActivity context) {
            super(context);
        }
        @Override
        public void handleUrl(WebView view, BaseActivity activity, String url) {
        }
    }

    /**
     * Reads the fragment through the inherited fragmentRef. If that reference or its target is
     * gone, the load isn't intercepted.
     */
    public static class VideoLinkInterceptor extends SimpleWebFragment.WebFragmentClient {
        public VideoLinkInterceptor(BaseActivity activity, SimpleWebFragment fragment) {
            super(activity, fragment);
        }

        @Override
        public boolean overrideUrlLoading(WebView view, String url, Map<String, String> heads) {
            // A null view or an empty URL returns false without touching the fragment.
            if (view != null && !TextUtils.isEmpty(url)) {
                SimpleWebFragment sw = fragmentRef == null ? null : fragmentRef.get();
                if (sw != null) {
                    Bundle bundle = sw.getArguments();
                    String title = bundle != null ? bundle.getString("Title", "") : "";

                    Bundle newBundle = new Bundle();
                    newBundle.putString("Title", title);
                    newBundle.putString("BaseWebFragment.LoadUrl", url);
                    // For example, in a page titled "T", tapping link U opens a detail page with
                    // Title "T" that loads U. Returning true marks the URL as handled.
                    sw.startFragment(XGFYDetailFragment.class, newBundle);

                    return true;
                }
            }
            return false;
        }
    }

    @Override
    public WebClientBase createWebChromeClient() {
        return presenter = new VideoWebHelper((BaseActivity) getActivity());
    }

    @Override
    public WebClient createWebViewClient() {
        // The client receives this fragment so it can read its arguments and start detail
        // fragments.
        return new VideoLinkInterceptor((BaseActivity) getActivity(), this);
    }

    @Override
    public void updateNavigationIcon() {
        super.updateNavigationIcon();
        FragmentActivity fa = getActivity();
        if (fa instanceof BaseActivity) {
            // back white
            ((BaseActivity) fa).getToolbar().setNavigationIcon(R.drawable.nav_icon_white); // 白色左箭头
        }
    }

    /**
     * Clearing the translucent flag lets the status bar color take effect. setStatusBarColor
     * exists only from API 21, hence the version check.
     */
    public final void setupImmersiveWindow() {
        FragmentActivity fa = getActivity();
        if (fa instanceof BaseActivity) {
            BaseActivity ba = (BaseActivity) fa;

            // Window 设置
            Window window = ba.getWindow();
            // 清除透明状态栏
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // 设置状态栏颜色
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(getResources().getColor(R.color.base_color));
            }

            View decorView = window.getDecorView();
            // LAYOUT_STABLE keeps the layout insets steady as system bars change.
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

            // ActionBar 隐藏掉
            ActionBar actionBar = ba.getSupportActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
        }
    }

    @Override
    public void onContentViewCreated(View rootView, Bundle savedInstanceState) {
        super.onContentViewCreated(rootView, savedInstanceState);

        // 隐藏 Toolbar
        hideToolbar();
        // The toolbar background is set even though the toolbar was just hidden, so it matches the
        // status bar if shown again.
        setToolbarBackground(new ColorDrawable(getResources().getColor(R.color.base_color)));
        setupImmersiveWindow();

        // 设置页面标题
        Bundle bundle = getArguments();
        String title = bundle != null ? bundle.getString("Title", "") : "";
        setTitleStyled(title, Color.WHITE, Gravity.CENTER);

        // 不显示滚动条
        WebView webView = getWebView();
        if (webView != null) {
            // Turns off the overscroll glow and both scrollbars for a flat look.
            webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            webView.setVerticalScrollBarEnabled(false);
            webView.setHorizontalScrollBarEnabled(false);
        }
    }
}
