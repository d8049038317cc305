package zte.com.cn.filer;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "talletia.com.cn.filer";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "ZTEMiFavorInternal";
  public static final int VERSION_CODE = 145000;
  public static final String VERSION_NAME = "14.5.000.000.2405151421";
  public static final String FLAVOR_platform = "ZTE";
  public static final String FLAVOR_internet = "MiFavorInternal";
}
