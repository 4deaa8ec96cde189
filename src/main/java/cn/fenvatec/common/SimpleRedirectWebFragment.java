/*
 * Hosts a web page with a JavaScript bridge inside a fragment and adds default query parameters to
 * the URL before it loads. On view creation it sets up the WebView, turns on long-press image
 * saving and registers named bridge actions. Each action handler parses its JSON payload and then
 * forwards it to the AppConfig2 singleton, posts an event or finishes the fragment. Sharing
 * depends on the shareData field: the "share" action fills it and shows ShareActionsFragment, and
 * the chosen option reads it back to build a WeChat request, a QQ share bundle or a clipboard
 * copy. Back presses and query flags in the current or redirect URL (__back__, __target__,
 * close_window) decide whether the page goes back, finishes or posts auth events.
 */
package cn.fenvatec.common;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import cn.fenvatec.common.result.ShareResult;
import cn.fenvatec.common.result.YLResult;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.dalritec.core.base.BaseActivity;
import com.dalritec.core.bridge.BaseWebFragment;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

import unnamed.BaseFragment;
import unnamed.QqShareHelper;
import unnamed.IndexedNamedValue;
import unnamed.ImageLoader;
import unnamed.ResultCallback;
import unnamed.WebClientBase;
import unnamed.WebClient;
import unnamed.Logger2;
import unnamed.WebHost;
import unnamed.PermissionRequester;
import unnamed.AppConfig2;
import unnamed.ActivityResultHelper;
import unnamed.PermissionChecker;
import unnamed.BridgeWebViewClient;
import unnamed.ShareListener;

public class SimpleRedirectWebFragment extends BaseWebFragment<WebHost> {

