/*
 * Hashes a string by its UTF-8 bytes, leaving the digest and hex formatting to Utils.getMD5.
 */
package com.peltario.comicsisland.tv.tools;

import com.peltario.comicsisland.tv.utils.Utils;

import java.nio.charset.StandardCharsets;

/**
 * MD5 摘要，32 位小写十六进制
 */
public class MD5 {

    public static String getMD5(String str) {
        return Utils.getMD5(str.getBytes(StandardCharsets.UTF_8));
    }
}
