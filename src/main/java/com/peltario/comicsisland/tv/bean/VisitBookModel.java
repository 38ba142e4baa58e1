/*
 * Plain holder for one comic's display details in a category page item. Every field is a public
 * nullable String taken as received, so view counts and the progress flag must be parsed by
 * whoever reads them; there is no equality or validation logic.
 */
package com.peltario.comicsisland.tv.bean;

/**
 * ================================================================
 * Describe:分类Fragment 中viewpager 中item 适配器 需要的漫画信息章节
 * ================================================================
 */
public class VisitBookModel {
    public String bigbook_id;
    public String brief;
    public String bigbookview;
    public String coverurl;
    public String bigbook_author; //漫画作者
    public String bestdiscuss;
    public String lastpartname;
    public String readview;
    public String bigbook_name; //漫画名字
    public String superscript;          //是否VIP章节
    public String key_name; // 类型（少儿，少女。。。）
    public String progresstype;         //完结状态   0 连载中  1 已完结
    public String subject_name; //类别名字
}
