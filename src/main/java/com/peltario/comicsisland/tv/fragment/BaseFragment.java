/*
 * Provides a base Fragment that subclasses extend to send HTTP requests and receive the results
 * through overridable hooks. The exeGetQuery and exePostQuery variants copy reqParam into request
 * parameters, install a cookie policy and cookie store on the shared AsyncHttpClient, and
 * optionally show the progress dialog. They then route the reply to finishQuery or failQuery,
 * passing the caller's flag. The token path chains exeGetQueryAddToken, getAesKeyGet, getTokenGet
 * and finishQueryGet to refresh a stored key or token and resend, with tokenCount and keyCount
 * bounding the retries. The class also forces display density from screen height in onCreate,
 * wraps SharedPreferences access, shows toasts through an inner Handler, downloads and installs
 * APK files on a background thread, and routes banner clicks to activities.
 */
package com.peltario.comicsisland.tv.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.xiaomi.mistatistic.sdk.MiStatInterface;
import com.peltario.comicsisland.tv.R;
import com.peltario.comicsisland.tv.activity.BookDetailActivity;
import com.peltario.comicsisland.tv.activity.CategoryDetailActivity;
import com.peltario.comicsisland.tv.activity.RankingDetailActivity;
import com.peltario.comicsisland.tv.activity.WebViewActivity;
import com.peltario.comicsisland.tv.bean.BookShopBannerBean;
import com.peltario.comicsisland.tv.bean.VersionInfoBean;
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
import com.peltario.comicsisland.tv.utils.JsonUtils;
import com.peltario.comicsisland.tv.utils.LogUtils;
import com.peltario.comicsisland.tv.utils.PhoneUtils;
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
import java.util.HashMap;
import java.util.Iterator;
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
import org.json.JSONObject;

