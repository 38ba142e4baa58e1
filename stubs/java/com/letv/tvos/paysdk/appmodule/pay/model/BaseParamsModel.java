package com.letv.tvos.paysdk.appmodule.pay.model;

/**
 * Stand-in for the LeTV pay SDK's order parameters (billing is not rebuilt here).
 */
public class BaseParamsModel {
    private String externalProductId;
    private String marketName;
    private String price;
    private Integer quantity = 1;
    private String customCallbackParams;

    public BaseParamsModel(String externalProductId, String marketName, String price) {
        this.externalProductId = externalProductId;
        this.marketName = marketName;
        this.price = price;
    }

    public String getExternalProductId() {
        return externalProductId;
    }

    public String getMarketName() {
        return marketName;
    }

    public String getPrice() {
        return price;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setCustomCallbackParams(String customCallbackParams) {
        this.customCallbackParams = customCallbackParams;
    }
}
