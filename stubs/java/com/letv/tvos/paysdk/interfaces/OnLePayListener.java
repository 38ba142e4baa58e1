package com.letv.tvos.paysdk.interfaces;

import com.letv.tvos.paysdk.appmodule.pay.model.BaseParamsModel;

/**
 * Stand-in for the LeTV pay SDK's payment callback (billing is not rebuilt here).
 */
public interface OnLePayListener {
    void onPaySuccess(String message, BaseParamsModel paramsModel);

    void onPayFailure(BaseParamsModel paramsModel, int result);
}
