/*
 * Builds a new Universal Image Loader DisplayImageOptions on each call. It decodes bitmaps as
 * RGB_565, which uses 2 bytes per pixel instead of 4 for ARGB_8888. Images fade in over 300 ms,
 * are cached in memory and on disk, and follow EXIF orientation. Placeholder drawables cover
 * loading, an empty URI and failure.
 */
package com.ld.smb.common.utils;

import android.graphics.Bitmap;

import com.ld.smb.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

/**
 * 图片加载工具类
 */
public class ImageLoaderUtils {

    public static DisplayImageOptions buildImageOptions() {
        return new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565) // 此处设置解码图片方式
        .displayer(new FadeInBitmapDisplayer(300)) // 图片加载完直接由透明到显示过渡
        .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
        .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
        .considerExifParams(true) // 图片方向
        .resetViewBeforeLoading(true) // 设置图片在下载前是否清空之前的图片
        .showImageForEmptyUri(R.drawable.no_pic2) // 空白图片
        .showImageOnFail(R.drawable.no_pic2) // 下载失败显示的图片
        .showImageOnLoading(R.drawable.pic_loading3) // 正在下载显示的图片
        .build();
    }
}
