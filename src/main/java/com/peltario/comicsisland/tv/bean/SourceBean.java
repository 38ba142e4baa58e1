package com.peltario.comicsisland.tv.bean;

import java.io.Serializable;

/**
 * ================================================================
 * Describe: 源码相关信息实体类
 * ================================================================
 */
public class SourceBean implements Serializable {
    /**
     * Serializable, so any field added must be serializable too. Every value, totalpart and
     * lastselect included, stays an unparsed string.
     */
    public String book_id;          //当前漫画ID
    public String sourceurl;        //源码地址
    public String source_name;          //源码名字
    public String progresstype;         //漫画状态   1-连载中     0-已经完结
    public String totalpart;            //共几话
    public String updatedate;           //更新时间
    public String viewtype;             //阅读方式 2-横向 1-竖向
    public String lastselect;           //上次阅读的 页码
    public String updatemessage;        //漫画状态    即更新多少话
}
