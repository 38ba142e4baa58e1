/*
 * Plain holder of version-update fields as strings, with no logic.
 */
package com.peltario.comicsisland.tv.bean;

public class VersionInfoBean {
    public String releasenotes;         //更新说明
    public String packageurl;           //安卓升级包地址
    public String version;              //版本号
    public String iospackageurl;
}
