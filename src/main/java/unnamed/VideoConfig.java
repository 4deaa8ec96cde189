package unnamed;

import android.content.SharedPreferences;

/**
 * 视频相关配置
 */
public final class VideoConfig {

  /**
   * Taken from AppConfig2 when this class loads. Both duration limits default to 180 when unset.
   */
  public static SharedPreferences prefs = AppConfig2.getInstance().prefs;

  /**
   * @return 案例单个视频最大时长
   */
  public static long getCaseShareMaxDuration() {
    return prefs.getLong("video_caseshare_duration_max", 180L);
  }

  /**
   * @return 是否限制ugc案例投稿的视频时长
   */
  public static boolean isUgcCaseShareDurationEnabled() {
    return prefs.getBoolean("video_ugc_caseshare_duration", true);
  }

  /**
   * 获取视频时长最大值的限制
   */
  public static long getMaxDuration() {
    return prefs.getLong("video_duration_max", 180L);
  }
}
