/*
 * Plain holder for one synced reading-history entry. All fields are nullable strings copied as
 * received, including the timestamp and chapter indexes, with no parsing, validation or equality
 * logic.
 */
package com.peltario.comicsisland.tv.bean;

public class SyncCollectionBean {
    public String lastreadtime;         //历史时间戳
    public String author;               //漫画作者
    public String coverurl;             //漫画封面url
    public String pageindex;            //上次阅读到哪一话
    public String lastpartname;         //上次阅读到第几页
    public String name;                 //漫画名字
    public String bookid;               //漫画ID
    public String superscript;          //是否VIP章节
    public String partname;             //最新阅读到第几话
    public String partid;               //第几话
    public String bigbookid;            //漫画大类
}
