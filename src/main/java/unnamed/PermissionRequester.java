/*
 * Requests one runtime permission at a time through a held BaseActivity, and records in the
 * private "OnCheckPermission" preferences which permissions have been asked for before, as a JSON
 * array under "Permissions". The activity is held through a SoftReference; when it is gone, or
 * below Android M, requestPermission does nothing. On a repeat request, if the activity reports no
 * rationale to show, a toast specific to that permission type is shown. The no-argument
 * constructor leaves both fields null, so requests do nothing and hasSavedPermission returns
 * false.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.dalritec.core.R;
import com.dalritec.core.base.BaseActivity;

import java.lang.ref.SoftReference;

import org.json.JSONArray;
import org.json.JSONException;

public class PermissionRequester implements PermissionRequester2 {

    /**
     * Soft, so it can be cleared under memory pressure; null after the no-argument constructor.
     */
    public SoftReference<BaseActivity> activityRef;
    /**
     * Stays null when no activity was available at construction; the save and lookup methods then
     * skip storage.
     */
    public SharedPreferences prefs;

    public PermissionRequester() {
    }

    public static void showMessage(BaseActivity activity, CharSequence message) {
        // Ignores a null activity rather than failing.
        if (activity != null) activity.showToast(message);
    }

    @Override
    public void requestPermission(String permission) {
        // Resolved once per call; null when no reference was given or it has been cleared.
        BaseActivity activity = activityRef == null ? null : activityRef.get();
        if (activity != null) {
            if (android.Manifest.permission.RECORD_AUDIO.equals(permission)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Every branch runs the same sequence and only the message differs. On the
                    // first request the permission is saved and no toast is shown; on a later one
                    // the toast appears only when shouldShowRequestPermissionRationale is false.
                    activity.requestPermission(permission);

                    boolean needSave = !hasSavedPermission(permission);
                    if (!needSave && !activity.shouldShowRequestPermissionRationale(permission)) {
                        showMessage(activity, activity.getString(R.string.no_permission_audio_record));
                    }

                    if (needSave) savePermission(permission);
                }
            } else if (android.Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    activity.requestPermission(permission);

                    boolean needSave = !hasSavedPermission(permission);
                    if (!needSave && !activity.shouldShowRequestPermissionRationale(permission)) {
                        showMessage(activity, activity.getString(R.string.no_permission_external_storage));
                    }

                    if (needSave) savePermission(permission);
                }
            } else if (android.Manifest.permission.CAMERA.equals(permission)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    activity.requestPermission(permission);

                    boolean needSave = !hasSavedPermission(permission);
                    if (!needSave && !activity.shouldShowRequestPermissionRationale(permission)) {
                        showMessage(activity, activity.getString(R.string.no_permission_camera));
                    }

                    if (needSave) savePermission(permission);
                }
            } else if (android.Manifest.permission.READ_PHONE_STATE.equals(permission)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    activity.requestPermission(permission);

                    boolean needSave = !hasSavedPermission(permission);
                    if (!needSave && !activity.shouldShowRequestPermissionRationale(permission)) {
                        showMessage(activity, activity.getString(R.string.no_permission_read_phone_state));
                    }

                    if (needSave) savePermission(permission);
                }
            } else if (android.Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    activity.requestPermission(permission);

                    boolean needSave = !hasSavedPermission(permission);
                    if (!needSave && !activity.shouldShowRequestPermissionRationale(permission)) {
                        showMessage(activity, activity.getString(R.string.no_permission_location));
                    }

                    if (needSave) savePermission(permission);
                }
            } else {
                // Any permission not named above uses the generic message.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    activity.requestPermission(permission);

                    boolean needSave = !hasSavedPermission(permission);
                    if (!needSave && !activity.shouldShowRequestPermissionRationale(permission)) {
                        showMessage(activity, activity.getString(R.string.no_permission_default));
                    }

                    if (needSave) savePermission(permission);
                }
            }
        }
    }

    /**
     * Does nothing if the name is already saved or prefs is null; it is a read, append and write,
     * and a JSON parse failure discards the write silently.
     */
    public final void savePermission(String permission) {
        if (!hasSavedPermission(permission)) {
            if (prefs != null) {
                try {
                    JSONArray array = new JSONArray(prefs.getString("Permissions", "[]"));
                    array.put(permission);
                    prefs.edit().putString("Permissions", array.toString()).apply();
                } catch (JSONException ignored) {
                }
            }
        }
    }

    public final boolean hasSavedPermission(String permission) {
        // A null or empty name is never reported as saved.
        if (TextUtils.isEmpty(permission)) return false;
        try {
            String json = "[]";
            if (prefs != null) {
                json = prefs.getString("Permissions", "[]");
            }
            JSONArray array = new JSONArray(json);
            // A text search over the serialized array rather than a comparison of elements.
            String target = array.toString();
            return target.contains(permission);
        } catch (JSONException e) {
            return false;
        }
    }

    public PermissionRequester(BaseActivity activity) {
        activityRef = new SoftReference<>(activity);
        if (activity != null) {
            prefs = activity.getSharedPreferences("OnCheckPermission", Context.MODE_PRIVATE);
        }
    }

    public PermissionRequester(BaseFragment fragment) {
        // The activity is cast to BaseActivity, so a fragment hosted by another activity type
        // throws ClassCastException here; a null fragment leaves an empty reference.
        activityRef = new SoftReference<>(fragment == null ? null : (BaseActivity) fragment.getActivity());
        if (fragment != null) {
            Activity activity = fragment.getActivity();
            if (activity != null) {
                prefs = activity.getSharedPreferences("OnCheckPermission", Context.MODE_PRIVATE);
            }
        }
    }
}
