/*
 * Order the TV payment SDK reports after a successful payment, filled in through setters. Only the
 * order id can be read back. payFee, payTime and createTime are longs that stay 0 until they are
 * set.
 */
package bean;

/**
 * 电视支付 SDK 支付成功后返回的订单
 */
public class TvPayOrder {
	private String orderId;
	private String performOrderId;
	private String userId;
	private String productId;
	private String productName;
	/** 支付金额 */
	private long payFee;
	private long payTime;
	private long createTime;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setPerformOrderId(String performOrderId) {
		this.performOrderId = performOrderId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public void setPayFee(long payFee) {
		this.payFee = payFee;
	}

	public void setPayTime(long payTime) {
		this.payTime = payTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
}
