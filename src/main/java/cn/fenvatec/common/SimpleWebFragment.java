/*
 * Hosts a web page inside a fragment and bridges the page's script calls to native screens,
 * sharing and sign-in flows through the shared AppConfig2 instance. onContentViewCreated
 * configures the WebView and then registers one bridge handler per action name, so pages can call
 * them only after that step. Share requests are parsed into shareData, shown as an action sheet,
 * and sent to WeChat, QQ or the clipboard, with thumbnails loaded and shrunk first. URLs get
 * tracking query parameters appended on load, and URL flags decide how back presses and external
 * links behave. Auth-related events are broadcast with sendEvent and received back through
 * onReceiveEvent.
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

/**
 * 简易Web页面
 */
public class SimpleWebFragment extends BaseWebFragment<WebHost> {

    /**
     * Assigned only when createWebChromeClient runs; until then it is null and onActivityResult
     * skips forwarding results to it.
     */
    public ActivityResultHelper presenter;

    /**
     * Holds the last non-zero page content height in physical pixels, set by dispatchPageFinish
     * from getContentHeightPx; it stays 0 until a page reports a height.
     */
    public float contentScale = 0.0f;
    /**
     * Read from the "UpdateUserStatusAtFinish" argument in onContentViewCreated; when true, both
     * finish(Bundle) and a back press with no history left ask AppConfig2 to refresh the user
     * status.
     */
    public boolean updateUserStatusAtFinish = false;
    /**
     * Set to true by onUrlLoading when a loaded URL carries __back__=finish; nothing in this class
     * sets it back to false, so every later back press closes the fragment instead of walking
     * browser history.
     */
    public boolean finishOnBack = false;

    /**
     * Empty hook, called from dispatchPageStart; subclasses override it to react when a page
     * begins loading.
     */
    public void onPageStartHook(String url, Bitmap favicon) {
        // deal with url on pageStart
    }

    /**
     * Empty hook, called from dispatchPageFinish with the stored content height; subclasses
     * override it to react when a page finishes.
     */
    public void onPageFinishHook(String url, float pageContentScale) {
        // deal with url on pageFinish
    }

