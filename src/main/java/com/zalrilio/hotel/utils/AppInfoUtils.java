package com.zalrilio.hotel.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * The app's own version and the screen size.
 */
public class AppInfoUtils {

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /** The version name, with a leading "V" when withPrefix is set. */
    public static String getVersionName(Context context, boolean withPrefix) {
        PackageInfo info = getPackageInfo(context);
        String name = info == null || info.versionName == null ? "" : info.versionName;
        return withPrefix ? "V" + name : name;
    }

    /** The id the payment apps know this app by: its package name. */
    public static String getAppId(Context context) {
        return context.getPackageName();
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
