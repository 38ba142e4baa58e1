/*
 * Holds values as given; the stub proxy sets payTime and createTime to one instant.
 */
package com.xiaomi.mitv.osspay.sdk.data;

/**
 * Stand-in for the Xiaomi TV pay SDK's paid order (billing is not rebuilt here).
 */
public class PayOrder {
    private final String customerOrderId;
    private final String miOrderId;
    private final long payFee;
    private final long payTime;
    private final long createTime;

    public PayOrder(String customerOrderId, String miOrderId, long payFee, long payTime, long createTime) {
        this.customerOrderId = customerOrderId;
        this.miOrderId = miOrderId;
        this.payFee = payFee;
        this.payTime = payTime;
        this.createTime = createTime;
    }

    public String getCustomerOrderId() {
        return customerOrderId;
    }

    public String getMiOrderId() {
        return miOrderId;
    }

    public long getPayFee() {
        return payFee;
    }

    public long getPayTime() {
        return payTime;
    }

    public long getCreateTime() {
        return createTime;
    }
}
