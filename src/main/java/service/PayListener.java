/*
 * Receives either the completed payment record or the failed order with its state.
 */
package service;

import bean.State;
import bean.TvBuyOrder;
import bean.TvPayOrder;

public interface PayListener {
    public void onPaySuccess(TvPayOrder order);

    public void onPayFailed(TvBuyOrder order, State state);
}
