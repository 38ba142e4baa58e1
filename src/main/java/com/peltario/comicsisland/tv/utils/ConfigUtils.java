/*
 * Reads a boolean flag by key from the com.android.comicsisland preferences file; the result is
 * false when the key is absent.
 */
package com.peltario.comicsisland.tv.utils;

import android.content.Context;

/**
 * 显示设置开关，保存在本地配置中，未设置时关闭
 */
public class ConfigUtils {

    public static boolean showGame(Context context, String key) {
        return context.getSharedPreferences("com.android.comicsisland", Context.MODE_PRIVATE)
                .getBoolean(key, false);
    }
}
