package com.peltario.comicsisland.tv.unit;

/**
 * android-async-http 的请求参数
 */
public class RequestParams extends com.loopj.android.http.RequestParams {
}
