/*
 * Exposes native actions to JavaScript running in a JsBridgeWebview, so the page can close the
 * view, request the token, trigger login, show a toast or drive a PvP match. Each PvP call first
 * closes the web view and then hands control to McPvpManager.
 */
package com.de.aligame.mc.web;

import alitvsdk.LoginManager;
import alitvsdk.TokenManager;
import alitvsdk.ToastHelper;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.de.aligame.mc.pvp.McPvpManager;

public class JsBridgeInterface {

	private JsBridgeWebview jsBridgeWebview;

	public JsBridgeInterface(Context context, JsBridgeWebview jsBridgeWebview) {
		this.jsBridgeWebview = jsBridgeWebview;
	}

	@JavascriptInterface
	public void closeWebview() {
		if (jsBridgeWebview != null) {
			jsBridgeWebview.onCloseWebview();
		}
	}

	@JavascriptInterface
	public void getToken() {
		if (jsBridgeWebview != null) {
			// The token is not returned to the caller. It is pushed back asynchronously by calling
			// the page's setToken function, so the page must define setToken.
			jsBridgeWebview.callJsAsync("setToken", TokenManager.getInstance().getToken());
		}
	}

	@JavascriptInterface
	public void login() {
		LoginManager.getInstance().login(200);
	}

	@JavascriptInterface
	public void showToast(String msg) {
		ToastHelper.show(msg);
	}

	@JavascriptInterface
	public void pvpExit() {
		closeWebview();
		McPvpManager.getInstance().exit();
	}

	@JavascriptInterface
	public void pvpRestart() {
		closeWebview();
		McPvpManager.getInstance().restart();
	}

	@JavascriptInterface
	public void pvpPlayer1Start() {
		closeWebview();
		McPvpManager.getInstance().player1Start();
	}

	@JavascriptInterface
	public void pvpPlayer2Start() {
		closeWebview();
		McPvpManager.getInstance().player2Start();
	}
	
	@JavascriptInterface
	public void pvpWinnerAction(String resultParams, String order_create_time) {
		closeWebview();
		McPvpManager.getInstance().winnerAction(resultParams, order_create_time);
	}
}
