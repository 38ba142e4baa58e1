/*
 * Holds one product's prices, days, flags and time window as Strings. isCheak is the only
 * non-String field; it starts false and, being non-transient, is serialized with the rest.
 */
package com.peltario.comicsisland.tv.bean;

import java.io.Serializable;

public class ProductInfoBean implements Serializable {
	public String sourceid;
	public String name;
	public String prompt;
	public String sourceprice;
	public String currentprice;
	public String days;
	public String productid;
	public String pointid;
	public String sourcetype;
	public String isrdo;
	public String present;
	public String ismonthly;
	public String starttime;
    public String endtime;
    public String discount;
	
	public String from;
	
	public boolean isCheak = false;

}
