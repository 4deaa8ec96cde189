/*
 * Hosts a WebView for JavaScript pages, exposes a bridge object to them under a name, shows
 * fullscreen video and routes the back key through page history. A URL or bridge requested before
 * the layout exists is parked in the pending fields. onContentViewCreated applies them in a fixed
 * order: extra headers from the arguments, the pending bridge, the page and chrome clients, the
 * pending URL, then the argument URL. Subclasses choose the bridge name and whether the bridge is
 * disabled, and may override the URL hooks and client factories, where null selects the built-in
 * clients. The WebView is paused and resumed with onHide and onShow and reloaded on every onStart.
 */
package com.dalritec.core.bridge;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentActivity;

import com.dalritec.core.R;
import com.dalritec.core.base.RootContainer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.BaseFragment;
import unnamed.Bridge;
import unnamed.BridgeCallback;
import unnamed.ChromeClient;
import unnamed.ConfigObservable;
import unnamed.WebClient;
import unnamed.WebClientBase;

@SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
public abstract class BaseWebFragment<Config extends ConfigObservable> extends BaseFragment<Config> implements DownloadListener {
  public WebView webView;
  public FrameLayout topContainer;
  public ProgressBar progressBar;

  public String url;
  // Holds the already processed URL when loadUrl runs before the WebView exists;
  // onContentViewCreated loads it and clears it.
  public String pendingUrl;

  public Bridge bridge;
  public String bridgeName;
  // Set by attachBridge while webView is null. getBridge falls back to it, so calls and the chrome
  // client can reach the bridge before it is attached.
  public Bridge pendingBridge;
  public String pendingBridgeName;
  // Assigned once in the constructor from isBridgeDisabled(). When true, the bridge is still bound
  // to the WebView but never added as a JavaScript interface.
  public boolean bridgeDisabled = false;

  public FrameLayout customViewContainer;
  // Shared by every fullscreen container and the video view placed in it; each is a match-parent
  // size on both axes.
  public static final FrameLayout.LayoutParams fullScreenParams =
          new FrameLayout.LayoutParams(
                  FrameLayout.LayoutParams.MATCH_PARENT,
                  FrameLayout.LayoutParams.MATCH_PARENT);
  public View customView;
  public WebChromeClient.CustomViewCallback customViewCallback;
  // hideCustomView restores this orientation, so it must be captured before showCustomView forces
  // landscape.
  public int savedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
  // Passed to every ChromeClient built by setupWebChromeClient, turning fullscreen requests into
  // showCustomView and hideCustomView.
  public ChromeClient.CustomViewListener fullscreenListener = new ChromeClient.CustomViewListener() {
    @Override
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
      // the orientation the activity asked for before, restored when the video leaves fullscreen
      FragmentActivity activity = getActivity();
      if (activity != null) savedOrientation = activity.getRequestedOrientation();
      showCustomView(view, callback);
    }

    @Override
    public void onHideCustomView() {
      hideCustomView();
    }

