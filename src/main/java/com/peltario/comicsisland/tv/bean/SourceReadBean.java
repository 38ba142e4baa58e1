/*
 * Holds one page image of a chapter. Width and height arrive as strings, and the getters turn them
 * into ints, giving 0 when empty and throwing NumberFormatException when the text is not numeric.
 */
package com.peltario.comicsisland.tv.bean;

import android.text.TextUtils;

import java.io.Serializable;

public class SourceReadBean implements Serializable {
    public String imgurl;   //图片阅读地址
    public String width;    //图片原始宽度
    public String height;   //图片原始高度
    public String pageid;   //页码
    public String referer;  //图片请求需要携带  的referer 图片加载需要url和referer一起使用， 需要定制设置
    public String url;      //图片地址

    public int pageNum = 0; 

    public int getWidth() {
        return TextUtils.isEmpty(width) ? 0 : Integer.parseInt(width);
    }

    public int getHeight() {
        return TextUtils.isEmpty(height) ? 0 : Integer.parseInt(height);
    }
    /**
     * True when the page is not wider than it is tall. For example, 800 by 1200 gives true and
     * 1600 by 1200 gives false; a page with both sizes missing compares 0 <= 0 and gives true.
     */
    public boolean isGeneralImage(){
        return getWidth() <= getHeight();
    }
}
