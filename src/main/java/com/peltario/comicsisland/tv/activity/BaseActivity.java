/*
 * Base screen for the TV app's activities. On creation it registers with ActivitiesManager, keeps
 * the screen on, forces the density used for dp sizing from the screen height, and opens the
 * shared database. Subclasses send HTTP requests through one shared AsyncHttpClient and get
 * results by overriding finishQuery and failQuery, keyed by an int type they pass in.
 * Token-protected requests first make sure an AES key and a token are stored, fetching them in
 * that order, then resend the original request. Server codes 901 and 902 each trigger up to three
 * refetches, counted in tokenCount and keyCount. The class also offers preference accessors,
 * progress dialogs, APK update download and install, click statistics and banner navigation.
 */
package com.peltario.comicsisland.tv.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.xiaomi.mistatistic.sdk.MiStatInterface;
import com.peltario.comicsisland.tv.R;
import com.peltario.comicsisland.tv.bean.BookShopBannerBean;
import com.peltario.comicsisland.tv.bean.ClicksInfoBean;
import com.peltario.comicsisland.tv.bean.VersionInfoBean;
import com.peltario.comicsisland.tv.common.ActivitiesManager;
import com.peltario.comicsisland.tv.database.DatabaseOperator;
import com.peltario.comicsisland.tv.encryptreq.EncryptionReqManager;
import com.peltario.comicsisland.tv.rsa.KeyManager;
import com.peltario.comicsisland.tv.rsa.RSAUtil;
import com.peltario.comicsisland.tv.tools.CustomProgressDialog;
import com.peltario.comicsisland.tv.tools.MD5;
import com.peltario.comicsisland.tv.utils.MyConstants;
import com.peltario.comicsisland.tv.tools.Tools;
import com.peltario.comicsisland.tv.unit.AsyncHttpClient;
import com.peltario.comicsisland.tv.unit.AsyncHttpResponseHandler;
import com.peltario.comicsisland.tv.unit.PersistentCookieStore;
import com.peltario.comicsisland.tv.unit.RequestParams;
import com.peltario.comicsisland.tv.utils.AppUtils;
import com.peltario.comicsisland.tv.utils.ChannelsUtils;
import com.peltario.comicsisland.tv.utils.ConfigUtils;
import com.peltario.comicsisland.tv.utils.Constant;
import com.peltario.comicsisland.tv.utils.JsonUtils;
import com.peltario.comicsisland.tv.utils.LogUtils;
import com.peltario.comicsisland.tv.utils.PhoneUtils;
import com.peltario.comicsisland.tv.utils.ToastUtils;
import com.peltario.comicsisland.tv.utils.Utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.client.params.ClientPNames;
import org.apache.http.cookie.Cookie;
import org.apache.http.cookie.CookieOrigin;
import org.apache.http.cookie.CookieSpec;
import org.apache.http.cookie.CookieSpecFactory;
import org.apache.http.cookie.MalformedCookieException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.cookie.BrowserCompatSpec;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基类
 */

public class BaseActivity extends FragmentActivity
{
    /**
     * Filled from the default display in onCreate. screenWidth, screenHeight and density are
     * copied out of it, so they hold the display's own report and not the override that setDensity
     * applies to the resources' metrics.
     */
    public DisplayMetrics dm;
    /**
     * Created lazily by showProgressDialog and reused for every request; every request callback
     * closes it through dismissProgressDialog.
     */
    private ProgressDialog mProgressDialog;
    /**
     * The reader and the editor open the same private preferences file; the one editor is kept and
     * reused by every setLocal* call.
     */
    private SharedPreferences sharedata;
    private SharedPreferences.Editor editdata;
    private Dialog mDialog;
    private String mAppName;
    public float density;
    public int screenHeight;// 屏幕的高度
    public int screenWidth;// 屏幕的宽度
    /**
     * Extra fields merged into the next exeGetQuery, exeGetQueryAddToken or form exePostQuery
     * call. The request methods never clear it, so entries stay for later requests until a caller
     * removes them, as uploadClicksInfo does with clear().
     */
    protected HashMap<String, String> reqParam;// 请求参数
    private DatabaseOperator dbo;//数据库操作类
    /**
     * Counts token refetches after a 901 reply. The token entry points reset it to 0 and each
     * retry below 3 adds one, so a request gets at most three new tokens before failQuery is
     * called. There is one counter per activity, shared by every request in flight.
     */
    private int tokenCount = 0;//token过期执行次数
    /**
     * Counts AES key refetches after a 902 reply, with the same reset by the entry points and the
     * same limit of three as tokenCount.
     */
    private int keyCount = 0;//AesKey过期执行次数

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and removed again in onDestroy, so ActivitiesManager tracks every live
        // subclass for as long as it exists.
        ActivitiesManager.getInstance().addActivity(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 设置无标题栏

        // The reader and the editor use the same file name and mode, so values written through
        // setLocal* are read back by getLocal*.
        sharedata = getSharedPreferences("com.android.comicsisland",
                Context.MODE_PRIVATE);
        editdata = getSharedPreferences("com.android.comicsisland",
                Context.MODE_PRIVATE).edit();
        reqParam = new HashMap<String, String>();

        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // 初始化屏幕分辨率参数
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        // Must run after screenHeight is set, because the switch in setDensity picks the override
        // from that height.
        setDensity();
        // Read from dm, not from the resources' metrics that setDensity just changed. On a
        // 1080-pixel-high screen that reports 3.0, this field stays 3.0 while dp resources are
        // sized at 2.0.
        density = dm.density;
        // 获取数据库操作对象
        dbo = DatabaseOperator.getInstance(this);
        // The database is opened here because count() saves clicks that are not realtime through
        // dbo.
        dbo.openDatabase();
    }

