/*
 * Static helpers that show short or long toasts, optionally placed at the top, centre or bottom
 * with pixel offsets. All of them check the shared isShow switch first, so setting it to false
 * silences every toast shown through this class. The five-argument overloads build the toast with
 * makeText and then call setGravity only for a known position code before showing it.
 */
package com.peltario.comicsisland.tv.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Description: ToastUtils<br>
 */
public class ToastUtils {

    /**
     * Global switch, public and mutable; when false, every show method returns without showing
     * anything.
     */
    public static boolean isShow = true;

    /**
     * The class holds only static members, so the constructor throws rather than allowing an
     * instance.
     */
    private ToastUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    public static void showShort(Context context, CharSequence message) {
        if (isShow) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Here message is a string resource id that makeText resolves, not text to display.
     */
    public static void showShort(Context context, int message) {
        if (isShow) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showLong(Context context, CharSequence message) {
        if (isShow) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }

    public static void showLong(Context context, int message) {
        if (isShow) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Position codes for the overloads below; any other value skips setGravity, so the toast keeps
     * its default placement.
     */
    public static final int POSITION_TOP = 1;
    public static final int POSITION_CENTER = 2;
    public static final int POSITION_BOTTOM = 3;


    /**
     * Long toast with text, placed by position and shifted by xOffset and yOffset in pixels, as
     * setGravity takes them.
     */
    public static void showLong(Context context, final String msg, final int position, final int xOffset,
            final int yOffset) {
        if (isShow) {
            Toast toast = new Toast(context);
            // Only the toast returned by makeText is configured and shown.
            toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
            switch (position) {
                case POSITION_TOP:
                    toast.setGravity(Gravity.TOP, xOffset, yOffset);
                    break;
                case POSITION_CENTER:
                    toast.setGravity(Gravity.CENTER, xOffset, yOffset);
                    break;
                case POSITION_BOTTOM:
                    toast.setGravity(Gravity.BOTTOM, xOffset, yOffset);
                    break;
                default:
                    break;
            }
            toast.show();
        }
    }

    /**
     * Same as the text version, but msg is a string resource id.
     */
    public static void showLong(Context context, final int msg, final int position, final int xOffset,
            final int yOffset) {
        if (isShow) {
            Toast toast = new Toast(context);
            toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
            switch (position) {
                case POSITION_TOP:
                    toast.setGravity(Gravity.TOP, xOffset, yOffset);
                    break;
                case POSITION_CENTER:
                    toast.setGravity(Gravity.CENTER, xOffset, yOffset);
                    break;
                case POSITION_BOTTOM:
                    toast.setGravity(Gravity.BOTTOM, xOffset, yOffset);
                    break;
                default:
                    break;
            }
            toast.show();
        }
    }

    /**
     * Short-duration counterpart of the positioned text overload; the switch is identical.
     */
    public static void showShort(Context context, final String msg, final int position, final int xOffset,
            final int yOffset) {
        if (isShow) {
            Toast toast = new Toast(context);
            toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
            switch (position) {
                case POSITION_TOP:
                    toast.setGravity(Gravity.TOP, xOffset, yOffset);
                    break;
                case POSITION_CENTER:
                    toast.setGravity(Gravity.CENTER, xOffset, yOffset);
                    break;
                case POSITION_BOTTOM:
                    toast.setGravity(Gravity.BOTTOM, xOffset, yOffset);
                    break;
                default:
                    break;
            }
            toast.show();
        }
    }

    /**
     * Short-duration positioned toast whose message is a string resource id.
     */
    public static void showShort(Context context, final int msg, final int position, final int xOffset,
            final int yOffset) {
        if (isShow) {
            Toast toast = new Toast(context);
            toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
            switch (position) {
                case POSITION_TOP:
                    toast.setGravity(Gravity.TOP, xOffset, yOffset);
                    break;
                case POSITION_CENTER:
                    toast.setGravity(Gravity.CENTER, xOffset, yOffset);
                    break;
                case POSITION_BOTTOM:
                    toast.setGravity(Gravity.BOTTOM, xOffset, yOffset);
                    break;
                default:
                    break;
            }
            toast.show();
        }
    }
}
