/*
 * Integer request and page codes, plus two mutable scroll flags and an APK file name, shared as
 * static fields across the app. Each int constant here has a distinct value, so one code can tell
 * callers apart.
 */
package com.peltario.comicsisland.tv.utils;

/** 数值常量 */
public class MyConstants {

    /** 推荐数据 */
    public static final int RECOMMEND_LIST =    2;
    /** 检测更新 */
    public static final int CHECK_UPDATE=5;
    /** 点赞，收藏，阅读记录获取用户信息 */
    public static final int USER_INFO =       6;

    /** 页面上对应的ID */
    public static final int DEFAULT =           1;

    /** 用于表示从哪个页面请求 */
    public static final int KRY_PARTLISTBYBOOK_V4 =    3;
    public static final int KRY_COMICSREAD_V3 =         4;

    /**
     * These two flags are not final, so any class can change them and every reader sees the last
     * value written; both start as true.
     */
    public static boolean  FRAGMENT_SCROLL_END =true;
    public static boolean  FRAGMENT_SCROLL_FIRST =true;

    /** 二维码获取地址 */
    public static final int QR_CODE_URL =              110;
    /** 二维码 */
    public static final int QR_CODE =                  111;
    /** 登录 */
    public static final int LOGIN =                    112;
    /** 收藏 */
    public static final int COLLECTLIST_BIGBOOK =      114;
    /** 获取用户信息 */
    public static final int FLAG_GETUSER_INFO =        115;

    /** 下载的安装包文件名 */
    public static final String COMICSISLAND_APK_NAME = "comicsisland_tv.apk";
}