    /**
     * Passed to showDialogFragment by showShareSheet so that, when the share sheet closes, any
     * Runnable left in pendingAction runs.
     */
    public DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            if (pendingAction != null) {
                // Every share action sets pendingAction back to null before it runs, and
                // showShareSheet clears it too, so a leftover action never runs twice.
                pendingAction.run();
            }
        }
    };

    // ----------------------------------------------------------------------------
    public ShareResult.Share shareData;
    /**
     * Read by dismissListener when the share sheet closes; showShareSheet and each share action
     * reset it to null.
     */
    public Runnable pendingAction;

    /**
     * Given to the QQ share helper both when a share starts and when onActivityResult forwards
     * request code 10103, so QQ outcomes arrive here either way.
     */
    public final ShareListener shareListener = new ShareListener() {

        @Override
        public void onComplete(Object response) {
            // Hands the current WebView, possibly null, to AppConfig2 so that it can report the
            // finished share back to the page.
            WebView webView = getWebView();
            AppConfig2.getInstance().onShareComplete(webView);
        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onError(IndexedNamedValue resource) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                // A toast is the only feedback on a failed QQ share; it is skipped when the
                // fragment is no longer attached to an activity.
                Toast.makeText(activity, R.string.tip_wx_errcode_deny, Toast.LENGTH_SHORT).show();
            }
        }
    };

    // ----------------------------------------------------------------------------
    @Override
    public String getBridgeName() {
        // Name under which the bridge is exposed to page scripts; pages must call the actions
        // registered in registerJsHandlers through this name.
        return "YLApp";
    }

    @Override
    public boolean isBridgeDisabled() {
        // Always false here, so the bridge stays active for every page this fragment loads.
        return false;
    }

    // ----------------------------------------------------------------------------
    public interface BitmapCallback {
        /**
         * Receives null whenever loadBitmap has no image to deliver: an empty URL, no network, or
         * a failed load.
         */
        void onBitmap(Bitmap bitmap);
    }

    // ----------------------------------------------------------------------------
    public final void registerJsHandlers() {
        // JS回调注册
        dispatchBridgeCall("goreturn", (type, data) -> {
            // Each action name is routed to its handler, and every handler except
            // handleHistoryOrderList checks the type again, so a handler does nothing if the
            // bridge passes a different type string.
            handleGoReturn(type, data);
        });
        dispatchBridgeCall("goback", (type, data) -> {
            handleGoBack(type, data);
        });
        dispatchBridgeCall("share", (type, data) -> {
            handleShare(type, data);
        });
        dispatchBridgeCall("tel", (type, data) -> {
            handleTel(type, data);
        });
        dispatchBridgeCall("refresh", (type, data) -> {
            handleRefresh(type, data);
        });
        dispatchBridgeCall("wxlogin", (type, data) -> {
            handleWxLogin(type, data);
        });
        dispatchBridgeCall("launchWXMiniProgram", (type, data) -> {
            // Only a non-empty WXMiniName starts the mini program; type and path are passed on
            // even when empty, and malformed JSON is ignored silently.
            if ("launchWXMiniProgram".equals(type)) {
                try {
                    JSONObject json = new JSONObject(data);
                    String wx_mp_name = json.optString("WXMiniName", "");
                    String wx_mp_type = json.optString("WXMiniType", "");
                    String wx_mp_path = json.optString("WXMiniPath", "");
                    if (!TextUtils.isEmpty(wx_mp_name)) {
                        Bundle bundle = new Bundle();
                        bundle.putString("wx_mp_name", wx_mp_name);
                        bundle.putString("wx_mp_type", wx_mp_type);
                        bundle.putString("wx_mp_path", wx_mp_path);
                        AppConfig2.getInstance().launchWxMiniProgram(bundle);
                    }
                } catch (Exception ignored) {
                }
            }
        });
        dispatchBridgeCall("authentication", (type, data) -> {
            handleAuthentication(type, data);
        });
        dispatchBridgeCall("authen_video", (type, data) -> {
            handleAuthenVideo(type, data);
        });
        dispatchBridgeCall("answer", (type, data) -> {
            handleAnswer(type, data);
        });
        dispatchBridgeCall("answer_introduce", (type, data) -> {
            handleAnswerIntroduce(type, data);
        });
        dispatchBridgeCall("index", (type, data) -> {
            handleIndex(type, data);
        });
        dispatchBridgeCall("change_prescription", (type, data) -> {
            handleChangePrescription(type, data);
        });
        dispatchBridgeCall("historyorderlist", (type, data) -> {
            handleHistoryOrderList(type, data);
        });
        dispatchBridgeCall("login", (type, data) -> {
            handleLogin(type, data);
        });
        dispatchBridgeCall("logout", (type, data) -> {
            handleLogout(type, data);
        });
        dispatchBridgeCall("gohome", (type, data) -> {
            handleGoHome(type, data);
        });
        dispatchBridgeCall("gousercenter", (type, data) -> {
            handleGoUserCenter(type, data);
        });
        dispatchBridgeCall("gonewpage", (type, data) -> {
            handleGoNewPage(type, data);
        });
        dispatchBridgeCall("videoLive", (type, data) -> {
            handleVideoLive(type, data);
        });
        dispatchBridgeCall("videoBingli_introduce", (type, data) -> {
            handleVideoBingliIntroduce(type, data);
        });
        dispatchBridgeCall("videoUGC_introduce", (type, data) -> {
            handleVideoUgcIntroduce(type, data);
        });
        dispatchBridgeCall("breakpoint_item", (type, data) -> {
            handleBreakpointItem(type, data);
        });
    }

    /**
     * The auth result must be sent before finish(), because notifyAuthResult checks the WebView's
     * current URL and needs the page still in place.
     */
    private void handleGoReturn(String type, String data) {
        if ("goreturn".equals(type)) {
            notifyAuthResult(data); // 通知
            finish();
        }
    }

    private void handleGoBack(String type, String data) {
        if ("goback".equals(type)) {
            // When onBackPressed reports the back press as not handled (no history left, or a
            // close_window flag in the URL), the fragment closes itself.
            if (!onBackPressed()) {
                finish();
            }
        }
    }

    private void handleShare(String type, String data) {
        if ("share".equals(type)) {
            // parseShareJson sets shareData to null for empty or malformed JSON, so in those cases
            // no sheet appears.
            parseShareJson(data);
            if (shareData != null) {
                showShareSheet();
            }
        }
    }

    private void handleTel(String type, String data) {
        if ("tel".equals(type)) {
            try {
                Activity activity = getActivity();
                JSONObject json = new JSONObject(data);
                String tel = json.optString("number", "");
                if (!TextUtils.isEmpty(tel) && activity != null) {

                    // ACTION_DIAL only opens the dialer with the number filled in; a missing
                    // "number" field or bad JSON leaves the request unanswered without any error.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                }
            } catch (Exception ignored) {
            }
        }
    }

    private void handleRefresh(String type, String data) {
        if ("refresh".equals(type)) {
            // Forwarded unchanged; the JSON payload is not read.
            reloadPage();
        }
    }

    private void handleWxLogin(String type, String data) {
        if ("wxlogin".equals(type)) {
            // The fragment itself is passed so that AppConfig2 can open the WeChat login from this
            // screen; the payload is not read.
            AppConfig2.getInstance().onWxLogin(SimpleWebFragment.this, null);
        }
    }

    private void handleAuthentication(String type, String data) {
        if ("authentication".equals(type)) {
            // The same configured URL is what isAuthUrl compares against; when it is empty, the
            // request is ignored.
            String authUrl = AppConfig2.getInstance().getExtraInfo();
            if (!TextUtils.isEmpty(authUrl)) {
                openAuthenticationUrl(this, authUrl);
            }
        }
    }

    private void handleAuthenVideo(String type, String data) {
        if ("authen_video".equals(type)) {
            WebView webView = getWebView();
            // Without a WebView the URL becomes an empty string, which has no query, so
            // getQueryParameter returns null and Type falls back to 2.
            String url = null == webView ? "" : webView.getOriginalUrl();
            Uri uri = Uri.parse(url);
            String sType = uri.getQueryParameter("type");
            Bundle bundle = new Bundle();
            // Only type=1 in the page's original URL gives Type 1; type=3, an empty value or a
            // missing parameter all give 2.
            bundle.putInt("Type", "1".equals(sType) ? 1 : 2);
            AppConfig2.getInstance().onAuthenVideo(SimpleWebFragment.this, bundle);
        }
    }

    private void handleAnswer(String type, String data) {
        if ("answer".equals(type)) {
            try {
                Gson gson = new Gson();
                // Gson returns null for an empty payload, which the next check turns into a no-op;
                // malformed JSON throws, and the catch below swallows it.
                YLResult.JSBridgeData jsBridgeData = gson.fromJson(data, YLResult.JSBridgeData.class);
                if (jsBridgeData != null) {
                    if ("voice".equals(jsBridgeData.type)) {
                        WebView webView = getWebView();
                        String url = null == webView ? "" : webView.getOriginalUrl();
                        Bundle bundle = new Bundle();
                        bundle.putString("Url", url);
                        // The override flag picks which of two AppConfig2 entry points gets the
                        // voice answer; both receive the same bundle holding the page's original
                        // URL.
                        if (AppConfig2.getInstance().isOverrideEnabled()) {
                            AppConfig2.getInstance().onAnswerVoiceOverride(SimpleWebFragment.this, bundle);
                        } else {
                            AppConfig2.getInstance().onAnswerVoice(SimpleWebFragment.this, bundle);
                        }
                    } else if ("text".equals(jsBridgeData.type)) {
                        // The text answer needs no page context, so no bundle is passed.
                        AppConfig2.getInstance().onAnswerText(SimpleWebFragment.this, null);
                    }
                }
            } catch (Exception ignored) {
            }
        }
    }

    private void handleAnswerIntroduce(String type, String data) {
        if ("answer_introduce".equals(type)) {
            try {
                Gson gson = new Gson();
                YLResult.JSBridgeData jsBridgeData = gson.fromJson(data, YLResult.JSBridgeData.class);
                if (jsBridgeData != null) {
                    // Mirrors handleAnswer but with "_introduce" type names and no override
                    // branch.
                    if ("voice_introduce".equals(jsBridgeData.type)) {
                        WebView webView = getWebView();
                        String url = null == webView ? "" : webView.getOriginalUrl();
                        Bundle bundle = new Bundle();
                        bundle.putString("Url", url);
                        AppConfig2.getInstance().onAnswerVoiceIntroduce(SimpleWebFragment.this, bundle);
                    } else if ("text_introduce".equals(jsBridgeData.type)) {
                        AppConfig2.getInstance().onAnswerTextIntroduce(SimpleWebFragment.this, null);
                    }
                }
            } catch (Exception ignored) {
            }
        }
    }

    private void handleIndex(String type, String data) {
        if ("index".equals(type)) {
            try {
                Gson gson = new Gson();
                YLResult.JSBridgeData jsBridgeData = gson.fromJson(data, YLResult.JSBridgeData.class);
                if (jsBridgeData != null) {
                    if ("help".equals(jsBridgeData.type)) {
                        // The help screen is opened first, and the track event is recorded only if
                        // that call does not throw.
                        AppConfig2.getInstance().onIndexHelp(SimpleWebFragment.this);
                        trackEvent(AppConfig2.getInstance().getShareText());
                    } else if ("fw_list".equals(jsBridgeData.type) || "jisu_list".equals(jsBridgeData.type)
                            || "zhuanjia_list".equals(jsBridgeData.type) || "taking_list".equals(jsBridgeData.type)
                            || "over_list".equals(jsBridgeData.type)) {
                        // Five list type names are accepted and passed on as-is under "Type"; any
                        // other type name is ignored.
                        Bundle bundle = new Bundle();
                        bundle.putString("Type", jsBridgeData.type);
                        AppConfig2.getInstance().onIndexList(SimpleWebFragment.this, bundle);
                    }
                }
            } catch (Exception ignored) {
            }
        }
    }

    private void handleChangePrescription(String type, String data) {
        if ("change_prescription".equals(type)) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                String order_id = jsonObject.optString("order_id", "");
                String order_no = jsonObject.optString("order_no", "");
                String pres_id = jsonObject.optString("pres_id", "");
                String pres_type = jsonObject.optString("pres_type", "");
                // All three identifiers must be non-empty for the request to go ahead; pres_type
                // is optional and may be forwarded as an empty string.
                if (!TextUtils.isEmpty(order_id) && !TextUtils.isEmpty(order_no) && !TextUtils.isEmpty(pres_id)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("order_id", order_id);
                    bundle.putString("order_no", order_no);
                    bundle.putString("pres_id", pres_id);
                    bundle.putString("pres_type", pres_type);
                    AppConfig2.getInstance().onChangePrescription(SimpleWebFragment.this, bundle);
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Unlike its siblings, this handler does not compare type, so it runs whenever its action is
     * dispatched; only a JSON parse failure skips it.
     */
    private void handleHistoryOrderList(String type, String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            String lishi_to_uid = jsonObject.optString("lishi_to_uid", "");
            String lishi_oid = jsonObject.optString("lishi_oid", "");
            String lishi_name = jsonObject.optString("lishi_name", "");

            // Missing keys are forwarded as empty strings rather than dropping the request.
            Bundle bundle = new Bundle();
            bundle.putString("lishi_to_uid", lishi_to_uid);
            bundle.putString("lishi_oid", lishi_oid);
            bundle.putString("lishi_name", lishi_name);
            AppConfig2.getInstance().onHistoryOrderList(
                    SimpleWebFragment.this, bundle
            );
        } catch (JSONException ignored) {
        }
    }

    private void handleLogin(String type, String data) {
        if ("login".equals(type)) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                String token = jsonObject.optString("token", "");

                // The token is forwarded even when missing, in which case it is an empty string.
                Bundle bundle = new Bundle();
                bundle.putString("token", token);
                AppConfig2.getInstance().onLogin(
                        SimpleWebFragment.this, bundle
                );
            } catch (Exception ignored) {
            }
        }
    }

    private void handleLogout(String type, String data) {
        if ("logout".equals(type)) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                // The leading underscore keeps the JSON field apart from the method parameter
                // named type.
                String _type = jsonObject.optString("type", "");

                Bundle bundle = new Bundle();
                bundle.putString("type", _type);

                AppConfig2.getInstance().onLogout(
                        SimpleWebFragment.this, bundle
                );
            } catch (Exception ignored) {
            }
        }
    }

    private void handleGoHome(String type, String data) {
        if ("gohome".equals(type)) {
            try {
                // The payload is not read; any exception thrown by AppConfig2 is swallowed here.
                AppConfig2.getInstance().onGoHome(
                        SimpleWebFragment.this,
                        null
                );
            } catch (Exception ignored) {
            }
        }
    }

    private void handleGoUserCenter(String type, String data) {
        if ("gousercenter".equals(type)) {
            try {
                AppConfig2.getInstance().onGoUserCenter(
                        SimpleWebFragment.this,
                        null
                );
            } catch (Exception ignored) {
            }
        }
    }

    private void handleGoNewPage(String type, String data) {
        if ("gonewpage".equals(type)) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                String url = jsonObject.optString("url", "");

                Bundle bundle = new Bundle();
                bundle.putString("url", url);
                AppConfig2.getInstance().onGoNewPage(
                        SimpleWebFragment.this, bundle
                );
            } catch (Exception ignored) {
            }
        }
    }

    private void handleVideoLive(String type, String data) {
        if ("videoLive".equals(type)) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                String chatroom_id = jsonObject.optString("chatroom_id", "");
                String room_name = jsonObject.optString("room_name", "");

                Bundle bundle = new Bundle();
                // The incoming key chatroom_id is forwarded under the different key room_id.
                bundle.putString("room_id", chatroom_id);
                bundle.putString("room_name", room_name);
                AppConfig2.getInstance().onVideoLive(
                        SimpleWebFragment.this,
                        bundle
                );

                // goback
                finish();
            } catch (Exception ignored) {
            }
        }
    }

    private void handleVideoBingliIntroduce(String type, String data) {
        if ("videoBingli_introduce".equals(type)) {
            try {
                Bundle bundle = new Bundle();
                // Shares the onVideoIntroduce entry point with handleVideoUgcIntroduce; only the
                // type string tells them apart, and the bundle is empty.
                AppConfig2.getInstance().onVideoIntroduce(
                        SimpleWebFragment.this,
                        "videoBingli_introduce",
                        bundle
                );

                // goback
                finish();
            } catch (Exception ignored) {
            }
        }
    }

    private void handleVideoUgcIntroduce(String type, String data) {
        if ("videoUGC_introduce".equals(type)) {
            try {
                Bundle bundle = new Bundle();
                // Same as handleVideoBingliIntroduce except for the type string passed on.
                AppConfig2.getInstance().onVideoIntroduce(
                        SimpleWebFragment.this,
                        "videoUGC_introduce",
                        bundle
                );

                // goback
                finish();
            } catch (Exception ignored) {
            }
        }
    }

    private void handleBreakpointItem(String type, String data) {
        if ("breakpoint_item".equals(type)) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                String time = jsonObject.optString("time", "");

                Bundle bundle = new Bundle();
                bundle.putString("video_time", time);
                // Broadcast through sendEvent rather than AppConfig2, so any listener for this
                // event name, such as a video screen, can seek to "time"; the event name must be
                // matched exactly, spelling included.
                sendEvent(
                        "jijiuVidoeSeekToTime",
                        bundle
                );
            } catch (Exception ignored) {
            }
        }
    }

    // ----------------------------------------------------------------------------
    /**
     * 打开认证Url
     */
    public static void openAuthenticationUrl(BaseFragment<WebHost> fragment, String url) {
        // Opens a new SimpleWebFragment on top of the given fragment, passing the URL under the
        // key BaseWebFragment reads to load a page; a null fragment or an empty URL does nothing.
        if (null != fragment) {
            if (!TextUtils.isEmpty(url)) {
                Bundle bundle = new Bundle();
                bundle.putString("BaseWebFragment.LoadUrl", url);
                fragment.startFragment(SimpleWebFragment.class, bundle);
            }
        }
    }

    /**
     * 加载页面Url
     */
    public static void launchUrl(BaseActivity<WebHost> activity, String url) {
        // Same as openAuthenticationUrl but started from an activity; a null activity or an empty
        // URL does nothing.
        if (null != activity) {
            if (!TextUtils.isEmpty(url)) {
                Bundle bundle = new Bundle();
                bundle.putString("BaseWebFragment.LoadUrl", url);
                activity.startFragment(SimpleWebFragment.class, bundle);
            }
        }
    }

    /**
     * Each parameter is added only when the URL does not already contain it; for example, "/page"
     * with channel id "c1" and banner "7" becomes "/page?source=app&uid=c1&cuid=c1&act_id=7". A
     * null url throws at the first contains call.
     */
    public static String buildProcessUrl(String url, String bannerId) {
        // source=app
        if (!url.contains("source=")) {
            url = appendQueryParam(url, "source", "app");
        }

        // uid
        if (!url.contains("?uid=") && !url.contains("&uid=")) {
            url = appendQueryParam(url, "uid", AppConfig2.getInstance().getChannelId());
        }

        // cuid
        if (!url.contains("cuid=")) {
            url = appendQueryParam(url, "cuid", AppConfig2.getInstance().getChannelId());
        }

        // act_id=bannerId
        if (!url.contains("act_id=")) {
            // An empty bannerId, as processUrl passes when the argument is absent, leaves the URL
            // unchanged because appendQueryParam skips empty values.
            url = appendQueryParam(url, "act_id", bannerId);
        }
        return url;
    }

    /**
     * Empty names or values return the URL unchanged; otherwise the value is form-encoded, so "a
     * b" becomes "a+b", and joined with "&" when the URL already has a "?", else with "?". The "?"
     * test looks at the whole string.
     */
    public static String appendQueryParam(String url, String param, String value) {
        if (TextUtils.isEmpty(param)) {
            return url;
        }

        if (TextUtils.isEmpty(value)) {
            return url;
        }

        try {
            value = URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException ignored) {
        }

        if (url.contains("?")) {
            // The locale does not change %s output, so the result is the same on any device.
            return String.format(Locale.CHINESE, "%s&%s=%s", url, param, value);
        } else {
            return String.format(Locale.CHINESE, "%s?%s=%s", url, param, value);
        }
    }

    // ----------------------------------------------------------------------------
    public final byte[] compressThumb(Bitmap bitmap, boolean recycleBitmap) {
        // compress bitmap size
        int lengthHW = bitmap.getHeight() > bitmap.getWidth()
                ? bitmap.getWidth() : bitmap.getHeight();
        // The shorter side, capped at 200, sets both sides of the output, so the thumbnail is
        // always square: 800x600 gives 200x200, 150x300 gives 150x150, and the aspect ratio is not
        // kept.
        lengthHW = Math.min(200, lengthHW);
        Bitmap newThumb = Bitmap.createScaledBitmap(bitmap, lengthHW, lengthHW, false);
        // The source is freed only when the caller owns it and the scaled copy is a separate
        // bitmap; freeing it when both are the same object would break the compress call below.
        if (recycleBitmap && bitmap != newThumb) bitmap.recycle();

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // JPEG at quality 100; the byte size is limited only by the 200-pixel cap above.
        newThumb.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        // the scale may hand back the bitmap itself, which is recycled only when asked
        if (recycleBitmap || newThumb != bitmap) newThumb.recycle();
        byte[] result = baos.toByteArray();
        try {
            baos.close();
        } catch (Exception ignored) {
        }
        return result;
    }

    public final String buildTransaction(final String type) {
        // Appends the current time in milliseconds to the type, so two shares in the same
        // millisecond get the same transaction string; a null type gives the bare time.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : (type + System.currentTimeMillis());
    }

    public String getUserAgentSuffix() {
        // Appended to the WebView's default user agent in onContentViewCreated; subclasses
        // override it to report a different suffix.
        return "fenvatec-android-browser";
    }

    // ----------------------------------------------------------------------------
    public final void notifyAuthResult(String data) {
        // Runs only while the WebView shows the configured auth page; "authensuccess" in res gives
        // the success event, and any other value, a missing res or bad JSON gives the Goreturn
        // event.
        if (isAuthUrl()) {
            try {
                JSONObject json = new JSONObject(data);
                String res = json.getString("res");
                if ("authensuccess".equals(res)) {
                    sendEvent("AuthFinish-Success", null); // 通知
                } else {
                    sendEvent("AuthFinish-Goreturn", null); // 通知
                }
            } catch (JSONException e) {
                sendEvent("AuthFinish-Goreturn", null); // 通知
            }
        }
    }

    public final void notifyAuthFinish() {
        if (isAuthUrl()) {
            Bundle bundle = new Bundle();
            // This instance's toString() goes along as FragmentName so that onReceiveEvent in this
            // same fragment can recognise the event as its own and skip reloading.
            bundle.putString("FragmentName", toString());
            sendEvent("AuthFinish", bundle); // 通知
        }
    }

    public final boolean handleCloseWindow() {
        WebView webView = getWebView();
        // An empty or missing current URL means no close_window flag can be present, so the back
        // press goes on to the other steps.
        String url = null == webView ? "" : webView.getUrl();
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        try {
            Uri uri = Uri.parse(url);
            String param = uri.getQueryParameter("close_window");
            // close_window=1 sends full auth success and close_window=2 sends partial success;
            // either way true tells onBackPressed to stop there, and any other value falls through
            // to false.
            if ("1".equals(param)) {
                sendEvent("AuthFinish-Success", null); // 通知
                return true;
            } else if ("2".equals(param)) {
                sendEvent("AuthFinish-Success-Part", null); // 通知
                return true;
            }
        } catch (Exception ignored) {
        }

        return false;
    }

    public final boolean handleHitImage(WebView.HitTestResult hitTestResult) {
        if (null == hitTestResult) return false;
        int hitType = hitTestResult.getType();
        // Only plain images and images inside links open the save dialog; other hit types and
        // empty image URLs are left unhandled, so the long click is not consumed.
        if (hitType == WebView.HitTestResult.IMAGE_TYPE
                || hitType == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            String url = hitTestResult.getExtra();
            if (!TextUtils.isEmpty(url)) {
                Bundle bundle = new Bundle();
                bundle.putString("ImageUrl", url);
                SaveImageFragment fragment = new SaveImageFragment();
                fragment.setArguments(bundle);
                showDialogFragment(fragment);
                return true;
            }
        }

        return false;
    }

    /**
     * Shows the loading dialog while the loader works and hides it in every final callback,
     * handing the bitmap or null to callback; an empty URL calls back with null at once, without
     * the dialog.
     */
    public final void loadBitmap(String url, final BitmapCallback callback) {
        if (!TextUtils.isEmpty(url)) {
            ImageLoader.getInstance().load(url, new ResultCallback<Bitmap>() {
                @Override
                public void onStart(Call<Bitmap> apiCall) {
                    // Both onStart and onPrepare show the dialog; this relies on showLoadingDialog
                    // tolerating a second call while the dialog is already showing.
                    showLoadingDialog();
                }

                @Override
                public void onPrepare(Call<Bitmap> apiCall) {
                    showLoadingDialog();
                }

                @Override
                public void onNoNetwork(Call<Bitmap> apiCall) {
                    hideLoadingDialog();
                    if (null != callback) {
                        callback.onBitmap(null);
                    }
                }

                @Override
                public void onResponse(Call<Bitmap> apiCall, Bitmap bitmap) {
                    hideLoadingDialog();
                    if (null != callback) {
                        callback.onBitmap(bitmap);
                    }
                }

                @Override
                public void onFailure(Call<Bitmap> apiCall, Throwable t) {
                    hideLoadingDialog();
                    if (null != callback) {
                        callback.onBitmap(null);
                    }
                }
            });
        } else {
            if (null != callback) {
                callback.onBitmap(null);
            }
        }
    }

    // ----------------------------------------------------------------------------
    public float getContentHeightPx() {
        // getContentHeight is in CSS pixels, so it is scaled by the display density: 2000 at
        // density 3.0 gives 6000 physical pixels; without a WebView the result is 0.
        WebView webView = getWebView();
        if (null != webView) {
            float scale = getResources().getDisplayMetrics().density;
            return webView.getContentHeight() * scale;
        }
        return 0;
    }

    /**
     * Compares the current URL with the configured auth URL, ignoring the auth URL's query:
     * "/auth?x=1" becomes "/auth", which "/auth/step2?y=2" matches as a prefix. An empty current
     * URL or no configured URL gives false.
     */
    public final boolean isAuthUrl() {
        WebView webView = getWebView();
        String url = null == webView ? "" : webView.getUrl();
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        String authUrl = AppConfig2.getInstance().getExtraInfo();
        if (TextUtils.isEmpty(authUrl)) {
            return false;
        }

        int p = authUrl.indexOf('?');
        if (p >= 0) {
            authUrl = authUrl.substring(0, p);
        }

        return url.startsWith(authUrl);
    }

    // ----------------------------------------------------------------------------
    @Override
    public void finish(Bundle result) {
        // update user status
        if (updateUserStatusAtFinish) {
            // The refresh runs before super.finish so that it starts while the fragment is still
            // attached.
            AppConfig2.getInstance().updateUserStatus();
        }

        super.finish(result);
    }

    // ----------------------------------------------------------------------------
    public final void dispatchPageFinish(String url) {
        // A zero height, for example before layout, keeps the previous value, so the hook sees the
        // last known height and not 0.
        float height = getContentHeightPx();
        if (height != 0 && contentScale != height) {
            contentScale = height;
        }
        onPageFinishHook(url, contentScale);
    }

    public final void dispatchPageStart(String url, Bitmap favicon) {
        onPageStartHook(url, favicon);
    }

    // ----------------------------------------------------------------------------
    public final void parseShareJson(String jsonShareString) {
        // A null or empty string, malformed JSON, or the JSON literal null all leave shareData
        // null, which handleShare treats as nothing to share.
        if (TextUtils.isEmpty(jsonShareString)) {
            shareData = null;
        } else {
            try {
                Gson gson = new Gson();
                shareData = gson.fromJson(jsonShareString, ShareResult.Share.class);
            } catch (JsonSyntaxException e) {
                shareData = null;
            }
        }
    }

    public final void shareTimeline(ShareResult.Share share) {
        // Without an image URL the share goes out at once with the app icon, which this code
        // decodes itself and so may recycle; with one, the downloaded bitmap is used without
        // recycling the source, and the share goes out only after loadBitmap calls back.
        if (share != null) {
            String imgUrl = share.getImgUrl();
            if (TextUtils.isEmpty(imgUrl)) {
                shareWebpageToTimeline(share, null, true);
            } else {
                loadBitmap(imgUrl, bitmap -> shareTimelineAfterLoad(share, bitmap));
            }
        }
    }

    private void shareTimelineAfterLoad(final ShareResult.Share share, Bitmap bitmap) {
        // If loading failed, bitmap is null and shareWebpageToTimeline falls back to the app icon,
        // still without recycling.
        shareWebpageToTimeline(share, bitmap, false);
    }

    public final void shareWebpageToTimeline(final ShareResult.Share share, Bitmap bitmap, boolean recycleBitmap) {
        if (share != null) {
            // Fallback text is the share name followed by the brand, for example name "X" and
            // brand "Y" give "XY"; it is used wherever the title or description is empty.
            String app = String.format(Locale.CHINESE, "%s%s", share.getName(), AppConfig2.getInstance().getBrand());
            Activity activity = getActivity();
            if (activity != null) {
                // Skipped entirely when the fragment is detached, so onShareStart and the request
                // are always paired.
                AppConfig2.getInstance().onShareStart(getWebView());

                // begin share flow
                WXWebpageObject webPage = new WXWebpageObject();
                webPage.webpageUrl = share.getUrl();
                WXMediaMessage msg = new WXMediaMessage(webPage);
                String timeLineTitle = share.getTimeLineTitle();
                if (TextUtils.isEmpty(timeLineTitle)) {
                    // The timeline title falls back first to the general title and then to the
                    // name plus brand text.
                    timeLineTitle = TextUtils.isEmpty(share.getTitle()) ? app : share.getTitle();
                }
                msg.title = timeLineTitle;
                msg.description = TextUtils.isEmpty(share.getDesc()) ? app : share.getDesc();

                // load bitmap
                if (bitmap == null) {
                    // Any bitmap from here on is owned by this method, yet recycling it still
                    // depends on the caller's recycleBitmap flag.
                    bitmap = BitmapFactory.decodeResource(getResources(), AppConfig2.getInstance().getShareIconResId());
                }

                // compress bitmap data
                if (null != bitmap) {
                    msg.thumbData = compressThumb(bitmap, recycleBitmap);
                }

                // send request
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = buildTransaction("webpage");
                req.message = msg;
                // The timeline scene posts to the WeChat Moments feed rather than to a chat.
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                AppConfig2.getInstance().sendWxRequest(req);
            }
        }
    }

    public final void shareSession(ShareResult.Share share) {
        if (share != null) {
            String imgUrl = share.getImgUrl();
            if (TextUtils.isEmpty(imgUrl)) {
                // Same image handling as shareTimeline, ending in the chat variant.
                shareWebpageToSession(share, null, true);
            } else {
                loadBitmap(imgUrl, bitmap -> shareSessionAfterLoad(share, bitmap));
            }
        }
    }

    private void shareSessionAfterLoad(final ShareResult.Share share, Bitmap bitmap) {
        shareWebpageToSession(share, bitmap, false);
    }

    public final void shareWebpageToSession(final ShareResult.Share share, Bitmap bitmap, boolean recycleBitmap) {
        if (share != null) {
            String app = String.format(Locale.CHINESE, "%s%s", share.getName(), AppConfig2.getInstance().getBrand());
            Activity activity = getActivity();
            if (activity != null) {
                AppConfig2.getInstance().onShareStart(getWebView());

                // begin share flow
                WXWebpageObject webPage = new WXWebpageObject();
                webPage.webpageUrl = share.getUrl();
                WXMediaMessage msg = new WXMediaMessage(webPage);
                // Unlike the timeline variant there is no separate timeline title, only title and
                // then the name plus brand text.
                msg.title = TextUtils.isEmpty(share.getTitle()) ? app : share.getTitle();
                msg.description = TextUtils.isEmpty(share.getDesc()) ? app : share.getDesc();

                // load bitmap
                if (bitmap == null) {
                    bitmap = BitmapFactory.decodeResource(getResources(), AppConfig2.getInstance().getShareIconResId());
                }

                // compress bitmap data
                if (null != bitmap) {
                    msg.thumbData = compressThumb(bitmap, recycleBitmap);
                }

                // send request
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = buildTransaction("webpage");
                req.message = msg;
                // The session scene sends the page to a chat chosen in WeChat.
                req.scene = SendMessageToWX.Req.WXSceneSession;
                AppConfig2.getInstance().sendWxRequest(req);
            }
        }
    }

    private void shareToFriend() {
        pendingAction = null;
        shareSession(shareData);
        // Each share action records its own track event with a different AppConfig2 value as the
        // event key.
        trackEvent(AppConfig2.getInstance().getPrefix());
    }

    private void shareToMoments() {
        pendingAction = null;
        shareTimeline(shareData);
        trackEvent(AppConfig2.getInstance().getTokenKey());
    }

    private void shareToQQAction() {
        pendingAction = null;
        shareToQQ(shareData);
        trackEvent(AppConfig2.getInstance().getShareTitle());
    }

    private void copyShareUrlAction() {
        pendingAction = null;
        copyShareUrl(shareData);
        trackEvent(AppConfig2.getInstance().getShareImage());
    }

    /**
     * Callers must check that shareData is non-null first, as handleShare does, because its frame
     * title is read here without a check.
     */
    public final void showShareSheet() {
        pendingAction = null;
        ShareActionsFragment shareActionsFragment = new ShareActionsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("FrameTitle", shareData.getFrameTitle());
        shareActionsFragment.setArguments(bundle);
        // The four sheet buttons map to WeChat chat, WeChat Moments, QQ and copying the link; each
        // of them uses whatever shareData holds when it is tapped.
        shareActionsFragment.setOnShareFriendAction(() -> shareToFriend());
        shareActionsFragment.setOnShareMomentsAction(() -> shareToMoments());
        shareActionsFragment.setOnShareQqAction(() -> shareToQQAction());
        shareActionsFragment.setOnCopyUrlAction(() -> copyShareUrlAction());
        // The dismiss listener is attached so that pendingAction is looked at whenever the sheet
        // closes, whether or not a button was used.
        showDialogFragment(shareActionsFragment, dismissListener);
        trackEvent(AppConfig2.getInstance().getShareUrl());
    }

    public final void shareToQQ(ShareResult.Share share) {
        if (share != null) {
            Context context = getContext();
            if (context == null) {
                return;
            }
            Context applicationContext = context.getApplicationContext();
            if (applicationContext == null) {
                return;
            }
            // A null helper, for example if it could not be created, or a detached activity ends
            // the share without feedback.
            QqShareHelper h = QqShareHelper.create(
                    AppConfig2.getInstance().getAppId(),
                    applicationContext
            );
            Activity activity = getActivity();
            if (h != null && activity != null) {
                String app = String.format(Locale.CHINESE, "%s%s", share.getName(), AppConfig2.getInstance().getBrand());

                Bundle params = new Bundle();
                // req_type 1 and the key names below are the parameter set the QQ share helper
                // receives; the fallback title and summary match the WeChat paths.
                params.putInt("req_type", 1);
                params.putString("title",
                        TextUtils.isEmpty(share.getTitle()) ? app : share.getTitle()
                );
                params.putString("summary",
                        !TextUtils.isEmpty(share.getDesc()) ? share.getDesc() : app
                );

                String imageUrl = share.getImgUrl();
                if (TextUtils.isEmpty(imageUrl)) {
                    String imageLocalUrl = "";
                    // Without a remote image, the app icon is written to a local file, which needs
                    // storage permission; when it is missing, the share goes out with no image key
                    // at all.
                    boolean permissionOk = PermissionChecker.isStorageGranted(new PermissionRequester());
                    if (permissionOk) {
                        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), AppConfig2.getInstance().getShareIconResId());
                        if (bitmap != null) {
                            File file = new File(AppConfig2.getInstance().getCacheDir() + "/share_icon.jpg");
                            // An old icon file is deleted so that createNewFile returns true and
                            // the file is written again on every share.
                            if (file.exists()) {
                                file.delete();
                            }
                            try {
                                if (file.createNewFile()) {
                                    try (FileOutputStream out = new FileOutputStream(file)) {
                                        if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                                            // The path is used only when compression succeeded; an
                                            // IOException or a failed compress leaves
                                            // imageLocalUrl empty and the image key is left out.
                                            imageLocalUrl = file.getAbsolutePath();
                                        }
                                    }
                                }
                            } catch (IOException ignored) {
                            }
                        }
                    }

                    if (!TextUtils.isEmpty(imageLocalUrl)) {
                        params.putString("imageLocalUrl", imageLocalUrl);
                    }
                } else {
                    params.putString("imageUrl", imageUrl);
                }

                String url = share.getUrl();
                params.putString("targetUrl", url);
                params.putString("appName", getString(R.string.app_name));

                // The helper gets shareListener now, and onActivityResult hands it the same
                // listener for results coming back as request code 10103.
                h.shareToQq(getActivity(), params, shareListener);
            }
        }
    }

    public final void copyShareUrl(ShareResult.Share share) {
        // Returns without feedback when detached, when there is no share data, or when the share
        // has no URL.
        Activity activity = getActivity();
        if (null == activity) return;
        if (null == share) return;
        String url = share.getUrl();
        if (TextUtils.isEmpty(url)) return;
        ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        if (null != clipboardManager) {
            ClipData clipData = ClipData.newPlainText("yl-share-url", url);
            clipboardManager.setPrimaryClip(clipData);
            // The confirmation toast shows only after the clip has been set.
            showToast(getString(R.string.tip_text_x));
        }
    }

    // ----------------------------------------------------------------------------
    @Override
    public WebClient createWebViewClient() {
        // The client keeps only a soft reference to this fragment, so a running page callback does
        // not stop the fragment from being collected.
        return new WebFragmentClient((BaseActivity) getActivity(), this);
    }

    @Override
    public WebClientBase createWebChromeClient() {
        // The chrome client is kept in presenter because it also handles activity results, and
        // onActivityResult has to reach it.
        presenter = new ActivityResultHelper((BaseActivity) getActivity());
        return presenter;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (presenter != null) {
            // 回调 ActivityResult
            presenter.handleResult(requestCode, resultCode, data);
        }
        // QQ share results come back through the activity result path under this request code and
        // are replayed to shareListener.
        if (requestCode == 10103) {
            QqShareHelper.handleResultData(requestCode, resultCode, data, shareListener);
        }
    }

    @Override
    public void onUrlLoading(String url) {
        // Runs after the base class handles the URL, then reads two private query flags; a URL
        // that cannot be parsed is ignored.
        super.onUrlLoading(url);
        try {
            Uri uri = Uri.parse(url);
            String _back_ = uri.getQueryParameter("__back__");
            if ("finish".equals(_back_)) {
                finishOnBack = true;
            }
        } catch (Exception ignored) {
        }
        try {
            Uri uri = Uri.parse(url);
            String _target_ = uri.getQueryParameter("__target__");
            // __target__=browser sends the whole URL, flag included, to an external viewer and
            // then closes this fragment.
            if ("browser".equals(_target_)) {
                Uri siteUri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, siteUri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                // 返回
                finish();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * 添加url参数
     */
    @Override
    public String processUrl(String url) {
        // The banner id comes from the "SimpleWebFragment.BannerId" argument and is empty when
        // absent, in which case no act_id is appended.
        Bundle bundle = getArguments();
        String bannerId = bundle == null ? "" : bundle.getString("SimpleWebFragment.BannerId", "");
        String processUrl = buildProcessUrl(url, bannerId);
        Logger2.debug("SimpleWebFragment", "SimpleWebProcessUrl: " + processUrl);
        return processUrl;
    }

    /**
     * 接收消息处理
     *
     * @param action 消息名
     * @param data   数据包，可空
     */
    @Override
    public void onReceiveEvent(String action, Bundle data) {
        // An AuthFinish from another fragment makes this page reload to pick up the new auth
        // state; its own broadcast, matched by toString(), is ignored, and a missing bundle counts
        // as coming from elsewhere.
        if ("AuthFinish".equals(action)) {
            String fragmentName = data != null ? data.getString("FragmentName", "") : "";
            if (!this.toString().equals(fragmentName)) {
                reloadPage();
            }
        } else if ("PresCommitCompleted".equals(action)) {
            // Prescription commit and the two auth video results all close this page.
            finish();
        } else if ("AuthVideoCompleted".equals(action)) {
            finish();
        } else if ("AuthVideoPass".equals(action)) {
            finish();
        }
    }

    /**
     * Fragment创建并显示时回调
     *
     * @param view               Fragment主要子View
     * @param savedInstanceState 这是一个可能为空的已保存Bundle
     */
    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        // The WebView must exist at this point, because its settings are read without a null
        // check.
        super.onContentViewCreated(view, savedInstanceState);

        keepScreenOn();
        showToolbar();

        // init web config
        WebView webView = getWebView();
        WebSettings webSettings = webView.getSettings();
        if (null != webSettings) {
            // Images may load from the network, mixed HTTP and HTTPS content is allowed in
            // compatibility mode from API 21 on, and nothing is cached, so each load fetches fresh
            // content.
            webSettings.setBlockNetworkImage(false);
            if (Build.VERSION.SDK_INT >= 21) {
                webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            // user agent
            String suffix = getUserAgentSuffix();
            String userAgent = webSettings.getUserAgentString();
            // The suffix is appended after a space to the default user agent, or used alone when
            // there is no default.
            userAgent = !TextUtils.isEmpty(userAgent) ? (userAgent + " " + suffix) : suffix;
            webSettings.setUserAgentString(userAgent);
        }

        // long click listener
        webView.setOnLongClickListener(v -> handleLongClick(webView, v));

        // init
        Bundle bundle = getArguments();
        if (null != bundle) {
            // Read before the handlers are registered, so the flag is set before any page call can
            // lead to finish.
            updateUserStatusAtFinish = bundle.getBoolean("UpdateUserStatusAtFinish", false);
        }

        // auto register js callback
        registerJsHandlers();
    }

    private boolean handleLongClick(WebView webView, View v) {
        // Returns the hit-test result so that only long presses on images are consumed and other
        // long presses keep their default behaviour.
        return handleHitImage(webView.getHitTestResult());
    }

    /**
     * Steps in order: leave a full-screen custom view; honour a close_window flag; close when
     * finishOnBack is set; otherwise go back in history. True means the press was consumed.
     */
    @Override
    public boolean onBackPressed() {
        boolean handled = false;

        // 退出全屏页面
        handled = exitCustomViewIfShowing();
        if (handled) {
            return true;
        }

        // 最高优先
        handled = handleCloseWindow();
        if (handled) {
            // Returning false after a close_window flag lets the caller close the page;
            // handleGoBack, for example, then calls finish().
            return false;
        }

        // 关闭Fragment
        if (finishOnBack) {
            finish();
            return true;
        }

        // With no history left the press is reported as unhandled, so the status refresh happens
        // here; notifyAuthFinish then runs whether or not history moved back.
        handled = goBackIfPossible();
        if (!handled) {
            // update user status
            if (updateUserStatusAtFinish) {
                AppConfig2.getInstance().updateUserStatus();
            }
        }

        notifyAuthFinish();

        return handled;
    }

    // ----------------------------------------------------------------------------
    public static class WebFragmentClient extends BridgeWebViewClient {

        /**
         * Soft reference to the owning fragment; when it has been cleared, page callbacks skip the
         * fragment hooks but still run the base client logic.
         */
        public SoftReference<SimpleWebFragment> fragmentRef;

        public WebFragmentClient(BaseActivity activity, SimpleWebFragment fragment) {
            super(activity);

            fragmentRef = new SoftReference<>(fragment);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // super runs first so the bridge client finishes its own page-load work before the
            // fragment updates its height and calls its hook.
            super.onPageFinished(view, url);

            SimpleWebFragment fragment = fragmentRef.get();
            if (null != fragment) {
                fragment.dispatchPageFinish(url);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            SimpleWebFragment fragment = fragmentRef.get();
            // onPageStarted follows the same pattern and passes the favicon on unchanged.
            if (null != fragment) {
                fragment.dispatchPageStart(url, favicon);
            }
        }
    }
}
