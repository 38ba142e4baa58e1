/*
 * Contract that each payment backend fulfils: pay for an order and report the outcome to the
 * listener.
 */
package service;

import android.app.Activity;

import bean.TvBuyOrder;

public interface TvPayService {


    public void createOrderAndPay(Activity activity, TvBuyOrder order, PayListener listener);

}
