package com.obdaro.android.mln;

/**
 * The app's build constants (what an Android Gradle build generates as BuildConfig): the station
 * build of the app. The tester build is the same classes with this one made again with TEST_MODE
 * true (tools/tester-classes.sh, Maven profile tester).
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.obdaro.android.mln";
    public static final String VERSION_NAME = "5.09.02";
    public static final int VERSION_CODE = 50902;
    public static final String BUILD_DATE = "2026-12-14";

    /**
     * The tester build: app picker at start, debug menus, service errors shown. Not a compile-time
     * constant (as Android builds write DEBUG), so no other class inlines it.
     */
    public static final boolean TEST_MODE = Boolean.parseBoolean("false");
    /** The station's app id on the content service. */
    public static final String SERVICE_ID = "1350";
    public static final String APP_NAME = "Example News";
    public static final String APPLICATION_NAME = "Example News";
    /** Where the station is, used until the device's location is known. */
    public static final double DEFAULT_LATITUDE = 40.7128;
    public static final double DEFAULT_LONGITUDE = -74.0060;
    public static final boolean HAS_CUSTOM_PUSH_SOUND = false;
    public static final boolean APP_TINT_INVERTED = false;
    public static final boolean USE_FIREBASE = true;

    private BuildConfig() {
    }
}
