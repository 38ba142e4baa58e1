package com.peltario.comicsisland.tv.bean;

/**
 * Holds one payment order as public fields, with price as a float and everything else as text.
 * extraData and serverMessage sit next to their raw String forms, and nothing here keeps each pair
 * in step.
 */
public class PayOrderBean {
	public String custOrderId;

	public float price;

	public String orderDesc;

	public String productName;

	public String productImgUrl;

	public String appid;

	public String tradeno;

	public String extraDataStr;

	public PayOrderExtraBean extraData;

	public String productid;

	public String serverMessageStr;

	public PayOrderServerMessageBean serverMessage;

	public String userip;

	public String userid;

	public String quantity;

	public String innerno;

	public String status;

	public String notify_url;

	public String paymenttime;

	public String id;

	public String charge;

	public String createdtime;

	public String mobile;
}
