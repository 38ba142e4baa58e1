package com.peltario.comicsisland.tv.bean;

import java.io.Serializable;

/**
 * Serializable with no declared serialVersionUID, so adding, removing or retyping a field changes
 * the computed version, and earlier serialized copies then fail to load.
 */
public class BookShopBannerBean implements Serializable {
	
	public String name;//名称
	public String imageurl;//标题图片
	public String height;//图片的高
	public String width;//图片的宽
	public String targetmethod;//跳转标记
	public String targetargument;//参数
	public String title;
	public String description;
	public String cornermark;
	public String profileimageurl;
	public String screenname;
	public String superscript;
	public String id;//id
	public String usertype;//用户类型
	public String noticeuserid;//专员id
	public String noticetime;//评论时间
	public String starttime;//开始时间
	public String endtime;//结束时间
    public String deleteTime;
    /**
     * These three ints read 0 when never set.
     */
    public int isFistStart;     //是否app第一次启动
    public int isDelete;    //是否点击关闭按钮
    public int showTime;        //显示的时机

}
