/*
 * Alipay TV backend for TvPayService. initService reads the app key and secret from manifest
 * meta-data and starts AliTvSdk with init and auth listeners. createOrderAndPay sends a
 * server-side payment and turns the SDK's success, cancel and error callbacks into PayListener
 * calls. destory releases the SDK.
 */
package service;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import bean.State;
import bean.TvBuyOrder;
import bean.TvPayOrder;

import com.de.aligame.api.AliTvSdk;
import com.de.aligame.core.api.Listeners;

import utils.LogUtil;

public class AliTVPayService implements TvPayService {

    public void initService(Context context) {

        AliTvSdk.logSwitch(LogUtil.isDebug);
        String appKey = null, appSecret = null;
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // The key is read as int meta-data and turned into text. If the package lookup throws,
            // both values stay null and the SDK is still initialised with them.
            appKey = String.valueOf(appInfo.metaData.getInt("AliAppKey"));
            appSecret = appInfo.metaData.getString("AliAppSecret");
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e(TvPaySdk.class.getSimpleName(),
                    "not find '" + "AliAppKey" + "' or '" + "AliAppSecret" + "' value in the AndroidManifest.xml, please check your meta-data key and value in the AndroidManifest.xml ");
        }
        // Init results are only logged. Nothing here waits for onInitFinish before a payment can
        // be requested.
        AliTvSdk.init(context, appKey, appSecret, new Listeners.IInitListener() {
            @Override
            public void onInitFinish() {
                LogUtil.i(AliTVPayService.class.getSimpleName(), "AliTvSdk Init Finish");
            }

            @Override
            public void onInitError(String s) {
                LogUtil.i(AliTVPayService.class.getSimpleName(), "AliTvSdk Init Error : " + s);
            }
        }, new AliAuthListener());


    }
    public void destory(){
        AliTvSdk.destroy();
    }

    @Override
    public void createOrderAndPay(Activity activity, TvBuyOrder order, final PayListener listener) {
        // The amount is the parsed price times the quantity, cut down to an int. For example,
        // "9.9" × 2 = 19.8, which is sent as "19". A non-numeric price throws
        // NumberFormatException before any SDK call.
        AliTvSdk.payFromServer(order.getProductName(), String.valueOf((int) (Float.parseFloat(order.getProductPrice()) * order.getOrderNum())),
                order.getOrderId(), order.getServerCallbackUrl(), new AliPayListener() {
                    @Override
                    public void onSuccess(String message, int price) {
                        super.onSuccess(message, price);
                        if (listener != null) {
                            // The success record joins the caller's order data with the price the
                            // SDK reports.
                            TvPayOrder pay = new TvPayOrder();
                            pay.setCreateTime(order.getCreateTime());
                            pay.setProductName(order.getProductName());
                            pay.setPayFee(price);
                            pay.setOrderId(order.getOrderId());
                            listener.onPaySuccess(pay);
                        }
                    }

                    @Override
                    public void onCancel(String message, int price) {
                        super.onCancel(message, price);
                        if (listener != null) {
                            // A cancel is reported as a failure with state code "1", so callers
                            // cannot tell it from an error by the code alone.
                            listener.onPayFailed(order, new State("1", "订单已取消"));
                        }
                    }

                    @Override
                    public void onError(String message, int price, String error) {
                        super.onError(message, price, error);
                        if (listener != null) {
                            // Errors also use code "1" and carry the SDK's error text as the
                            // message.
                            listener.onPayFailed(order, new State("1", error));
                        }
                    }
                });
    }
}
