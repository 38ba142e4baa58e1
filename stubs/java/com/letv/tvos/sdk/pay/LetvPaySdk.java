package com.letv.tvos.sdk.pay;

import android.app.Activity;
import android.content.Context;

import com.letv.tvos.paysdk.appmodule.pay.model.NoSkuParamsModel;
import com.letv.tvos.paysdk.interfaces.OnLePayListener;

/**
 * Stand-in for the LeTV pay SDK (billing is not rebuilt here). Every payment answers unpaid
 * through OnLePayListener.onPayFailure with code 6000 (the user gave up paying), unless a test
 * has called {@link #setNextPaySuccess(boolean)} for the next one.
 */
public class LetvPaySdk {
    /** LeTV's result code for a payment the user did not make. */
    public static final int RESULT_NOT_PAID = 6000;
    private static final LetvPaySdk instance = new LetvPaySdk();
    private static boolean nextPaySuccess;

    public static LetvPaySdk getInstance() {
        return instance;
    }

    public void init(Context context) {
    }

    public void quitSdk() {
    }

    /** For tests only: the next payment succeeds (true) or stays unpaid (false, the default). */
    public static void setNextPaySuccess(boolean success) {
        nextPaySuccess = success;
    }

    public void payNoSku(Activity activity, NoSkuParamsModel paramsModel, OnLePayListener listener) {
        boolean success = nextPaySuccess;
        nextPaySuccess = false;
        if (listener == null) {
            return;
        }
        if (success) {
            listener.onPaySuccess("paid", paramsModel);
        } else {
            listener.onPayFailure(paramsModel, RESULT_NOT_PAID);
        }
    }
}
