/*
 * Pairs a type string with a list of group ids, and toString prints both.
 */
package com.peltario.comicsisland.tv.bean;

import java.util.ArrayList;

public class ClicksInfoBean {
	
	public String type;
	public ArrayList<String> groupids;

	@Override
	public String toString() {
		return "ClicksInfoBean [type=" + type + ", groupids=" + groupids + "]";
	}

}
