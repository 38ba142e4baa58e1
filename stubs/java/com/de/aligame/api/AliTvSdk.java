package com.de.aligame.api;

import android.content.Context;

import com.de.aligame.core.api.Listeners;

/**
 * Stand-in for the Ali TV pay SDK (billing is not rebuilt here). Init finishes at once; every
 * payment answers unpaid through IPayListener.onError, unless a test has called
 * {@link #setNextPaySuccess(boolean)} for the next one.
 */
public class AliTvSdk {
    private static boolean nextPaySuccess;

    public static void logSwitch(boolean on) {
    }

    public static void init(Context context, String appKey, String appSecret,
                            Listeners.IInitListener initListener, Listeners.IAuthListener authListener) {
        if (initListener != null) {
            initListener.onInitFinish();
        }
    }

    public static void destroy() {
    }

    /** For tests only: the next payment succeeds (true) or stays unpaid (false, the default). */
    public static void setNextPaySuccess(boolean success) {
        nextPaySuccess = success;
    }

    /** Price is in whole units, as text. */
    public static void payFromServer(String title, String price, String orderId, String notifyUrl,
                                     Listeners.IPayListener listener) {
        boolean success = nextPaySuccess;
        nextPaySuccess = false;
        if (listener == null) {
            return;
        }
        int fee = Integer.parseInt(price);
        if (success) {
            listener.onSuccess(title, fee);
        } else {
            listener.onError(title, fee, "unpaid: no Ali TV payment service here");
        }
    }
}
