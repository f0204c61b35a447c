/*
 * Runs once per process before any screen and sets up the global ImageLoader with default
 * settings, which every later displayImage call needs.
 */
package com.bellevex.juniorstrong.Application;

import android.app.Application;

import com.bellevex.juniorstrong.Activity.MainActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/** 应用入口：进程启动时初始化图片加载器 */
public class MyApplication extends Application {
    public MainActivity mainActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }
}
