/*
 * Hosts a full-screen WebView that loads a page handed over through Intent extras and lets that
 * page drive login and reloads. Page JavaScript calls the TvLogin and Rotate bridges;
 * TvLogin.setResult decrypts the returned payload and posts its id, and finishQuery routes the
 * reply by flag to parserUserInfoJson. That stores the user in Constant.user and the USER table,
 * then asks the server for collections, and syncDb writes them to MY_COLLECTION on a worker
 * thread. A broadcast or any activity result reloads url with the stored rotateArgs plus encrypted
 * mac and imei.
 */
package com.peltario.comicsisland.tv.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.encryptDecrypt.LibFuns;
import com.google.gson.reflect.TypeToken;
import de.greenrobot.event.EventBus;
import com.peltario.comicsisland.tv.R;
import com.peltario.comicsisland.tv.bean.BigBookBean;
import com.peltario.comicsisland.tv.bean.SourceBean;
import com.peltario.comicsisland.tv.bean.SyncCollectionBean;
import com.peltario.comicsisland.tv.database.DatabaseOperator;
import com.peltario.comicsisland.tv.rsa.Base64Algo;
import com.peltario.comicsisland.tv.rsa.Encryptor;
import com.peltario.comicsisland.tv.rsa.KeyManager;
import com.peltario.comicsisland.tv.updata.UpdataInfo;
import com.peltario.comicsisland.tv.utils.Constant;
import com.peltario.comicsisland.tv.utils.JsonUtils;
import com.peltario.comicsisland.tv.utils.ToastUtils;
import com.peltario.comicsisland.tv.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * web view
 */
