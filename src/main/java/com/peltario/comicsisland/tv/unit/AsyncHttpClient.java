/*
 * Subclass of the android-async-http client that adds a typed accessor for the underlying Apache
 * client and a shorthand for building GET urls.
 */
package com.peltario.comicsisland.tv.unit;

import org.apache.http.impl.client.DefaultHttpClient;

/**
 * android-async-http 的客户端，加上项目用到的两个方法
 */
public class AsyncHttpClient extends com.loopj.android.http.AsyncHttpClient {

    public DefaultHttpClient getDefHttpClient() {
        return (DefaultHttpClient) getHttpClient();
    }

    public static String getUrlWithQueryString(String url, com.loopj.android.http.RequestParams params) {
        // Passes true for the library's flag that encodes the url before the parameters are
        // appended.
        return getUrlWithQueryString(true, url, params);
    }
}
