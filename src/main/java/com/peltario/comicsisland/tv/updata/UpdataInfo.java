/*
 * Fetches a comic's chapter list, its update sources and its detail info from the server. Each
 * public method builds a JSON body and hands it to requestPost. requestPost sends the body
 * encrypted through request, and when the server answers 901 or 902 it refreshes the token or AES
 * key and repeats the call once. It then decrypts the reply into a JSON string. Any exception
 * along the way is printed, and the public method returns null.
 */
package com.peltario.comicsisland.tv.updata;

import android.content.Context;
import android.text.TextUtils;

import com.peltario.comicsisland.tv.encryptreq.EncryptionReqManager;
import com.peltario.comicsisland.tv.rsa.KeyManager;
import com.peltario.comicsisland.tv.utils.AppUtils;
import com.peltario.comicsisland.tv.utils.ChannelsUtils;
import com.peltario.comicsisland.tv.utils.Constant;
import com.peltario.comicsisland.tv.utils.HttpUtils;
import com.peltario.comicsisland.tv.utils.JsonUtils;
import com.peltario.comicsisland.tv.utils.LogUtils;

import org.json.JSONObject;

/**
 * 与后台服务器数据交换
 */
public class UpdataInfo {

    /**
     * 获取最新目录
     */
    public static String updataPart(Context context, final String bookid) {
        try {
            JSONObject job = new JSONObject();
            job.put("bookid", bookid);
            // A user who is not logged in (uid null or empty) sends an empty userid rather than
            // leaving the field out.
            job.put("userid", TextUtils.isEmpty(Constant.user.uid) ? "" : Constant.user.uid);

            // Client details travel in the query string here, so request later appends the token
            // with & instead of ?.
            final String path = Constant.TEST_BOOKDETAILPART_URL +
                    "?channel=" + ChannelsUtils.getChannel(context) +
                    "&appversion=" + AppUtils.getVersionName(context)
                    + "&apptype=7";

            return requestPost(context, path, job.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 获取更新章节
     */
    public static String updataSource(Context context, final String bigbookid) {
        String result = null;
        try {
            JSONObject job = new JSONObject();
            job.put("bigbookid", bigbookid);
            // Unlike updataPart, apptype, channel and version go inside the encrypted body, and
            // the endpoint has no query string.
            job.put("apptype", "7");
            job.put("channel", ChannelsUtils.getChannel(context));
            job.put("appversion", AppUtils.getVersionName(context));
            final String path = Constant.URL_DETIAL_SOURCE;
            result = requestPost(context, path, job.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 获取漫画信息
     */
    public static String updataBookInfo(Context context, final String bigbookid) {

        String result = null;
        try {
            JSONObject job = new JSONObject();
            job.put("bigbookid", bigbookid);

            final String path = Constant.URL_DETIAL_BIGBOOK;

            result = requestPost(context, path, job.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /******************************************************************************
     * 加密相关请求
     ****************************************************************************/

    /**
     * 加密请求
     */
    private static String requestPost(Context context, final String path, final String postData) throws Exception {

        String result = request(context, path, postData);

        String code = JsonUtils.getJsonStr(result, "code");

        int tokenCount = 0;
        if ("901".equals(code)) {  // token过期，重新获取请求
            LogUtils.d("devtag", "=================token 过期====");
            // The new token is stored before the repeat because request reads the token back from
            // KeyManager.
            KeyManager.setToken(context, EncryptionReqManager.getToken(context));
            if (tokenCount <= 2) {
                // tokenCount starts at 0 on every call, so exactly one repeat is made; the
                // repeat's code is not checked again, and its reply is parsed whatever it says.
                result = request(context, path, postData);
                tokenCount++;
            }
        } else if ("902".equals(code)) {   //key过期
            // An expired key follows the same pattern: the new key is saved first so that the
            // repeat encrypts with it.
            KeyManager.saveAESKey(context, EncryptionReqManager.getAESKey(context));
            int secretCount = 0;
            if (secretCount <= 2) {
                result = request(context, path, postData);
                secretCount++;
            }

        }

        // A reply with any other code, including success, skips both branches and goes straight to
        // decryption.
        String data = EncryptionReqManager.toJson(EncryptionReqManager.parseResponse(result, context));
        return data;

    }

    /**
     * 普通请求，没有校验等
     */
    private static String request(Context context, final String path, final String postData) throws Exception {

        // Cached values are used when present; values fetched here are not saved, so an empty
        // cache is refetched on every call.
        String aesKey = KeyManager.getAESKey(context);

        if (TextUtils.isEmpty(aesKey)) {
            aesKey = EncryptionReqManager.getAESKey(context);
        }

        String token = KeyManager.getToken(context);
        if (TextUtils.isEmpty(token)) {
            token = EncryptionReqManager.getToken(context);
        }

        // The first 16 characters are the AES key and the rest is the IV; a key shorter than 16
        // characters makes substring throw, which the public methods turn into null.
        String key = aesKey.substring(0, 16);
        String iv = aesKey.substring(16);

        String encryptData = EncryptionReqManager.encrpytPostData2Sever(key, iv, postData);

        // 地址已带查询参数时用 & 拼接 token
        String url = path + (path.contains("?") ? "&" : "?") + "token=" + token;

        String result = HttpUtils.doPost(url, encryptData);

        return result;
    }
}
