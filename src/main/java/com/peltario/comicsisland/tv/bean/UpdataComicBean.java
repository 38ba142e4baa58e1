/*
 * Plain holder for one comic's update entry; every field, counts and score included, stays a raw
 * string that callers must parse themselves.
 */
package com.peltario.comicsisland.tv.bean;

public class UpdataComicBean {
    public String updatetime;           //更新时间
    public String lastpartname;         //最新章节名字
    public String gradescore;           //评分
    public String totalpart;            //漫画总话数
    public String bookid;               //漫画ID
    public String progresstype;         //是否完结
    public String author;               //漫画作者
    public String bookname;
}