public class BaseFragment extends Fragment{ 
	/**
	 * Extra request parameters that every query method copies into its request. Subclasses fill
	 * it, usually through mapPutValue, before calling a query. The token path reads it again on
	 * each resend, so it must still hold the same entries when a key or token refresh repeats the
	 * request.
	 */
	protected HashMap<String,String> reqParam;	
	private ProgressDialog progressDialog=null;
	/**
	 * Values for msg.what that the download code posts to handler: DOWN_ERROR when the
	 * download-and-install thread throws, GET_UNDATAINFO_ERROR when getFileFromServer catches an
	 * exception.
	 */
	protected static final int DOWN_ERROR = 1;  
    protected static final int GET_UNDATAINFO_ERROR =2;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * One client per fragment, shared by all query methods; each query re-registers the cookie
	 * policy and replaces the cookie store before sending.
	 */
	private AsyncHttpClient client=new AsyncHttpClient();
	private MyHandler myHandler=new MyHandler();
    protected VersionInfoBean versioninfo=new VersionInfoBean();
    /**
     * Static, so the last fragment of this hierarchy to run onCreate sets the size seen by all of
     * them.
     */
    public static int screenWidth;
	public static int screenHeight;
	public DisplayMetrics dm;
	public float density;
	/**
	 * Densities that setDensity forces for screen heights of exactly 1080, 720 and 540 pixels.
	 */
	public final float DENSITY_1080P = 2.0f;
	public final float DENSITY_720P = 1.5f;
	public final float DENSITY_540P = 1.0f;
	/**
	 * Lazily created loading dialog shared by showProgressDialog and dismissProgressDialog;
	 * progressDialog above is a separate field used only by stopProgressDialog.
	 */
	private ProgressDialog mProgressDialog;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// sharedata and editdata open the same preferences file, and every getLocal and setLocal
		// helper depends on them, so those helpers must not be called before onCreate.
		sharedata=getActivity().getApplicationContext().getSharedPreferences("com.android.comicsisland", Context.MODE_PRIVATE);
		editdata=getActivity().getApplicationContext().getSharedPreferences("com.android.comicsisland", Context.MODE_PRIVATE).edit();		
		reqParam=new HashMap<String,String>();
		// Receives the error messages that the download threads post; the field is protected, so
		// subclasses can assign their own handler.
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {  
				
	        }   
			}
		};
		
		 dm = new DisplayMetrics();
		// Replaces the freshly built DisplayMetrics with the Resources' own metrics object, which
		// setDensity then modifies in place.
		dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        setDensity();
        // Read only after setDensity so that the field holds any forced value; on a 720-pixel-high
        // screen it becomes 1.5 whatever the device reported.
        density = dm.density;

		
	}
	/**
	 * 根据屏幕高度设置屏幕的尺寸
	 */
	private void setDensity() {
		// Chooses by exact screen height only: 1080 forces 2.0, 720 forces 1.5, 540 forces 1.0,
		// and any other height, such as 800, leaves the system value untouched. Writing into the
		// shared metrics changes how later dp values are converted for this Resources object.
		if(screenHeight == 1080 && getResources().getDisplayMetrics().density != DENSITY_1080P){
			getResources().getDisplayMetrics().density = DENSITY_1080P;
		}else if(screenHeight == 720 && getResources().getDisplayMetrics().density != DENSITY_720P){
			getResources().getDisplayMetrics().density = DENSITY_720P;
		}else if(screenHeight == 540 && getResources().getDisplayMetrics().density != DENSITY_540P){
			getResources().getDisplayMetrics().density = DENSITY_540P;
		}

		// scaledDensity is forced to the same values so that sp text sizes scale along with the
		// overridden dp values.
		if(screenHeight == 1080 && getResources().getDisplayMetrics().scaledDensity != DENSITY_1080P){
			getResources().getDisplayMetrics().scaledDensity = DENSITY_1080P;
		}else if(screenHeight == 720 && getResources().getDisplayMetrics().scaledDensity != DENSITY_720P){
			getResources().getDisplayMetrics().scaledDensity = DENSITY_720P;
		}else if(screenHeight == 540 && getResources().getDisplayMetrics().scaledDensity != DENSITY_540P){
			getResources().getDisplayMetrics().scaledDensity = DENSITY_540P;
		}
	}
	/**
	 * Called by MyHandler for any message whose what is not one of its two toast codes; subclasses
	 * override it to react to sendMessage and sendMessageDely.
	 */
	protected void handleOtherMessage(int flag){}
	protected int getScreenWidth(){
		return screenWidth;
	}
	
	private SharedPreferences sharedata;
	private SharedPreferences.Editor editdata;	
	protected Handler handler;
	/**
	 * Success hook that receives the raw response body and the flag given to the query. The base
	 * version only dismisses the loading dialog, so overrides should call super or dismiss the
	 * dialog themselves.
	 */
	protected void finishQuery(String str,int flag) {
		dismissProgressDialog();
	}
	
	/**
	 * Failure hook with the error, any response body and the query flag; like finishQuery, it only
	 * closes the dialog unless a subclass overrides it.
	 */
	protected void failQuery(Throwable t,String strMsg,int flag){
		dismissProgressDialog();
	}
	
	protected void cancelQuery(){
		dismissProgressDialog();
	}
	
	/**
	 * Any exception from cancel is printed and swallowed, so a callback arriving after the window
	 * is gone does not propagate it.
	 */
	public void dismissProgressDialog(){
		try {
			if (mProgressDialog != null) {
				mProgressDialog.cancel();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Convenience form that passes no Context, so a failure gets no network toast, only failQuery.
	 */
	protected void exeGetQuery(String url, boolean showDialog,final int flag){ 
		exeGetQuery(url, showDialog, null, flag);
	}
	
	public String getChannelID(){
		return ChannelsUtils.getChannel(getActivity());
	}
	
	public void showProgressDialog(){
		// The dialog is built once and then reused; it can be cancelled with the back key but not
		// by touching outside it.
		if(mProgressDialog == null){
			mProgressDialog = new CustomProgressDialog(getActivity());
			mProgressDialog.setCancelable(true);
			mProgressDialog.setCanceledOnTouchOutside(false);
		}
		// Shows only while the host activity is not finishing and the fragment is visible, so a
		// query started from a hidden fragment runs without a dialog; getActivity must be non-null
		// here.
		if (!getActivity().isFinishing() && isVisible()) {
			try {
				mProgressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	     
	/**
	 * Sends a GET with channelid followed by every reqParam entry. With a non-null context, the
	 * request is passed that context, and a failure also shows the netWrong toast before
	 * failQuery.
	 */
	protected void exeGetQuery(String url, boolean showDialog,Context context,final int flag){
		RequestParams params=new RequestParams();		
		String channelId = getChannelID();
		params.put("channelid", channelId);
		if(reqParam!=null&&!reqParam.isEmpty()){			
			Iterator iter = reqParam.keySet().iterator();               
		    while (iter.hasNext()) {  
		    	String key = (String) iter.next();  
		    	params.put(key,reqParam.get(key));  
		    }    
		}					
		// The policy registered under the name "comics" uses browser-compatible parsing but skips
		// cookie validation, so cookies that fail domain or path checks are still stored.
		// Registering again on each call replaces the previous entry under that name.
		CookieSpecFactory csf = new CookieSpecFactory() {  
	        public CookieSpec newInstance(HttpParams params) {  
	            return new BrowserCompatSpec() {  
	                @Override  
	                public void validate(Cookie cookie, CookieOrigin origin)  
	                        throws MalformedCookieException {  
	                    // 不校验 cookie
	                }  
	            };  
	        }  
	    };  
	    client.getDefHttpClient().getCookieSpecs().register("comics", csf);  
	    client.getDefHttpClient().getParams().setParameter(ClientPNames.COOKIE_POLICY, "comics");			
		PersistentCookieStore myCookieStore=new PersistentCookieStore(getActivity().getApplicationContext());									
		client.setCookieStore(myCookieStore);
		if(showDialog){			
			showProgressDialog();
		}
		if(context!=null){
			// Both branches hand the body and flag straight to finishQuery or failQuery; onStart
			// and onFinish do nothing.
			client.get(context, url, params, new AsyncHttpResponseHandler() {		
				@Override
				public void onStart() {}
				@Override
				public void onSuccess(String content) {
					finishQuery(content,flag);
				}
				@Override
				public void onFailure(Throwable error, String content){
					Utils.showToast(context.getApplicationContext(), R.string.netWrong, Toast.LENGTH_SHORT);
					failQuery(error,content,flag);				
				}
				@Override
				public void onFinish() {}
			});
		} else {
			client.get(url, params, new AsyncHttpResponseHandler() {			
				@Override
				public void onStart() {}				
				@Override
				public void onSuccess(String content) {
					finishQuery(content,flag);
				}				
				@Override
				public void onFailure(Throwable error, String content){
					failQuery(error,content,flag);				
				}				
				@Override
				public void onFinish() {}
			});
		}
	}
	
	/**
	 * Sends a form POST carrying only the reqParam entries, without channelid, using the same
	 * cookie setup as exeGetQuery and reporting through the same hooks.
	 */
	protected void exePostQuery(String url, boolean showDialog,final int flag){
		RequestParams params=new RequestParams();
		if(reqParam!=null&&!reqParam.isEmpty()){			
			Iterator iter = reqParam.keySet().iterator();
		    while (iter.hasNext()) {  
		    	String key = (String) iter.next();  
		    	params.put(key,reqParam.get(key)); 
		    }    
		}					
		CookieSpecFactory csf = new CookieSpecFactory() {  
	        public CookieSpec newInstance(HttpParams params) {  
	            return new BrowserCompatSpec() {  
	                @Override  
	                public void validate(Cookie cookie, CookieOrigin origin)  
	                        throws MalformedCookieException {  
	                    // 不校验 cookie
	                }  
	            };  
	        }  
	    };  
	    client.getDefHttpClient().getCookieSpecs().register("comics", csf);
	    client.getDefHttpClient().getParams().setParameter(ClientPNames.COOKIE_POLICY, "comics");			
		PersistentCookieStore myCookieStore=new PersistentCookieStore(getActivity().getApplicationContext());									
		client.setCookieStore(myCookieStore);
		if(showDialog){			
			showProgressDialog();
		}			
		client.post(url, params, new AsyncHttpResponseHandler() {			
			@Override
			public void onStart() {}				
			@Override
			public void onSuccess(String content) {				
				finishQuery(content,flag);
			}				
			@Override
			public void onFailure(Throwable error, String content){				
				failQuery(error,content,flag);				
			}				
			@Override
			public void onFinish() {}
		});
	
	}
	
	/**
	 * 
	* @Title: exeGetQueryAddToken  
	* @Description: get请求添token
	 */
	protected void exeGetQueryAddToken(final String url, final boolean showDialog,final int flag) {
		// Fixed fields apptype, channel and appversion go in first, then the reqParam entries,
		// then token, which becomes an empty string when no token is stored.
		RequestParams params = new RequestParams();
		params.put("apptype", "7");
		params.put("channel", ChannelsUtils.getChannel(getActivity()));
		params.put("appversion", AppUtils.getVersionName(getActivity()));
		if (reqParam != null && !reqParam.isEmpty()) {
			Iterator iter = reqParam.keySet().iterator();
			while (iter.hasNext()) {
				String key = (String) iter.next();
				params.put(key, reqParam.get(key));
			}
		}
		params.put("token", KeyManager.getToken(getActivity()) == null ? "" : KeyManager.getToken(getActivity()));
		// Both retry counters restart for every request a caller makes; retryGetQueryAddToken
		// restores them after its internal call, so refresh attempts keep counting across resends.
		tokenCount = 0;
		keyCount = 0;
		String aesKey = KeyManager.getAESKey(getActivity());
		// Preparation order: with no stored AES key, fetch one and then a token; with a key but no
		// token, fetch only the token; only when both exist is the request sent. Each fetch ends
		// by calling this method again, which rebuilds params from scratch.
		if (TextUtils.isEmpty(aesKey)) {
			getAesKeyGet(url, showDialog, flag, true);
		} else {
			String token = KeyManager.getToken(getActivity());
			if (TextUtils.isEmpty(token)) {
				getTokenGet(aesKey, url, showDialog, flag);
			} else {
				CookieSpecFactory csf = new CookieSpecFactory() {
					public CookieSpec newInstance(HttpParams params) {
						return new BrowserCompatSpec() {
							@Override
							public void validate(Cookie cookie, CookieOrigin origin) throws MalformedCookieException {
								// 不校验 cookie
							}
						};
					}
				};
				client.getDefHttpClient().getCookieSpecs().register("comics", csf);
				client.getDefHttpClient().getParams().setParameter(ClientPNames.COOKIE_POLICY, "comics");
				PersistentCookieStore myCookieStore = new PersistentCookieStore(getActivity());
				client.setCookieStore(myCookieStore);

				if (showDialog) {
					showProgressDialog();
				}
				// Unlike the plain GET, the reply goes to finishQueryGet, which checks the server
				// code and may refresh credentials and resend.
				client.get(url, params, new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(String content) {
						finishQueryGet(content, flag, url, showDialog);
					}

					@Override
					public void onFailure(Throwable error, String content) {
						failQuery(error, content, flag);
					}

					@Override
					public void onFinish() {
					}
				});
			}
		}

	}
	
	
	/**
	 * Count the refresh attempts made for one caller request; finishQueryGet allows three token
	 * refreshes and three key refreshes before reporting failure.
	 */
	private int tokenCount;
	private int keyCount;
	/**
	 * Example: the first reply has code 901, tokenCount goes from 0 to 1, a new token is fetched
	 * and the request is resent with tokenCount kept at 1. After three such refreshes, a fourth
	 * 901 finds tokenCount at 3 and calls failQuery. Codes other than 200, 901 and 902 still reach
	 * finishQuery, so subclasses must check the code themselves; an empty body goes to failQuery.
	 */
	private void finishQueryGet(String content,final int flag,final String url, final boolean showDialog) {
		dismissProgressDialog();
		
		
		if (!TextUtils.isEmpty(content)) {
			String code = JsonUtils.getJsonStr(content, "code");
			if ("200".equals(code)) {
				finishQuery(content, flag);
			} else if ("901".equals(code)) {
				LogUtils.d("devlog", "=================token 过期====");
				if (tokenCount < 3) {
					tokenCount++;
					getTokenGet(KeyManager.getAESKey(getActivity()), url, showDialog, flag);
				} else {
					failQuery(new Throwable("fail"), content, flag);
				}

			} else if ("902".equals(code)) {
				LogUtils.d("devlog", "=================AesKey 过期====");
				if (keyCount < 3) {
					keyCount++;
					getAesKeyGet(url, showDialog, flag, false);
				} else {
					failQuery(new Throwable("fail"), content, flag);
				}
			} else {
				finishQuery(content, flag);
			}
		} else {
			failQuery(new Throwable("fail"), content, flag);
		}

	}
	
	/**
	 * Sends the GET again after a new key or token. The retry keeps the counts that
	 * exeGetQueryAddToken resets for a new request.
	 */
	private void retryGetQueryAddToken(String url, boolean showDialog, int flag) {
		// Saves the counters before the call resets them and writes them back afterwards. The
		// reset runs synchronously, before the network reply can arrive, so finishQueryGet sees
		// the restored values.
		int tokens = tokenCount, keys = keyCount;
		exeGetQueryAddToken(url, showDialog, flag);
		tokenCount = tokens;
		keyCount = keys;
	}

	/**
	 * 
	* @Title: getAesKeyGet  
	* @Description: 获取key
	 */
	public void getAesKeyGet(final String url, final Boolean showDialog,final int flag,final boolean getToken) {
		// Device identifier: the IMEI followed by the MAC, with either part skipped when empty;
		// only when both are empty does it fall back to the Bluetooth address plus the value from
		// PhoneUtils.getSecure.
		try {
			final String imei = PhoneUtils.getImei(getActivity());
			final String mac = PhoneUtils.getMacAddress(getActivity());
			String identifier = "";
			if (!TextUtils.isEmpty(imei)) {
				identifier += imei;
			}
			if (!TextUtils.isEmpty(mac)) {
				identifier += mac;
			}
			if (TextUtils.isEmpty(identifier)) {
				identifier = PhoneUtils.getBluetoothAdd() + PhoneUtils.getSecure(getActivity());
			}
			// The identifier is encrypted with the default RSA public key, and the key field is
			// the MD5 of the encryption key string followed by that ciphertext.
			final String unicode = RSAUtil.encryptByKey(KeyManager.getDefaultPublicKey(), identifier);

			String keyStr = KeyManager.getEncriptionKey() + unicode;
			final String key = MD5.getMD5(keyStr);
			RequestParams params = new RequestParams();
			params.put("unicode", URLEncoder.encode(unicode, "UTF-8"));
			params.put("key", key);
			client.post(getActivity(), "http://keyserver.example/MHD.Interface/api/Encryption/GetKey", params, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, String content) {
					// A new AES key is stored only for an HTTP 200 whose body has code 200 and a
					// non-empty info value; any other reply ends here without calling finishQuery
					// or failQuery.
					if (statusCode == 200) {
						String code = JsonUtils.getJsonStr(content, "code");
						if ("200".equals(code)) {
							String aesKey = JsonUtils.getJsonStr(content, "info");
							if (!TextUtils.isEmpty(aesKey)) {
								KeyManager.saveAESKey(getActivity(), aesKey);
								// getToken is true when no key existed yet or a token fetch
								// reported 902, so a token fetch must follow. It is false when
								// finishQueryGet saw 902, where a stored token is kept and the
								// request is resent directly.
								if (getToken) {
									getTokenGet(aesKey, url, showDialog, flag);
								} else {
									retryGetQueryAddToken(url, showDialog, flag);
								}
							}
							String code_msg = JsonUtils.getJsonStr(content, "code_msg");
							if ("820".equals(code_msg) || "819".equals(code_msg) || "818".equals(code_msg)) {
								String errorInfo = "code_msg=820" + "imei=" + imei + "mac=" + mac + "unicode=" + unicode + "key=" + key;
							}
						}
					}

				}

				@Override
				public void onFailure(Throwable error, String content) {
					// A transport failure calls failQuery with a fresh Throwable, so subclasses
					// get no error detail.
					failQuery(new Throwable(), content, flag);
				}

			});
		} catch (Exception e) {
			// An exception while building the request, for example from the encryption step, is
			// only printed; no hook is called.
			e.printStackTrace();
		}
	}

	
	/**
	 * 
	* @Title: getTokenGet  
	* @Description: 获取token 
	 */
	public void getTokenGet(String aesKey, final String url, final boolean showDialog,final int flag) {
		// Builds the identifier as getAesKeyGet does, but without the Bluetooth fallback, so it
		// may be empty.
		String imei = PhoneUtils.getImei(getActivity());
		String mac = PhoneUtils.getMacAddress(getActivity());
		String identifier = "";
		if (!TextUtils.isEmpty(imei)) {
			identifier += imei;
		}
		if (!TextUtils.isEmpty(mac)) {
			identifier += mac;
		}

		try {
			// The stored AES key string holds both the cipher key and the IV: the first 16
			// characters are the key and the rest the IV, so a 32-character value gives 16 and 16.
			// A value shorter than 16 characters makes substring throw, and the catch turns that
			// into failQuery.
			String key = aesKey.substring(0, 16);
			String iv = aesKey.substring(16);
			// The encrypted identifier is URL-encoded and sent as the raw body with a JSON content
			// type; params stays empty.
			String encrpytPostData = EncryptionReqManager.encrpytPostData(key, iv, identifier);
			String urlEncodeStr = URLEncoder.encode(encrpytPostData, "UTF-8");
			StringEntity se = new StringEntity(urlEncodeStr);
			String contentType = "application/json";
			RequestParams params = new RequestParams();
			String urlStr = AsyncHttpClient.getUrlWithQueryString("http://tokenserver.example/comic_v2/gettoken", params);
			client.post(getActivity(), urlStr, se, contentType, new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
				}

				@Override
				public void onSuccess(String content) {
					String code = JsonUtils.getJsonStr(content, "code");
					// A 200 with a token stores it and resends the original request. A 902 means
					// the key was rejected, so a new key is fetched with getToken true and the
					// token request repeats, limited by keyCount. Other codes, an empty token or
					// an exhausted keyCount end with no further call.
					if ("200".equals(code)) {
						String encryptedToken = JsonUtils.getJsonStr(content, "info");
						if (!TextUtils.isEmpty(encryptedToken)) {
							KeyManager.setToken(getActivity(), encryptedToken);
							retryGetQueryAddToken(url, showDialog, flag);
						}
					} else if ("902".equals(code)) {
						LogUtils.d("devlog", "=================AesKey 过期====");
						if (keyCount < 3) {
							keyCount++;
							getAesKeyGet(url, showDialog, flag, true);
						}
					}
				}

				@Override
				public void onFailure(Throwable error, String content) {
					failQuery(new Throwable(), content, flag);
				}

				@Override
				public void onFinish() {
				}
			});

		} catch (Exception e) {
			failQuery(new Throwable(), "", flag);
		}
	}
	
	
	
	/**
	 * post请求
	 * @param url
	 * @param param
	 * @param showDialog
	 * @param flag
	 */
	protected void exePostQuery(String url, JSONObject param, boolean showDialog , final int flag) {
		// Posts param, serialized as UTF-8 JSON, as the whole body; reqParam is not used here and
		// params stays empty.
		StringEntity se = null;
		try {
			// param must be non-null; otherwise toString throws NullPointerException, which the
			// UnsupportedEncodingException handler does not catch.
			se = new StringEntity(param.toString(), "UTF-8");
			String contentType = "application/json";
			RequestParams params = new RequestParams();
			CookieSpecFactory csf = new CookieSpecFactory() {
				public CookieSpec newInstance(HttpParams params) {
					return new BrowserCompatSpec() {
						@Override
						public void validate(Cookie cookie, CookieOrigin origin) throws MalformedCookieException {
							// 不校验 cookie
						}
					};
				}
			};
			client.getDefHttpClient().getCookieSpecs().register("comics", csf);
			client.getDefHttpClient().getParams().setParameter(ClientPNames.COOKIE_POLICY, "comics");
			PersistentCookieStore myCookieStore = new PersistentCookieStore(getActivity().getApplicationContext());
			client.setCookieStore(myCookieStore);
			if (showDialog) {
				showProgressDialog();
			}
			String urlStr = AsyncHttpClient.getUrlWithQueryString(url, params);
			client.post(getActivity().getApplicationContext(), urlStr, se, contentType, new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
				}

				@Override
				public void onSuccess(String content) {
					finishQuery(content, flag);
				}

				@Override
				public void onFailure(Throwable error, String content) {
					failQuery(error, content, flag);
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
	 * Exposes the shared client so subclasses can reuse it; setClient replaces it for all later
	 * queries.
	 */
	public AsyncHttpClient getClient() {
		return client;
	}



	public void setClient(AsyncHttpClient client) {
		this.client = client;
	}
	
/**
 * Same as the JSONObject form, but takes a ready string body. StringEntity(String) without a
 * charset uses HttpCore's default ISO-8859-1, unlike the UTF-8 JSONObject form.
 */
protected void exePostQuery(String url,String param, boolean showDialog , final int flag){
		StringEntity se = null;
		try {
			se = new StringEntity(param);
			String contentType = "application/json";
			RequestParams params = new RequestParams();
			CookieSpecFactory csf = new CookieSpecFactory() {
				public CookieSpec newInstance(HttpParams params) {
					return new BrowserCompatSpec() {
						@Override
						public void validate(Cookie cookie, CookieOrigin origin) throws MalformedCookieException {
							// 不校验 cookie
						}
					};
				}
			};
			client.getDefHttpClient().getCookieSpecs().register("comics", csf);
			client.getDefHttpClient().getParams().setParameter(ClientPNames.COOKIE_POLICY, "comics");
			PersistentCookieStore myCookieStore = new PersistentCookieStore(getActivity().getApplicationContext());
			client.setCookieStore(myCookieStore);
			if (showDialog) {
				showProgressDialog();
			}
			String urlStr = AsyncHttpClient.getUrlWithQueryString(url, params);
			client.post(getActivity().getApplicationContext(), urlStr, se, contentType, new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
				}

				@Override
				public void onSuccess(String content) {
					finishQuery(content, flag);
				}

				@Override
				public void onFailure(Throwable error, String content) {
					failQuery(error, content, flag);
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
	 * Keys that Utils.isNull rejects are logged together with their value and not stored; null
	 * values are stored as given.
	 */
	protected void mapPutValue(String key,String value)
	{
		if(!Utils.isNull(key)){
			reqParam.put(key, value);
		} else {
			Log.w("map.put()","key:"+key+" value:"+value);
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * cxt 当前activity
	 * c 跳转的activity
	 */
	protected void moveToActivity(Context cxt, Class<?> c) {
	    // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, which is
	    // not set here, so cxt should be an Activity.
	    Intent intent = new Intent(cxt, c);
	    cxt.startActivity(intent);
	}

	protected  String getLocalString(String key,String defVal)
	{
		// Returns defVal when the key is absent from the preferences file opened in onCreate.
		return sharedata.getString(key, defVal);
	}

	protected  int getLocalInt(String key,int defVal)
	{
		return sharedata.getInt(key, defVal);
	}

	protected  boolean getLocalBoolean(String key,boolean defVal)
	{
		return sharedata.getBoolean(key, defVal);
	}

	protected  float getLocalFloat(String key,float defVal)
	{
		return sharedata.getFloat(key, defVal);
	}

	protected  boolean setLocalString(String key,String val)
	{
		// Each setter commits synchronously on the calling thread and returns whether the write
		// reached storage.
		editdata.putString(key, val);
		return editdata.commit();
	}

	protected  boolean setLocalInt(String key,int val)
	{
		editdata.putInt(key, val);
		return editdata.commit();
	}

	protected  boolean setLocalBoolean(String key,boolean val)
	{
		editdata.putBoolean(key, val);
		return editdata.commit();
	}
	protected  boolean setLocalLong(String key,long val)
	{
		editdata.putLong(key, val);
		return editdata.commit();
	}
	protected  boolean setLocalFloat(String key,float val)
	{
		editdata.putFloat(key, val);
		return editdata.commit();
	}
	
	/**
	* showMsg(显示文本toast)
	* @param msg
	* @param duration void
	*/
	protected void showMsg(String msg,int duration) {
		if(!Utils.isNull(msg)&&getActivity()!=null){
			Toast.makeText(getActivity(), msg, duration).show();
		}
	}
	
	/**
	 * The base version reports the key as not handled; subclasses override it.
	 */
	public boolean onKeyDown(int keyCode,KeyEvent event){
		return false;
	}
	
	/**
	 * Toast texts are passed through fields rather than in the Message, so two showToast calls
	 * made before the handler runs both display the later text. The handler is bound to the Looper
	 * of the thread that constructed the fragment.
	 */
	private class MyHandler extends Handler{
		public static final int SHOW_STR_TOAST = 0;								//显示文本toast
		public static final int SHOW_RES_TOAST = 1;								//显示资源文件toast
		public static final int SHOW_TOAST_TOP = 2;								//显示顶部toast
		private int toast_res;
		private String toast_message = null;
		
		@SuppressLint("ShowToast")
		@Override
		public void handleMessage(Message msg) {
			if(!Thread.currentThread().isInterrupted()){
				switch(msg.what){
					case SHOW_STR_TOAST:
						// getActivity must still be attached when the message is handled; a
						// delayed message that arrives after detach would reach a null activity.
						Toast.makeText(getActivity().getApplicationContext(), toast_message, Toast.LENGTH_SHORT).show();
						break;
					case SHOW_RES_TOAST:
						Toast.makeText(getActivity().getApplicationContext(), toast_res, Toast.LENGTH_SHORT).show();
						break;
					default:
						handleOtherMessage(msg.what);
						break;
				}
			}
		}
	};
	
	/**
	 * A what of 0 or 1 is taken as a toast request, so subclass codes must avoid those values to
	 * reach handleOtherMessage; a value of 2 already goes there.
	 */
	public void sendMessage(int what){
		myHandler.sendEmptyMessage(what);
	}
	
	public void sendMessageDely(int what, long delayMillis){
		myHandler.sendEmptyMessageDelayed(what, delayMillis);
	}
	
	/**
	 * Stores the text and then posts, so the toast appears when the handler runs, not during this
	 * call.
	 */
	public void showToast(String toast_message) {
		myHandler.toast_message = toast_message;
		sendMessage(MyHandler.SHOW_STR_TOAST);
	}
	/**
	 * The position argument is not read: the toast always appears at the top, offset down by the
	 * dp_70dp dimension. Nothing is shown when the text is empty or the fragment is detached.
	 */
	public void showToast(String toast_message,int position) {
		if(getActivity() != null && !TextUtils.isEmpty(toast_message)){
			Toast toast = Toast.makeText(getActivity().getApplicationContext(), toast_message, Toast.LENGTH_SHORT);
		     toast.setGravity(Gravity.TOP, 0, getResources().getDimensionPixelSize(R.dimen.dp_70dp));
		     toast.show();
		}
	}
	public void showToast(int res) {
		myHandler.toast_res = res;
		sendMessage(MyHandler.SHOW_RES_TOAST);
	}
	
	/**
	 * Throws NameNotFoundException if the package lookup fails, and UpdateVersion passes that to
	 * its caller.
	 */
	protected String getVersionName() throws Exception{
			//获取packagemanager的实例
			PackageManager packageManager = getActivity().getApplicationContext().getPackageManager();
			//getPackageName()是你当前类的包名，0代表是获取版本信息
			PackageInfo packInfo = packageManager.getPackageInfo(getActivity().getApplicationContext().getPackageName(),0);
			return packInfo.versionName;
	}
	/**
	 * The message lists the new version and release notes from versioninfo, which must be filled
	 * before this call; the positive button starts downLoadApk, which reads
	 * versioninfo.packageurl.
	 */
	public void showUpdateView(Context context){
		StringBuilder strb=new StringBuilder();
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(R.drawable.icon);
		builder.setTitle(getResources().getString(R.string.findnewversion));
		strb.append(getResources().getString(R.string.updatanewversion)+versioninfo.version+"\r\n");
		strb.append(getResources().getString(R.string.version_not)+versioninfo.releasenotes);
		builder.setMessage(strb);
		builder.setPositiveButton(getResources().getString(R.string.updata_new),new OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				downLoadApk();
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(getResources().getString(R.string.cancle),new OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}
	
	//更新書籍閲讀页的方法
	public void showUpdateView(Context context,int comUpNum, String comUpInfo){
		StringBuilder strb=new StringBuilder();
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(getResources().getString(R.string.app_name));
		builder.setIcon(R.drawable.icon);
		// comUpNum fills the placeholder in book_updata, and comUpInfo follows on the next line;
		// the single button only closes the dialog.
		strb.append(String.format(getResources().getString(R.string.book_updata),comUpNum)+"\r\n");
		strb.append(comUpInfo);
		builder.setMessage(strb);
		builder.setPositiveButton(getResources().getString(R.string.know),new OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}
	
	/**
	 * The dialog is shown on the calling thread and the download runs on a new thread, which waits
	 * three seconds after the download before starting the installer. Any exception, including one
	 * from installApk when the file is null, dismisses the dialog and posts DOWN_ERROR to handler.
	 */
	protected void downLoadApk(){ 
        final ProgressDialog pd;     //进度条对话框  
        pd = new  ProgressDialog(getActivity());  
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setMessage(getResources().getString(R.string.downloading_apk));
        pd.setCanceledOnTouchOutside(false);
        pd.show();
        new Thread(){  
            @Override  
            public void run() {  
                try {  
                    File file=getFileFromServer(versioninfo.packageurl, pd);  
                   sleep(3000);  
                    installApk(file);  
                    pd.dismiss(); //结束掉进度条对话框  
                } catch (Exception e) {  
                    pd.dismiss();
                    Message msg = new Message();  
                    msg.what = DOWN_ERROR;  
                    handler.sendMessage(msg);  
                    e.printStackTrace();  
                }     
            }}.start();  
   }  
	
	// 安装apk  
    protected void installApk(File file) {  
        // Opens the saved file through a file Uri with the APK MIME type so the system package
        // installer handles it; file must be non-null, because Uri.fromFile throws on null.
        Intent intent = new Intent();  
        //执行动作  
        intent.setAction(Intent.ACTION_VIEW);  
        //执行的数据类型  
        intent.setDataAndType(Uri.fromFile(file),"application/vnd.android.package-archive");  
        startActivity(intent);  
    }  
  
  
  
    /**
     * Returns null without sending any message when external storage is not mounted, and null
     * after posting GET_UNDATAINFO_ERROR on any exception. The progress maximum is the
     * Content-Length, which is -1 when the server sends none. Progress is the byte count read so
     * far, and the file goes to the root of external storage under COMICSISLAND_APK_NAME,
     * overwriting any earlier copy.
     */
    public File getFileFromServer(String path, ProgressDialog pd) { 
        File file = null;
        try {  
            //如果相等的话表示当前的sdcard挂载在手机上并且是可用的  
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {  
                URL url = new URL(path);  
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();  
                //获取到文件的大小   
                int Max=conn.getContentLength();
                pd.setMax(Max);  
                InputStream is = conn.getInputStream();  
                file = new File(Environment.getExternalStorageDirectory(), MyConstants.COMICSISLAND_APK_NAME);  
                FileOutputStream fos = new FileOutputStream(file);  
                BufferedInputStream bis = new BufferedInputStream(is);  
                byte[] buffer = new byte[2048];  
                int len ;  
                int total=0;  
                while((len =bis.read(buffer))!=-1){  
                    fos.write(buffer, 0, len);  
                    total+= len;  
                    pd.setProgress(total);  
                }  
                fos.close();  
                bis.close();  
                is.close();  
                conn.disconnect();  
            }  
        } catch (Exception e) {  
            Message msg = new Message();  
            msg.what = GET_UNDATAINFO_ERROR;  
            handler.sendMessage(msg);        
            file = null;
        }  
        return file;  
    }
    
    /**
     * Lets a subclass supply its own dialog; showProgressDialog then uses it instead of building a
     * CustomProgressDialog.
     */
    public ProgressDialog getmProgressDialog() {
		return mProgressDialog;
	}



	public void setmProgressDialog(ProgressDialog mProgressDialog) {
		this.mProgressDialog = mProgressDialog;
	}
 	
    /**
     * 
    * UpdateVersion(比较是否有新版本)
    * 参数 void
    */
    protected void UpdateVersion(int from) throws Exception{
    	// Compares dot-separated versions numerically, part by part, treating a missing part as 0.
    	// Local 2.3 against server 2.10 is equal at 2, then 3 < 10 shows the update dialog. Local
    	// 2.3.1 against 2.3 finds 1 > 0 and shows the up-to-date toast only when from is 2, as
    	// equal versions do at the last part. A non-numeric part makes parseInt throw
    	// NumberFormatException to the caller.
    	String[] localVersion=getVersionName().split("\\.");
		String[] serviceVersion=versioninfo.version.split("\\.");
		int max = localVersion.length>serviceVersion.length?localVersion.length:serviceVersion.length;
		for(int i=0;i<max;i++){
			int local=0;
			if(i<localVersion.length){
				local=Integer.parseInt(localVersion[i]);
			}
			int service=0;
			if(i<serviceVersion.length){
				service=Integer.parseInt(serviceVersion[i]);
			}
			if(local>service){
				if(from==2){
					Toast.makeText(getActivity().getApplicationContext(), R.string.updata, Toast.LENGTH_SHORT).show();
				}
				break;
			}else if(local<service){
				showUpdateView(getActivity());
				break;
			}else if(local==service&&i==max-1){
				if(from==2){
					Toast.makeText(getActivity().getApplicationContext(), R.string.updata, Toast.LENGTH_SHORT).show();
				}
			}
		}
    }
    
    public int getVersionCode(){
    	PackageManager manager = getActivity().getApplicationContext().getPackageManager();
		// Returns 0 when the package lookup fails.
		int versionCode=0;
		try {
			PackageInfo info = manager.getPackageInfo(getActivity().getApplicationContext().getPackageName(), 0);
			versionCode = info.versionCode;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		return versionCode;
    }
    
	//平台类型
	public int platformType() {
		// Returns 4 only when the package name equals the literal checked here, and 1 otherwise,
		// including when getPackage returns an empty string.
		int plat = 1;
		String packageName = getPackage();
		if(!TextUtils.isEmpty(packageName) && packageName.equals("com.pad.comicsisland.activity")){
			plat = 4;//4为Pad设备
		}else{
			plat = 1;//1为Phone设备
		}
		return plat;
	}
    
    /**
	 * 
	* @Title: getPackage  
	* @Description: 获取包名
	* @return String    返回类型  
	 */
	public String getPackage() {
		// Looks up this app's own package, so the result equals getPackageName unless the lookup
		// fails, in which case it is empty.
		String packageName = "";
		PackageManager manager = getActivity().getApplicationContext().getPackageManager();
		try {
			ApplicationInfo info = manager.getApplicationInfo(getActivity().getApplicationContext().getPackageName(), PackageManager.GET_META_DATA);
			packageName = info.packageName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return packageName;
	}
	 
	/**
	 * 
	 * @Title: getDeviceInfo
	 * @Description: 设备信息(json)
	 * @param context
	 * @return String 返回类型
	 */
	public String getDeviceInfo(Context context) {
		// device_id falls back in order: the telephony device id, then the Wi-Fi MAC, then
		// ANDROID_ID. The method returns null when any step throws, for example when a system
		// service is unavailable or a permission is missing.
		try {
			org.json.JSONObject json = new org.json.JSONObject();
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String device_id = tm.getDeviceId();
			WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			String mac = wifi.getConnectionInfo().getMacAddress();
			json.put("mac", mac);
			if (TextUtils.isEmpty(device_id)) {
				device_id = mac;
			}
			if (TextUtils.isEmpty(device_id)) {
				// 获取Android ID
				device_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			}
			json.put("device_id", device_id);
			return json.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 
	* @Title: getDeviceId  
	* @Description: 获取设备Id
	* @return String    返回类型  
	 */
	protected String getDeviceId() {
		// Any exception, such as a missing phone permission, leaves the empty string; otherwise
		// the result is whatever getDeviceId returned, which may be null.
		String devicetoken = "";
		try {
			TelephonyManager tm = (TelephonyManager) getActivity().getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
			devicetoken = tm.getDeviceId();
		} catch (Exception e) {

		}
		return devicetoken;
	}
	/**
	 * stopProgressDialog(关闭进度对话框)
	 */
	protected void stopProgressDialog() {
		// Acts only on the separate progressDialog field and clears it after dismissing, so a
		// second call does nothing.
		if(progressDialog != null&&!getActivity().isFinishing()){
			try {
				progressDialog.dismiss();
				progressDialog=null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * 
	* @Title: getTopActivity  
	* @Description: 获取栈顶Activity
	* @param context
	* @return String    返回类型  
	 */
	@SuppressWarnings("deprecation")
	public String getTopActivity(Activity context) {
		Activity mContext=getActivity();
		// The system lookup uses the context argument; getRunningTasks(1) asks for just the
		// frontmost task, and the short class name of its top activity is returned.
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(1);
		if (runningTaskInfos != null)
			return (runningTaskInfos.get(0).topActivity).getShortClassName().toString();
		else
			return null;
	}
	 
	//低版本系统下 anchor 已释放时不再调用原滚动监听，避免空指针
	 public void fixPopupWindow(final PopupWindow window) {
			// Acts only below API 14; later versions leave the window unchanged. The wrapper reads
			// mAnchor on every scroll, and any reflection failure during setup leaves the original
			// listener in place.
			if (Build.VERSION.SDK_INT < 14) {
				try {
					final Field fAnchor = PopupWindow.class.getDeclaredField("mAnchor");
					fAnchor.setAccessible(true);
					final Field listener = PopupWindow.class.getDeclaredField("mOnScrollChangedListener");
					listener.setAccessible(true);
					final ViewTreeObserver.OnScrollChangedListener originalListener = (ViewTreeObserver.OnScrollChangedListener) listener.get(window);
					ViewTreeObserver.OnScrollChangedListener newListener = new ViewTreeObserver.OnScrollChangedListener() {
						public void onScrollChanged() {
							try {
								WeakReference<View> mAnchor = (WeakReference<View>)fAnchor.get(window);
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
	 * 获得设备的IMEI
	 * @return
	 */
	public String getIMEI(){
	    // Needs the phone-state permission and returns what the telephony service reports, which
	    // can be null on devices without a modem.
	    TelephonyManager telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
	    String imei = telephonyManager.getDeviceId();
	    return imei;
	}
	
	public String getMacAddress() {
		// Reads the MAC from the current Wi-Fi connection info, so it depends on the Wi-Fi service
		// being available.
		WifiManager wifi = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		return info.getMacAddress();
	}
	/**
	* downLoadApk(下载apk)
	 * @param apkName 
	* void
	*/
	protected void downLoadApk(final String url,final String apkName){ 
        String message;
        // Only the file name selects the dialog text: the app's own APK name gets downloading_apk
        // and any other name gets downloading_otherapk. Otherwise this works like the no-argument
        // downLoadApk but downloads url and saves to apkName.
        if(apkName.equals(MyConstants.COMICSISLAND_APK_NAME)){
        	 message = getString(R.string.downloading_apk);
        }else{
        	 message= getString(R.string.downloading_otherapk);
        }
        final ProgressDialog pd;     //进度条对话框  
        pd = new  ProgressDialog(getActivity());  
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setMessage(message);
        pd.setCanceledOnTouchOutside(false);
        pd.show();
        new Thread(){  
            @Override  
            public void run() {  
                try {  
                    File file=getFileFromServer(url, pd,apkName);  
                   sleep(3000);  
                    installApk(file);  
                    pd.dismiss(); //结束掉进度条对话框  
                } catch (Exception e) {  
                    pd.dismiss();
                    Message msg = new Message();  
                    msg.what = DOWN_ERROR;  
                    handler.sendMessage(msg);  
                    e.printStackTrace();  
                }     
            }}.start();  
   }  
	/**
	* getFileFromServer(下载文件到sdcard)
	 * @param pd 
	 * @param apkName 
	*  File
	*/
	public File getFileFromServer(String path, ProgressDialog pd, String apkName) { 
      // Same flow and null results as the two-argument getFileFromServer, except that the file
      // name comes from apkName.
      File file = null;
      try {  
          //如果相等的话表示当前的sdcard挂载在手机上并且是可用的  
          if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {  
              URL url = new URL(path);  
              HttpURLConnection conn = (HttpURLConnection) url.openConnection();  
              //获取到文件的大小   
              int Max=conn.getContentLength();
              pd.setMax(Max);  
              InputStream is = conn.getInputStream();  
              file = new File(Environment.getExternalStorageDirectory(), apkName);  
              FileOutputStream fos = new FileOutputStream(file);  
              BufferedInputStream bis = new BufferedInputStream(is);  
              byte[] buffer = new byte[2048];  
              int len ;  
              int total=0;  
              while((len =bis.read(buffer))!=-1){  
                  fos.write(buffer, 0, len);  
                  total+= len;  
                  pd.setProgress(total);  
              }  
              fos.close();  
              bis.close();  
              is.close();  
              conn.disconnect();  
          }  
      } catch (Exception e) {  
          Message msg = new Message();  
          msg.what = GET_UNDATAINFO_ERROR;  
          handler.sendMessage(msg);        
          file = null;
      }  
      return file; 
	}
	/**
	* toTargetActivity(根据 targetmethod 跳转到对应页面)
	 * @param context 
	 * @param bean 
	 * @param ad 
	* void
	*/
	 protected void toTargetActivity(Context context,BookShopBannerBean bean,String ad){
	    	if(bean != null){
				// targetmethod must be a numeric string, or parseInt throws out of this method.
				// Case 2 opens a subject list, 3 a ranking, 4 a book detail and 5 a web page; 7
				// and 17 do nothing; any other number opens a fixed site in an external browser.
				// ad is passed through to every activity opened from the bean.
				switch (Integer.parseInt(bean.targetmethod)) {
				case 2://专题
					Intent subjectIntent = new Intent(context,CategoryDetailActivity.class);
					subjectIntent.putExtra("type", "1");
					subjectIntent.putExtra("title", bean.title);
					subjectIntent.putExtra("keyword", bean.targetargument);
					subjectIntent.putExtra("selector", "subject");
					subjectIntent.putExtra("ad", ad);
					startActivity(subjectIntent);
					break;
				case 3:
					Intent intent = new Intent(context,RankingDetailActivity.class);
					intent.putExtra("type", "2");
					intent.putExtra("keyword", bean.targetargument);
					intent.putExtra("title", bean.title);
					intent.putExtra("subtitle", bean.name);
					intent.putExtra("ad", ad);
					startActivity(intent);
					break;
				case 4:
					Intent bookIntent = new Intent(context,BookDetailActivity.class);
					bookIntent.putExtra("bigbookid", bean.targetargument);
					bookIntent.putExtra("ad", ad);
					startActivity(bookIntent);
					break;
				case 5:
					String targetargument=bean.targetargument;
					// cornermark must be non-null, because it is trimmed before the comparison.
					String cornere = bean.cornermark.trim();
					// For the label checked here, stored rotateArgs are appended as a query:
					// "page?id=1" becomes "page?id=1&" plus the args, and "page" becomes "page?"
					// plus the args. When no rotateArgs is stored, the text null is appended. The
					// web view receives the extended address as contenturl and the unmodified one
					// as url.
					if("活动".equals(cornere)){
						int index = targetargument.indexOf("?");
						String rotateArgs = getLocalString("rotateArgs", null);
						if(index != -1){
							targetargument = targetargument + "&" + rotateArgs;
						}else {
							targetargument = targetargument + "?" + rotateArgs;
						}
					}
					
					Intent actIntent = new Intent(context,WebViewActivity.class);
					actIntent.putExtra("contenturl", targetargument);
					actIntent.putExtra("url", bean.targetargument);
					actIntent.putExtra("cornere", cornere);
					actIntent.putExtra("ad", ad);
					startActivity(actIntent);
					break;
				case 7:
				case 17:
					break;
				default:
					// An exception from startActivity, such as no app to handle the intent, shows
					// the url_error toast instead.
					try{
						Intent outIntent=new Intent();
						outIntent.setAction(Intent.ACTION_VIEW);
						Uri content_url = Uri.parse("http://www.comicsite.example/upload_tv/");
						outIntent.setData(content_url);
						startActivity(outIntent);
					}catch (Exception e) {
						Toast.makeText(context, getString(R.string.url_error), Toast.LENGTH_LONG).show();
					}
					break;
				}
			}
		}
	 /**
		 * 通过id返回已下载到的章节路径
	 * @param cid 
	 * @param mid 
		 * @return
		 */
		public String checkReadPartExists(String mid,String cid){	
	    	// mid and cid are placed unquoted in the SQL text, so they must be values that SQL
	    	// accepts as literals, such as numbers.
	    	DatabaseOperator dbo=DatabaseOperator.getInstance(getActivity().getApplicationContext());	    	
			dbo.openDatabase();
			Cursor c=dbo.queryBySql("select * from BOOK_INFO where MID = "+mid+" and CID = "+cid, null);
			String path = null;
			try { 
				c.moveToFirst();
				// A path is returned only when the first matching row has STATES "7": the stored
				// DownloadPath D with mid 12 and cid 34 gives D/12/34. Otherwise, or if the query
				// throws, the result is null, and the cursor is closed either way.
				if(c.getCount()>0&&c.getString(c.getColumnIndex("STATES")).equals("7")){
					path=Tools.getSP(getActivity().getApplicationContext(), "DownloadPath", "path", "") +"/"+ mid +"/"+cid;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				if (c != null) {
					c.close();
				}	
				c=null;
			}    	    	
	    	return path;
		}
		
	
	/**
	* getCollectionBookid(渠道与设备信息参数)
	* @return JSONObject
	*/
	public JSONObject getCollectionBookid(){
		   JSONObject jsonObject;
		try {
			// getDeviceInfo runs once per field; any exception while building the object makes the
			// method return null.
			jsonObject = new JSONObject();
			jsonObject.put("channelid", ChannelsUtils.getChannel(getActivity()));
			jsonObject.put("deviceid", Utils.getJsonStr(getDeviceInfo(getActivity()), "device_id"));
			jsonObject.put("mac", Utils.getJsonStr(getDeviceInfo(getActivity()), "mac"));
		} catch (Exception e) {
			jsonObject =null;
			e.printStackTrace();
		}
		return jsonObject;
	   }
	@Override
	public void onPause() {
		super.onPause();
		// Page statistics: onResume starts the page record and onPause ends it, so the two calls
		// bracket each period in which the fragment is resumed.
		MiStatInterface.recordPageEnd();//小米统计
	}
	@Override
	public void onResume() {
		super.onResume();
			MiStatInterface.recordPageStart(getActivity(), null);//小米统计

		}

}
