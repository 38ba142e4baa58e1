package com.letv.tvos.paysdk.appmodule.pay.model;

/**
 * Stand-in for the LeTV pay SDK's parameters of a product without SKU (billing is not rebuilt
 * here).
 */
public class NoSkuParamsModel extends BaseParamsModel {

    public NoSkuParamsModel(String externalProductId, String marketName, String price) {
        super(externalProductId, marketName, price);
    }
}
