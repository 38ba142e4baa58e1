/*
 * Holds productid, userid and ismonthly, all as Strings that are null until set.
 */
package com.peltario.comicsisland.tv.bean;

public class PayOrderExtraBean {
	public String productid;

	public String userid;

	public String ismonthly;
}
