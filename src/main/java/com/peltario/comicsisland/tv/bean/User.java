/*
 * Mutable record of the logged-in user, holding identity, access token and profile fields. Several
 * profile fields start with non-null defaults, and cleanUser resets the whole object in place when
 * the user logs out.
 */
package com.peltario.comicsisland.tv.bean;

public class User {
    public String uid;                              //用户ID
    public String accesstoken;                      //用户访问token
    public String screenname = "";             //用户昵称
    public String signatures = "";             //用户签名
    public String profileimageurl = "";        //用户头像
    public String gender = "1";                 //性别
    public String platform = "4";               //渠道标识
    public String islogout;                         //是否登出
    public String lastlogindevicename;              //最后登录设备名
    public String lastloginsystemversion;           //系统版本
    public String logininfo;                        //登录信息
    public String otherUid;                         //第三方平台登入时的用户ID
    public String fromarea;                         //用户所在地区
    public String birthday;                         //用户生日
    public String userlevel;                        //用户级别

    /**
     * 清理用户信息
     */
    public void cleanUser() {
        // Every field becomes null, including those with defaults, so after cleanup screenname,
        // gender and platform read as null rather than their initial empty or preset values.
        // Callers must check for null before using them again.
        islogout = null;
        uid = null;
        screenname = null;
        signatures = null;
        profileimageurl = null;
        gender = null;
        accesstoken = null;
        platform = null;
        lastlogindevicename = null;
        lastloginsystemversion = null;
        logininfo = null;
        otherUid = null;
        fromarea = null;
        birthday = null;
        userlevel = null;
    }

}
