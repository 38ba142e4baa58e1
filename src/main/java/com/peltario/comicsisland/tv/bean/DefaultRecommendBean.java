/*
 * Holds one recommendation slot as public fields: display text, an image with its size, a target
 * method and argument, notice data, a start and end time, and three int flags that default to 0.
 */
package com.peltario.comicsisland.tv.bean;

//推荐位接口
public class DefaultRecommendBean {
	public String name;
	public String imageurl;
	public String superscript;
	public String height;
	public String width;
	public String targetmethod;
	public String targetargument;
	public String title;
	public String description;
	public String cornermark;
	public String profileimageurl;
	public String screenname;

	public String id;
	public String usertype;
	public String noticeuserid;
	public String noticetime;

	public String starttime;//开始时间
	public String endtime;//结束时间
    public String deleteTime;
    public int isFistStart;     //是否app第一次启动
    public int isDelete;    //是否点击关闭按钮
    public int showTime;        //显示的时机
}
