/*
 * Minimal form-encoded POST over HttpURLConnection. doPost blocks the calling thread and returns
 * the body as UTF-8 text, or null on any failure. doPostAsyn runs it on a new thread and posts the
 * result, null included, to the main looper.
 */
package com.peltario.comicsisland.tv.utils;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * 简单的 http post
 */
public class HttpUtils {

    /**
     * Applies, in milliseconds, both to connecting and to each read.
     */
    private static final int TIMEOUT = 15000;

    public interface CallBack {
        void onRequestComplete(String result);
    }

    /** 同步 post，失败时返回 null */
    public static String doPost(String url, String param) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // A null param sends an empty body, but the request is still a POST.
            if (param != null) {
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(param.getBytes(StandardCharsets.UTF_8));
                }
            }
            // Any status other than exactly 200, including other 2xx codes, gives null, the same
            // as an exception.
            if (conn.getResponseCode() != 200) {
                return null;
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) != -1;) {
                    bos.write(buf, 0, n);
                }
                // The bytes are collected first and decoded once, so multi-byte characters split
                // across reads stay intact.
                return bos.toString("UTF-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                // Runs on every path, including the early returns.
                conn.disconnect();
            }
        }
    }

    /** 异步 post，结果回到主线程 */
    public static void doPostAsyn(final String url, final String param, final CallBack callBack) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread() {
            @Override
            public void run() {
                final String result = doPost(url, param);
                // The request still runs when there is no callback; only the delivery is skipped.
                if (callBack != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onRequestComplete(result);
                        }
                    });
                }
            }
        }.start();
    }
}
