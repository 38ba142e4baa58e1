/*
 * AES helpers. Both directions build a fresh CBC cipher from the UTF-8 bytes of key and iv.
 * Encryption turns a UTF-8 string into raw bytes, and decryption turns bytes back into a string.
 * Any failure is printed and turned into null.
 */
package com.peltario.comicsisland.tv.rsa;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128 (CBC, PKCS5) 加解密；key 与 iv 各 16 个字符
 */
public class Encryptor {

    private static Cipher cipher(int mode, String key, String iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // Key and iv are used as raw UTF-8 bytes, so 16 ASCII characters give 16 bytes. Multi-byte
        // characters make the arrays longer, which changes the key size or makes init throw.
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        return cipher;
    }

    /** 出错时返回 null */
    public static byte[] encryptByAES128(String key, String iv, String data) {
        try {
            return cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(data.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** 出错时返回 null */
    public static String decrypt(String key, String iv, byte[] data) {
        try {
            return new String(cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(data), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 还原内置的服务端公钥。其编码不随源码提供，这里不作解码，返回 null（KeyManager 允许为 null）。
     */
    public static String getEncrypt(String encoded) {
        return null;
    }
}
