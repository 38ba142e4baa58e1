package com.peltario.comicsisland.tv.bean;

/**
 * 搜索结果
 */
public class SearchResultBean {
    public String gradescore;           //评分
    public String bigbookview;          //漫画阅读量
    public String coverurl;             //漫画封面
    public String author;               //漫画作者
    public String name;                 //漫画名字
    public String superscript;          //漫画推荐
    public String searchtime;           //搜索时间
    public String keyword;              //搜索关键字
    public String updatedate;           //更新日期
    public String id;                   //漫画ID
    public String isbook;               //漫画是否上架 //0 下架 1 上架
    public String progresstype;         //完结状态   0 连载中  1 已完结
    public String key_name;             //关键字名字
    public String subject_name;         //类别名字
    public String keytype;              //关键字类别   标签 类型 地区 进度 作者 期刊 （对应下面六个标签）

    @Override
    public boolean equals(Object o) {
        // Results with the same non-null id are equal whatever their other fields hold; a result
        // whose id is null equals only itself.
        return o instanceof SearchResultBean && (id != null ? id.equals(((SearchResultBean) o).id) : super.equals(o));
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : super.hashCode();
    }
}
