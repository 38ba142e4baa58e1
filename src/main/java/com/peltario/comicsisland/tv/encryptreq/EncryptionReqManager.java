/*
 * Gets an AES key from a key server and a token from the API server, and packs and unpacks AES
 * payloads in one shared binary frame. getAESKey builds a device string from IMEI and MAC,
 * RSA-encrypts it, signs it with an MD5 over a stored prefix plus the ciphertext, and saves the
 * returned key through KeyManager. getToken needs that saved key first: it splits the key into key
 * and IV, posts a framed payload and saves the returned token. Every frame is a 16-byte header, a
 * 4-byte big-endian length and then the ciphertext, all Base64-encoded, and parseResponse strips
 * those 20 leading bytes before it decrypts.
 */
package com.peltario.comicsisland.tv.encryptreq;

import android.content.Context;
import android.text.TextUtils;

import com.peltario.comicsisland.tv.rsa.Base64Algo;
import com.peltario.comicsisland.tv.rsa.Encryptor;
import com.peltario.comicsisland.tv.rsa.KeyManager;
import com.peltario.comicsisland.tv.rsa.RSAUtil;
import com.peltario.comicsisland.tv.tools.MD5;
import com.peltario.comicsisland.tv.utils.HttpUtils;
import com.peltario.comicsisland.tv.utils.JsonUtils;
import com.peltario.comicsisland.tv.utils.LogUtils;
import com.peltario.comicsisland.tv.utils.PhoneUtils;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 和服务AES加密器通信管理者
 */

public class EncryptionReqManager {