    /**
     * 设置屏幕dpi
     */
    private void setDensity(){
        try {
            // Only four exact heights are mapped; any other height, such as 768, leaves the system
            // density untouched. Example: a height of 720 sets density and scaledDensity to 1.5,
            // so a 100dp view becomes 150 pixels and sp text scales the same way.
            switch (screenHeight) {
                case 2160:
                    getResources().getDisplayMetrics().density = DENSITY_2160P;
                    getResources().getDisplayMetrics().scaledDensity = DENSITY_2160P;
                    break;
                case 1080:
                    getResources().getDisplayMetrics().density = DENSITY_1080P;
                    getResources().getDisplayMetrics().scaledDensity = DENSITY_1080P;
                    break;
                case 720:
                    getResources().getDisplayMetrics().density = DENSITY_720P;
                    getResources().getDisplayMetrics().scaledDensity = DENSITY_720P;
                    break;
                case 540:
                    getResources().getDisplayMetrics().density = DENSITY_540P;
                    getResources().getDisplayMetrics().scaledDensity = DENSITY_540P;
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected ImageLoader imageLoader = ImageLoader.getInstance();

    //http 请求
    private AsyncHttpClient client = new AsyncHttpClient();

    /**
     * Holds the server's version info. It must be filled before UpdateVersion or showUpdateView
     * read version, releasenotes and packageurl; this class only creates it empty.
     */
    protected VersionInfoBean versioninfo = new VersionInfoBean();

    // 请求成功（json，type）
    protected void finishQuery(String response, int type){
        // Success hook that subclasses override to handle a response by its type. The base version
        // only closes the dialog and logs type 989, the click upload sent by uploadClicksInfo.
        dismissProgressDialog();
        if (type == 989) {
            LogUtils.d("点击统计", "游戏点击统计上传成功");
        }
    }

    //请求成功（json，type）
    private void finishQuery(String response, int type, boolean isEncrypt, String urlAddress, String param, final boolean showDialog, boolean hasContentType){
        // Success handler for the token-protected POSTs; it routes on the code field of the reply.
        // Code 200 goes on to the public finishQuery, 901 refetches the token and 902 refetches
        // the AES key, each at most three times. Any other code passes through unchanged, so
        // subclasses see other server errors themselves. An empty body goes to failQuery.
        dismissProgressDialog();
        if (!TextUtils.isEmpty(response)) {
            String code = JsonUtils.getJsonStr(response, "code");
            if("200".equals(code)){
                // When the body was sent encrypted, the info field is decrypted through
                // EncryptionReqManager.parseResponse and rewrapped in a new JSON object with code
                // 200 and an empty code_msg. Subclasses then read plain info the same way for both
                // kinds of request.
                if(hasContentType){
                    String info = EncryptionReqManager.parseResponse(response, this);
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("code_msg", "");
                        jsonObject.put("code", "200");
                        jsonObject.put("info", info);
                        finishQuery(jsonObject.toString(), type);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A JSON error while rewrapping becomes a failure, with the original
                        // encrypted body as its content.
                        failQuery(new Throwable("fail"), response, type);
                    }
                }else {
                    finishQuery(response, type);
                }
            }else if("901".equals(code)){
                LogUtils.d("comicdev", "=================token 过期====");
                // Example: three 901 replies in a row raise tokenCount to 3 through three getToken
                // calls, and a fourth 901 reaches failQuery. getToken resends through exePostQuery
                // directly, which does not reset the count.
                if(tokenCount < 3){
                    tokenCount ++;
                    // The resend reuses the original URL and the plaintext param, so the body is
                    // encrypted again with whatever key is stored when it goes out.
                    getToken(KeyManager.getAESKey(this), urlAddress, param, showDialog, type, hasContentType);
                }else {
                    failQuery(new Throwable("fail"), response, type);
                }
            }else if("902".equals(code)){
                LogUtils.d("comicdev", "=================AesKey 过期====");
                if(keyCount < 3) {
                    keyCount++;
                    // false tells getAesKey to resend right after saving the new key, without
                    // fetching a token first; the stored token is kept.
                    getAesKey(urlAddress, param, showDialog, type, false, hasContentType);
                }else {
                    failQuery(new Throwable("fail"), response, type);
                }
            }else {
                finishQuery(response, type);
            }
        }else {
            failQuery(new Throwable("fail"), response, type);
        }
    }

    /**
     * GET counterpart of the handler above, used by exeGetQueryAddToken. Replies are never
     * decrypted here. Code 200 and any unknown code go unchanged to finishQuery, 901 and 902
     * refetch the token or key under the same three-try limits, and an empty body fails.
     */
    private void finishQueryGet(String response, int type, String urlAddress, final boolean showDialog){
        dismissProgressDialog();
        if (!TextUtils.isEmpty(response)) {
            String code = JsonUtils.getJsonStr(response, "code");
            if("200".equals(code)){
                finishQuery(response, type);
            }else if("901".equals(code)){
                LogUtils.d("comicdev", "=================token 过期====");
                if(tokenCount < 3){
                    tokenCount ++;
                    getTokenGet(KeyManager.getAESKey(this), urlAddress, showDialog, type);
                }else {
                    failQuery(new Throwable("fail"), response, type);
                }
            }else if("902".equals(code)){
                LogUtils.d("comicdev", "=================AesKey 过期====");
                if(keyCount < 3) {
                    keyCount++;
                    // false makes getAesKeyGet resend the GET as soon as the key is saved, instead
                    // of requesting a token first.
                    getAesKeyGet(urlAddress, showDialog, type, false);
                }else {
                    failQuery(new Throwable("fail"), response, type);
                }
            }else {
                finishQuery(response, type);
            }
        }else {
            failQuery(new Throwable("fail"), response, type);
        }
    }

    // 请求失败（json，type）
    protected void failQuery(Throwable error, String content, int type) {
        // The base failure hook only closes the dialog; subclasses override it and use the type to
        // tell which call failed.
        dismissProgressDialog();
    }

    // 请求被取消（json，type）
    protected void cancelQuery() {
        dismissProgressDialog();
    }

    /**
     * 执行Get Json
     * 
     * @param url
     * @param show
     * @param type
     */
    protected void exeGetQuery(String url, boolean show, int type) {
        // A null context selects the branch of the four-argument overload that shows no network
        // toast on failure.
        exeGetQuery(url, show, null, type);
    }

    //获取渠道ID
    public String getChannelID() {
        // Same channel value that the request helpers send as channel and channelId.
        return ChannelsUtils.getChannel(this);
    }

    public String getCurProcessName(Context context) {
        // Scans the running app processes for the one whose pid matches this process and returns
        // its name; null when no entry matches.
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager
                .getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

    /**
     * 执行Get Json
     * @param url
     * @param show
     * @param type
     */
    protected void exeGetQuery(String url, boolean show, Context ctx, final int type) {
        // Builds the query from fixed app fields, each sent under two spellings (appType and
        // apptype, channelId and channel, appVersionName and appversion). reqParam is copied in
        // afterwards, so a reqParam entry with the same key replaces the fixed value.
        RequestParams params = new RequestParams();
        params.put("appType", "7");
        params.put("channelId", ChannelsUtils.getChannel(this));
        params.put("appVersionName", AppUtils.getVersionName(this));
        params.put("apptype", "7");
        params.put("channel", ChannelsUtils.getChannel(this));
        params.put("appversion", AppUtils.getVersionName(this));
        if (reqParam != null && !reqParam.isEmpty()) {
            for (String key : reqParam.keySet()) {
                params.put(key, reqParam.get(key));
            }
        }
        CookieSpecFactory csf = new CookieSpecFactory() {
            public CookieSpec newInstance(HttpParams params) {
                return new BrowserCompatSpec() {
                    @Override
                    public void validate(Cookie cookie, CookieOrigin origin)
                            throws MalformedCookieException {
                        // 跳过cookie校验
                    }
                };
            }
        };
        // The cookie policy and a new store tied to this activity are installed on the shared
        // client before each send, and they stay in place for later requests from any other
        // method.
        client.getDefHttpClient().getCookieSpecs().register("comics", csf);
        client.getDefHttpClient().getParams()
                .setParameter(ClientPNames.COOKIE_POLICY, "comics");
        PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
        client.setCookieStore(myCookieStore);
        // The dialog is shown only after the request is fully built; both finishQuery and
        // failQuery close it again.
        if (show) {
            showProgressDialog();
        }
        // With a context the request goes through the context-taking get, and a failure also shows
        // the netWrong toast; without one, a failure only reaches failQuery.
        if(ctx != null) {
            client.get(ctx, url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {    }

                @Override
                public void onSuccess(String content) {
                    finishQuery(content, type);
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    Utils.showToast(BaseActivity.this, R.string.netWrong,Toast.LENGTH_SHORT);
                    failQuery(error, content, type);
                }

                @Override
                public void onFinish() { }
            });
        } else {
            client.get(url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {}

                @Override
                public void onSuccess(String content) {
                    finishQuery(content, type);
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    failQuery(error, content, type);
                }

                @Override
                public void onFinish() {}
            });
        }
    }

    /**
     * 执行Get 并包含Token Json
     * @param url
     * @param show
     * @param type
     */
    protected void exeGetQueryAddToken(final String url, final boolean show, final int type) {
        // Same fixed fields as exeGetQuery but only the lowercase spellings, plus reqParam and the
        // stored token, sent as an empty string when none is stored. This params object is used
        // only when both the key and the token exist; the other branches drop it, and
        // retryGetQueryAddToken builds the request again later.
        RequestParams params = new RequestParams();
        params.put("apptype", "7");
        params.put("channel", ChannelsUtils.getChannel(this));
        params.put("appversion", AppUtils.getVersionName(this));
        if (reqParam != null && !reqParam.isEmpty()) {
            for (String key : reqParam.keySet()) {
                params.put(key, reqParam.get(key));
            }
        }
        params.put("token", KeyManager.getToken(this) == null ? "" : KeyManager.getToken(this));

        // Resetting here gives each new call a fresh retry budget. Retries come back through
        // retryGetQueryAddToken, which restores the counts afterwards.
        tokenCount = 0;
        keyCount = 0;
        String AESKey = KeyManager.getAESKey(this);
        // Order matters because nothing can be encrypted without an AES key. With no key, the key
        // is fetched first, and getAesKeyGet then fetches the token because its last flag is true.
        // With a key but no token, only the token is fetched.
        if(TextUtils.isEmpty(AESKey)) {
            getAesKeyGet(url, show, type, true);
        }else {
            String token = KeyManager.getToken(this);
            if(TextUtils.isEmpty(token)) {
                getTokenGet(AESKey, url, show, type);
            }else {
                CookieSpecFactory csf = new CookieSpecFactory() {
                    public CookieSpec newInstance(HttpParams params) {
                        return new BrowserCompatSpec() {
                            @Override
                            public void validate(Cookie cookie, CookieOrigin origin)
                                    throws MalformedCookieException {
                                // 跳过cookie校验
                            }
                        };
                    }
                };
                client.getDefHttpClient().getCookieSpecs().register("comics", csf);
                client.getDefHttpClient().getParams().setParameter(ClientPNames.COOKIE_POLICY, "comics");
                PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
                client.setCookieStore(myCookieStore);
                if (show) {
                    showProgressDialog();
                }
                client.get(url, params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onStart() {}

                    @Override
                    public void onSuccess(String content) {
                        // Replies go through finishQueryGet, so 901 and 902 codes trigger
                        // refetches before subclasses see the response.
                        finishQueryGet(content, type, url, show);
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        failQuery(error, content, type);
                    }

                    @Override
                    public void onFinish() {}
                });
            }
        }
    }

