/*
 * Each check reads the current permission state against the application context. When it is denied
 * and a requester is given, check asks for it, and still returns false at once, since the answer
 * arrives later in the activity.
 */
package unnamed;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.dalritec.core.base.BaseApplication;

/**
 * Tells whether a permission is granted; when it is not, asks for it through the requester, whose
 * activity answers in onPermissionResult.
 */
public final class PermissionChecker {

    public static boolean isStorageGranted(PermissionRequester2 requester) {
        return check(requester, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static boolean isCameraGranted(PermissionRequester2 requester) {
        return check(requester, Manifest.permission.CAMERA);
    }

    public static boolean isRecordAudioGranted(PermissionRequester2 requester) {
        return check(requester, Manifest.permission.RECORD_AUDIO);
    }

    public static boolean check(PermissionRequester2 requester, String permission) {
        // The application context is used, so the check works without an activity.
        boolean granted = ContextCompat.checkSelfPermission(BaseApplication.getApp(), permission)
                == PackageManager.PERMISSION_GRANTED;
        // A null requester means check only; nothing is requested.
        if (!granted && requester != null) requester.requestPermission(permission);
        return granted;
    }
}
