/*
 * Hosts a WebView for an external comic site's login and reading pages, driven by the "readtype"
 * extra. Type 5 opens the login page, or becomes type 4 when a login flag is saved; type 4 loads
 * nothing and closes after a two-second progress dialog. After each page load, injected scripts
 * report back through the "java2js" bridge. A matching page title saves the login flag, and a
 * matching part name confirms the read. Page starts that reach the site's home or comic pages
 * close the screen. The shared logoSuccess flag decides whether finish also runs
 * finishReadActivity.
 */
package com.peltario.comicsisland.tv.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.peltario.comicsisland.tv.R;
import com.peltario.comicsisland.tv.utils.ToastUtils;
import com.peltario.comicsisland.tv.view.MiGuLoginDialog;

public class MiGuWebViewActivity extends BaseActivity implements View.OnClickListener {

	private WebView webView;
	private LinearLayout layout;
	/**
	 * These three are constant strings, which is what lets onPageStarted use them as switch
	 * labels.
	 */
	private final String url1 = "http://wap.dm.10086.cn/waph5/index.html";
	// 漫画页面
	private final String url2 = "http://wap.dm.10086.cn/waph5/";
	private final String url3 = "http://wap.dm.10086.cn/waph5";
	// 桥只答咪咕站点自己的页面
	private static final String MIGU_SITE = "http://wap.dm.10086.cn/";
	private final String loginUrl = "http://wap.dm.10086.cn/auth/login?display=h5&extension=platform::01_portal::05_companyID::02_accessMode::01&renew=1&service=http%3A%2F%2Fwap.dm.10086.cn%2Fwaph5%2Fmy%2Findex.html";
    private String url = null;// 咪咕page
    private String bookName = null;
    private String partName = null;
    private int type = 0;
    /**
     * Set on any detected success, so the finish override skips finishReadActivity.
     */
    private boolean logoSuccess = false;
    private int loginCount = 0;
    /**
     * Volatile because onPageStarted writes it on the UI thread while bridge methods read it from
     * the WebView's JavaScript thread.
     */
    private volatile String pageUrl = "";// 当前页面地址

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview_migu);
		getIntentData();
        if(type == 3){
        	finishReadActivity();
        }
		initView();
	}
	
	private void getIntentData() {
		Intent intent = getIntent();
		url = intent.getStringExtra("loadurl");
		type = intent.getIntExtra("readtype", 0);
        partName = intent.getStringExtra("partname");
        bookName = intent.getStringExtra("bookname");
        // Worked example: type 5 with the saved flag becomes type 4 with an empty url, so initView
        // loads nothing. Type 5 without the flag gets the login address.
        boolean loginSuccess = getLocalBoolean("migu_login_success", false);
        if(type == 5 && loginSuccess){
        	type = 4;
        	url = "";
        }
        if(type == 5){
        	url = loginUrl;
        }
	}
	
	@Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.resumeTimers();
        }
        // For type 4 the login is treated as done: progress shows for 2000 ms and then the screen
        // closes without loading a page.
        if(type == 4){
        	logoSuccess = true;
        	showProgressDialog();
        	new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					dismissProgressDialog();
		        	close();
				}
			}, 2000);
        }
    }
	
	public void close(){
		finish();
	}
	
	@Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            // Timers are paused while the screen is hidden and resumed in onResume.
            webView.pauseTimers();
        }
    }

	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	public void initView() {
		// Created in code and added to the layout; onDestroy removes its children and destroys it.
		webView = new WebView(this);
        layout = (LinearLayout) findViewById(R.id.layout);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(layoutParams);
        layout.addView(webView);
		WebSettings webSettings = webView.getSettings();
		webSettings.setLoadsImagesAutomatically(true);// 打开自动加载
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false);
		webSettings.setDatabaseEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);// 默认缓存模式
		webSettings.setDomStorageEnabled(true);// 开启本地 DOM storage 功能(localStorage)
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH); // 提高渲染的优先级
		// Forces software rendering; the NoSuchMethodError catch lets older systems without
		// setLayerType continue.
		try {// 禁用硬件加速
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}
		} catch (java.lang.NoSuchMethodError e) {
		}
		// The bridge is registered before the first load so the injected scripts can call
		// window.java2js.
		webView.addJavascriptInterface(new Java2js(),"java2js");
		if (!TextUtils.isEmpty(url)) {
			webView.loadUrl(url);
		}

		webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });

		webView.setWebViewClient(new WebViewClient() {

            @SuppressLint("NewApi")
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Recorded before the address checks so the bridge can tell which page it is
                // running on.
                pageUrl = url;
                // An exact match on any of the three home addresses closes the screen. Any address
                // starting with the comic-detail prefix closes it in the default branch.
                switch (url) {
                case url1:
				case url2:
                case url3:{
                	finish();
                	break;
                }
                default:
                    // 漫画详情
                    if (url.startsWith("http://wap.dm.10086.cn/m")) {
                        finish();
                    }
                    break;
                }
                showProgressDialog();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view,
                    String url) {
                // Every link is loaded in this same WebView, so later pages still get the injected
                // scripts.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            	// For type 5, the login dialog appears only when the finished page is exactly the
            	// login address. Every finished page then gets a getTitle script that sends
            	// document.title to the bridge, plus a click hook on .dl_siba elements, so the
            	// post-login page's title can be detected.
            	if(type == 5){
            		if(url.equals(loginUrl)){
            			MiGuLoginDialog dialog = new MiGuLoginDialog(MiGuWebViewActivity.this);
            			dialog.setCancelable(false);
            			dialog.show();
            		}
                    view.loadUrl("javascript:function getTitle(){window.java2js.getTitle(document.title)}");
                    view.loadUrl("javascript:getTitle()");
                    view.loadUrl("javascript:$('.dl_siba').click(function(){window.java2js.loginClick();});");
            	}
				// For type 2, the script reads the text of the first element with that class list
				// and passes it to getPartName.
				if(type == 2){
                    view.loadUrl("javascript:function myFunction(){window.java2js.getPartName(document.getElementsByClassName('back fl ml10 dis_hide')[0].innerText)}");
                    view.loadUrl("javascript:myFunction()");
					super.onPageFinished(view, url);
				}
                // Runs for every type, closing the dialog opened in onPageStarted.
                dismissProgressDialog();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                    String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                dismissProgressDialog();
            }
        });
	}

	@Override
	public void finish() {
		// Every exit, from the back key, the back button, page redirects and the bridge, passes
		// through this override.
		if(!logoSuccess){
			finishReadActivity();
		}
		super.finish();
	}
	
	private void finishReadActivity(){
		if(TextUtils.equals("portrait", getLocalString("orientation", ""))){
		}
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here so it always goes through the finish override.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.removeAllViews();
            webView.destroy();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:{
                finish();
                break;
            }
            default:
                break;
        }
    }

    private class Java2js {
    	@JavascriptInterface  
    	public void loginClick() {
    		// 登录成功只看登录后页面的标题（getTitle），点击次数不算
    		loginCount++;
        }
        // 用于获取咪咕漫画的标题
        @JavascriptInterface  
    	public void getTitle(String title) {
            // Success is the page title equal to R.string.my_comics. It shows a toast, saves
            // "migu_login_success" so later type 5 launches become type 4, marks logoSuccess and
            // closes the screen.
            if (!pageUrl.startsWith(MIGU_SITE)) return;
            String titleName = getString(R.string.my_comics);
            if (!TextUtils.isEmpty(title)) {
            	if(titleName.equals(title)){
            		ToastUtils.showLong(MiGuWebViewActivity.this, getString(R.string.migu_login_success), 2, 0, 0);
                    setLocalBoolean("migu_login_success", true);
                	logoSuccess = true;
                    finish();
            	}
            }
        }

        @JavascriptInterface
        public void getPartName(String name){
            if (!pageUrl.startsWith(MIGU_SITE)) return;
            if(type == 2&&!TextUtils.isEmpty(name)){
               // Brackets and all spaces are removed: "[Book] Part 1" becomes "BookPart1", which
               // matches bookName "Book" joined with partName "Part1".
               String s = name.replace("[", "").replace("]", "").replaceAll(" ", "");
                if(TextUtils.equals(bookName+partName,s)){
                	logoSuccess = true;
                    finish();
                }
            }
        }
    }
}
