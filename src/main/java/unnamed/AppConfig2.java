/*
 * Abstract app-wide configuration, reached through one static instance that setInstance stores and
 * getInstance returns. Most settings read or write the prefs field with a fixed default, so prefs
 * must be assigned before any of those calls; nothing in this class assigns it. The hook methods
 * for page actions, sharing and identity have empty or empty-string defaults for subclasses to
 * override. createProcessingParams gathers the audio settings (volume factors, max dB, noise
 * suppression, ffmpeg params) into one EditSession.ProcessingParams. appDir and cacheDir are fixed
 * when the instance is built, and createDirectories creates them once the storage check passes.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.webkit.WebView;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import java.io.File;
import java.util.Random;

@SuppressWarnings({"unused", "WeakerAccess"})
public abstract class AppConfig2 {

    // ================================================================================= 静态成员

    public static AppConfig2 instance;

    // ================================================================================= 成员

    public SharedPreferences prefs;

    // Source of the digits for generateRandomCode; one generator is shared by every call on this
    // instance.
    public Random random = new Random();
    // Evaluated once per instance at construction, from the external storage root, so a later
    // change of that root is not seen; cacheDir sits one level below it.
    public final String appDir = Environment.getExternalStorageDirectory().toString() + "/fenvatec";
    public final String cacheDir = appDir + "/cache";

    // ================================================================================= 静态方法
    public static void setInstance(AppConfig2 instance) {
        // Replaces any earlier instance; until this is called, getInstance returns null.
        AppConfig2.instance = instance;
    }

    public static AppConfig2 getInstance() {
        return AppConfig2.instance;
    }

    // ================================================================================= 成员方法

    public abstract void updateUserStatus();

    // Hooks of the web pages' bridge actions, empty defaults for subclasses to override.
    public void onVideoLive(BaseFragment fragment, Bundle data) {
    }

    public void onIndexHelp(BaseFragment fragment) {
    }

    public void onWxLogin(BaseFragment fragment, Bundle data) {
    }

    public void onGoHome(BaseFragment fragment, Bundle data) {
    }

    public void onGoNewPage(BaseFragment fragment, Bundle data) {
    }

    public void onGoUserCenter(BaseFragment fragment, Bundle data) {
    }

    public void onLogin(BaseFragment fragment, Bundle data) {
    }

    public void onLogout(BaseFragment fragment, Bundle data) {
    }

    public void launchWxMiniProgram(Bundle data) {
    }

    public void onVideoIntroduce(BaseFragment fragment, String action, Bundle data) {
    }

    public void onChangePrescription(BaseFragment fragment, Bundle data) {
    }

    public void onAnswerVoiceIntroduce(BaseFragment fragment, Bundle data) {
    }

    public void onAnswerTextIntroduce(BaseFragment fragment, Bundle data) {
    }

    public void onHistoryOrderList(BaseFragment fragment, Bundle data) {
    }

    public void onAnswerVoiceOverride(BaseFragment fragment, Bundle data) {
    }

    public void onIndexList(BaseFragment fragment, Bundle data) {
    }

    public void onAuthenVideo(BaseFragment fragment, Bundle data) {
    }

    public void onAnswerVoice(BaseFragment fragment, Bundle data) {
    }

    public void onAnswerText(BaseFragment fragment, Bundle data) {
    }

    public abstract void sendWxRequest(SendMessageToWX.Req req);

    // Empty string by default; callers get "" rather than null unless a subclass overrides it.
    public String getDeviceId(Context context) {
        return "";
    }

    // ================================================================================= 必要信息

    public abstract String getAppId();

    public abstract String getAppSecret();

    public String getChannelId() {
        return "";
    }

    public String getBrand() {
        return "";
    }

    public boolean isOverrideEnabled() {
        return false;
    }

    // ================================================================================= 分享信息

    public String getShareTitle() {
        return "";
    }

    public String getShareUrl() {
        return "";
    }

    public String getShareText() {
        return "";
    }

    public String getShareImage() {
        return "";
    }

    public void onShareStart(WebView webView) {
    }

    public void onShareComplete(WebView webView) {
    }

    // Unlike the other string getters here, the default is null, not "".
    public String getExtraInfo() {
        return null;
    }

    public String getPageTitle() {
        return "";
    }

    public String getPrefix() {
        return "";
    }

    public abstract String getTokenKey();

    // ================================================================================= 配置

    public float getVolumeFactor() {
        // Legacy settings stored the factor as an int; getInt throws if the key holds another
        // type, and that failure is swallowed so old stays 0.
        int old = 0;
        try {
            old = prefs.getInt("pcm_adjust_volume_factor", 0);
        } catch (Throwable ignored) {
        }
        // migrate the legacy integer value to the float key
        if (old > 0) {
            // The int key is removed before the float is written, so the next call reads old as 0
            // and skips this step; for example a stored 3 becomes 3.0f under the float key.
            prefs.edit().remove("pcm_adjust_volume_factor").apply();
            setVolumeFactor(old);
        }

        // Falls back to 1.0f when neither key was ever written.
        return prefs.getFloat("pcm_adjust_volume_factor_f", getDefaultFactor());
    }

    public void setVolumeFactor(float factor) {
        prefs.edit().putFloat("pcm_adjust_volume_factor_f", factor).apply();
    }

    // Final, so every subclass shares the 1.0f default that getVolumeFactor falls back to.
    public final float getDefaultFactor() {
        return 1.0f;
    }

    public float getNormalVolumeFactor() {
        return prefs.getFloat("pcm_adjust_volume_normal_factor_f", getDefaultNormalFactor());
    }

    public final float getDefaultNormalFactor() {
        return 1.0f;
    }

    public float getMaxVolumeDb() {
        // Default ceiling is -13.0 dB when no value is stored.
        return prefs.getFloat("pcm_volume_max_db", -13.0f);
    }

    // ================================================================================= 功能

    public String generateRandomCode() {
        // Builds seven decimal digits, each 0 to 9, with leading zeros kept, such as "0481937";
        // codes are not checked for uniqueness.
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < 7; i++) {
            stringBuilder.append(random.nextInt(10));
        }
        return stringBuilder.toString();
    }

    // ================================================================================= 方法

    public void createDirectories() {
        // Nothing is created unless the storage check passes, and no error is reported in that
        // case; mkdirs results are ignored, so a failed create goes unnoticed.
        if (PermissionChecker.isStorageGranted(new PermissionRequester())) {
            File file = new File(appDir);
            if (!file.exists()) {
                //noinspection ResultOfMethodCallIgnored
                file.mkdirs();
            }

            // mkdirs on the cache path would also create appDir, but appDir is still made first on
            // its own.
            file = new File(cacheDir);
            if (!file.exists()) {
                //noinspection ResultOfMethodCallIgnored
                file.mkdirs();
            }
        }
    }

    public EditSession.ProcessingParams createProcessingParams() {
        // The settings are read from prefs again on each call, so a changed preference only
        // affects params built after the change.
        return new EditSession.ProcessingParams(
                0,
                255,
                20,
                true,
                3,
                needCheckBluetoothSco(),
                getNormalVolumeFactor(),
                getVolumeFactor(),
                getMaxVolumeDb(),
                true,
                isVoiceNsOpen(),
                getNsMode(),
                getFfmpegParams()
        );
    }

    public String getCacheDir() {
        return cacheDir;
    }

    public boolean isVrBasicOn() {
        return prefs.getBoolean("vr_basic_on", true);
    }

    public float getBasicBeautify() {
        return prefs.getFloat("vr_basic_beautify", 0.6f);
    }

    public float getBasicWhiten() {
        return prefs.getFloat("vr_basic_whiten", 0.2f);
    }

    public float getBasicRedden() {
        return prefs.getFloat("vr_basic_redden", 0.2f);
    }

    public float getOverallEffect() {
        return prefs.getFloat("vr_effect_overall", 0.1f);
    }

    public float getSharpEffect() {
        return prefs.getFloat("vr_effect_sharp", 0.2f);
    }

    public float getEyeEffect() {
        return prefs.getFloat("vr_effect_eye", 0.1f);
    }

    public float getSmoothEffect() {
        return prefs.getFloat("vr_effect_smooth", 0.3f);
    }

    public float getWhitenEffect() {
        return prefs.getFloat("vr_effect_whiten", 0.5f);
    }

    public boolean needCheckBluetoothSco() {
        return prefs.getBoolean("need_check_bluetooth_sco", false);
    }

    public int getShareIconResId() {
        return 0;
    }

    public boolean isVideoNsOpen() {
        return prefs.getBoolean("video_ns_open", false);
    }

    public boolean isVideoNsRealtimeOpen() {
        return prefs.getBoolean("video_ns_realtime_open", false);
    }

    public boolean isVoiceNsOpen() {
        return prefs.getBoolean("voice_ns_open", false);
    }

    public int getNsMode() {
        return prefs.getInt("voice_ns_mode", 2);
    }

    public String getFfmpegParams() {
        return prefs.getString("voice_ffmpeg_params", "");
    }

    public void useSandboxUrl() {
        prefs.edit().putString("app_url_type", "sandbox").apply();
    }

    public void useDevelopUrl() {
        prefs.edit().putString("app_url_type", "develop").apply();
    }

    public void useTestUrl() {
        prefs.edit().putString("app_url_type", "test").apply();
    }

    public void useReleaseUrl() {
        prefs.edit().putString("app_url_type", "release").apply();
    }

    public String getUrlType() {
        // An explicit choice stored by a useXxxUrl method wins; the unset value "default" falls
        // back to the build kind: release build gives "release", else a test build gives "test",
        // else "develop".
        String urlType = prefs.getString("app_url_type", "default");
        if ("default".equals(urlType)) {
            if (Logger2.isReleaseBuild()) return "release";
            if (Logger2.isTest()) return "test";
            return "develop";
        }
        return urlType;
    }

    // ================================================================================= properties

    public boolean isVideoHwCodecOpen() {
        return prefs.getBoolean("video_hwcodec_open", false);
    }

    public boolean isHwCodecAudioOpen() {
        return prefs.getBoolean("audio_hwcodec_open2", true);
    }

    public boolean isFocusModeFixedOpen() {
        return prefs.getBoolean("focus_mode_fixed_open", false);
    }

    // Recorder audio: processing gates the frame hook; effects route frames through EditSession.
    public boolean isAudioProcessEnabled() {
        return prefs.getBoolean("audio_process_open", false);
    }

    public boolean isAudioEffectEnabled() {
        return prefs.getBoolean("audio_effect_open", false);
    }

    public int getJpegQuality() {
        // Fixed at 80 and not read from prefs.
        return 80;
    }

    public boolean isLoggedIn() {
        return prefs.getBoolean("is_login", false);
    }
}
