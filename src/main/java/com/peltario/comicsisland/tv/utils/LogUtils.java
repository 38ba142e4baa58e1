/*
 * Passes debug, error and verbose messages to android.util.Log only while the public static
 * isDebug flag is true. String.valueOf turns a null message into "null", so Log never receives
 * null.
 */
package com.peltario.comicsisland.tv.utils;

import android.util.Log;

/**
 * 日志工具，isDebug 为 false 时不输出
 */
public class LogUtils {

    /**
     * Anyone can change this at runtime; turning it off silences all three methods at once.
     */
    public static boolean isDebug = true;

    public static void d(String tag, String msg) {
        if (isDebug) Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        if (isDebug) Log.e(tag, String.valueOf(msg));
    }

    public static void v(String tag, String msg) {
        if (isDebug) Log.v(tag, String.valueOf(msg));
    }
}
