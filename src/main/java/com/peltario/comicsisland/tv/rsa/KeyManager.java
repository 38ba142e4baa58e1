/*
 * Keeps the session token and AES key in static caches backed by shared preferences. getAESKey
 * reads the stored value and decrypts it with RSAUtil, using the key that getDefaultPublicKey
 * produces. decToken needs that AES key, so getToken and setToken both go through getAESKey first.
 * Each cache is filled lazily on first read and replaced by the matching set or save call.
 */
package com.peltario.comicsisland.tv.rsa;

import android.content.Context;
import android.text.TextUtils;

import com.peltario.comicsisland.tv.tools.Tools;

import java.io.UnsupportedEncodingException;

public class KeyManager {

    private static final String DEFAULT_PUBLIC_KEY = "XVlXdl1RIFdTQ2FXQ1lyI1RBVVJRQUVRUSRXXlFUU1J5QVtSd0FTfkZcVnY/Il53fFIjZWZAaVRncXNBP0lGRSBDX1ViVGd9I0J+QmNWXUpVdVFeRWF3f0Z2UWdqQHldZFU7Ql87fyAhJmY/eHJWakNcfCV/JmRgfFN3fCYgc2Jkc2YkSV1lI1dJaVggXV9fV1F1XFNFY2R0YVtbd1RodSZzIWBWfHxKKUFCJT9yUkd+U0hEQX1qQnx2Wj90WkE/P0ZCIHV9dXpBOyd3SGpEZGVBWVRRQVFS";
    private static String token = null;
    private static String AESKey = "";
    private static String ENCRIPTION_KEY = "YOUR_ENCRYPTION_KEY";

    /**
     * Decrypts only when the cache is null or empty; a failed decryption leaves it null, so the
     * next call reads and decrypts again.
     */
    public static String getToken(Context context) {
        if (TextUtils.isEmpty(token)) {
            token = Tools.getSP(context, "com.android.comicsisland", "token_content", "");
            token = decToken(token, context);
        }
        return token;
    }

    /**
     * Persists the still-encrypted value as given and caches only the decrypted form.
     */
    public static void setToken(Context context, String token1) {
        Tools.inputSP(context, "com.android.comicsisland", "token_content", token1);
        token = decToken(token1, context);
    }

    public static String getEncriptionKey() {
        return ENCRIPTION_KEY;
    }

    /**
     * Base64-decodes the constant, reads the bytes as UTF-8 text and runs that text through
     * Encryptor.getEncrypt; null comes back if the encoding exception is caught.
     */
    public static String getDefaultPublicKey() {
        String private_Key = null;
        try {
            private_Key = Encryptor.getEncrypt(new String(Base64Algo.decode(DEFAULT_PUBLIC_KEY), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return private_Key;
    }

    public static String getAESKey(Context context) {
        if (TextUtils.isEmpty(AESKey)) {
            AESKey = Tools.getSP(context, "com.android.comicsisland", "aeskey_content", "");
            AESKey = RSAUtil.decryptByKey(getDefaultPublicKey(), AESKey);
        }
        return AESKey;
    }

    public static void saveAESKey(Context context, String AESKey1) {
        Tools.inputSP(context, "com.android.comicsisland", "aeskey_content", AESKey1);
        AESKey = RSAUtil.decryptByKey(getDefaultPublicKey(), AESKey1);
    }

    /**
     * The AES key string is split so its first 16 characters are the key and the remainder is the
     * IV. Any failure, such as a key shorter than 16 characters, is caught and yields null.
     */
    private static String decToken(String content, Context context) {
        String result = null;
        try {
            String pro = getAESKey(context);
            String pro_key = pro.substring(0, 16);
            String pro_iv = pro.substring(16);

            byte[] total = Base64Algo.decode(content);

            // the first 20 bytes are a header; the rest is the encrypted token
            int total_lenght = 20;
            // Example: 52 decoded bytes give a 32-byte token copied from indexes 20 to 51. Fewer
            // than 20 bytes makes the size negative, which throws and returns null.
            byte[] token = new byte[total.length - total_lenght];
            for (int i = total_lenght, j = 0; i < total.length; i++, j++) {
                token[j] = total[i];
            }

            result = Encryptor.decrypt(pro_key, pro_iv, token);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
}
