/*
 * Logs info and error messages through android.util.Log only while the static isDebug flag is
 * true. The flag starts false, so nothing is written until it is switched on.
 */
package utils;

import android.util.Log;

/**
 * 支付模块日志工具，isDebug 为 false 时不输出（TvPaySdk.setDebug 设置）
 */
public class LogUtil {

    public static boolean isDebug = false;

    public static void i(String tag, String msg) {
        if (isDebug) Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        if (isDebug) Log.e(tag, String.valueOf(msg));
    }
}
