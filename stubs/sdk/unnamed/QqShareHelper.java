/*
 * Stand-in for the QQ open SDK's entry class (com.tencent.tauth.Tencent: createInstance, shareToQQ,
 * onActivityResultData), under the name the app's code gives it. The QQ open SDK is not served by
 * a registry, and QQ is not installed here: create returns null unless the QQ app is present, and
 * a share reports that QQ cannot be reached.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class QqShareHelper {

    /** Tencent's Constants.REQUEST_QQ_SHARE. */
    public static final int REQUEST_QQ_SHARE = 10103;
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";

    public final String appId;
    public final Context context;

    public QqShareHelper(String appId, Context context) {
        this.appId = appId;
        this.context = context;
    }

    /**
     * null when QQ is not installed.
     */
    public static QqShareHelper create(String appId, Context context) {
        if (context == null) return null;
        try {
            context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        return new QqShareHelper(appId, context.getApplicationContext());
    }

    /**
     * The real SDK opens QQ's share screen; this stand-in cannot, and says so.
     */
    public void shareToQq(Activity activity, Bundle params, ShareListener listener) {
        if (listener != null) {
            listener.onError(new IndexedNamedValue(-1, "QQ share is not available", "QQ open SDK stand-in"));
        }
    }

    /**
     * The answer of QQ's share screen, as onActivityResult receives it.
     */
    public static void handleResultData(int requestCode, int resultCode, Intent data, ShareListener listener) {
        if (requestCode != REQUEST_QQ_SHARE || listener == null) return;
        if (resultCode == Activity.RESULT_OK) listener.onComplete(data == null ? null : data.getExtras());
        else listener.onCancel();
    }
}
