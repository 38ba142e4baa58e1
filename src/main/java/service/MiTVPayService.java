/*
 * Xiaomi TV backend. If ThirdPayProxy reports that the device supports the feature, it creates and
 * pays the order with the app id held by the TvPaySdk singleton, so TvPaySdk.init must have run
 * first. If not, the listener fails at once with code "1". SDK results are turned into TvPayOrder
 * or State for the listener.
 */
package service;

import android.app.Activity;

import bean.State;
import bean.TvBuyOrder;
import bean.TvPayOrder;

import com.xiaomi.mitv.osspay.sdk.data.PayOrder;
import com.xiaomi.mitv.osspay.sdk.proxy.PayCallback;
import com.xiaomi.mitv.osspay.sdk.proxy.ThirdPayProxy;

import excp.LeTvPayExcpMap;

import utils.LogUtil;

public class MiTVPayService implements TvPayService {
    private final static String TAG = MiTVPayService.class.getSimpleName();


    @Override
    public void createOrderAndPay(Activity activity, final TvBuyOrder order, final PayListener listener) {
        ThirdPayProxy thirdPayProxy = ThirdPayProxy.instance(activity);
        if (thirdPayProxy.isSupportFeature()) {
            // Preview mode follows the shared debug switch in LogUtil.
            thirdPayProxy.setUsePreview(LogUtil.isDebug);
            // The amount is (long)(price × quantity). For example, "1.5" × 3 = 4.5 is sent as 4.
            thirdPayProxy.createOrderAndPay(TvPaySdk.getinstance().getMIAppId(),
                    order.getOrderId(), order.getProductName(), (long) (Float.parseFloat(order.getProductPrice()) * order.getOrderNum()), order.getOrderDesc(),
                    order.getMark(), new PayCallback() {
                        @Override
                        public void onSuccess(PayOrder payOrder) {
                            LogUtil.i(TAG, " suc message: " + LeTvPayExcpMap.getMsgByCode(String.valueOf("0")));
                            if (listener != null) {
                                TvPayOrder pay = new TvPayOrder();
                                // The order id, Xiaomi order id, fee and times come from the SDK's
                                // PayOrder, while the product fields come from the caller's order.
                                pay.setOrderId(payOrder.getCustomerOrderId());
                                pay.setPerformOrderId(payOrder.getMiOrderId());
                                pay.setPayFee(payOrder.getPayFee());
                                pay.setPayTime(payOrder.getPayTime());
                                pay.setCreateTime(payOrder.getCreateTime());
                                pay.setProductId(order.getProductId());
                                pay.setProductName(order.getProductName());
                                listener.onPaySuccess(pay);
                            }
                        }

                        @Override
                        public void onError(int code, String message) {
                            LogUtil.i(TAG, " Error ! code: " + code + ", message: " + message);
                            if (listener != null) {
                                // The SDK's numeric code and message are passed through unchanged.
                                State state = new State(String.valueOf(code), message);
                                listener.onPayFailed(order, state);
                            }
                        }
                    });
        } else {
            if (listener != null) {
                listener.onPayFailed(order,new State("1","电视/系统版本不支持,请示尽量保持系统最新后重试"));
            }
        }

    }
}