    /**
     * Assigned only in createWebChromeClient, so it stays null until the base fragment asks for a
     * chrome client; onActivityResult checks for null before forwarding.
     */
    public ActivityResultHelper fileChooser;
    /**
     * Last nonzero content height in pixels read when a page finished. A zero reading keeps the
     * old value: heights 1200 then 0 report 1200 both times.
     */
    public float lastContentHeight = 0;
    /**
     * Read from the "UpdateUserStatusAtFinish" argument. When true, both finish and a back press
     * with no history left refresh the user status.
     */
    public boolean updateUserStatusAtFinish = false;
    /**
     * Set once any loaded URL carries __back__=finish. Nothing here resets it, so every later back
     * press on this fragment finishes it instead of going back in history.
     */
    public boolean finishOnBack = false;
    /**
     * Shared between parseShareData, which fills it, and the share actions, which read it. It is
     * null after an empty or malformed payload.
     */
    public ShareResult.Share shareData;
    /**
     * Run by dismissListener when the share dialog closes. showShareDialog and every share action
     * set it to null first.
     */
    public Runnable dismissCallback;
    /**
     * Passed with the share dialog to showDialogFragment. It reads dismissCallback at dismiss
     * time, so the callback can change after the dialog is shown.
     */
    public DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            if (dismissCallback != null) {
                dismissCallback.run();
            }
        }
    };
    /**
     * Receives QQ share outcomes, both from shareToQq and from the activity result path in
     * onActivityResult.
     */
    public final ShareListener shareListener = new ShareListener() {
        @Override
        public void onError(IndexedNamedValue error) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                // Shows the toast only while an activity is attached, because the error may arrive
                // after the fragment has detached.
                Toast.makeText(activity, R.string.tip_wx_errcode_deny, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onComplete(Object response) {
            WebView webView = getWebView();
            // getWebView may return null if the view is already gone; onShareComplete receives
            // whatever it returns.
            AppConfig2.getInstance().onShareComplete(webView);
        }

        @Override
        public void onCancel() {
            // nothing
        }
    };

    /**
     * Does nothing for a null caller or an empty URL. The URL goes under "BaseWebFragment.LoadUrl"
     * for the new fragment to load.
     */
    public static void launchFromFragment(BaseFragment<WebHost> from, String url) {
        if (from != null && !TextUtils.isEmpty(url)) {
            Bundle args = new Bundle();
            args.putString("BaseWebFragment.LoadUrl", url);
            from.startFragment(SimpleRedirectWebFragment.class, args);
        }
    }

    /**
     * Same as launchFromFragment, but started from an activity.
     */
    public static void launchFromActivity(BaseActivity<WebHost> from, String url) {
        if (from != null && !TextUtils.isEmpty(url)) {
            Bundle args = new Bundle();
            args.putString("BaseWebFragment.LoadUrl", url);
            from.startFragment(SimpleRedirectWebFragment.class, args);
        }
    }

    /**
     * Forwards page start and finish to the fragment through a SoftReference, so the client does
     * not keep the fragment alive. Once the reference is cleared, these calls are dropped
     * silently.
     */
    public static class FragmentWebClient extends BridgeWebViewClient {
        public SoftReference<SimpleRedirectWebFragment> fragmentRef;
        public FragmentWebClient(BaseActivity activity, SimpleRedirectWebFragment fragment) {
            super(activity);
            fragmentRef = new SoftReference<>(fragment);
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            // The superclass runs first, so bridge processing is done before the fragment's height
            // hook sees the page.
            super.onPageFinished(view, url);
            SimpleRedirectWebFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.handlePageFinished(url);
            }
        }
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The favicon is passed through unchanged to onPageStartedWithFavicon.
            super.onPageStarted(view, url, favicon);
            SimpleRedirectWebFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.handlePageStarted(url, favicon);
            }
        }
    }

    @Override
    public void onContentViewCreated(View rootView, Bundle savedInstanceState) {
        // The superclass creates the WebView, so getWebView must be called after it.
        super.onContentViewCreated(rootView, savedInstanceState);

        keepScreenOn();

        showToolbar();

        WebView webView = getWebView();
        WebSettings webSettings = webView.getSettings();
        if (webSettings != null) {
            webSettings.setBlockNetworkImage(false);
            // setMixedContentMode exists only from API 21. On older devices this step is skipped
            // and the WebView default applies.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
            // With LOAD_NO_CACHE, every load goes to the network and does not reuse cached
            // responses.
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            String userAgentAppend = getUserAgentSuffix();
            String oldUserAgent = webSettings.getUserAgentString();
            // The suffix is appended after a space, for example "Mozilla/5.0 (...)" becomes
            // "Mozilla/5.0 (...) fenvatec-android-browser". If there is no existing string, the
            // suffix alone is used.
            if (!TextUtils.isEmpty(oldUserAgent)) {
                userAgentAppend = oldUserAgent + " " + userAgentAppend;
            }
            webSettings.setUserAgentString(userAgentAppend);
        }
        // The listener returns true only when an image dialog was shown. In every other case the
        // WebView's normal long-press handling continues.
        webView.setOnLongClickListener(v -> SimpleRedirectWebFragment.this.onImageLongClick(webView, v));

        Bundle args = getArguments();
        if (args != null) {
            updateUserStatusAtFinish = args.getBoolean("UpdateUserStatusAtFinish", false);
        }

        // Handlers are registered after the view is set up, once per view creation.
        registerBridgeHandlers();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the file chooser, whatever its request code, so a pending file pick
        // is always resolved.
        if (fileChooser != null) {
            fileChooser.handleResult(requestCode, resultCode, data);
        }
        // Results with request code 10103 are also handed to QqShareHelper together with
        // shareListener, so QQ share outcomes reach onError or onComplete.
        if (requestCode == 10103) {
            QqShareHelper.handleResultData(requestCode, resultCode, data, shareListener);
        }
    }

    /**
     * Steps in order: a full-screen custom view is closed first and consumes the press. A
     * close_window flag in the URL posts an auth event and returns false. finishOnBack finishes
     * the fragment. Otherwise the WebView goes back in history, and the result reports whether it
     * could.
     */
    @Override
    public boolean onBackPressed() {
        if (exitCustomViewIfShowing()) {
            return true;
        }
        if (handleCloseWindow()) {
            return false;
        }
        if (finishOnBack) {
            finish();
            return true;
        } else {
            boolean wentBack = goBackIfPossible();
            // When there is no history left and the flag is set, the user status is refreshed
            // here. notifyAuthFinish runs on every press that reaches this branch, whether or not
            // it went back.
            if (!wentBack && updateUserStatusAtFinish) {
                AppConfig2.getInstance().updateUserStatus();
            }
            notifyAuthFinish();
            return wentBack;
        }
    }

    @Override
    public void finish(Bundle savedInstanceState) {
        // 退出时强制更新一下当前用户信息的缓存
        if (updateUserStatusAtFinish) {
            // Runs before the superclass finish, while the singleton can still be used from this
            // fragment.
            AppConfig2.getInstance().updateUserStatus();
        }
        super.finish(savedInstanceState);
    }

    @Override
    public void onReceiveEvent(String action, Bundle data) {
        // notifyAuthFinish tags the event with this fragment's toString. The sender therefore
        // skips its own event, and every other open instance reloads. An event without a
        // FragmentName gets "", which matches no fragment, so it reloads.
        if ("AuthFinish".equals(action)) {
            String fragmentName = "";
            if (data != null) {
                fragmentName = data.getString("FragmentName", "");
            }
            if (!this.toString().equals(fragmentName)) {
                reloadPage();
            }
        } else if ("PresCommitCompleted".equals(action)) {
            // The three completion actions all just close the page.
            finish();
        } else if("AuthVideoCompleted".equals(action)) {
            finish();
        } else if("AuthVideoPass".equals(action)) {
            finish();
        }
    }

    @Override
    public String getBridgeName() {
        // The base class uses this name for the bridge.
        return "YLApp";
    }

    @Override
    public boolean isBridgeDisabled() {
        return false;
    }

    public String getUserAgentSuffix() {
        // Appended to the WebView user agent in onContentViewCreated; subclasses may override it.
        return "fenvatec-android-browser";
    }

    /**
     * Empty hook for subclasses. It receives the URL and favicon from handlePageStarted.
     */
    public void onPageStartedWithFavicon(String url, Bitmap favicon) {
        // do nothing
    }

    /**
     * Empty hook for subclasses. It receives the last nonzero content height in pixels after each
     * page finish.
     */
    public void onContentHeightReady(String url, float height) {
        // do nothing
    }

    public final void handlePageFinished(String url) {
        // The height is read at finish time, when the WebView may not have laid out yet, which is
        // why zero readings are ignored.
        float contentHeight = getContentHeightPx();
        if (contentHeight != 0 && lastContentHeight != contentHeight) {
            lastContentHeight = contentHeight;
        }

        // Called on every finish, even when the height did not change, so the hook may see the
        // same value repeatedly.
        onContentHeightReady(url, lastContentHeight);
    }

    public final void handlePageStarted(String url, Bitmap favicon) {
        onPageStartedWithFavicon(url, favicon);
    }

    @Override
    public WebClient createWebViewClient() {
        // The host activity must be a BaseActivity because of this cast. The fragment is passed so
        // the client can call handlePageStarted and handlePageFinished.
        return new FragmentWebClient((BaseActivity) getActivity(), SimpleRedirectWebFragment.this);
    }

    @Override
    public WebClientBase createWebChromeClient() {
        // The chrome client is kept as fileChooser so that onActivityResult can return picked
        // files to it.
        fileChooser = new ActivityResultHelper((BaseActivity) getActivity());
        return fileChooser;
    }

    @Override
    public void onUrlLoading(String redirectUrl) {
        // The two query checks below are in separate try blocks, so a parse failure in the first
        // does not skip the second.
        super.onUrlLoading(redirectUrl);
        try {
            Uri uri = Uri.parse(redirectUrl);
            String webBack = uri.getQueryParameter("__back__");
            if ("finish".equals(webBack)) {
                // The flag is set once and stays set; for example, a redirect to
                // "...?__back__=finish" makes every later back press close this fragment.
                finishOnBack = true;
            }
        } catch (Exception e) {
            // do nothing
        }
        try {
            Uri uri = Uri.parse(redirectUrl);
            String targetType = uri.getQueryParameter("__target__");
            if ("browser".equals(targetType)) {
                uri = Uri.parse(redirectUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // NEW_TASK lets the external viewer start in its own task. The fragment then
                // finishes, so a URL such as "...?__target__=browser" opens outside the app and is
                // not shown here.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        } catch (Exception e) {
            // do nothing
        }
    }

    @Override
    public String processUrl(String intentUrl) {
        Bundle args = getArguments();
        // The banner id defaults to "" when there are no arguments. appendQueryParam skips empty
        // values, so act_id is added only when a banner id was given.
        String bannerId = args == null ? "" : args.getString("SimpleWebFragment.BannerId", "");
        String proUrl = appendDefaultParams(intentUrl, bannerId);
        Logger2.debug("SimpleRedirectWebFragment", "SimpleWebProcessUrl: " + proUrl);
        return proUrl;
    }

    public static String appendDefaultParams(String url, String bannerId) {
        String proUrl = url;
        if (!proUrl.contains("source=")) {
            proUrl = appendQueryParam(proUrl, "source", "app");
        }
        // The check looks for "?uid=" or "&uid=", so an existing "cuid=" does not count as uid.
        // For example, "x?cuid=5" gains "&uid=c1", and the cuid step below is then skipped.
        if (!proUrl.contains("?uid=") && !proUrl.contains("&uid=")) {
            proUrl = appendQueryParam(proUrl, "uid", AppConfig2.getInstance().getChannelId());
        }
        if (!proUrl.contains("cuid=")) {
            proUrl = appendQueryParam(proUrl, "cuid", AppConfig2.getInstance().getChannelId());
        }
        if (!proUrl.contains("act_id=")) {
            proUrl = appendQueryParam(proUrl, "act_id", bannerId);
        }
        return proUrl;
    }

    public float getContentHeightPx() {
        WebView webView = getWebView();
        if (webView != null) {
            float density = getResources().getDisplayMetrics().density;
            // getContentHeight is in CSS pixels, so it is scaled by density; for example, 800 at
            // density 2.75 gives 2200. The method returns 0 when there is no WebView.
            return webView.getContentHeight() * density;
        }
        return 0;
    }

    private boolean onImageLongClick(WebView webView, View v) {
        // The hit test reflects the element under the last touch, which the long-press listener
        // needs in order to find the image URL.
        WebView.HitTestResult result = webView.getHitTestResult();
        return showImageDialog(result);
    }

    public final void registerBridgeHandlers() {
        // Each handler checks the action name again before acting, so sending a handler the wrong
        // action does nothing.
        dispatchBridgeCall("goreturn", this::handleGoReturn);
        dispatchBridgeCall("goback", this::handleGoBack);
        dispatchBridgeCall("share", this::handleShare);
        dispatchBridgeCall("tel", this::handleTel);
        dispatchBridgeCall("refresh", this::handleRefresh);
        dispatchBridgeCall("wxlogin", this::handleWxLogin);
        dispatchBridgeCall("launchWXMiniProgram", (action, data) -> {
            // Only a non-empty WXMiniName triggers a launch; type and path may be empty strings.
            // Malformed JSON is ignored.
            if ("launchWXMiniProgram".equals(action)) {
                try {
                    JSONObject json = new JSONObject(data);
                    String mpName = json.optString("WXMiniName", "");
                    String mpType = json.optString("WXMiniType", "");
                    String mpPath = json.optString("WXMiniPath", "");
                    if(!TextUtils.isEmpty(mpName)){
                        Bundle args = new Bundle();//来源页面参数bundle
                        args.putString("wx_mp_name", mpName);
                        args.putString("wx_mp_type", mpType);
                        args.putString("wx_mp_path", mpPath);
                        AppConfig2.getInstance().launchWxMiniProgram(args);
                    }
                } catch (Exception e) {
                    // do nothing
                }
            }
        });

        // Opens the configured auth URL in a new instance of this fragment.
        dispatchBridgeCall("authentication", this::handleAuthentication);

//        action：authen_video
        dispatchBridgeCall("authen_video", this::handleAuthenVideo);

//        H5页面点击语音咨询或文字咨询
        dispatchBridgeCall("answer", this::handleAnswer);

        dispatchBridgeCall("answer_introduce", this::handleAnswerIntroduce);

        // Routes index actions by the payload's type field.
        dispatchBridgeCall("index", this::handleIndex);
        dispatchBridgeCall("change_prescription",this::handleChangePrescription);

        dispatchBridgeCall("historyorderlist", this::handleHistoryOrderList);

        dispatchBridgeCall("login", this::handleLogin);

        dispatchBridgeCall("logout", this::handleLogout);
        dispatchBridgeCall("gohome", this::handleGoHome);
        dispatchBridgeCall("gousercenter", this::handleGoUserCenter);

        // 新建页面
        dispatchBridgeCall("gonewpage",this::handleGoNewPage);

//        视频通话
        dispatchBridgeCall("videoLive", this::handleVideoLive);

        dispatchBridgeCall("videoBingli_introduce",this::handleVideoBingliIntroduce);
        dispatchBridgeCall("videoUGC_introduce", this::handleVideoUgcIntroduce);
        // Relays a video seek time as an event.
        dispatchBridgeCall("breakpoint_item", this::handleBreakpointItem);

    }

    private void handleGoReturn(String action, String data){
        if ("goreturn".equals(action)) {
            // The auth result must be processed before finish, because isAuthPage inspects the
            // WebView's current URL.
            processAuthResult(data);
            finish();
        }
    }

    private void handleGoBack(String action, String data){
        // If onBackPressed returns false, either because there is no history or because
        // close_window was present, the fragment finishes. In the close_window case the auth event
        // has already been posted.
        if ("goback".equals(action) && !onBackPressed()) {
            finish();
        }
    }

    private void handleShare(String action, String data){
        if ("share".equals(action)) {
            // parseShareData replaces shareData every time, and the dialog opens only when parsing
            // produced an object.
            parseShareData(data);
            if (shareData != null) {
                showShareDialog();
            }
        }
    }
    private void handleTel(String action, String data){
        if ("tel".equals(action)) {
            try {
                Activity activity = getActivity();
                JSONObject json = new JSONObject(data);
                String number = json.optString("number", "");
                if (!TextUtils.isEmpty(number) && activity != null) {
                    // ACTION_DIAL only fills in the number in the dialer; the user must still
                    // place the call. Empty numbers and malformed JSON are ignored.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                }
            } catch (Exception e) {
                // do nothing
            }
        }
    }
    private void handleRefresh(String action, String data){
        if ("refresh".equals(action)) {
            // Reloads in place; used after the page changes server-side state.
            reloadPage();
        }
    }
    private void handleWxLogin(String action, String data){
        if ("wxlogin".equals(action)) {
            // Hands off to the singleton with no extra data.
            AppConfig2.getInstance().onWxLogin(this, null);
        }
    }
    private void handleAuthentication(String action, String data){
        if ("authentication".equals(action)) {
            // getExtraInfo holds the same URL that isAuthPage compares against, so the page opened
            // here counts as an auth page. An empty value opens nothing.
            String url = AppConfig2.getInstance().getExtraInfo();
            if (!TextUtils.isEmpty(url)) {
                launchFromFragment(SimpleRedirectWebFragment.this, url);
            }
        }
    }
    private void handleAuthenVideo(String action, String data){
        if("authen_video".equals(action)){
            WebView webView = getWebView();
            // Type is 1 only when the original URL has type=1. A missing or different value gives
            // 2, and so does the "" used when there is no WebView.
            String mOriginUrl = webView == null ? "" : webView.getOriginalUrl();
            Uri urlUri = Uri.parse(mOriginUrl);
            String mType = urlUri.getQueryParameter("type");
            Bundle urlData = new Bundle();//来源页面参数bundle
            urlData.putInt("Type", "1".equals(mType) ? 1 : 2);
            AppConfig2.getInstance().onAuthenVideo(this, urlData);
        }
    }
    private void handleAnswer(String action, String data){
        if("answer".equals(action)){
            try{
                // The payload is parsed with Gson into JSBridgeData. "voice" forwards the page's
                // original URL, choosing the override path when isOverrideEnabled is true; "text"
                // forwards nothing, and other types are ignored.
                YLResult.JSBridgeData bridgeData = new Gson().fromJson(data, YLResult.JSBridgeData.class);
                if (bridgeData != null) {
                    if ("voice".equals(bridgeData.type)) {
                        WebView webView = getWebView();
                        String mOriginUrl = webView == null ? "" : webView.getOriginalUrl();
                        Bundle urlData = new Bundle();//来源页面参数bundle
                        urlData.putString("Url", mOriginUrl);
                        if(AppConfig2.getInstance().isOverrideEnabled()){
                            AppConfig2.getInstance().onAnswerVoiceOverride(this, urlData);
                        }else {
                            AppConfig2.getInstance().onAnswerVoice(this, urlData);
                        }
                    } else if ("text".equals(bridgeData.type)) {
                        AppConfig2.getInstance().onAnswerText(this, null);
                    }
                }
            }catch(Exception e){
            }
        }
    }
    private void handleAnswerIntroduce(String action, String data){
        if("answer_introduce".equals(action)){
            try{
                // Same dispatch as the answer action, but with the "voice_introduce" and
                // "text_introduce" types, and without an override path.
                YLResult.JSBridgeData bridgeData = new Gson().fromJson(data, YLResult.JSBridgeData.class);
                if (bridgeData != null) {
                    if ("voice_introduce".equals(bridgeData.type)) {
                        WebView webView = getWebView();
                        String mOriginUrl = webView == null ? "" : webView.getOriginalUrl();
                        Bundle urlData = new Bundle();//来源页面参数bundle
                        urlData.putString("Url", mOriginUrl);
                        AppConfig2.getInstance().onAnswerVoiceIntroduce(this, urlData);
                    } else if ("text_introduce".equals(bridgeData.type)) {
                        AppConfig2.getInstance().onAnswerTextIntroduce(this, null);
                    }
                }
            }catch(Exception e){
            }
        }
    }
    private void handleIndex(String action, String data){
        if ("index".equals(action)) {
            try {
                YLResult.JSBridgeData bridgeData = new Gson().fromJson(data, YLResult.JSBridgeData.class);
                if (bridgeData != null) {
                    // "help" opens help and records a tracking event. The five list types are
                    // forwarded under "Type" unchanged, and any other type is ignored.
                    if ("help".equals(bridgeData.type)) {
                        AppConfig2.getInstance().onIndexHelp(SimpleRedirectWebFragment.this);
                        trackEvent(AppConfig2.getInstance().getShareText());
                    } else if ("fw_list".equals(bridgeData.type) || "jisu_list".equals(bridgeData.type) || "zhuanjia_list".equals(bridgeData.type) || "taking_list".equals(bridgeData.type) || "over_list".equals(bridgeData.type)) {
                        String mode = bridgeData.type;
                        Bundle urlData = new Bundle();//来源页面参数bundle
                        urlData.putString("Type", mode);
                        AppConfig2.getInstance().onIndexList(this, urlData);
                    }
                }
            } catch (Exception e) {
            }
        }
    }
    private void handleChangePrescription(String action, String data){
        if ("change_prescription".equals(action)) {
            try {
                JSONObject json = new JSONObject(data);
                String order_id = json.optString("order_id", "");
                String order_no = json.optString("order_no", "");
                String pres_id = json.optString("pres_id","");
                String pres_type = json.optString("pres_type","");

                // All three ids are required, otherwise nothing is forwarded; pres_type may be an
                // empty string.
                if(TextUtils.isEmpty(order_id)||TextUtils.isEmpty(order_no)||TextUtils.isEmpty(pres_id)){
                    return;
                }

                Bundle urlData = new Bundle();//来源页面参数bundle
                urlData.putString("order_id", order_id);
                urlData.putString("order_no", order_no);
                urlData.putString("pres_id", pres_id);
                urlData.putString("pres_type", pres_type);
                AppConfig2.getInstance().onChangePrescription(this, urlData);
            } catch (Exception e) {
            }
        }
    }

    private void handleHistoryOrderList(String action, String data){
        try {
            // The three "lishi_" fields are forwarded under the same keys, with "" for missing
            // fields. Only a JSON parse failure is caught here.
            JSONObject json = new JSONObject(data);
            String to_uid = json.optString("lishi_to_uid","");
            String order_id = json.optString("lishi_oid", "");
            String name = json.optString("lishi_name", "");

            Bundle urlData = new Bundle();//来源页面参数bundle
            urlData.putString("lishi_to_uid", to_uid);
            urlData.putString("lishi_oid", order_id);
            urlData.putString("lishi_name", name);
            AppConfig2.getInstance().onHistoryOrderList(this, urlData);
        } catch (JSONException e) {

        }
    }
    private void handleLogin(String action, String data){
        if ("login".equals(action)) {
            try {
                JSONObject json = new JSONObject(data);
                // The token is forwarded even when it is missing, as "".
                String token = json.optString("token", "");

                Bundle urlData = new Bundle();//来源页面参数bundle
                urlData.putString("token", token);
                AppConfig2.getInstance().onLogin(this, urlData);
            } catch (Exception e) {
            }
        }
    }
    private void handleLogout(String action, String data){
        if ("logout".equals(action)) {
            try {
                JSONObject json = new JSONObject(data);
                // The logout type is forwarded as given, with "" when absent.
                String type = json.optString("type", "");
                Bundle urlData = new Bundle();//来源页面参数bundle
                urlData.putString("type", type);
                AppConfig2.getInstance().onLogout(this, urlData);
            } catch (Exception e) {
            }
        }
    }
    private void handleGoHome(String action, String data){
        if ("gohome".equals(action)) {
            try {
                // Failures from the singleton are swallowed, so the page gets no error.
                AppConfig2.getInstance().onGoHome(this, null);
            } catch (Exception e) {
            }
        }
    }
    private void handleGoUserCenter(String action, String data){
        if ("gousercenter".equals(action)) {
            try {
                // Failures from the singleton are swallowed, as in the go-home handler.
                AppConfig2.getInstance().onGoUserCenter(this, null);
            } catch (Exception e) {
            }
        }
    }

    private void handleGoNewPage(String action, String data){
        if ("gonewpage".equals(action)) {
            try {
                JSONObject json = new JSONObject(data);
                // The URL is forwarded as given, with "" when absent; the singleton decides how to
                // open it.
                String mNewPageUrl = json.optString("url", "");
                Bundle urlData = new Bundle();//来源页面参数bundle
                urlData.putString("url", mNewPageUrl);
                AppConfig2.getInstance().onGoNewPage(this, urlData);
            } catch (Exception e) {
            }
        }
    }

    private void handleVideoLive(String action, String data){
        if ("videoLive".equals(action)) {
            try {
                JSONObject json = new JSONObject(data);
                String chatroomId = json.optString("chatroom_id", "");
                String roomName = json.optString("room_name", "");
                Bundle urlData = new Bundle();//来源页面参数bundle
                // chatroom_id is passed on under the key "room_id". The fragment finishes after
                // handing off, so it does not stay under the live view.
                urlData.putString("room_id", chatroomId);
                urlData.putString("room_name", roomName);
                AppConfig2.getInstance().onVideoLive(this, urlData);
                finish();
            } catch (Exception e) {
            }
        }
    }

    private void handleVideoBingliIntroduce(String action, String data){
        if ("videoBingli_introduce".equals(action)) {
            try {
                Bundle urlData = new Bundle();//来源页面参数bundle
                // The action name itself tells onVideoIntroduce which introduction to show, and
                // the bundle is empty.
                AppConfig2.getInstance().onVideoIntroduce(this,"videoBingli_introduce", urlData);
                finish();
            } catch (Exception e) {
            }
        }
    }

    private void handleVideoUgcIntroduce(String action, String data){
        if ("videoUGC_introduce".equals(action)) {
            try {
                Bundle urlData = new Bundle();//来源页面参数bundle
                // Same as the Bingli handler, but with the "videoUGC_introduce" name.
                AppConfig2.getInstance().onVideoIntroduce(this,"videoUGC_introduce", urlData);
                finish();
            } catch (Exception e) {
            }
        }
    }

    private void handleBreakpointItem(String action, String data){
        if ("breakpoint_item".equals(action)) {
            try {
                JSONObject json = new JSONObject(data);
                String time = json.optString("time","");
                Bundle urlData = new Bundle();//来源页面参数bundle
                // The time string is passed on as "video_time" under the event
                // "jijiuVidoeSeekToTime", with "" when absent.
                urlData.putString("video_time", time);
                sendEvent("jijiuVidoeSeekToTime", urlData);
            } catch (Exception e) {
            }
        }
    }




    public final boolean showImageDialog(WebView.HitTestResult result) {
        if (result == null) return false;
        int type = result.getType();
        // Only plain images and images inside links open the dialog. Any other hit type returns
        // false, so the normal long-press behaviour continues.
        if (type != WebView.HitTestResult.IMAGE_TYPE && type != WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            return false;
        }
        String url = result.getExtra();
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Bundle args = new Bundle();
        args.putString("ImageUrl", url);
        SaveImageFragment fragment = new SaveImageFragment();
        fragment.setArguments(args);
        // SaveImageFragment receives only the image URL and handles saving itself.
        showDialogFragment(fragment);
        return true;
    }

    /**
     * The callback receives null on failure, without a network, or for an empty URL, so callers
     * must handle null. The loading dialog is shown at start and prepare and hidden in every
     * terminal callback.
     */
    public final void loadBitmap(String imageUrl, BitmapCallback callback) {
        if (!TextUtils.isEmpty(imageUrl)) {
            ImageLoader.getInstance().load(imageUrl, new ResultCallback<Bitmap>() {
                @Override
                public void onStart(Call<Bitmap> request) {
                    showLoadingDialog();
                }

                @Override
                public void onPrepare(Call<Bitmap> request) {
                    showLoadingDialog();
                }

                @Override
                public void onResponse(Call<Bitmap> request, Bitmap response) {
                    hideLoadingDialog();
                    if (callback != null) {
                        callback.onBitmap(response);
                    }
                }

                @Override
                public void onFailure(Call<Bitmap> request, Throwable error) {
                    hideLoadingDialog();
                    if (callback != null) {
                        callback.onBitmap(null);
                    }
                }

                @Override
                public void onNoNetwork(Call<Bitmap> request) {
                    hideLoadingDialog();
                    if (callback != null) {
                        callback.onBitmap(null);
                    }
                }
            });
        } else if (callback != null) {
            callback.onBitmap(null);
        }
    }

    private void shareTimelineFromData() {
        // Clearing dismissCallback keeps an earlier callback from running when the share dialog
        // closes.
        dismissCallback = null;
        shareTimelineWithImageUrl(shareData);
        // The tracking key for timeline shares comes from getTokenKey.
        trackEvent(AppConfig2.getInstance().getTokenKey());
    }

    private void shareTimelineWithBitmap(ShareResult.Share data, Bitmap bitmap) {
        // Loaded bitmaps are passed with recycle=false, so the bitmap that came from ImageLoader
        // is never recycled here.
        sendTimelineMessage(data, bitmap, false);
    }

    public final void shareTimelineWithImageUrl(ShareResult.Share data) {
        if (data == null) return;
        String imageUrl = data.getImgUrl();
        if (TextUtils.isEmpty(imageUrl)) {
            // With no image URL, a null bitmap and recycle=true are passed, so the share icon
            // decoded in sendTimelineMessage is recycled after thumbnailing.
            sendTimelineMessage(data, null, true);
        } else {
            loadBitmap(imageUrl, bitmap -> shareTimelineWithBitmap(data, bitmap));
        }
    }

    public final void sendTimelineMessage(ShareResult.Share data, Bitmap bitmap, boolean recycleBitmap) {
        if (data == null) return;
        // This is the fallback text: the share name followed by the brand; for example, name "A"
        // and brand "B" give "AB".
        String ios_share_home_text = String.format(Locale.CHINESE, "%s%s", data.getName(), AppConfig2.getInstance().getBrand());
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // onShareStart runs only when an activity is attached, which pairs it with the request
            // sent below.
            AppConfig2.getInstance().onShareStart(getWebView());
            WXWebpageObject webPage = new WXWebpageObject();
            webPage.webpageUrl = data.getUrl();
            WXMediaMessage msg = new WXMediaMessage(webPage);
            String title = data.getTimeLineTitle();
            // Title fallback order: timeline title, then title, then the name-plus-brand text.
            if (TextUtils.isEmpty(title)) {
                if (TextUtils.isEmpty(data.getTitle())) {
                    title = ios_share_home_text;
                } else {
                    title = data.getTitle();
                }
            }
            msg.title = title;
            msg.description = TextUtils.isEmpty(data.getDesc()) ? ios_share_home_text : data.getDesc();
            if (bitmap == null) {
                // A failed or missing image falls back to the app's share icon. After a failed
                // load this decoded icon gets recycle=false and is not recycled.
                bitmap = BitmapFactory.decodeResource(getResources(), AppConfig2.getInstance().getShareIconResId());
            }
            if (bitmap != null) {
                msg.thumbData = compressThumbnail(bitmap, recycleBitmap);
            }
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The transaction is "webpage" followed by the current time in milliseconds, which
            // tells requests apart.
            req.transaction = generateTransaction("webpage");
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
            AppConfig2.getInstance().sendWxRequest(req);
        }
    }

    private void shareSessionFromData() {
        // Clears dismissCallback just as the timeline action does.
        dismissCallback = null;
        shareSessionWithImageUrl(shareData);
        // The tracking key for session shares comes from getPrefix.
        trackEvent(AppConfig2.getInstance().getPrefix());
    }

    private void shareSessionWithBitmap(ShareResult.Share data, Bitmap bitmap) {
        sendSessionMessage(data, bitmap, false);
    }

    public final void shareSessionWithImageUrl(ShareResult.Share data) {
        if (data == null) return;
        String imageUrl = data.getImgUrl();
        if (TextUtils.isEmpty(imageUrl)) {
            sendSessionMessage(data, null, true);
        } else {
            loadBitmap(imageUrl, bitmap -> shareSessionWithBitmap(data, bitmap));
        }
    }

    /**
     * Same as sendTimelineMessage, except the title falls back directly from title to
     * name-plus-brand and the scene is a chat session.
     */
    public final void sendSessionMessage(ShareResult.Share data, Bitmap bitmap, boolean recycleBitmap) {
        if (data == null) return;
        String ios_share_home_text = String.format(Locale.CHINESE, "%s%s", data.getName(), AppConfig2.getInstance().getBrand());
        FragmentActivity activity = getActivity();
        if (activity != null) {
            AppConfig2.getInstance().onShareStart(getWebView());
            WXWebpageObject webPage = new WXWebpageObject();
            webPage.webpageUrl = data.getUrl();
            WXMediaMessage msg = new WXMediaMessage(webPage);
            msg.title = TextUtils.isEmpty(data.getTitle()) ? ios_share_home_text : data.getTitle();
            msg.description = TextUtils.isEmpty(data.getDesc()) ? ios_share_home_text : data.getDesc();
            if (bitmap == null) {
                bitmap = BitmapFactory.decodeResource(getResources(), AppConfig2.getInstance().getShareIconResId());
            }
            if (bitmap != null) {
                msg.thumbData = compressThumbnail(bitmap, recycleBitmap);
            }
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = generateTransaction("webpage");
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneSession;
            AppConfig2.getInstance().sendWxRequest(req);
        }
    }

    private void shareQq() {
        dismissCallback = null;
        shareQqMessage(shareData);
        trackEvent(AppConfig2.getInstance().getShareTitle());
    }

    public final void shareQqMessage(ShareResult.Share data) {
        if (data == null) return;
        Context ctx = getContext();
        // Returns without sharing when the fragment is detached or the helper cannot be created.
        if (ctx == null) return;
        Context appCtx = ctx.getApplicationContext();
        if (appCtx != null) {
            QqShareHelper helper = QqShareHelper.create(AppConfig2.getInstance().getAppId(), appCtx);
            if (helper != null) {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    String ios_share_home_text = String.format(Locale.CHINESE, "%s%s", data.getName(), AppConfig2.getInstance().getBrand());
                    Bundle bundle = new Bundle();
                    bundle.putInt("req_type", 1);
                    String qq_title = TextUtils.isEmpty(data.getTitle()) ? ios_share_home_text : data.getTitle();
                    bundle.putString("title", qq_title);
                    String desc = TextUtils.isEmpty(data.getDesc()) ? ios_share_home_text : data.getDesc();
                    bundle.putString("summary", desc);
                    String imageUrl = data.getImgUrl();
                    if (TextUtils.isEmpty(imageUrl)) {
                        String filePath = "";
                        // With no image URL, the share icon is written as JPEG to share_icon.jpg
                        // in the cache directory, but only when storage permission is granted. The
                        // old file is deleted first so createNewFile can succeed. Any failure
                        // leaves filePath empty, and then no image key is set.
                        if (PermissionChecker.isStorageGranted(new PermissionRequester())) {
                            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), AppConfig2.getInstance().getShareIconResId());
                            if (bitmap != null) {
                                File file = new File(AppConfig2.getInstance().getCacheDir() + "/share_icon.jpg");
                                if (file.exists()) {
                                    file.delete();
                                }
                                try {
                                    if (file.createNewFile()) {
                                        try (FileOutputStream out = new FileOutputStream(file)) {
                                            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                                                // The path is recorded only after compress reports
                                                // success, so a partial file is never referenced.
                                                filePath = file.getAbsolutePath();
                                            }
                                        }
                                    }
                                } catch (IOException e) {
                                    // do nothing
                                }
                            }
                        }
                        if (!TextUtils.isEmpty(filePath)) {
                            bundle.putString("imageLocalUrl", filePath);
                        }
                    } else {
                        // A remote image URL is passed as given and no local file is written.
                        bundle.putString("imageUrl", imageUrl);
                    }
                    bundle.putString("targetUrl", data.getUrl());
                    bundle.putString("appName", getString(R.string.app_name));
                    // getActivity was already checked for null above, within the same call.
                    helper.shareToQq(getActivity(), bundle, shareListener);
                }
            }
        }
    }

    private void copyLinkShare() {
        dismissCallback = null;
        copyShareUrl(shareData);
        // The tracking key for link copies comes from getShareImage.
        trackEvent(AppConfig2.getInstance().getShareImage());
    }

    public final void copyShareUrl(ShareResult.Share data) {
        Context context = getActivity();
        if (context != null && data != null) {
            String shareUrl = data.getUrl();
            // Nothing is copied and no toast appears when the share URL is empty or there is no
            // activity.
            if (!TextUtils.isEmpty(shareUrl)) {
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard == null) {
                    return;
                }
                ClipData share_url = ClipData.newPlainText("yl-share-url", shareUrl);
                clipboard.setPrimaryClip(share_url);
                // The toast is shown only after the clip has been set.
                showToast(getString(R.string.tip_text_x));
            }
        }
    }

    public final void showShareDialog() {
        dismissCallback = null;
        // Requires shareData to be non-null, since getFrameTitle is read without a check;
        // handleShare makes sure of this.
        ShareActionsFragment fragment = new ShareActionsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("FrameTitle", shareData.getFrameTitle());
        fragment.setArguments(bundle);
        fragment.setOnShareFriendAction(SimpleRedirectWebFragment.this::shareSessionFromData);
        fragment.setOnShareMomentsAction(SimpleRedirectWebFragment.this::shareTimelineFromData);
        fragment.setOnShareQqAction(SimpleRedirectWebFragment.this::shareQq);
        fragment.setOnCopyUrlAction(SimpleRedirectWebFragment.this::copyLinkShare);
        // dismissListener runs dismissCallback when the dialog closes; it was cleared at the start
        // of this method.
        showDialogFragment(fragment, dismissListener);
        trackEvent(AppConfig2.getInstance().getShareUrl());
    }

    public final void parseShareData(String data) {
        // Empty input clears shareData, so a stale payload is never shared.
        if (TextUtils.isEmpty(data)) {
            shareData = null;
            return;
        }
        try {
            shareData = new Gson().fromJson(data, ShareResult.Share.class);
        } catch (JsonSyntaxException e) {
            shareData = null;
        }
    }

    public final byte[] compressThumbnail(Bitmap bmp, boolean recycleSource) {
        // The thumbnail is a square whose side is min(200, shorter edge). For example, 800x600
        // becomes 200x200, and 150x300 becomes 150x150, squashing the aspect ratio.
        int dix = bmp.getHeight() > bmp.getWidth() ? bmp.getWidth() : bmp.getHeight();
        int thumbSize = Math.min(200, dix);
        Bitmap newBmp = Bitmap.createScaledBitmap(bmp, thumbSize, thumbSize, false);
        // The source is recycled only on request, and only when scaling produced a new bitmap.
        if (recycleSource && bmp != newBmp) {
            bmp.recycle();
        }

        ByteArrayOutputStream output = new ByteArrayOutputStream();
        newBmp.compress(Bitmap.CompressFormat.JPEG, 100, output);
        // the scale may hand back the bitmap itself, which is recycled only when asked
        if (recycleSource || newBmp != bmp) newBmp.recycle();
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            // do nothing
        }
        return result;
    }

    public final String generateTransaction(String prefix) {
        // A null prefix gives just the millisecond time as the transaction.
        return prefix == null ? String.valueOf(System.currentTimeMillis()) :
                (prefix + System.currentTimeMillis());
    }

    /**
     * An empty key or value returns the URL unchanged. Only the value is URL-encoded, and the
     * separator depends on whether "?" already appears. For example, ("h/p?a=1", "act_id", "x y")
     * gives "h/p?a=1&act_id=x+y".
     */
    public static String appendQueryParam(String url, String key, String value) {
        if (TextUtils.isEmpty(key)) {
            return url;
        }

        if (TextUtils.isEmpty(value)) {
            return url;
        }

        try {

            value = URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            //
        }

        if (url.contains("?")) {
            return String.format(Locale.CHINESE, "%s&%s=%s", url, key, value);
        } else {
            return String.format(Locale.CHINESE, "%s?%s=%s", url, key, value);
        }
    }

    /**
     * Receives the loaded bitmap, or null when loading failed or there was no URL.
     */
    public static interface BitmapCallback {
        void onBitmap(Bitmap bitmap);
    }

    public final void notifyAuthFinish() {
        // Posts only while on the auth page. The FragmentName lets onReceiveEvent skip this
        // instance and reload the others.
        if (isAuthPage()) {
            Bundle data = new Bundle();
            data.putString("FragmentName", SimpleRedirectWebFragment.this.toString());
            sendEvent("AuthFinish", data);
        }
    }

    public final boolean isAuthPage() {
        WebView webView = getWebView();
        String url = webView == null ? "" : webView.getUrl();
        if (!TextUtils.isEmpty(url)) {
            String configUrl = AppConfig2.getInstance().getExtraInfo();
            if (!TextUtils.isEmpty(configUrl)) {
                int index = configUrl.indexOf('?');
                configUrl = (index < 0 ? configUrl : configUrl.substring(0, index));
                return url.startsWith(configUrl);
            }
        }
        return false;
    }

    public final void processAuthResult(String data) {
        if (isAuthPage()) {
            try {
                JSONObject json = new JSONObject(data);
                // getString throws when "res" is missing, so a missing result, like malformed
                // JSON, is reported as Goreturn. Only "authensuccess" counts as success.
                String result = json.getString("res");
                if ("authensuccess".equals(result)) {
                    sendEvent("AuthFinish-Success", null);
                } else {
                    sendEvent("AuthFinish-Goreturn", null);
                }
            } catch (JSONException e) {
                sendEvent("AuthFinish-Goreturn", null);
            }
        }
    }

    public final boolean handleCloseWindow() {
        WebView webView = getWebView();
        String url = webView == null ? "" : webView.getUrl();

        if (!TextUtils.isEmpty(url)) {
            try {
                Uri uri = Uri.parse(url);
                // close_window=1 posts a full success and 2 posts a partial success. Either value
                // makes onBackPressed return false; any other value or a parse error falls through
                // to normal back handling.
                String value = uri.getQueryParameter("close_window");
                if ("1".equals(value)) {
                    sendEvent("AuthFinish-Success", null);
                    return true;
                }
                if ("2".equals(value)) {
                    sendEvent("AuthFinish-Success-Part", null);
                    return true;
                }
            } catch (Exception e) {
                // do nothing
            }
        }
        return false;
    }
}
