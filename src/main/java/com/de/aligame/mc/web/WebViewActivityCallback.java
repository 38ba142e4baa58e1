package com.de.aligame.mc.web;

import alitvsdk.ToastHelper;

import com.taobao.api.internal.util.LogUtils;

/**
 * Maps web view events onto the hosting WebViewActivity. Closing or any page error finishes the
 * activity, and an error also shows a toast and logs the failing URL. Opening notifies the static
 * webListener only when one is set.
 */
class WebViewActivityCallback implements JsBridgeWebview.IWebClientCallback {

	final WebViewActivity webViewActivity;

	WebViewActivityCallback(WebViewActivity activity) {
		webViewActivity = activity;
	}

	@Override
	public void onCloseWebview() {
		webViewActivity.finish();
	}

	@Override
	public void onWebClientError(String errorUrl) {
		ToastHelper.show("网页有错误，自动退出");
		LogUtils.e("webclient", errorUrl);
		webViewActivity.finish();
	}

	@Override
	public void onOpenWebview() {
		if (WebViewActivity.webListener != null)
			WebViewActivity.webListener.onWebOpen();
	}
}