public class WebViewActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Created in init and destroyed in onDestroy; the broadcast receiver and onActivityResult
     * reload it without null checks, so they rely on init having run.
     */
    private WebView webView;
    private LinearLayout layout;
    private RelativeLayout backLay;
    private BroadcastReceiver receiver;
    /**
     * contenturl is the first page loaded by init, while url is the base that later reloads build
     * on; imei and mac hold encrypted values and stay null if encryption was skipped or failed.
     */
    private String contenturl, from, imei, mac, url, cornere,ad;
    private ImageView backimg;
    /**
     * Written only by the page through Rotate.setUrl.
     */
    private String contentUrl;
    /**
     * Opened in onCreate before any query can finish, because parserUserInfoJson and syncDb write
     * through it.
     */
    private DatabaseOperator dbo;

    /**
     * Desktop browser user agent applied only when the caller passed from equal to LoginActivity.
     */
    private static final String QQ_LOGIN_AGENT = "Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/50.0.2661.87 Safari/537.36";

    /**
     * The Intent extras must be read before init, since init picks the user agent from from and
     * the first URL from cornere and contenturl.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        dbo = DatabaseOperator.getInstance(this);
        dbo.openDatabase();
        String imei1 = getIMEI(), mac1 = getMacAddress();
        // Any Exception or Error from LibFuns is swallowed, leaving imei or mac null, so a later
        // URL concatenation writes the text null for that parameter.
        try {
            if (!TextUtils.isEmpty(imei1)) {
                imei = LibFuns.EncryptStr(imei1);
            }
            if (!TextUtils.isEmpty(mac1)) {
                mac = LibFuns.EncryptStr(mac1);
            }
        }catch (Exception e){
        }catch (Error e){
        }
        Intent intent = getIntent();
        from = intent.getStringExtra("from");
        contenturl = intent.getStringExtra("contenturl");
        url = intent.getStringExtra("url");
        cornere = intent.getStringExtra("cornere");
        ad = intent.getStringExtra("ad");

        init();

        regust();
    }

    /**
     * WebView timer pausing and resuming apply to every WebView in the process, so they are paired
     * with this activity's pause and resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.resumeTimers();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            webView.pauseTimers();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void init() {
        backLay = (RelativeLayout) findViewById(R.id.back_lay);
        // The background image is optional, so an OutOfMemoryError while decoding it is ignored
        // and the page still loads without it.
        try {
            backimg = new ImageView(this);
            backimg.setBackgroundResource(R.drawable.back_ground);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            backimg.setLayoutParams(params);
            backLay.addView(backimg);
        } catch (OutOfMemoryError e) {
        }

        // Built in code and added to the layout, so onDestroy can remove and destroy it
        // explicitly.
        webView = new WebView(this);
        layout = (LinearLayout) findViewById(R.id.layout);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(layoutParams);
        layout.addView(webView);

        WebSettings webSettings = webView.getSettings();
        if ("LoginActivity".equals(from)) {
            webSettings.setUserAgentString(QQ_LOGIN_AGENT);
        }
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClientImpl());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });
        // Pages reach these objects as window.tvLogin and window.rotate; only methods marked with
        // JavascriptInterface are callable.
        webView.addJavascriptInterface(new TvLogin(), "tvLogin");
        webView.addJavascriptInterface(new Rotate(), "rotate");
        // Only when cornere matches this literal are the encrypted mac and imei appended, and
        // contenturl is assumed to already carry a query, because the first separator is an
        // ampersand.
        if ("活动".equals(cornere)) {
            webView.loadUrl(contenturl + "&mac="
                    + mac + "&imei=" + imei);
        } else {
            webView.loadUrl(contenturl);
        }
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String s1, String s2,
                                        String s3, long l) {
                // The file name is whatever follows the last slash, so a/b/app.apk gives app.apk;
                // a URL with no slash gives index -1 and the whole URL becomes the name.
                int index = url.lastIndexOf("/");
                String name = url.substring(index + 1);
                downLoadApk(url, name);
            }
        });
    }

    /**
     * 解密数据
     */
    private String decryptData(String encryptData) {
        // The combined key string is split at character 16: the first 16 characters are the AES
        // key and the rest is the IV.
        String combineStr = KeyManager.getAESKey(this);
        String key = combineStr.substring(0, 16);
        String iv = combineStr.substring(16);
        byte[] totalData = Base64Algo.decode(encryptData);
        // The first 20 decoded bytes are dropped and the remainder is decrypted, so 52 decoded
        // bytes leave 32 bytes at positions 20 to 51; fewer than 20 bytes give a negative array
        // size and an exception.
        byte[]decryptData=new byte[totalData.length-20];
        for (int i = 20,j=0;i < totalData.length;i++){
        	decryptData[j++]=totalData[i];
        }
        return Encryptor.decrypt(key, iv, decryptData);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back always closes this screen; when ad equals MainActivity, ViewPagerActivity is
            // started first so the user lands there rather than leaving.
            case KeyEvent.KEYCODE_BACK:// 监听返回键
                if("MainActivity".equals(ad)){
                    Intent intent = new Intent(this,ViewPagerActivity.class);
                    startActivity(intent);
                }
                finish();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    /**
     * Registers a receiver for the action com.action.webviewactivity; it stays registered until
     * onDestroy unregisters it.
     */
    public void regust() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("com.action.webviewactivity")) {
                    String rotateArgs = getLocalString("rotateArgs", "");
                    String webUrl;
                    // The separator depends on whether url already has a query: a?x=1 becomes
                    // a?x=1& plus rotateArgs, while a becomes a? plus rotateArgs.
                    if (url.indexOf("?") != -1) {
                        webUrl = url + "&" + rotateArgs;
                    } else {
                        webUrl = url + "?" + rotateArgs;
                    }
                    // rotateArgs comes from the local store at delivery time, so the reload uses
                    // its latest saved value.
                    webView.loadUrl(webUrl + "&mac=" + mac + "&imei=" + imei);
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter("com.action.webviewactivity");
        registerReceiver(receiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        webView.removeAllViews();
        webView.destroy();
        // unregisterReceiver throws if the receiver is not registered, so the failure is caught
        // and logged rather than breaking teardown.
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (null != backimg) {
            backLay.removeView(backimg);
            backimg = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returning activity result, whatever its request or result code, reloads the page the
        // same way the broadcast receiver does.
        String rotateArgs = getLocalString("rotateArgs", "");
        String webUrl;
        if (url.indexOf("?") != -1) {
            webUrl = url + "&" + rotateArgs;
        } else {
            webUrl = url + "?" + rotateArgs;
        }
        webView.loadUrl(webUrl + "&mac=" + mac + "&imei=" + imei);
    }

    /**
     * Bridge methods run on a WebView background thread, not the UI thread.
     */
    class Rotate {
        @JavascriptInterface
        public void startShare(String num) {
            if (num == null && "".equals(num)) {
                return;
            } else {
            }
        }

        @JavascriptInterface
        public void setUrl(String ul) {
            contentUrl = ul;
        }
    }

    class TvLogin {
        /**
         * An empty source means the page reported a failed login and a toast is shown. Otherwise
         * the payload is decrypted, its id is sent to getUserInfo, and the screen closes straight
         * away.
         */
        @JavascriptInterface
        public void setResult(String source) {
            if (TextUtils.isEmpty(source)) {
                ToastUtils.showLong(WebViewActivity.this, getString(R.string.login_failed));
            } else {
                String id = Utils.getJsonStr(decryptData(source), "id");
                getUserInfo(id);
                finish();
            }

        }
    }

    private class WebViewClientImpl extends WebViewClient {

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error cancels the load instead of proceeding.
            handler.cancel();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Each page start shows the progress dialog and each finish dismisses it, so they stay
            // paired per navigation.
            showProgressDialog();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            dismissProgressDialog();
        }
    }

    /**
     * 从服务器同步收藏
     */
    private void syncCollectionFromSever() {
        // Needs a network connection and a non-empty uid; parserUserInfoJson sets the uid before
        // calling here. The shared reqParam map is cleared first so parameters from earlier
        // queries are not sent again.
        if (Utils.isConnect(this) && !TextUtils.isEmpty(Constant.user.uid)) {
            reqParam.clear();
            reqParam.put("userid", Constant.user.uid);
            exeGetQuery("http://api.comics.example/comic/bigbookcollectlist", false, 1);
        }
    }

    private void getUserInfo(String id) {
        if (Utils.isConnect(this)) {
            reqParam.clear();
            JSONObject object = new JSONObject();
            try {
                object.put("id", id);
                // Flag 6 tags the reply, so finishQuery hands it to parserUserInfoJson.
                exePostQureyForEncrypt("http://api.comics.example/comic_v2/userinfo", object.toString(), true, 6);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void finishQuery(String json, int flag) {
        super.finishQuery(json, flag);
        // Flag 1 is the collection query from syncCollectionFromSever and flag 6 is the user info
        // query from getUserInfo; other flags are ignored.
        switch (flag) {
            case 1://同步收藏
                parserSyncCollectJson(json);
                break;
            case 6:
                parserUserInfoJson(json);
                break;
            default:
                break;
        }
    }

    /**
     * 同步收藏
     */
    private void parserSyncCollectJson(String json) {
        // Collections are processed only when code is the string 200 and info parses to a
        // non-empty list; parse errors are logged and dropped.
        if (TextUtils.isEmpty(json)) return;
        String code = JsonUtils.getJsonStr(json, "code");
        if ("200".equals(code)) {
            try {
                // 解析通过账号同步的收藏数据
                List<SyncCollectionBean> mSyncCollectionBeanList = JsonUtils.jsonStrToList(Utils.getJsonStr(json, "info"), new TypeToken<ArrayList<SyncCollectionBean>>() {
                }.getType());
                if (mSyncCollectionBeanList != null && !mSyncCollectionBeanList.isEmpty()) {
                    syncDb(mSyncCollectionBeanList);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 解析用户信息
     */
    private void parserUserInfoJson(String json) {
        // Every profile field is copied from info into the shared Constant.user. Fields this
        // response does not carry, such as accesstoken and platform, keep their previous values
        // and are saved along with it.
        if (TextUtils.isEmpty(json)) return;

        String info = Utils.getJsonStr(json, "info");
        if (TextUtils.isEmpty(info)) return;
        try {
            String uid = Utils.getJsonStr(info, "id");
            Constant.user.uid = uid;
            // islogout is set to 1 here for every successful profile response.
            Constant.user.islogout = "1";
            Constant.user.profileimageurl = Utils.getJsonStr(info, "profileimageurl");
            Constant.user.signatures = Utils.getJsonStr(info, "signature");
            Constant.user.screenname = Utils.getJsonStr(info, "screenname");
            Constant.user.fromarea = Utils.getJsonStr(info, "fromarea");
            Constant.user.birthday = Utils.getJsonStr(info, "birthday");
            Constant.user.gender = Utils.getJsonStr(info, "gender");
            Constant.user.userlevel = Utils.getJsonStr(info, "userlevel");

            ContentValues values = new ContentValues();
            values.put("accesstoken", Constant.user.accesstoken);
            values.put("platform", Constant.user.platform);
            values.put("logininfo", Constant.user.logininfo);
            values.put("otheruid", Constant.user.otherUid);
            values.put("uid", Constant.user.uid);
            values.put("islogout", Constant.user.islogout);
            values.put("screenname", Constant.user.screenname);
            values.put("profileimageurl", Constant.user.profileimageurl);
            values.put("gender", Constant.user.gender);
            values.put("lastlogindevicename", Constant.user.lastlogindevicename);
            values.put("lastloginsystemversion", Constant.user.lastloginsystemversion);
            values.put("address", Constant.user.fromarea);
            values.put("birthday", Constant.user.birthday);
            values.put("signatures", Constant.user.signatures);
            values.put("userlevel", Constant.user.userlevel);

            dbo.insertData("USER", values);
            // The user is stored before collections are requested, and login_success is posted on
            // EventBus only after both steps, so subscribers see a saved user.
            syncCollectionFromSever();

            EventBus.getDefault().post("login_success");
            ToastUtils.showLong(this, getString(R.string.login_success));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * 将同步的收藏写入本地数据库
     */
    private void syncDb(List<SyncCollectionBean> bigbooklist) {
        // updataSync returns the entries still to fill in; a null or empty list means nothing is
        // written.
        final List<SyncCollectionBean> backList = dbo.updataSync(bigbooklist);

        if (backList != null) {
            try {
                if (!backList.isEmpty()) {
                    // Each entry triggers two lookups for its bigbookid, so the loop runs off the
                    // UI thread and inserts as it goes.
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < backList.size(); i++) {
                                ContentValues cv = null;
                                String result1 = UpdataInfo.updataBookInfo(WebViewActivity.this,
                                        backList.get(i).bigbookid);
                                String result2 = UpdataInfo.updataSource(WebViewActivity.this,
                                        backList.get(i).bigbookid);
                                String comicsdetail = Utils.getJsonStr(Utils.getJsonStr(
                                        result1, "info"), "comicsdetail");
                                // A row is built only from the first book detail; book fields come
                                // from that detail, while chapter, read time and page index come
                                // from the synced entry.
                                if (comicsdetail != null && !comicsdetail.isEmpty()) {
                                    List<BigBookBean> comicsdetailList = JsonUtils.jsonStrToList(comicsdetail,
                                            new TypeToken<ArrayList<BigBookBean>>() {
                                            }.getType());
                                    if (comicsdetailList != null && comicsdetailList.size() > 0) {
                                        cv = new ContentValues();
                                        cv.put("communitysectionid", comicsdetailList.get(0).communitysectionid);
                                        cv.put("bigmid", comicsdetailList.get(0).bigbook_id);
                                        cv.put("bigmname", comicsdetailList.get(0).bigbook_name);
                                        cv.put("lastselect", 0);
                                        cv.put("mname", comicsdetailList.get(0).bigbook_name);
                                        cv.put("superscript", comicsdetailList.get(0).superscript);
                                        cv.put("cid", backList.get(i).partid);
                                        cv.put("cname", backList.get(i).partname);
                                        cv.put("cnum", 0);
                                        cv.put("author", comicsdetailList.get(0).bigbook_author);
                                        cv.put("score", comicsdetailList.get(0).gradescore);
                                        cv.put("logourl", comicsdetailList.get(0).coverurl);
                                        cv.put("processtype", comicsdetailList.get(0).progresstype);
                                        cv.put("readtime", backList.get(i).lastreadtime);
                                        cv.put("upflag", 0);
                                        cv.put("cate", 1);
                                        cv.put("pageurl", "");
                                        cv.put("first", 1);
                                        cv.put("CLICKPID", backList.get(i).pageindex);
                                    }
                                }

                                String comicssource = Utils.getJsonStr(Utils.getJsonStr(result2, "info"), "comicssource");
                                // The length check rejects short values such as the empty list [],
                                // which has length 2.
                                if (!TextUtils.isEmpty(comicssource) && comicssource.length() > 2) {
                                    List<SourceBean> comicssourceList = JsonUtils.jsonStrToList(comicssource, new TypeToken<ArrayList<SourceBean>>() {
                                    }.getType());
                                    if (comicssourceList != null && !comicssourceList.isEmpty()) {
                                        // Source fields are only added to an existing row; without
                                        // book details the entry is skipped.
                                        if (cv == null) continue;

                                        cv.put("UPDATAPARTNAME", comicssourceList.get(0).updatemessage);
                                        cv.put("mid", comicssourceList.get(0).book_id);
                                        cv.put("LASTUPTIME", comicssourceList.get(0).updatedate);
                                        cv.put("lastupcid", comicssourceList.get(0).updatemessage);
                                    }
                                }
                                // Entries with no book details are skipped, so MY_COLLECTION never
                                // receives a row that has only source fields.
                                if (cv == null) continue;
                                dbo.insertData("MY_COLLECTION", cv);
                            }
                        }
                    });
                    thread.start();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
