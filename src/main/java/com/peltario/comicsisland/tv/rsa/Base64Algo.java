/*
 * Base64 wrappers: encoding produces a single line with no line breaks, and decoding uses the
 * default flags, so it also accepts wrapped input.
 */
package com.peltario.comicsisland.tv.rsa;

import android.util.Base64;

/**
 * Base64 编解码
 */
public class Base64Algo {

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String str) {
        return Base64.decode(str, Base64.DEFAULT);
    }
}