    @Override
    public View onCreateCustomView() {
      FragmentActivity activity = getActivity();
      if (activity == null) return null;
      // Returns an empty match-parent container, or null once the fragment is detached from its
      // activity.
      FrameLayout container = new FrameLayout(activity);
      ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
              ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
      container.setLayoutParams(layoutParams);
      return container;
    }
  };

  // Filled from the fragment arguments. When it holds at least one entry, every loadUrl sends
  // these headers with the request.
  public Map<String, String> extraHeaders;

  // No WebView exists yet, so setBridge only parks the bridge as pending, and setupWebChromeClient
  // does nothing. Attaching happens in onContentViewCreated. An empty name falls back to a fixed
  // default.
  public BaseWebFragment() {
    String bridgeName = getBridgeName();
    Bridge bridge = new BasicBridge(new Handler(Looper.getMainLooper()), bridgeDisabled = isBridgeDisabled());
    if (TextUtils.isEmpty(bridgeName)) bridgeName = "SCore";
    setBridge(bridge, bridgeName);
  }

  public WebView getWebView() {
    return webView;
  }

  public abstract boolean isBridgeDisabled();

  public abstract String getBridgeName();

  // Its result is both stored in url and loaded, so the hooks and history all see the processed
  // form.
  public String processUrl(String url) {
    return url;
  }

  public void onUrlLoading(String url) {
  }

  // Loads now if the view exists, otherwise stores the processed URL in pendingUrl. Either way the
  // URL passes through processUrl first.
  public final void loadUrl(String url) {
    this.url = processUrl(url);
    if (webView != null) {
      onUrlLoading(this.url);
      if (extraHeaders != null && extraHeaders.size() > 0)
        webView.loadUrl(this.url, extraHeaders);
      else webView.loadUrl(this.url);
    } else pendingUrl = this.url;
  }

  // Returning null makes getWebViewClient fall back to PageWebViewClient; likewise
  // createWebChromeClient falls back to TitleWebChromeClient.
  public WebClient createWebViewClient() {
    return null;
  }

  public WebClientBase createWebChromeClient() {
    return null;
  }

  @Override
  public final View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The content view always comes from this fixed layout, and the three views are looked up by
    // id. The progress bar starts invisible.
    final View rootView = inflater.inflate(R.layout.fragment_base_web, container, false);
    topContainer = rootView.findViewById(R.id.top_container);
    webView = rootView.findViewById(R.id.web_view);
    progressBar = rootView.findViewById(R.id.loading_progress);
    progressBar.setVisibility(View.INVISIBLE);
    webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
    webView.setDownloadListener(this);
    // Removes these interface names from the page's JavaScript scope before any page loads.
    webView.removeJavascriptInterface("searchBoxJavaBridge_");
    webView.removeJavascriptInterface("accessibility");
    webView.removeJavascriptInterface("accessibilityTraversal");
    WebSettings webSettings = webView.getSettings();
    if (webSettings != null) {
      webSettings.setJavaScriptEnabled(true);
      webSettings.setGeolocationEnabled(true);
      webSettings.setDomStorageEnabled(true);
      webSettings.setAllowFileAccess(true);
      webSettings.setAllowContentAccess(true);
      webSettings.setLightTouchEnabled(true);
      webSettings.setDatabaseEnabled(true);
      webSettings.setNeedInitialFocus(true);
      webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
      webSettings.setLoadWithOverviewMode(true);
      webSettings.setUseWideViewPort(true);
      webSettings.setSupportZoom(true);
      webSettings.setBuiltInZoomControls(true);
      // Pinch zoom stays on, but the on-screen zoom buttons are hidden.
      webSettings.setDisplayZoomControls(false);
    }
    return rootView;
  }

  @Override
  public void onContentViewCreated(final View root, Bundle savedInstanceState) {
    super.onContentViewCreated(root, savedInstanceState);
    // The extra headers are read first, so a URL waiting for the view is loaded with them too.
    Bundle args = getArguments();
    if (args != null) {
      List<String> ehStr = args.getStringArrayList("BaseWebFragment.ExtraHeaders");
      if (ehStr != null && ehStr.size() > 0) {
        extraHeaders = new HashMap<>();
        // each entry is "name:::value"
        for (String eh : ehStr) {
          if (!TextUtils.isEmpty(eh)) {
            String[] ehs = eh.split(":::");
            // Entries that don't split into exactly two pieces are dropped. "Accept:::text/html"
            // gives Accept → text/html, while "a:::b:::c" splits into three pieces and is skipped.
            if (ehs.length == 2)
              extraHeaders.put(ehs[0], ehs[1]);
          }
        }
      }
    }
    if (webView != null) {
      // The bridge is attached before the chrome client is built, so getBridge() hands the client
      // the attached bridge rather than null.
      if (pendingBridge != null) {
        attachBridge(pendingBridge, pendingBridgeName);
        pendingBridge = null;
        pendingBridgeName = null;
      }
      webView.setWebViewClient(this.getWebViewClient());
      setupWebChromeClient();
      // The pending URL passes through processUrl a second time here, because loadUrl processes
      // whatever it is given.
      if (!TextUtils.isEmpty(pendingUrl)) {
        loadUrl(pendingUrl);
        pendingUrl = null;
      }
    }
    // Loaded after any pending URL, so when both exist the argument URL is the page left showing.
    if (args != null) {
      String loadUrl = args.getString("BaseWebFragment.LoadUrl");
      if (!TextUtils.isEmpty(loadUrl)) loadUrl(loadUrl);
    }
    loadDefaultIfNeeded();
  }

  // When isActive() is false, clears the title and refreshes the title bar.
  public final void loadDefaultIfNeeded() {
    if (!isActive()) {
      setTitle("");
      updateTitleBar();
    }
  }

  public void onCustomViewRequested() {

  }

  // Only one fullscreen view at a time: a second request is refused at once through its own
  // callback. The container goes into the root view if the window has one, otherwise straight into
  // the decor view.
  public final void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
    if (customView != null) {
      callback.onCustomViewHidden();
      return;
    }
    Activity activity = getActivity();
    if (activity == null) return;
    FrameLayout decorView = (FrameLayout) activity.getWindow().getDecorView();
    final RootContainer root = decorView.findViewById(R.id.root);
    customViewContainer = new FullscreenContainer(activity);
    customViewContainer.addView(view, fullScreenParams);
    if (root == null) decorView.addView(customViewContainer, fullScreenParams);
    else root.addView(customViewContainer, fullScreenParams);
    customView = view;
    // false means enter fullscreen, which sets the window's fullscreen flag.
    setFullscreenFlags(false);
    customViewCallback = callback;
    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
  }

  @Override
  public boolean onBackPressed() {
    // Back is consumed in order by leaving fullscreen video, then going back in page history, and
    // only then by the base class.
    if (exitCustomViewIfShowing()) return true;
    return goBackIfPossible() || super.onBackPressed();
  }

  @Override
  public boolean onKeyDown(int keyCode) {
    return handleBackKey();
  }

  public boolean exitCustomViewIfShowing() {
    if (customView != null) {
      hideCustomView();
      return true;
    }
    return false;
  }

  public boolean goBackIfPossible() {
    if (webView == null) return false;
    if (webView.canGoBack()) {
      webView.goBack();
      return true;
    }
    return false;
  }

  @Override
  public void onStart() {
    super.onStart();
    // Runs on every start, so returning to the fragment always refreshes the current page.
    reloadPage();
  }

  public final void reloadPage() {
    if (webView != null) webView.reload();
  }

  @Override
  public void onShow(Bundle savedInstanceState) {
    super.onShow(savedInstanceState);
    if (webView != null) {
      // Timers are resumed before onResume and paused after onPause. The timer calls act on every
      // WebView in the process, not just this one.
      webView.resumeTimers();
      webView.onResume();
    }
  }

  @Override
  public void onHide(Bundle savedInstanceState) {
    super.onHide(savedInstanceState);
    if (webView != null) {
      webView.onPause();
      webView.pauseTimers();
    }
  }

  @Override
  public void onDestroy() {
    // The WebView is destroyed before the base class tears the fragment down.
    if (webView != null) webView.destroy();
    super.onDestroy();
  }

  @Override
  public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
    Activity activity = getActivity();
    if (activity == null) return;
    Uri uri = Uri.parse(url);
    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    activity.startActivity(intent);
  }

  // Undoes showCustomView: it clears the fullscreen flag, removes the container from whichever
  // parent received it, then tells the page through the saved callback and restores the saved
  // orientation.
  public final void hideCustomView() {
    if (customView == null) return;
    Activity activity = getActivity();
    if (activity == null) return;
    setFullscreenFlags(true);
    FrameLayout decorView = (FrameLayout) activity.getWindow().getDecorView();
    final RootContainer root = decorView.findViewById(R.id.root);
    if (root == null) decorView.removeView(customViewContainer);
    else root.removeView(customViewContainer);
    customViewContainer = null;
    customView = null;
    customViewCallback.onCustomViewHidden();
    webView.setVisibility(View.VISIBLE);
    activity.setRequestedOrientation(savedOrientation);
  }

  // The mask limits the change to the fullscreen flag. exit=true writes 0 to clear it, and
  // exit=false writes the flag to set it.
  public final void setFullscreenFlags(boolean exit) {
    Activity activity = getActivity();
    if (activity == null) return;
    int flag = WindowManager.LayoutParams.FLAG_FULLSCREEN;
    int mask = WindowManager.LayoutParams.FLAG_FULLSCREEN;
    if (exit) flag = 0;
    activity.getWindow().setFlags(flag, mask);
  }

  // Replaces the top area with the given layout at full width and content height. If inflating
  // fails, the area is left empty.
  public final void setTopContainerLayout(int layoutId) {
    if (topContainer != null && getActivity() != null) {
      try {
        topContainer.removeAllViews();
        topContainer.addView(LayoutInflater.from(getActivity()).inflate(layoutId, topContainer, false),
                new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT));
      } catch (Exception e) {
        topContainer.removeAllViews();
      }
    }
  }

  // Goes through getBridge, so requests also reach a bridge that is still pending.
  public void dispatchBridgeCall(String request, BridgeCallback callback) {
    Bridge bridge = getBridge();
    if (bridge != null) bridge.call(request, callback);
  }

  @Override
  public void onNetworkRetry(int times) {
    if (webView != null) webView.reload();
  }

  public Bridge getBridge() {
    return bridge != null ? bridge : pendingBridge;
  }

  // The chrome client is rebuilt because it holds the bridge it was created with.
  public final void setBridge(Bridge bridge, String bridgeName) {
    attachBridge(bridge, bridgeName);
    setupWebChromeClient();
  }

  @SuppressLint("JavascriptInterface")
  public final void attachBridge(Bridge bridge, String bridgeName) {
    if (webView != null) {
      if (!TextUtils.isEmpty(this.bridgeName)) {
        webView.removeJavascriptInterface(this.bridgeName);
        this.bridgeName = null;
      }
      this.bridgeName = bridgeName;
      if (!bridgeDisabled && bridge != null && !TextUtils.isEmpty(bridgeName)) {
        webView.addJavascriptInterface(bridge, this.bridgeName);
      }
      this.bridge = bridge;
      if (this.bridge != null) this.bridge.bindWebView(webView);
    } else {
      // no WebView yet: keep the bridge until the view is created
      pendingBridge = bridge;
      pendingBridgeName = bridgeName;
    }
  }

  // A black background sits behind the fullscreen video, filling any letterbox area.
  public class FullscreenContainer extends FrameLayout {
    public FullscreenContainer(Context context) {
      super(context);
      int color = context.getResources().getColor(android.R.color.black);
      setBackgroundColor(color);
    }
  }

  // Each call installs a new ChromeClient that wraps the chrome client, the current bridge, the
  // progress bar and the fullscreen listener. Its Runnable forwards to onCustomViewRequested.
  public final void setupWebChromeClient() {
    if (webView != null) {
      webView.setWebChromeClient(new ChromeClient(getChromeClient(),
              getBridge(), bridgeDisabled, progressBar, fullscreenListener,
              new Runnable() {
                public void run() {
                  onCustomViewRequested();
                }
              }));
    }
  }

  public final WebClient getWebViewClient() {
    WebClient wvc = createWebViewClient();
    if (wvc == null) wvc = new PageWebViewClient();
    return wvc;
  }
  // Default page client: when a page starts while the fragment is active, it marks loading and
  // calls onPageReady.
  public final class PageWebViewClient extends WebClient {
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
      super.onPageStarted(view, url, favicon);
      if (isActive()) {
        setLoading(true);
        onPageReady();
      }
    }
  }

  public final WebClientBase getChromeClient() {
    WebClientBase wcb = createWebChromeClient();
    if (wcb == null) wcb = new TitleWebChromeClient();
    return wcb;
  }
  // Default chrome client: it sets the title from the page only when the fragment is active.
  public final class TitleWebChromeClient extends WebClientBase {
    @Override
    public void onReceivedTitle(WebView webView, String s) {
      super.onReceivedTitle(webView, s); {
        // titles that merely echo the page address are not shown
        Pattern httpPattern = Pattern.compile("^([hH][tT]{2}[pP]://|[hH][tT]{2}[pP][sS]://)(([A-Za-z0-9-~]+)\\.)+([A-Za-z0-9-~\\/])+$");
        Matcher httpMatcher = httpPattern.matcher(s);
        Pattern fixPattern = Pattern.compile("^(([A-Za-z0-9-~]+)\\.)+([A-Za-z0-9-~\\/])+$");
        Matcher fixMatcher = fixPattern.matcher(s);
        if (!(httpMatcher.matches()) && !(fixMatcher.matches())) {
          if (isActive()) setTitle(s);
        }
      }
    }
  }
}
