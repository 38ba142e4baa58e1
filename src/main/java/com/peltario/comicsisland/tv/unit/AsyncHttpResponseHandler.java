package com.peltario.comicsisland.tv.unit;

/**
 * android-async-http 的回调（onSuccess(String) / onFailure(Throwable, String)）
 */
public class AsyncHttpResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {
}
