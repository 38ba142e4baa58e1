/*
 * Reads this app's version name from the package manager, returning an empty string if the lookup
 * throws.
 */
package com.peltario.comicsisland.tv.utils;

import android.content.Context;

/**
 * 应用信息
 */
public class AppUtils {

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