    /**
     * Sends the GET again after a new key or token. The retry keeps the counts that
     * exeGetQueryAddToken resets for a new request.
     */
    private void retryGetQueryAddToken(String url, boolean show, int type) {
        // Example: tokenCount is 1 after one 901 retry. exeGetQueryAddToken sets it to 0 and
        // starts the send, and the next line puts 1 back. The send is asynchronous, so the count
        // is restored before any reply arrives, and the next 901 still sees 1.
        int tokens = tokenCount, keys = keyCount;
        exeGetQueryAddToken(url, show, type);
        tokenCount = tokens;
        keyCount = keys;
    }

    /**
     * 获得AesKey
     * @param url
     * @param show
     * @param type
     */
    public void getAesKeyGet(final String url, final Boolean show, final int type, final boolean hasContentType) {
        // Builds a device identity from IMEI and MAC and RSA-encrypts it with the default public
        // key. It then signs the request with the MD5 of the fixed encryption key joined to that
        // ciphertext. A successful reply carries the new AES key in its info field.
        try {
            String imei = PhoneUtils.getImei(this);
            String mac = PhoneUtils.getMacAddress(this);
            String addInfo = "";
            if (!TextUtils.isEmpty(imei)) {
                addInfo += imei;
            }
            if (!TextUtils.isEmpty(mac)) {
                addInfo += mac;
            }
            // The Bluetooth address plus ANDROID_ID fallback is used only when IMEI and MAC are
            // both empty; if either one is present, the fallback is skipped.
            if (TextUtils.isEmpty(addInfo)) {
                String blueAdd = PhoneUtils.getBluetoothAdd();
                String androidId = PhoneUtils.getSecure(this);
                addInfo = blueAdd + androidId;
            }
            final String unicode = RSAUtil.encryptByKey(KeyManager
                    .getDefaultPublicKey(), addInfo);
            String keyStr = KeyManager.getEncriptionKey() + unicode;
            final String key = MD5.getMD5(keyStr);
            RequestParams params = new RequestParams();
            params.put("unicode", URLEncoder.encode(unicode, "UTF-8"));
            params.put("key", key);
            client.post(this, "http://keyserver.example/MHD.Interface/api/Encryption/GetKey", params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int i, String json) {
                    // The HTTP status and the JSON code must both be 200 and info must be
                    // non-empty; otherwise nothing is saved or resent from here.
                    if (i == 200) {
                        String code = JsonUtils.getJsonStr(json, "code");
                        if ("200".equals(code)) {
                            String info = JsonUtils.getJsonStr(json, "info");
                            if (!TextUtils.isEmpty(info)) {
                                KeyManager.saveAESKey(BaseActivity.this, info);
                                // The flag named hasContentType picks the next step: true fetches
                                // a token with the new key, false resends the GET with the token
                                // already stored.
                                if(hasContentType) {
                                    getTokenGet(info, url, show, type);
                                }else {
                                    retryGetQueryAddToken(url, show, type);
                                }
                            }
                            String errorcode = JsonUtils.getJsonStr(json, "code_msg");
                            if ("820".equals(errorcode) || "819".equals(errorcode) || "818".equals(errorcode)) {
                                String des = "code_msg=820" + "imei=" + imei + "mac=" + mac + "unicode=" + unicode + "key=" + key;
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Throwable e, String s) {
                    // The original Throwable is replaced by an empty one, so subclasses get only
                    // the content string.
                    failQuery(new Throwable(), s, type);
                }
            });
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Asks for a token by posting IMEI plus MAC, AES-encrypted with the given key and URL-encoded,
     * as the raw body. Unlike the key request, there is no Bluetooth or ANDROID_ID fallback. The
     * first 16 characters of the key string are the AES key and the rest is the IV, so a key
     * shorter than 16 characters throws and goes to failQuery with empty content.
     */
    public void getTokenGet(String AESKey, final String url, final boolean show, final int type){
        String imei = PhoneUtils.getImei(this);
        String mac = PhoneUtils.getMacAddress(this);
        String addInfo = "";
        if (!TextUtils.isEmpty(imei)) {
            addInfo += imei;
        }
        if (!TextUtils.isEmpty(mac)) {
            addInfo += mac;
        }
        try {
            String key = AESKey.substring(0, 16);
            String vi = AESKey.substring(16);
            String enc = EncryptionReqManager.encrpytPostData(key, vi, addInfo);
            String enc2 = URLEncoder.encode(enc, "UTF-8");
            StringEntity se = new StringEntity(enc2);
            String ContentType = "application/json";
            RequestParams params = new RequestParams();
            String TokenUrl = AsyncHttpClient.getUrlWithQueryString("http://api.example/comic_v2/gettoken", params);
            client.post(getApplicationContext(), TokenUrl, se, ContentType, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {}

                @Override
                public void onSuccess(String json) {
                    String code = JsonUtils.getJsonStr(json, "code");
                    if ("200".equals(code)) {
                        String info = JsonUtils.getJsonStr(json, "info");
                        if (!TextUtils.isEmpty(info)) {
                            KeyManager.setToken(BaseActivity.this, info);
                            // The token is stored before the resend, because exeGetQueryAddToken
                            // reads it back from KeyManager.
                            retryGetQueryAddToken(url, show, type);
                        }
                    }else if("902".equals(code)){
                        LogUtils.d("comicdev", "=================AesKey 过期====");
                        if(keyCount < 3) {
                            keyCount++;
                            getAesKeyGet(url, show, type, true);
                        }
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    failQuery(new Throwable(), content, type);
                }

                @Override
                public void onFinish() {}
            });
        } catch (Exception e) {
            failQuery(new Throwable(), "", type);
        }
    }

    /**
     * 执行Post Json
     * 
     * @param url
     * @param show
     * @param type
     */
    protected void exePostQuery(String url, boolean show, int type) {
        // Form POST of reqParam only; unlike the GET helpers, it adds no app or channel fields and
        // no token.
        RequestParams params = new RequestParams();
        if (reqParam != null && !reqParam.isEmpty()) {
            for (String key : reqParam.keySet()) {
                params.put(key, reqParam.get(key));
            }
        }
        CookieSpecFactory csf = new CookieSpecFactory() {
            public CookieSpec newInstance(HttpParams params) {
                return new BrowserCompatSpec() {
                    @Override
                    public void validate(Cookie cookie, CookieOrigin origin)
                            throws MalformedCookieException {
                        // 跳过cookie校验
                    }
                };
            }
        };
        client.getDefHttpClient().getCookieSpecs().register("comics", csf);
        client.getDefHttpClient().getParams()
                .setParameter(ClientPNames.COOKIE_POLICY, "comics");
        PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
        client.setCookieStore(myCookieStore);
        if (show) {
            showProgressDialog();
        }
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String content) {
                finishQuery(content, type);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                failQuery(error, content, type);
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /*
     * 执行Post Json
     */
    protected void exePostQuery(String url, JSONObject param, boolean show,
            int type) {
        // Sends the JSON as a UTF-8 body with content type application/json. If the entity cannot
        // be built, the catch only prints the error, before any dialog is shown.
        StringEntity se;
        try {
            se = new StringEntity(param.toString(), HTTP.UTF_8);
            String ContentType = "application/json";
            RequestParams params = new RequestParams();
            CookieSpecFactory csf = new CookieSpecFactory() {
                public CookieSpec newInstance(HttpParams params) {
                    return new BrowserCompatSpec() {
                        @Override
                        public void validate(Cookie cookie, CookieOrigin origin)
                                throws MalformedCookieException {
                            // 跳过cookie校验
                        }
                    };
                }
            };
            client.getDefHttpClient().getCookieSpecs()
                    .register("comics", csf);
            client.getDefHttpClient().getParams()
                    .setParameter(ClientPNames.COOKIE_POLICY, "comics");
            PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
            client.setCookieStore(myCookieStore);
            if (show) {
                showProgressDialog();
            }
            String urlc = AsyncHttpClient.getUrlWithQueryString(url, params);
            client.post(getApplicationContext(), urlc, se, ContentType,
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onSuccess(String content) {
                            finishQuery(content, type);
                        }

                        @Override
                        public void onFailure(Throwable error, String content) {
                            failQuery(error, content, type);
                        }

                        @Override
                        public void onFinish() {

                        }
                    });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Entry point for POSTs whose body is encrypted and whose reply is decrypted. It resets both
     * retry counts, then makes sure a key and a token are stored before exePostQuery sends. The
     * trailing true passed on every path is the flag that turns on body encryption and response
     * parsing.
     */
    protected void exePostQureyForEncrypt(String urlAddress, String json, boolean show,
                                          int type) {
        try {
            tokenCount = 0;
            keyCount = 0;
            String AesKey = KeyManager.getAESKey(this);
            if(TextUtils.isEmpty(AesKey)){
                // true, true: fetch a token once the key arrives, and encrypt the body when it is
                // finally sent.
                getAesKey(urlAddress, json, show, type, true, true);
            }else {
                String Token = KeyManager.getToken(this);
                if(TextUtils.isEmpty(Token)){
                    getToken(AesKey, urlAddress, json, show, type, true);
                }else {
                    exePostQuery(urlAddress, json, show, type, true, true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same setup as exePostQureyForEncrypt, but the final false keeps the JSON body plain and the
     * reply unparsed. Only the token, channel and version travel with the request, in the URL.
     */
    protected void exePostQureyAddToken(String urlAddress, String json, boolean show,
                                   int type) {
        try {
            tokenCount = 0;
            keyCount = 0;
            String AesKey = KeyManager.getAESKey(this);
            if(TextUtils.isEmpty(AesKey)){
                getAesKey(urlAddress, json, show, type, true, false);
            }else {
                String Token = KeyManager.getToken(this);
                if(TextUtils.isEmpty(Token)){
                    getToken(AesKey, urlAddress, json, show, type, false);
                }else {
                    exePostQuery(urlAddress, json, show, type, true, false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获得AesKey
     * @param url
     * @param param
     * @param show
     * @param type
     */
    public void getAesKey(final String url, final String param, final Boolean show, final int type, final boolean hasAesKey, final boolean hasContentType) {
        // POST-side twin of getAesKeyGet, with the same device identity, RSA encryption and MD5
        // signature. hasAesKey chooses whether a token is fetched after the key is saved.
        // hasContentType is only passed along and decides whether the body is encrypted when the
        // request finally goes out.
        try {
            String imei = PhoneUtils.getImei(this);
            String mac = PhoneUtils.getMacAddress(this);
            String addInfo = "";
            if (!TextUtils.isEmpty(imei)) {
                addInfo += imei;
            }
            if (!TextUtils.isEmpty(mac)) {
                addInfo += mac;
            }
            if (TextUtils.isEmpty(addInfo)) {
                String blueAdd = PhoneUtils.getBluetoothAdd();
                String androidId = PhoneUtils.getSecure(this);
                addInfo = blueAdd + androidId;
            }
            final String unicode = RSAUtil.encryptByKey(KeyManager
                    .getDefaultPublicKey(), addInfo);
            String keyStr = KeyManager.getEncriptionKey() + unicode;
            final String key = MD5.getMD5(keyStr);
            RequestParams params = new RequestParams();
            params.put("unicode", URLEncoder.encode(unicode, "UTF-8"));
            params.put("key", key);
            client.post(this, "http://keyserver.example/MHD.Interface/api/Encryption/GetKey", params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int i, String json) {
                    if (i == 200) {
                        String code = JsonUtils.getJsonStr(json, "code");
                        if ("200".equals(code)) {
                            String info = JsonUtils.getJsonStr(json, "info");
                            if (!TextUtils.isEmpty(info)) {
                                KeyManager.saveAESKey(BaseActivity.this, info);
                                if(hasAesKey) {
                                    // The key is read back from KeyManager after saving, so
                                    // getToken splits the stored value into its 16-character key
                                    // and IV.
                                    getToken(KeyManager.getAESKey(BaseActivity.this), url, param, show, type, hasContentType);
                                }else{
                                    exePostQuery(url, param, show, type, true, hasContentType);
                                }
                            }
                            String errorcode = JsonUtils.getJsonStr(json, "code_msg");
                            if ("820".equals(errorcode) || "819".equals(errorcode) || "818".equals(errorcode)) {
                                String des = "code_msg=820" + "imei=" + imei
                                        + "mac=" + mac + "unicode=" + unicode
                                        + "key=" + key;
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Throwable e, String s) {
                    failQuery(new Throwable(), s, type);
                }
            });
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Same token request as getTokenGet. Its last parameter, named hasAesKey here, is the
     * encryption flag. It is passed on to exePostQuery and, after a 902 reply, back into getAesKey
     * with a token fetch requested.
     */
    public void getToken(String AESKey, final String url, final String param, final boolean show, final int type, final boolean hasAesKey){
        String imei = PhoneUtils.getImei(this);
        String mac = PhoneUtils.getMacAddress(this);
        String addInfo = "";
        if (!TextUtils.isEmpty(imei)) {
            addInfo += imei;
        }
        if (!TextUtils.isEmpty(mac)) {
            addInfo += mac;
        }
        try {
            String key = AESKey.substring(0, 16);
            String vi = AESKey.substring(16);
            String enc = EncryptionReqManager.encrpytPostData(key, vi, addInfo);
            String enc2 = URLEncoder.encode(enc, "UTF-8");
            StringEntity se = new StringEntity(enc2);
            String ContentType = "application/json";
            RequestParams params = new RequestParams();
            String TokenUrl = AsyncHttpClient.getUrlWithQueryString("http://api.example/comic_v2/gettoken", params);
            client.post(getApplicationContext(), TokenUrl, se, ContentType, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {}

                @Override
                public void onSuccess(String json) {
                    String code = JsonUtils.getJsonStr(json, "code");
                    if ("200".equals(code)) {
                        String info = JsonUtils.getJsonStr(json, "info");
                        if (!TextUtils.isEmpty(info)) {
                            KeyManager.setToken(BaseActivity.this, info);
                            exePostQuery(url, param, show, type, true, hasAesKey);
                        }
                    }else if("902".equals(code)){
                        LogUtils.d("comicdev", "=================AesKey 过期====");
                        if(keyCount < 3) {
                            keyCount++;
                            getAesKey(url, param, show, type, true, hasAesKey);
                        }
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    failQuery(new Throwable(), content, type);
                }

                @Override
                public void onFinish() {}
            });
        } catch (Exception e) {
            failQuery(new Throwable(), "", type);
        }
    }

    /**
     * Sends the token-protected POST. token, channel, appversion and apptype=7 are appended after
     * a question mark, so urlStr is expected to carry no query of its own. The stored AES key is
     * split into a 16-character key and an IV; a missing or short key throws here, and the catch
     * only prints it.
     */
    protected void exePostQuery(String urlStr, String json, boolean show, final int type, boolean isEncrypt, boolean hasAesKey){
        try {
            // Example: a urlStr ending in /customer_clicklog with token T becomes that URL
            // followed by ?token=T&channel=, the channel, &appversion=, the version name, and
            // &apptype=7.
            String url = urlStr + "?token=" + KeyManager.getToken(this) + "&channel=" + ChannelsUtils.getChannel(this) + "&appversion=" + AppUtils.getVersionName(this) + "&apptype=7";
            String aesKey = KeyManager.getAESKey(this);
            String key = aesKey.substring(0, 16);
            String vi = aesKey.substring(16);
            String postdata = EncryptionReqManager.encrpytPostData2Sever(key, vi, json);
            StringEntity se;
            // hasAesKey true sends the ciphertext from encrpytPostData2Sever and false sends the
            // original JSON; the ciphertext is computed in both cases.
            if(hasAesKey) {
                se = new StringEntity(postdata, HTTP.UTF_8);
            }else{
                se = new StringEntity(json, HTTP.UTF_8);
            }
            CookieSpecFactory csf = new CookieSpecFactory() {
                public CookieSpec newInstance(HttpParams params) {
                    return new BrowserCompatSpec() {
                        @Override
                        public void validate(Cookie cookie, CookieOrigin origin)
                                throws MalformedCookieException {
                            // 跳过cookie校验
                        }
                    };
                }
            };
            client.getDefHttpClient().getCookieSpecs().register("comics", csf);
            client.getDefHttpClient().getParams().setParameter(ClientPNames.COOKIE_POLICY, "comics");
            PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
            client.setCookieStore(myCookieStore);
            if (show) {
                showProgressDialog();
            }
            client.post(getApplicationContext(), url, se, null, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {}

                @Override
                public void onSuccess(String content) {
                    // hasAesKey is passed as hasContentType, so finishQuery decrypts only replies
                    // to encrypted bodies. urlStr and the plaintext json are kept so the request
                    // can be resent after a 901 or 902.
                    finishQuery(content, type, isEncrypt, urlStr, json, show, hasAesKey);
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    failQuery(error, content, type);
                }

                @Override
                public void onFinish() {}
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Posts the string as an application/json body with no token and no app fields. StringEntity
     * is built without naming a charset, unlike the JSONObject overload, which asks for UTF-8.
     */
    protected void exePostQuery(String url, String param, boolean show, final int type) {
        StringEntity se;
        try {
            se = new StringEntity(param);
            String ContentType = "application/json";
            RequestParams params = new RequestParams();
            CookieSpecFactory csf = new CookieSpecFactory() {
                public CookieSpec newInstance(HttpParams params) {
                    return new BrowserCompatSpec() {
                        @Override
                        public void validate(Cookie cookie, CookieOrigin origin)
                                throws MalformedCookieException {
                            // 跳过cookie校验
                        }
                    };
                }
            };
            client.getDefHttpClient().getCookieSpecs().register("comics", csf);
            client.getDefHttpClient().getParams().setParameter(ClientPNames.COOKIE_POLICY, "comics");
            PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
            client.setCookieStore(myCookieStore);
            if (show) {
                showProgressDialog();
            }
            String urlc = AsyncHttpClient.getUrlWithQueryString(url, params);
            client.post(getApplicationContext(), urlc, se, ContentType, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {   }

                @Override
                public void onSuccess(String content) {
                    finishQuery(content, type);
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    failQuery(error, content, type);
                }

                @Override
                public void onFinish() {    }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every helper reads the client field when it sends, so a client replaced through setClient is
     * used for all later requests.
     */
    public AsyncHttpClient getClient() {
        return client;
    }

    public void setClient(AsyncHttpClient client) {
        this.client = client;
    }

    /**
     * 向map中保存数
     * 
     * @param key
     *            键值对的key
     * @param value
     *            键值对的value
     */
    protected void mapPutValue(String key, String value) {
        // Keys rejected by Utils.isNull are logged and dropped; values are stored as given.
        // Entries stay in reqParam for every later request until something clears it.
        if (!Utils.isNull(key)) {
            reqParam.put(key, value);
        } else {
            Log.w("map.put()", "key:" + key + " value:" + value);
        }
    }


    @Override
    protected void onDestroy() {
        // The dialog is dismissed before super.onDestroy, while its window is still attached; the
        // activity is unregistered from ActivitiesManager last.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            try {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
        ActivitiesManager.getInstance().moveActivity(this);
    }

    /*
     * 友盟、小米统计
     */

    @Override
    protected void onPause() {
        super.onPause();
        // Page timing for both analytics SDKs is paired: onResume starts the page and onPause ends
        // it.
        MobclickAgent.onPause(this);
        MiStatInterface.recordPageEnd();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MiStatInterface.recordPageStart(this, null);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
    }

    /**
     * activity跳转
     * 
     * @param cxt
     * @param c
     */
    protected void moveToActivity(Context cxt, Class<?> c) {
        // Starts the activity through the given context, not through this one, with no flags or
        // extras.
        Intent intent = new Intent(cxt, c);
        cxt.startActivity(intent);
    }

    /**
     * 从共享变量中读取
     * 
     * @param key
     * @param defVal
     * @return
     */
    protected String getLocalString(String key, String defVal) {
        // The getters read the preferences file opened in onCreate, so they only work after
        // onCreate has run; they return the default when a key is absent.
        return sharedata.getString(key, defVal);
    }

    protected long getLocalLong(String key, long defVal) {
        return sharedata.getLong(key, defVal);
    }

    protected int getLocalInt(String key, int defVal) {
        return sharedata.getInt(key, defVal);
    }

    protected boolean getLocalBoolean(String key, boolean defVal) {
        return sharedata.getBoolean(key, defVal);
    }

    protected float getLocalFloat(String key, float defVal) {
        return sharedata.getFloat(key, defVal);
    }

    /**
     * Each setter commits on the calling thread and returns whether the write succeeded. The
     * editor is shared, so anything already staged on it is committed together.
     */
    protected boolean setLocalString(String key, String val) {
        editdata.putString(key, val);
        return editdata.commit();
    }

    protected boolean setLocalInt(String key, int val) {
        editdata.putInt(key, val);
        return editdata.commit();
    }

    protected boolean setLocalBoolean(String key, boolean val) {
        editdata.putBoolean(key, val);
        return editdata.commit();
    }

    protected boolean setLocalLong(String key, long val) {
        editdata.putLong(key, val);
        return editdata.commit();
    }

    protected boolean setLocalFloat(String key, float val) {
        editdata.putFloat(key, val);
        return editdata.commit();
    }

    /**
     * 关闭等待对话框
     */
    public void dismissProgressDialog() {
        // Skipped while the activity is finishing. cancel is used rather than dismiss, so a cancel
        // listener on the dialog also fires; errors from a detached window are only printed.
        if (mProgressDialog != null && !isFinishing()) {
            try {
                mProgressDialog.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 显示消息提示
     * 
     * @param msg
     * @param duration
     *            ToastLenght
     */
    protected void showMsg(String msg, int duration) {
        if (!Utils.isNull(msg)) {
            Toast.makeText(this, msg, duration).show();
        }
    }

    /**
     * 显示进度对话框
     */
    public void showProgressDialog() {
        // One dialog is created and then reused. Back cancels it but touches outside do not, and
        // nothing is shown once the activity is finishing.
        if (mProgressDialog == null) {
            mProgressDialog = new CustomProgressDialog(this);
            mProgressDialog.setCancelable(true);
            mProgressDialog.setCanceledOnTouchOutside(false);
        }
        if (!isFinishing()) {
            try {
                mProgressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    public void showToast(String toast_message) {
        ToastUtils.showLong(this, toast_message);
    }

    public void showToast(String toast_message,int position) {
        // Uses the base context and places a short toast at the top, moved down by the dp_70dp
        // dimension.
        Toast toast = Toast.makeText(getBaseContext(),
                toast_message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP, 0,
                getResources().getDimensionPixelSize(R.dimen.dp_70dp));
        toast.show();
    }

    public void showToast(int res) {
        ToastUtils.showLong(this, res);
    }

    /**
     * @return 当前应用的版本号
     * @throws Exception
     */
    protected String getVersionName() throws Exception {
        // 获取packagemanager的实例
        PackageManager packageManager = getPackageManager();
        // getPackageName()是你当前类的包名，0代表是获取版本信息
        PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),
                0);
        // Reads versionName from the package manager. A missing package raises
        // NameNotFoundException to the caller, and UpdateVersion passes it on.
        String version = packInfo.versionName;
        return version;
    }

    /**
     * 显示版本更新对话框
     */
    public void showUpdateView(final Context context) {
        // The message shows the new version and the release notes from versioninfo. Confirming
        // calls downLoadApk with versioninfo.packageurl and the app's own APK name, which selects
        // the downloading_apk message.
        StringBuilder sb = new StringBuilder();
        sb.append(getResources().getString(R.string.updatanewversion)
                + versioninfo.version + "\r\n");
        sb.append(getResources().getString(R.string.version_not)
                + versioninfo.releasenotes);
        new AlertDialog.Builder(context)
                .setIcon(R.drawable.icon)
                .setTitle(
                        getResources().getString(R.string.findnewversion))
                .setMessage(sb)
                .setNegativeButton(
                        getResources().getString(R.string.cancle),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                // 用户按取消则什么都不做直接消失
                                dialog.dismiss();
                            }
                        })
                .setPositiveButton(
                        // 按确定键下载新版本
                        getResources().getString(R.string.updata_new),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                downLoadApk(
                                        versioninfo.packageurl,
                                        MyConstants.COMICSISLAND_APK_NAME);

                                dialog.dismiss();
                            }
                        }).show();
    }

    /**
     * 显示书籍更新提示对话框
     */
    public void showUpdateView(final Context context, int comUpNum, String comUpInfo) {
        // Formats comUpNum into the book_updata string and appends comUpInfo on the next line; the
        // single button only closes the dialog.
        StringBuilder strb = new StringBuilder();
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
        builder.setTitle(getResources().getString(R.string.app_name));
        builder.setIcon(R.drawable.icon);
        strb.append(String.format(getResources().getString(R.string.book_updata), comUpNum) + "\r\n");
        strb.append(comUpInfo);
        builder.setMessage(strb);
        builder.setPositiveButton(getResources().getString(R.string.know),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    // 从服务器开始下载apk
    protected void downLoadApk(final String url, final String apkName) {
        String downMegStr = null; // 用来记录下载时显示的信息
        // The app's own APK name gets the downloading_apk message and any other name gets
        // downloading_otherapk.
        if (apkName.equals(MyConstants.COMICSISLAND_APK_NAME)) {
            downMegStr = getString(R.string.downloading_apk);
        } else {
            downMegStr = getString(R.string.downloading_otherapk);
        }
        final ProgressDialog pd; // 实例化一个进度条
        // The horizontal progress dialog is updated from the download loop in getFileFromServer
        // and closed by the thread below on both success and error.
        pd = new ProgressDialog(this); // 实例化;
        // 设置进度条风格
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // 设置ProgressDialog 显示的信息
        pd.setMessage(downMegStr);
        // 设置ProgressDialog 点击外部不可取消
        pd.setCanceledOnTouchOutside(false);
        pd.show();

        final String path = url;

        new Thread() {
            @Override
            public void run() {
                File file;
                try {
                    file = getFileFromServer(path, pd, apkName);
                    // Waits three seconds after the download ends before starting the installer.
                    sleep(3000);
                    installApk(file);
                    pd.dismiss();
                } catch (Exception e) {
                    pd.dismiss();
                    e.printStackTrace();
                }
            }
        }.start();
    }

    // 安装应用
    protected void installApk(File file) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.setDataAndType(Uri.fromFile(file),
                "application/vnd.android.package-archive");
        startActivity(intent);
    }

    /**
     * Streams the URL in 2048-byte chunks into a file with the given name in the external storage
     * root. The dialog's max is set to the reported content length and its progress to the running
     * byte total. Returns null when external storage is not mounted or when any step fails.
     */
    public File getFileFromServer(String path, ProgressDialog pd, String apkName) {
        File file = null;
        try {
            // 如果相等的话表示当前的sdcard挂载在手机上并且是可用的
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                URL url = new URL(path);
                HttpURLConnection conn = (HttpURLConnection) url
                        .openConnection();
                // 获取到文件的大小
                int Max = conn.getContentLength();
                pd.setMax(Max);
                InputStream is = conn.getInputStream();
                file = new File(Environment.getExternalStorageDirectory(),
                        apkName);
                FileOutputStream fos = new FileOutputStream(file);
                BufferedInputStream bis = new BufferedInputStream(is);
                byte[] buffer = new byte[2048];
                int len;
                int total = 0;
                while ((len = bis.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                    total += len;
                    pd.setProgress(total);
                }
                fos.close();
                bis.close();
                is.close();
                conn.disconnect();
            }
        } catch (Exception e) {
            file = null;
        }
        return file;
    }

    public ProgressDialog getmProgressDialog() {
        return mProgressDialog;
    }

    public void setmProgressDialog(ProgressDialog mProgressDialog) {
        this.mProgressDialog = mProgressDialog;
    }

    /**
     * Compares dotted versions segment by segment as integers, counting a missing segment as 0;
     * the first unequal segment decides. Example: local 2.1 against server 2.1.3 compares 0 with 3
     * in the third round and opens the update dialog. Local 2.10 against 2.9 stops at 10 > 9. With
     * i == 2, an equal or newer local version shows the up-to-date toast. A non-numeric segment
     * throws NumberFormatException.
     */
    protected void UpdateVersion(int i) throws Exception {
        String versionName = getVersionName();
        String[] versionNamess = versionName.split("\\.");
        String[] serverversion = versioninfo.version.split("\\.");
        // 根据两个版本号最大的长度决定循环次数
        int length = Math.max(versionNamess.length, serverversion.length);
        for (int j = 0; j < length; j++) {
            int vnum = 0; // 用来保存本机的版本重要程度数字
            int snum = 0; // 用来保存服务器版本重要程度数字
            if (j < versionNamess.length) {
                vnum = Integer.parseInt(versionNamess[j]);
            }
            if (j < serverversion.length) {
                snum = Integer.parseInt(serverversion[j]);
            }

            // 根据两个版本号的重要程度值判断是否需要更新
            if (vnum > snum) {
                // 本地版本比服务器上的版本高
                if (i == 2) {
                    Toast.makeText(BaseActivity.this,
                            R.string.updata, Toast.LENGTH_SHORT).show();
                }
                break;
            } else if (vnum < snum) {
                // 需要更新
                showUpdateView(BaseActivity.this);
                break;
            } else {
                // 如果两个版本号重要等级数相等的情况下要看一下这个最小数是否循环到最后一位了
                // 否次两个版本同时大版本号和小版本号是相等的
                if ((vnum == snum) && (j == length - 1)) {
                    if (i == 2) {
                        Toast.makeText(BaseActivity.this,
                                R.string.updata,
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    /**
     * Returns 0 when the package info cannot be read.
     */
    public int getVersionCode() {
        PackageManager manager = this.getPackageManager();
        int code = 0;
        try {
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            code = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return code;
    }

    /**
     * Returns 1 unless this app's package name equals com.pad.comicsisland.activity, which gives
     * 4.
     */
    public int platformType() {
        int plat = 1;
        String p = getPackage();
        if (!TextUtils.isEmpty(p) && p.equals("com.pad.comicsisland.activity")) {
            plat = 4;
        }
        return plat;
    }

    /**
     * Reads the package name through ApplicationInfo and returns an empty string when the lookup
     * fails.
     */
    public String getPackage() {
        String pName = "";
        try {
            ApplicationInfo appInfo = this.getPackageManager()
                    .getApplicationInfo(getPackageName(),
                            PackageManager.GET_META_DATA);
            pName = appInfo.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return pName;
    }

    /**
     * 获取设备信息
     * @param context
     * @return
     */
    public String getDeviceInfo(Context context) {
        // Builds JSON with the Wi-Fi MAC and a device_id chosen in order: the telephony device ID,
        // then the MAC, then ANDROID_ID when both are empty. Any exception, including a
        // SecurityException from a missing permission, makes it return null.
        try {
            JSONObject json = new JSONObject();
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String device_id = tm.getDeviceId();
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            String mac = wifi.getConnectionInfo().getMacAddress();
            json.put("mac", mac);
            if (TextUtils.isEmpty(device_id)) {
                device_id = mac;
            }
            if (TextUtils.isEmpty(device_id)) {
                device_id = Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            }
            json.put("device_id", device_id);
            return json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * 获取手机的IMEI
     * 
     * @return
     */
    protected String getDeviceId_2() {
        // Returns the telephony device ID as given by getDeviceId, or an empty string when the
        // lookup throws.
        String mDeviceId = "";
        try {
            TelephonyManager tel = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            mDeviceId = tel.getDeviceId();
        } catch (Exception e) {
        }
        return mDeviceId;
    }

    /**
     * Asks for one running task and returns the short class name of its top activity; null when
     * the list itself is null.
     */
    public String getTopActivity(Activity context){
        ActivityManager am = (ActivityManager)context.getSystemService(ACTIVITY_SERVICE);
        List< ActivityManager.RunningTaskInfo > runningTaskInfos = am.getRunningTasks(1);
        if (runningTaskInfos != null)
            return(runningTaskInfos.get(0).topActivity.
            getShortClassName().toString());
        else
            return null;
    }

    /**
     * Before API 14 only, it uses reflection to replace PopupWindow's private scroll listener with
     * a wrapper. The wrapper calls the original listener only while the anchor's weak reference
     * still holds a view. On newer versions, or when the private fields cannot be read, the window
     * is left unchanged.
     */
    public void fixPopupWindow(final PopupWindow window) {
        // Below is only required before API 14
        if (Build.VERSION.SDK_INT < 14) {
            try {
                final Field fAnchor = PopupWindow.class
                        .getDeclaredField("mAnchor");
                fAnchor.setAccessible(true);

                Field listener = PopupWindow.class
                        .getDeclaredField("mOnScrollChangedListener");
                listener.setAccessible(true);

                final ViewTreeObserver.OnScrollChangedListener originalListener = (ViewTreeObserver.OnScrollChangedListener) listener
                        .get(window);

                ViewTreeObserver.OnScrollChangedListener newListener = new ViewTreeObserver.OnScrollChangedListener() {

                    @Override
                    public void onScrollChanged() {
                        try {
                            @SuppressWarnings("unchecked")
                            WeakReference<View> mAnchor = (WeakReference<View>) fAnchor
                                    .get(window);
                            if (mAnchor != null && mAnchor.get() != null) {
                                originalListener.onScrollChanged();
                            }
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                    }
                };

                listener.set(window, newListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null when the device ID cannot be read.
     */
    public String getIMEI() {
        String imei = null;
        try {
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            imei = tm.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imei;
    }

    /**
     * Wi-Fi MAC from the current connection info; null when the lookup throws.
     */
    public String getMacAddress() {
        String macAddress = null;
        try {
            WifiManager wm = (WifiManager) this
                    .getSystemService(WIFI_SERVICE);
            WifiInfo wifiInfo = wm.getConnectionInfo();
            macAddress = wifiInfo.getMacAddress();
        } catch (Exception e) {
        }
        return macAddress;
    }

    /**
     * Tag type codes passed as the type argument of count(). Type 1 goes through the group-id
     * match in isRealTimeStatistics; types 2 and 3 go through the type match.
     */
    public String Banner_Clicks_Statistics = "1";
    public String App_Clicks_Statistics = "2";
    public String App_Downloads_Statistics = "3";

    /**
     * Densities that setDensity forces for each supported screen height. As instance fields they
     * are set during construction, before onCreate reads them.
     */
    public final float DENSITY_2160P = 4f;
    public final float DENSITY_1080P= 2f;
    public final float DENSITY_720P=1.5F;
    public final float DENSITY_540P=1f;

    /**
     * 点击统计
     * @param id
     * @param type   id为游戏id,id为banner的Id,id为渠道ID  OR 游戏下载
     */
    public void count(String id,String type) {
        // A click is uploaded at once when the stored config marks it realtime; otherwise it is
        // saved through dbo.
        if (isRealTimeStatistics(id,type)) {
        //需要实时统计，进行服务器上传
            LogUtils.d("点击统计", "该游戏id的点击         需要实时统计,id为"+id+"请求服务器上传");
            uploadClicksInfo(id,type);
        }else{
            LogUtils.d("点击统计", "该游戏id的点击     不需要实时统计,id为"+id+"保存到数据库");
            dbo.saveClicksInfo(id, type);
        }
    }

    /**
     * 判断id是否需要实时统计
     * @param id （应用id,groupid）
     * @param type
     * @return
     */
    private boolean isRealTimeStatistics(String id,String type) {
        // Returns false whenever the config list is missing or empty. For app clicks (2) and
        // downloads (3), it is true if any bean has that type, whatever the id. For any other
        // type, banner clicks included, it is true if any bean's groupids contains the id; beans
        // without groupids are skipped.
        List<ClicksInfoBean> clicksInfoBeanList = getClicksInfoBean();
        if(clicksInfoBeanList != null && clicksInfoBeanList.size()>0 ){
            if(App_Clicks_Statistics.equals(type))
            {
                for (ClicksInfoBean bean : clicksInfoBeanList) {
                    if (bean.type.equals(type)) {
                        return true;
                    }
                }
                return false;
            }
            else if(App_Downloads_Statistics.equals(type)){
                for (ClicksInfoBean bean : clicksInfoBeanList) {
                    if (bean.type.equals(type)) {
                        return true;
                    }
                }
                return false;
            }else {
                for (ClicksInfoBean bean : clicksInfoBeanList) {
                    if (bean.groupids != null) {
                        if (bean.groupids.contains(id)) {
                            return true;
                        }
                    }
                }
                return false;
            }
        }
        return false;
    }

    /**
     *从本地存储获取点击类型配置数据
     * @return
     */
    private List<ClicksInfoBean> getClicksInfoBean() {
        // Reads clicksJson/clicks.txt under the folder stored in the DownloadPath preference,
        // takes its tagtypes field, and parses it into ClicksInfoBean items through Gson type
        // information. isRealTimeStatistics treats a null or empty result as not realtime.
        String json = "";
        String DownloadPath = Tools.getSP(this, "DownloadPath", "path","");
        String Clickspath = DownloadPath + "/clicksJson/clicks.txt";
        String data = Utils.getDataFromSD(Clickspath);
        json = JsonUtils.getJsonStr(data, "tagtypes");
        List<ClicksInfoBean> list = (List<ClicksInfoBean>) JsonUtils.jsonStrToList(json,
                new TypeToken<ArrayList<ClicksInfoBean>>() {
                }.getType());
        return list;
    }

    /**
     * 点击统计数据上传服务器端
     * @param id
     */

    private void uploadClicksInfo(String id,String type) {
        // Runs only when Utils.isConnect reports a connection. It clears reqParam first, which
        // drops any entries set through mapPutValue. It then posts one log entry with clicknum 1
        // through the token path, with a plain body, no dialog and type 989.
        if(Utils.isConnect(this)){
            reqParam.clear();
            JSONObject param = new JSONObject();
            try {
                param.put("systemid", 1);
                param.put("channel", ChannelsUtils.getChannel(this));
                // imeimac joins IMEI and MAC directly, with no separator.
                param.put("imeimac", PhoneUtils.getImei(this) + PhoneUtils.getMacAddress(this));
                if (!TextUtils.isEmpty(Constant.user.uid)) {
                    param.put("userid", Constant.user.uid);
                }
                JSONArray logs = new JSONArray();
                JSONObject log1 = new JSONObject();
                log1.put("tagid",id);
                log1.put("tagtype",type);
                log1.put("clicknum","1");
                logs.put(log1);
                param.put("logs", logs);
                exePostQureyAddToken("http://api.example/comic_v2/customer_clicklog", param.toString(), false, 989);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }



    /**
     * Routes a banner by its numeric targetmethod: 2 opens a subject list, 3 a ranking, 4 a book
     * and 5 a web page. 7 and 17 do nothing, and any other number opens a fixed page in the system
     * browser. A null bean returns at once; a non-numeric targetmethod throws
     * NumberFormatException.
     */
    protected void toTargetActivity(Context context, BookShopBannerBean bean, String ad) {
        if(bean == null){
            return;
        }
        switch (Integer.parseInt(bean.targetmethod)) {
            case 2:// 跳专题
                Intent subjectIntent = new Intent(BaseActivity.this, CategoryDetailActivity.class);
                subjectIntent.putExtra("type", "1");
                subjectIntent.putExtra("title", bean.title);
                subjectIntent.putExtra("keyword", bean.targetargument);
                subjectIntent.putExtra("selector", "subject");
                subjectIntent.putExtra("ad", ad);
                startActivity(subjectIntent);
                break;
            case 3:// 跳排行
                Intent intent = new Intent(BaseActivity.this, RankingDetailActivity.class);
                intent.putExtra("type", "2");
                intent.putExtra("keyword", bean.targetargument);
                intent.putExtra("title", bean.title);
                intent.putExtra("subtitle", bean.name);
                intent.putExtra("ad", ad);
                startActivity(intent);
                break;
            case 4:// 跳书籍
                Intent bookIntent = new Intent(BaseActivity.this, BookDetailActivity.class);
                bookIntent.putExtra("bigbookid", bean.targetargument);
                bookIntent.putExtra("ad", ad);
                startActivity(bookIntent);
                break;
            case 5:// 活动页
                String url = bean.targetargument;
                String cornere = bean.cornermark.trim();
                // Only banners whose trimmed corner mark is 活动 get the stored rotateArgs appended:
                // page?id=3 becomes page?id=3& followed by the args, and page becomes page?
                // followed by them. contenturl carries the result and url keeps the original.
                if ("活动".equals(cornere)) {
                    int index = url.indexOf("?");
                    String rotateArgs = getLocalString("rotateArgs", "");
                    if (index != -1) {
                        url = url + "&" + rotateArgs;
                    } else {
                        url = url + "?" + rotateArgs;
                    }
                }
                Intent actIntent = new Intent(context, WebViewActivity.class);
                actIntent.putExtra("contenturl", url);
                actIntent.putExtra("url", bean.targetargument);
                actIntent.putExtra("cornere", cornere);
                actIntent.putExtra("ad", ad);
                startActivity(actIntent);
                break;
            case 7:
                break;
            case 17:
                break;
            default:
                // A failure to start the browser shows the url_error toast instead of propagating.
                try {
                    Intent outIntent = new Intent();
                    outIntent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse("http://www.site.example/upload_tv/");
                    outIntent.setData(content_url);
                    startActivity(outIntent);
                } catch (Exception e) {
                    Toast.makeText(context, getString(R.string.url_error),Toast.LENGTH_LONG).show();
                }
                break;
        }
    }


    /**
     * Takes the text after the last slash, up to the first question mark. Example:
     * covers/a/b.jpg?w=200 gives b.jpg. A string with no slash starts at index 0, because
     * lastIndexOf returns -1.
     */
    public static String getImageNameFromUrl(String newstr) {
        int s = newstr.lastIndexOf("/");
        int e = newstr.indexOf("?");
        String subbookname = "";
        if (e != -1) {
            subbookname = newstr.substring(s + 1, e);
        } else {
            subbookname = newstr.substring(s + 1);
        }
        return subbookname;
    }

    /*** 社区版块收藏 **/
    public void postCollection(String uid, String communitysectionid, String type) {
        // Runs only for a non-empty uid. It posts through the JSONObject overload with no dialog
        // and type -1, which the base finishQuery only uses to close the dialog. A JSON error is
        // printed, and the partly built object is still sent.
        if (!TextUtils.isEmpty(uid))
        {
            JSONObject object = new JSONObject();
            try {
                object.put("userid", uid);
                object.put("communitysectionid", communitysectionid);
                object.put("type", type);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            exePostQuery("http://api.example/comic/communitysectioncollect", object, false, -1);
        }
    }


    /**
     * 判断显示设置
     *
     * @param value
     * @return
     */
    public boolean showGame(String value) {
        return ConfigUtils.showGame(this,value);
    }

    /**
     * 清空列表对象
     * @param list
     * @param <T>
     */
    public <T> void cleanList(List<T> list){
        // Empties the list in place, so every other holder of the same list sees it empty, then
        // asks the VM for a collection; null is ignored.
        if (list != null) {
            list.clear();
            System.gc();
        }
    }

    public void toMiguAcitvity(String viewtype, String sourcePartUrl,
			   String bookname, String partname)
    {
    }

    /**
     * A stored part_order preference overrides the config: any non-empty value other than reverse
     * gives true, and reverse gives false. Without a stored value, the mhzjdxxs config value
     * decides.
     */
    public boolean isDasc(){
        boolean order = ConfigUtils.showGame(this,"mhzjdxxs");
        String json = getLocalString("part_order",null);
        if (!TextUtils.isEmpty(json)) {
            return !TextUtils.equals(json,"reverse");
        }else {
            return order;
        }
    }

    /**
     * Maps 1 to 7 onto the zhou_1 to zhou_7 strings; any other number returns an empty string.
     */
    public String week(int day){
        String val = "";
        switch (day) {
            case 1:
                val = getResources().getString(R.string.zhou_1);
                break;
            case 2:
                val = getResources().getString(R.string.zhou_2);
                break;
            case 3:
                val = getResources().getString(R.string.zhou_3);
                break;
            case 4:
                val = getResources().getString(R.string.zhou_4);
                break;
            case 5:
                val = getResources().getString(R.string.zhou_5);
                break;
            case 6:
                val = getResources().getString(R.string.zhou_6);
                break;
            case 7:
                val = getResources().getString(R.string.zhou_7);
                break;
            default:
                break;
        }
        return val;
    }

    /**
     * 获取机器码
     *
     * @return
     */
    public String getMachineId(Context context) {
        // Returns null when MAC and IMEI are both empty; otherwise it returns Utils.getMD5 of the
        // MAC followed by the IMEI.
        String mac = PhoneUtils.getMacAddress(context);
        String imei = PhoneUtils.getImei(context);
        String deviceInfo = null;
        if (!TextUtils.isEmpty(mac) || !TextUtils.isEmpty(imei)) {
            deviceInfo = mac + imei;
            deviceInfo = Utils.getMD5(deviceInfo.getBytes());
        }
        return deviceInfo;
    }

}
