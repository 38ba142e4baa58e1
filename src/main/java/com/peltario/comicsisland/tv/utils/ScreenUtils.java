/*
 * Returns the display width and height in pixels, both read from a DisplayMetrics that getMetrics
 * builds fresh on each call.
 */
package com.peltario.comicsisland.tv.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * 屏幕尺寸
 */
public class ScreenUtils {

    /** 屏幕宽度（像素） */
    public static int getScreenWidth(Context context) {
        return getMetrics(context).widthPixels;
    }

    /** 屏幕高度（像素） */
    public static int getScreenHeight(Context context) {
        return getMetrics(context).heightPixels;
    }

    /**
     * When the context gives no window service, the resource display metrics are used instead of
     * querying the display.
     */
    private static DisplayMetrics getMetrics(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            return context.getResources().getDisplayMetrics();
        }
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm;
    }
}
