/*
 * Holds one item's name, image, target method and argument, corner mark and time window; even
 * isdelete is a String.
 */
package com.peltario.comicsisland.tv.bean;

public class GetproadBean {
	public String id;
	public String name;//名称
	public String imageurl;//标题图片
	public String targetmethod;
	public String targetargument;
	public String title;
	public String description;
	public String cornermark;//角标
	public String starttime;//开始时间
	public String endtime;//结束时间
    public String deletetime;//删除时间
    public String isdelete;//是否删除

}
