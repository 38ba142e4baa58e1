/*
 * Runs once per process at startup. It sets up the global image loader with default settings,
 * installs the crash handler, then makes sure a download path preference exists.
 */
package com.peltario.comicsisland.tv.common;

import android.app.Application;
import android.os.Environment;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.peltario.comicsisland.tv.tools.Tools;

/**
 * 应用入口：初始化图片加载、崩溃日志与默认下载目录
 */
public class ComicsApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        CrashHandler.getInstance().init(this);
        // 没有下载目录时，存一个外置存储上崩溃日志目录旁的默认目录
        if (Tools.getSP(this, "DownloadPath", "path", "").isEmpty()) {
            // Only reached when the stored path is empty, so a path that was already saved is
            // kept.
            Tools.inputSP(this, "DownloadPath", "path", Environment.getExternalStorageDirectory().getPath() + "/manhuadao/download");
        }
    }
}
