/*
 * Builds universal-image-loader display options for image views. Both shorter overloads pass
 * through to the five-argument one and reuse the loading image as the failure and empty-address
 * image. The one-argument form also fixes disk caching on, EXACTLY scaling and RGB_565 bitmaps.
 * Memory caching is on in every path.
 */
package com.peltario.comicsisland.tv.utils;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * 图片加载参数（universal-image-loader 的 DisplayImageOptions）
 */
public class ImageLoadConfig {

    /**
     * 加载中、加载失败和地址为空时都显示 loadingRes，缓存到内存和磁盘。
     */
    public DisplayImageOptions getOptions(int loadingRes) {
        // RGB_565 stores two bytes per pixel instead of four for ARGB_8888, which halves bitmap
        // memory but drops transparency.
        return getOptions(loadingRes, loadingRes, true, ImageScaleType.EXACTLY, Bitmap.Config.RGB_565);
    }

    /**
     * Same as the full form with failRes equal to loadingRes, so one drawable covers loading,
     * failure and an empty address.
     */
    public DisplayImageOptions getOptions(int loadingRes, boolean cacheOnDisk,
                                          ImageScaleType scaleType, Bitmap.Config config) {
        return getOptions(loadingRes, loadingRes, cacheOnDisk, scaleType, config);
    }

    /**
     * @param loadingRes  加载中的图片，0 为不显示
     * @param failRes     加载失败或地址为空时的图片，0 为不显示
     * @param cacheOnDisk 是否缓存到磁盘（内存缓存总是打开）
     */
    public DisplayImageOptions getOptions(int loadingRes, int failRes, boolean cacheOnDisk,
                                          ImageScaleType scaleType, Bitmap.Config config) {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(loadingRes)
                .showImageForEmptyUri(failRes)
                .showImageOnFail(failRes)
                .cacheInMemory(true)
                .cacheOnDisk(cacheOnDisk)
                .imageScaleType(scaleType)
                .bitmapConfig(config)
                .build();
    }
}
