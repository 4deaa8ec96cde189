/*
 * A stateless singleton. Both WeChat scenes go through sendWebpage, which builds a WXWebpageObject
 * message, shrinks the thumbnail through compressThumb and hands the request to AppConfig2 for
 * sending. The QQ path builds a Bundle of QQ share keys and sends it through a QqShareHelper made
 * for the app id. It reports only errors, as a toast, and stays silent on completion and
 * cancellation.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import cn.fenvatec.jijiu.R;

import com.dalritec.core.base.BaseActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.io.ByteArrayOutputStream;

/**
 * Shares a web page (title, description, thumbnail, link) to a WeChat friend or WeChat Moments
 * through the WeChat SDK, or to QQ through the QQ SDK. The caller checks that WeChat is installed;
 * without QQ the share only says so.
 */
public final class ShareManager {
    /** WeChat refuses thumbnails above 32 KB. */
    public static final int THUMB_MAX_BYTES = 32 * 1024;
    /**
     * The longest side of the thumbnail, in pixels, before JPEG compression begins.
     */
    public static final int THUMB_MAX_SIDE = 150;

    /**
     * Created eagerly and holding no fields, so every caller shares the one instance.
     */
    public static final ShareManager instance = new ShareManager();

    public static ShareManager getInstance() {
        return instance;
    }

    public void shareToWechat(BaseActivity activity, String title, String desc, Bitmap bitmap, String url) {
        sendWebpage(title, desc, bitmap, url, SendMessageToWX.Req.WXSceneSession);
    }

    public void shareToWechatMoments(BaseActivity activity, String title, String desc, Bitmap bitmap, String url) {
        sendWebpage(title, desc, bitmap, url, SendMessageToWX.Req.WXSceneTimeline);
    }

    /**
     * imageUrl is the picture QQ shows with the link; the bitmap is not used by QQ.
     */
    public void shareToQq(final BaseActivity activity, String title, String desc, Bitmap bitmap, String imageUrl, String url) {
        // Without an activity there is nowhere to show a toast, so nothing is shared.
        if (activity == null) return;
        QqShareHelper helper = QqShareHelper.create(AppConfig2.getInstance().getAppId(), activity);
        // A null helper means the QQ share is not available, and the user is only told so.
        if (helper == null) {
            activity.showToast(activity.getString(R.string.share_qq_not_installed));
            return;
        }
        Bundle params = new Bundle();
        // 1 = the QQ SDK's SHARE_TO_QQ_TYPE_DEFAULT (a link with picture and text)
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", desc);
        params.putString("targetUrl", url);
        // The key is left out entirely when there is no picture URL, so the share has no image
        // rather than an empty one.
        if (!TextUtils.isEmpty(imageUrl)) params.putString("imageUrl", imageUrl);
        params.putString("appName", activity.getString(R.string.app_name));
        helper.shareToQq(activity, params, new ShareListener() {
            @Override
            public void onComplete(Object response) {
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(IndexedNamedValue error) {
                activity.showToast(activity.getString(R.string.share_failed));
            }
        });
    }

    public void sendWebpage(String title, String desc, Bitmap bitmap, String url, int scene) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage message = new WXMediaMessage(webpage);
        message.title = title;
        message.description = desc;
        // A recycled bitmap cannot be compressed, so the message then goes without a thumbnail.
        if (bitmap != null && !bitmap.isRecycled()) {
            message.thumbData = compressThumb(bitmap);
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The timestamp makes each request's transaction tag differ from the previous one.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = message;
        // WXSceneSession sends to a friend chat and WXSceneTimeline to Moments; the two public
        // share methods pick the scene.
        req.scene = scene;
        AppConfig2.getInstance().sendWxRequest(req);
    }

    /**
     * A scaled JPEG copy within WeChat's thumbnail limit; the bitmap passed in is left as it is.
     */
    public static byte[] compressThumb(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // A 600x400 bitmap gives min(1, 150/600) = 0.25 and so a 150x100 thumbnail. A 120x80
        // bitmap keeps scale 1 and is never enlarged.
        float scale = Math.min(1f, (float) THUMB_MAX_SIDE / Math.max(width, height));
        // Math.max(1, …) keeps each side at least one pixel for very thin images, since truncating
        // a 1000x3 bitmap would give a height of 0.
        Bitmap thumb = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (width * scale)), Math.max(1, (int) (height * scale)), true);
        byte[] data;
        int quality = 90;
        // Tries JPEG quality 90, 70, 50, 30 and then 10, stopping at the first result of at most
        // 32 KB. After quality 10 the loop ends with whatever size that gives.
        do {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            thumb.compress(Bitmap.CompressFormat.JPEG, quality, out);
            data = out.toByteArray();
            quality -= 20;
        } while (data.length > THUMB_MAX_BYTES && quality > 0);
        // createScaledBitmap can hand back the caller's own bitmap when the size is unchanged, and
        // this check keeps that bitmap from being recycled.
        if (thumb != bitmap) thumb.recycle();
        return data;
    }
}
