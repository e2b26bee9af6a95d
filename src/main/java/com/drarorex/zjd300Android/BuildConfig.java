package com.drarorex.zjd300Android;

public final class BuildConfig {
    public static final String VERSION_NAME = "1.5.26013";

    public static final int ENV = 0;

    public static final String APPLICATION_ID = "com.drarorex.zjd300Android";

    public static final String BUILD_TYPE = "release";

    public static final boolean DEBUG = false;

    public static final int VERSION_CODE = 112;
}
