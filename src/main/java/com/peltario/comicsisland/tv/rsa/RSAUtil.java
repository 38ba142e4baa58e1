/*
 * RSA helpers built on a Base64-encoded X.509 public key. encryptByKey turns UTF-8 text into
 * Base64 ciphertext, and decryptByKey reverses output made with the matching private key. Both
 * split the input into chunks and join each chunk's doFinal output, because PKCS#1 RSA handles
 * only one block per call.
 */
package com.peltario.comicsisland.tv.rsa;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA 公钥加解密，key 为 Base64 的 X.509 公钥；出错时返回 null
 */
public class RSAUtil {

    /**
     * 117 bytes is the PKCS#1 v1.5 payload limit for a 1024-bit key: 128 bytes minus 11 bytes of
     * padding.
     */
    private static final int MAX_ENCRYPT_BLOCK = 117;

    private static Key publicKey(String key) throws Exception {
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64Algo.decode(key)));
    }

    private static byte[] doFinal(Cipher cipher, byte[] data, int block) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Example: 300 bytes with block size 117 are processed as chunks of 117, 117 and 66.
        for (int off = 0; off < data.length; off += block) {
            out.write(cipher.doFinal(data, off, Math.min(block, data.length - off)));
        }
        return out.toByteArray();
    }

    public static String encryptByKey(String key, String data) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey(key));
            return Base64Algo.encode(doFinal(cipher, data.getBytes(StandardCharsets.UTF_8), MAX_ENCRYPT_BLOCK));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** 解密服务端用私钥加密的内容 */
    public static String decryptByKey(String key, String data) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            Key k = publicKey(key);
            cipher.init(Cipher.DECRYPT_MODE, k);
            // Each ciphertext block is exactly as long as the modulus: a 2048-bit key gives
            // (2048+7)/8 = 256 bytes per block.
            int block = (((java.security.interfaces.RSAKey) k).getModulus().bitLength() + 7) / 8;
            return new String(doFinal(cipher, Base64Algo.decode(data), block), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
