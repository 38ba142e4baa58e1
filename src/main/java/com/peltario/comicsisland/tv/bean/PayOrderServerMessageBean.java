/*
 * Holds productid, userid, innerno and ismonthly, all as Strings.
 */
package com.peltario.comicsisland.tv.bean;

public class PayOrderServerMessageBean {
	public String productid;

	public String userid;

	public String innerno;

	public String ismonthly;
}
