package cn.fenvatec.jijiu;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "cn.fenvatec.jijiu";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "yingyongbao";
  public static final int VERSION_CODE = 10072;
  public static final String VERSION_NAME = "1.0.72";
  public static final String BUILD_TIMESTAMP = "2022.07.13 17:55";
}
