/*
 * Singleton store for app settings and user state in a private SharedPreferences file, which also
 * answers the app-level config calls declared by AppConfig2. The holder builds the instance on
 * first use, and its constructor passes it to AppConfig2.setInstance. Every write goes through
 * apply, so a value is readable at once and reaches disk in the background. Login data is kept as
 * Gson JSON, and the nested SPContentProvider lets callers read the login state as a string
 * through getType.
 */
package cn.fenvatec.jijiu.base;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import cn.fenvatec.jijiu.result.UserInfoResult;
import cn.fenvatec.jijiu.wxapi.WXEntryActivity;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.dalritec.core.base.BaseApplication;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import java.util.UUID;

import unnamed.AppConfig2;

public final class SP extends AppConfig2 {
    /**
     * Lazy holder: INSTANCE is created when this class is first used, which the JVM does once and
     * thread-safely.
     */
    public static class SingletonHolder {
        public static final SP INSTANCE = new SP();

        public static SP getInstance() {
            return INSTANCE;
        }
    }

    public static SP getInstance2() {
        return SP.SingletonHolder.getInstance();
    }

    public SP() {
        AppConfig2.setInstance(this);
    }

    @Override
    public String getChannelId() {
        return "";
    }

    @Override
    public String getAppId() {
        return "YOUR_APP_ID";
    }

    @Override
    public String getAppSecret() {
        return "videoPlay_share";
    }

    @Override
    public void updateUserStatus() {

    }

    /**
     * Within this class prefs is assigned only here and in refreshState, so one of them has to run
     * before any getter or setter; afterwards it calls createDirectories.
     */
    public void init(BaseApplication application) {
        prefs = application.getApplicationContext().getSharedPreferences("YLJijiuSP", Context.MODE_PRIVATE);
        createDirectories();
    }

    /**
     * Reloads the prefs file, so that what another process of the app stored is seen here.
     */
    @SuppressWarnings("deprecation")
    public void refreshState() {
        prefs = BaseApplication.getApp().getApplicationContext().getSharedPreferences("YLJijiuSP", Context.MODE_MULTI_PROCESS);
    }

    /**
     * An id for this installation, made on first use.
     */
    public String getClientId() {
        // A stored empty string counts as missing, so a new random UUID replaces it; after the
        // apply, later calls return that same id.
        String clientId = prefs.getString("client_id", "");
        if (clientId.isEmpty()) {
            clientId = UUID.randomUUID().toString();
            prefs.edit().putString("client_id", clientId).apply();
        }
        return clientId;
    }

    @Override
    public String getTokenKey() {
        return "";
    }

    public int getCtId() {
        return prefs.getInt("ct_id", 0);
    }

    public void setCtId(int ctId) {
        prefs.edit().putInt("ct_id", ctId).apply();
    }

    public String getDownLoadId() {
        return prefs.getString("down_load_id", "");
    }

    public void setDownLoadId(String id) {
        prefs.edit().putString("down_load_id", id).apply();
    }

    public String getDownloadCache() {
        return prefs.getString("download_cache", "");
    }

    public void setDownloadCache(String cache) {
        prefs.edit().putString("download_cache", cache).apply();
    }

    public String getVersionData() {
        return prefs.getString("version_data", "");
    }

    public void setVersionData(String data) {
        prefs.edit().putString("version_data", data).apply();
    }

    /**
     * The last part of a downloaded APK's file name: the build type, e.g. "release".
     */
    public String getApkSuffix() {
        return unnamed.Logger2.getBuildType();
    }

    public void setFlag(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public boolean isFlagEnabled(String key) {
        // Keys never set read as true, so every flag starts enabled until setFlag stores false.
        return prefs.getBoolean(key, true);
    }

    public boolean shouldShowDownloadTips() {
        return prefs.getBoolean("down_load_tips", true);
    }

    public void disableDownLoadTips() {
        prefs.edit().putBoolean("down_load_tips", false).apply();
    }

    public boolean shouldShowPopPolicy() {
        return prefs.getBoolean("show_pop_policy", true);
    }

    public boolean isPrivacyAccepted() {
        // True once disablePopPolicy has stored false for show_pop_policy.
        return !shouldShowPopPolicy();
    }

    public void disablePopPolicy() {
        prefs.edit().putBoolean("show_pop_policy", false).apply();
    }

    /**
     * Example: stored "12;5;" becomes ";12;5;", which contains ";5;" but not ";2;", so id 2 does
     * not match inside 12.
     */
    public boolean isVideoPraised(String videoId) {
        // Ids are stored as "id;id;", so match whole entries only.
        return (";" + prefs.getString("praised_video_ids", "")).contains(";" + videoId + ";");
    }

    public void addPraisedVideoId(String videoId) {
        // Appends without a duplicate check; a repeated id is stored twice, which isVideoPraised
        // still reads as true.
        String praisedIds = prefs.getString("praised_video_ids", "") + videoId + ";";
        prefs.edit().putString("praised_video_ids", praisedIds).apply();
    }

    public boolean isCloseComment() {
        return prefs.getBoolean("close_comment", true);
    }

    public void setCloseComment(boolean closeComment) {
        prefs.edit().putBoolean("close_comment", closeComment).apply();
    }

    public boolean isNewVersion() {
        return prefs.getBoolean("is_new_version", false);
    }

    public void setNewVersion(boolean isNewVersion) {
        prefs.edit().putBoolean("is_new_version", isNewVersion).apply();
    }

    public void saveLoginInfo(UserInfoResult.UserAuthInfo info, int loginType) {
        // A null info is stored as an empty JSON object, so getUserAuthInfo later returns an
        // object with default fields rather than null.
        String authInfoJson = "{}";
        if (info != null) {
            authInfoJson = new Gson().toJson(info);
        }
        // One editor writes all three keys, so they are applied together.
        prefs.edit().putBoolean("is_login", true)
                .putString("user_auth_info", authInfoJson)
                .putInt("login_type", loginType)
                .apply();
    }

    public void clearLoginInfo() {
        // Logging out also sets show_network_mobile_tip back to true.
        prefs.edit().putBoolean("is_login", false)
                .putInt("login_type", 0)
                .putString("user_auth_info", "{}")
                .putBoolean("show_network_mobile_tip", true)
                .apply();
    }

    public int getLoginType() {
        return prefs.getInt("login_type", 0);
    }

    public UserInfoResult.UserAuthInfo getUserAuthInfo() {
        // Gson parses the stored JSON, with "{}" used when the key is absent; text that is not
        // valid JSON yields null instead of an exception.
        try {
            return new Gson().fromJson(prefs.getString("user_auth_info", "{}"), UserInfoResult.UserAuthInfo.class);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    @Override
    public void sendWxRequest(SendMessageToWX.Req req) {
        WXEntryActivity.sendWxRequest(req);
    }

    /**
     * Provider whose only working answer is in getType; query and insert return null and delete
     * and update report 0 rows, so nothing in the prefs can be read or changed through them.
     */
    public static final class SPContentProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        // Exposes the login state to other processes through the MIME type query.
        @Override
        public String getType(Uri uri) {
            // Only authority cn.fenvatec.jijiu.SharedPreferences with path /isLogin answers, giving
            // isLoggedIn as a string. Any other uri gets null.
            if ("cn.fenvatec.jijiu.SharedPreferences".equals(uri.getAuthority()) && "/isLogin".equals(uri.getPath())) {
                return SP.getInstance2().isLoggedIn() + "";
            }
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
