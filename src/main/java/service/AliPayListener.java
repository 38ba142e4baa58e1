/*
 * Base payment callback that only logs each outcome. Subclasses override these methods and call
 * super first, so the log line is written before their own handling.
 */
package service;

import com.de.aligame.core.api.Listeners;

import excp.LeTvPayExcpMap;

import utils.LogUtil;

public abstract class AliPayListener implements Listeners.IPayListener {
    private  final static String TAG = MiTVPayService.class.getSimpleName();
    @Override
    public void onSuccess(String message, int price) {
        // Logs the fixed message looked up for code "0", not the message the SDK passes in.
        LogUtil.i(TAG, " suc message: " + LeTvPayExcpMap.getMsgByCode(String.valueOf("0")));
    }

    @Override
    public void onCancel(String message, int price) {
        LogUtil.e(TvPaySdk.TAG, message + " 支付取消" );
    }

    @Override
    public void onError(String message, int price, String error) {
        LogUtil.e(TvPaySdk.TAG, " Error ! message: " + message + " 支付失败。" + error );
    }

}
