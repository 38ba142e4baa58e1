/*
 * Mutable holder for one purchase order handed to the TV payment SDK. Buyer, order, product and
 * server-callback details are all filled in through setters before the order is passed on. Only
 * the creation time is set automatically, read from the system clock when the instance is built.
 */
package bean;

/**
 * 发给电视支付 SDK 的购买订单
 */
public class TvBuyOrder {
	private String userId;
	private String userName;
	private String orderId;
	private String orderDesc;
	/**
	 * Plain int that stays 0 until setOrderNum is called; nothing here checks that it is positive.
	 */
	private int orderNum;
	private String mark;
	private String productId;
	private String productName;
	/**
	 * The price is kept as a String exactly as given, with no parsing or format check.
	 */
	private String productPrice;
	private String productImgUrl;
	private String serverCallbackUrl;
	private String serverMessage;
	/** 订单创建时间（毫秒） */
	private long createTime = System.currentTimeMillis();

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getOrderDesc() {
		return orderDesc;
	}

	public void setOrderDesc(String orderDesc) {
		this.orderDesc = orderDesc;
	}

	public int getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(int orderNum) {
		this.orderNum = orderNum;
	}

	public String getMark() {
		return mark;
	}

	public void setMark(String mark) {
		this.mark = mark;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getProductPrice() {
		return productPrice;
	}

	public void setProductPrice(String productPrice) {
		this.productPrice = productPrice;
	}

	public void setProductImgUrl(String productImgUrl) {
		this.productImgUrl = productImgUrl;
	}

	public String getServerCallbackUrl() {
		return serverCallbackUrl;
	}

	public void setServerCallbackUrl(String serverCallbackUrl) {
		this.serverCallbackUrl = serverCallbackUrl;
	}

	public String getServerMessage() {
		return serverMessage;
	}

	public void setServerMessage(String serverMessage) {
		this.serverMessage = serverMessage;
	}

	/**
	 * Returns the milliseconds captured when this object was constructed; there is no setter, so
	 * the value cannot change afterwards.
	 */
	public long getCreateTime() {
		return createTime;
	}
}
