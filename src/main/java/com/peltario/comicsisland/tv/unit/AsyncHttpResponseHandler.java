/*
 * Delivers results by posting a Runnable to a Handler made on the constructing thread's looper,
 * rather than through the library's own message path. Each Runnable holds this handler strongly
 * until it runs.
 */
package com.peltario.comicsisland.tv.unit;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * android-async-http 的回调（onSuccess(String) / onFailure(Throwable, String)）
 */
public class AsyncHttpResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {

    // 1.4.4 的 Handler 只弱引用回调：请求线程结束后回调可能先被回收，回复就丢了。由投递的 Runnable 持有它
    private final Handler poster = Looper.myLooper() == null ? null : new Handler();

    @Override
    protected void sendMessage(final Message msg) {
        // With no looper at construction, or in synchronous mode, the library's normal delivery is
        // used; a message from an interrupted thread is dropped.
        if (poster == null || getUseSynchronousMode()) {
            super.sendMessage(msg);
        } else if (!Thread.currentThread().isInterrupted()) {
            poster.post(new Runnable() {
                @Override
                public void run() {
                    handleMessage(msg);
                }
            });
        }
    }
}
