/*
 * String read and write helpers for private SharedPreferences files, plus a recursive delete.
 */
package com.peltario.comicsisland.tv.tools;

import android.content.Context;

import java.io.File;

/**
 * SharedPreferences 与文件工具
 */
public class Tools {

    public static String getSP(Context context, String name, String key, String defValue) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE).getString(key, defValue);
    }

    public static void inputSP(Context context, String name, String key, String value) {
        // commit writes synchronously, so the value is on disk when this returns, but it blocks
        // the calling thread.
        context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    /** 删除文件或整个目录 */
    public static void DeleteFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        // listFiles returns null for plain files, so only directories recurse, and their children
        // are removed before the directory itself.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                DeleteFile(child);
            }
        }
        file.delete();
    }
}
