package com.xiaomi.mitv.osspay.sdk.proxy;

import android.content.Context;

import com.xiaomi.mitv.osspay.sdk.data.PayOrder;

/**
 * Stand-in for the Xiaomi TV pay SDK (billing is not rebuilt here). Every payment answers unpaid
 * through PayCallback.onError, unless a test has called {@link #setNextPaySuccess(boolean)} for
 * the next one.
 */
public class ThirdPayProxy {
    /** Error code of a payment that was not made. */
    public static final int CODE_NOT_PAID = -1;
    private static final ThirdPayProxy instance = new ThirdPayProxy();
    private static boolean nextPaySuccess;

    /**
     * Context is ignored; every caller shares one instance.
     */
    public static ThirdPayProxy instance(Context context) {
        return instance;
    }

    public boolean isSupportFeature() {
        return true;
    }

    public void setUsePreview(boolean usePreview) {
    }

    /** For tests only: the next payment succeeds (true) or stays unpaid (false, the default). */
    public static void setNextPaySuccess(boolean success) {
        nextPaySuccess = success;
    }

    public void createOrderAndPay(long appId, String customerOrderId, String productName, long price,
                                  String orderDesc, String extraData, PayCallback callback) {
        boolean success = nextPaySuccess;
        // Cleared before the null check, so an armed success is spent even when no callback is
        // given.
        nextPaySuccess = false;
        if (callback == null) {
            return;
        }
        if (success) {
            long now = System.currentTimeMillis();
            callback.onSuccess(new PayOrder(customerOrderId, "mi" + now, price, now, now));
        } else {
            callback.onError(CODE_NOT_PAID, "unpaid: no Xiaomi TV payment service here");
        }
    }
}
