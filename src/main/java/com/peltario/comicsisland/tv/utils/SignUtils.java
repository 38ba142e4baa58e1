/*
 * Reads the hash code of the first signing certificate of an installed package and compares it
 * with a fixed value.
 */
package com.peltario.comicsisland.tv.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class SignUtils {
    public static final int SIGNATURES_HASHCODE = 354735240;

    /**
     * True only when the first signature's hash equals SIGNATURES_HASHCODE.
     */
    public static boolean equals(Context context, String packageName) {
        return getSignature(context, packageName) == SIGNATURES_HASHCODE;
    }

    public static int getSignature(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        // Stays 0 when the lookup throws, for example when the package is not installed, so 0 is
        // what callers get on failure.
        int signature = 0;
        try {
            //获取签名
            PackageInfo signatures = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            //获取签名的哈希值
            signature = signatures.signatures[0].hashCode();
        } catch (Exception e) {
            return signature;
        }
        return signature;
    }
}