    /**
     * Returns a key only when the server answers code 200 with a non-empty info field, and then it
     * returns the value read back from KeyManager, not the response string itself; every other
     * path ends in null.
     */
    public static String getAESKey(Context context) {
        String aesKey = null;
        String imei = PhoneUtils.getImei(context);
        String mac = PhoneUtils.getMacAddress(context);
        // IMEI comes first, then MAC, and each is skipped when empty; for example, IMEI "123" with
        // an empty MAC gives "123".
        String unicode = "";
        if (!TextUtils.isEmpty(imei)) {
            unicode += imei;

        }
        if (!TextUtils.isEmpty(mac)) {
            unicode += mac;
        }
        try {
            // The Bluetooth and Secure fallback is used only when both IMEI and MAC were empty.
            if (TextUtils.isEmpty(unicode)) {
                //设备没有mac和imei时，用蓝牙地址和系统的Secure代替
                String bluePadd = PhoneUtils.getBluetoothAdd();
                String secure = PhoneUtils.getSecure(context);
                unicode = bluePadd + secure;
            }
            String s_unicode = RSAUtil.encryptByKey(KeyManager.getDefaultPublicKey(), unicode);
            String keyStr = KeyManager.getEncriptionKey() + s_unicode;
            String s_MD5 = MD5.getMD5(keyStr);
            // The ciphertext is URL-encoded because it goes into a form body, while the MD5 hex
            // digest needs no escaping.
            String params = "unicode=" + URLEncoder.encode(s_unicode, "UTF-8") + "&key=" + s_MD5;
            String serverRespone = HttpUtils.doPost("http://keyserver.example/MHD.Interface/api/Encryption/GetKey", params);
            // An empty body or a non-200 code returns null, because aesKey has not been assigned
            // yet.
            if (TextUtils.isEmpty(serverRespone)) {
                return aesKey;
            }
            String code = JsonUtils.getJsonStr(serverRespone, "code");
            if (!"200".equals(code)) {
                return aesKey;
            }

            aesKey = JsonUtils.getJsonStr(serverRespone, "info");
            // When info is empty, this branch falls through to the final return null whatever
            // code_msg holds.
            if (TextUtils.isEmpty(aesKey)) {
                String code_msg = JsonUtils.getJsonStr(serverRespone, "code_msg");
                if ("820".equals(code_msg) || "819".equals(code_msg) ||"818".equals(code_msg) ) {
                    String sb = "code_msg=820" +
                            "imei=" + imei +
                            "mac=" + mac +
                            "unicode=" + s_unicode +
                            "key=" + s_MD5;
                }

            } else {
                KeyManager.saveAESKey(context, aesKey);
                LogUtils.d("appdev", "aesKey saved");
                return KeyManager.getAESKey(context);
            }


        } catch (Exception e) {
            // Network, encoding and crypto exceptions are printed and end in null.
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Assumes getAESKey has already stored a key of at least 16 characters; otherwise the
     * substring call throws, the exception is caught, and null is returned.
     */
    public static String getToken(Context context) {
        String imei = PhoneUtils.getImei(context);
        String macaddrees = PhoneUtils.getMacAddress(context);
        String unicode = "";
        if (!TextUtils.isEmpty(imei)) {
            unicode += imei;
        }
        if (!TextUtils.isEmpty(macaddrees)) {
            unicode += macaddrees;
        }

        try {
            String temp_aesKey = KeyManager.getAESKey(context);
            // The stored key is split by position; with a 32-character key, characters 0 to 15
            // become the AES key and characters 16 to 31 become the IV.
            String key = temp_aesKey.substring(0, 16);
            String iv = temp_aesKey.substring(16);
            String postData = encrpytPostData(key, iv, unicode);

            // The whole Base64 frame built by encrpytPostData is URL-encoded and sent as the raw
            // POST body.
            String serverRespone = HttpUtils.doPost("http://comicapi.example/comic_v2/gettoken", URLEncoder.encode(postData, "UTF-8"));
            if (TextUtils.isEmpty(serverRespone)) {
                return null;
            }
            String code = JsonUtils.getJsonStr(serverRespone, "code");
            //200（请求成功）
            //902 ( AesKey 过期)
            if ("200".equals(code)) {
                String encryptedToken = JsonUtils.getJsonStr(serverRespone, "info");
                if (TextUtils.isEmpty(encryptedToken)) {
                    return null;
                } else {
                    KeyManager.setToken(context, encryptedToken);
                    //保存加密暗码，并且返回
                    LogUtils.d("appdev", "encryptedToken saved");
                    return KeyManager.getToken(context);
                }
            } else if ("902".equals(code)) {//AesKey 过期
                //重新获取AesKey
                LogUtils.d("appdev", "=================AesKey 过期====");
                // After a 902 answer a fresh AES key is fetched, but this call still returns null,
                // so the caller must call getToken again to use the new key.
                getAESKey(context);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Big-endian: the shift amount is 24 - i*8, which takes effect before >>, so 300 (0x12C)
     * becomes 00 00 01 2C.
     */
    private static byte[] intToBytes(int value) {
        byte[] src = new byte[4];
        for (int i = 0; i < 4; i++) {
            src[i] = (byte) (value >> 24 - i * 8);
        }
        return src;
    }

    /**
     * Wraps the input as {"unicode": input} before encrypting; on any failure it returns the empty
     * string rather than null.
     */
    public static String encrpytPostData(String key, String iv, String input) {
        JSONObject dataJson = new JSONObject();
        String resultStr = "";
        try {
            dataJson.put("unicode", input);
            String data = dataJson.toString();
            byte[] dataByte = Encryptor.encryptByAES128(key, iv, data);
            int DataLength = dataByte.length;
            byte[] dataLengthBytes = intToBytes(DataLength);
            // The layout is header [0..15], length [16..19] and ciphertext [20..]; i is the
            // running write index, and with 32 ciphertext bytes the array is 52 long and the
            // length field is 00 00 00 20.
            byte[] posb = new byte[16 + dataByte.length + 4];
            int i = 0;
            // Eight passes each write two bytes, filling exactly the 16-byte header.
            for (int k = 0; k < 8; k++) {
                posb[i++] = 0x0F;
                posb[i++] = (byte) 0xF5;
            }

            for (int j = 0; j < dataLengthBytes.length; j++) {
                posb[i++] = dataLengthBytes[j];
            }
            for (int j = 0; j < DataLength; j++) {
                posb[i++] = dataByte[j];
            }

            resultStr = Base64Algo.encode(posb);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return resultStr;
    }


    /**
     * Uses the same framing as encrpytPostData, but it encrypts the input as given, URL-encodes
     * the Base64 result, and returns null on failure.
     */
    public static String encrpytPostData2Sever(String key, String iv, String input) {
        try {
            byte[] dataByte = Encryptor.encryptByAES128(key, iv, input);
            int DataLength = dataByte.length;
            byte[] dataLengthBytes = intToBytes(DataLength);
            byte[] posb = new byte[16 + dataByte.length + 4];
            int i = 0;
            for (int k = 0; k < 8; k++) {
                posb[i++] = 0x0F;
                posb[i++] = (byte) 0xF5;
            }

            for (int j = 0; j < dataLengthBytes.length; j++) {
                posb[i++] = dataLengthBytes[j];
            }
            for (int j = 0; j < DataLength; j++) {
                posb[i++] = dataByte[j];
            }
            return URLEncoder.encode(Base64Algo.encode(posb), "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns the decrypted text only for code 200 and null for any other code or exception; it
     * ignores the length field and treats every byte after offset 20 as ciphertext.
     */
    public static String parseResponse(String rsp, Context context) {
        String serverRespone = null;
        try {
            String code = JsonUtils.getJsonStr(rsp, "code");
            if ("200".equals(code)) {
                String encToken = JsonUtils.getJsonStr(rsp, "info");
                String temp_aesKey = KeyManager.getAESKey(context);
                String aesKey = temp_aesKey.substring(0, 16);
                String iv = temp_aesKey.substring(16);
                byte[] t_encToken = Base64Algo.decode(encToken);
                // If the decoded bytes are shorter than 20, the negative array size throws and
                // null is returned.
                byte[] t2_encToken = new byte[t_encToken.length - 20];
                int k = 0;

                // 跳过16字节头和4字节长度
                for (int i = 4 + 16; i < t_encToken.length; i++) {
                    t2_encToken[k++] = t_encToken[i];
                }
                serverRespone = Encryptor.decrypt(aesKey, iv, t2_encToken);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return serverRespone;
    }

    /**
     * Returns null for null or empty input; any other string is wrapped in the same code, code_msg
     * and info envelope the server returns, so callers can read it with the same JSON lookups.
     */
    public static String toJson(String s) {
        if (TextUtils.isEmpty(s))
            return null;
        JSONObject json = new JSONObject();
        try {
            json.put("code_msg", "");
            json.put("code", "200");
            json.put("info", s);
            s = json.toString();
        } catch (JSONException e) {
            s = null;
            e.printStackTrace();
        }
        return s;
    }
}
