/*
 * Letv TV backend that pays without a SKU. It adjusts the activity's display density for known
 * screen heights, builds a NoSkuParamsModel from the order and hands it to LetvPaySdk. The result
 * goes to the PayListener, with failures carrying the numeric result code and its LeTvPayExcpMap
 * text. destory quits the SDK.
 */
package service;

import android.app.Activity;
import android.util.DisplayMetrics;

import bean.State;
import bean.TvBuyOrder;
import bean.TvPayOrder;

import com.letv.tvos.paysdk.appmodule.pay.model.BaseParamsModel;
import com.letv.tvos.paysdk.appmodule.pay.model.NoSkuParamsModel;
import com.letv.tvos.paysdk.interfaces.OnLePayListener;
import com.letv.tvos.sdk.pay.LetvPaySdk;

import excp.LeTvPayExcpMap;

public class LeTVPayService implements TvPayService {

    /**
     * Density values chosen by setDensity from the screen height in pixels.
     */
    public final float LESHI_DENSITY_2160P = 3F;
    public final float LESHI_DENSITY_1080P = 1.5F;
    public final float LESHI_DENSITY_720P = 1F;
    public final float LESHI_DENSITY_540P = 0.75F;

    public void destory(){
        LetvPaySdk.getInstance().quitSdk();
    }
    @Override
    public void createOrderAndPay(Activity activity, final TvBuyOrder tvOrder, final PayListener listener) {
        // Runs before payNoSku so the changed density is already in place when the SDK is called.
        setDensity(activity);
        NoSkuParamsModel noSkuParamsModel = new NoSkuParamsModel(tvOrder.getProductId(), tvOrder.getProductName(), tvOrder.getProductPrice());
        noSkuParamsModel.setQuantity(tvOrder.getOrderNum());
        // The order's server message travels with the payment as custom callback parameters.
        noSkuParamsModel.setCustomCallbackParams(tvOrder.getServerMessage());

        LetvPaySdk.getInstance().payNoSku(activity, noSkuParamsModel, new OnLePayListener() {
            @Override
            public void onPaySuccess(String message, BaseParamsModel paramsModel) {
                if (listener != null) {
                    TvPayOrder pay = new TvPayOrder();
                    pay.setProductId(paramsModel.getExternalProductId());
                    pay.setProductName(paramsModel.getMarketName());
                    // The fee comes from the SDK model, not from the order. It is price × quantity
                    // × 100; for example, "9.90 " is trimmed and gives 9.9 × 2 × 100 = 1980.0,
                    // stored as 1980 after longValue truncates it.
                    double payfee = Double.parseDouble(paramsModel.getPrice().trim()) * paramsModel.getQuantity().intValue() * 100.0;
                    pay.setPayFee(Double.valueOf(payfee).longValue());
                    pay.setUserId(tvOrder.getUserId());
                    // This backend has no platform order id to report, so it is set to the empty
                    // string.
                    pay.setPerformOrderId("");
                    pay.setOrderId(tvOrder.getOrderId());
                    pay.setCreateTime(tvOrder.getCreateTime());
                    listener.onPaySuccess(pay);
                }
            }

            @Override
            public void onPayFailure(BaseParamsModel paramsModel, int result) {
                if (listener != null) {
                    // Codes missing from LeTvPayExcpMap, such as 123, give a state with a null
                    // message.
                    State state = new State(String.valueOf(result), LeTvPayExcpMap.getMsgByCode(String.valueOf(result)));
                    listener.onPayFailed(tvOrder, state);
                }
            }
        });
    }

    /**
     * Reads the real display height and overwrites density and scaledDensity on the activity's
     * resources. Heights other than 540, 720, 1080 and 2160 leave them as they are. Any exception
     * is printed and ignored, so the payment still goes ahead.
     */
    private void setDensity(Activity context) {
        try {
            DisplayMetrics dm = new DisplayMetrics();
            context.getWindowManager().getDefaultDisplay().getMetrics(dm);
            switch (dm.heightPixels) {
                case 540:
                    context.getResources().getDisplayMetrics().density =LESHI_DENSITY_540P;
                    context.getResources().getDisplayMetrics().scaledDensity = LESHI_DENSITY_540P;
                    break;
                case 720:
                    context.getResources().getDisplayMetrics().density =LESHI_DENSITY_720P;
                    context.getResources().getDisplayMetrics().scaledDensity = LESHI_DENSITY_720P;
                    break;
                case 1080:
                    context.getResources().getDisplayMetrics().density =LESHI_DENSITY_1080P;
                    context.getResources().getDisplayMetrics().scaledDensity = LESHI_DENSITY_1080P;
                    break;
                case 2160:
                    context.getResources().getDisplayMetrics().density =LESHI_DENSITY_2160P;
                    context.getResources().getDisplayMetrics().scaledDensity = LESHI_DENSITY_2160P;
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
