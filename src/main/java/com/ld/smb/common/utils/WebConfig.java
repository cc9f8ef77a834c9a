/*
 * Static helpers set up a WebView for showing pages: UTF-8 text, single-column layout, a white
 * background, cache-first loading, DOM storage, a database, an app cache under
 * ProjectUtils.CACHE_PATH, and JavaScript. The instance method clearWebViewCache deletes the
 * WebView databases and that cache directory. destroyWeb tears a view down. Call webViewConfig
 * before the first load so its settings and clients apply to it. destroyWeb must be the last call
 * made on a view.
 */
package com.ld.smb.common.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;

@SuppressLint("SetJavaScriptEnabled")
public class WebConfig
{

    /**
     * web配置
     */
    public static void webViewConfig(WebView webView)
    {
        WebSettings wvSettings = webView.getSettings();
        wvSettings.setDefaultTextEncodingName("utf-8");
        // 自适应屏幕
        wvSettings.setLoadWithOverviewMode(false);
        // Overview mode is off, so pages are not zoomed out to their full width on load.
        // SINGLE_COLUMN asks the engine to fit content into the view's width.
        wvSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.setBackgroundColor(Color.WHITE);

        // 设置缓存
        wvSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        wvSettings.setDomStorageEnabled(true);
        wvSettings.setDatabaseEnabled(true);
        // This is the same directory that clearWebViewCache deletes, so clearing it throws away
        // what these settings stored.
        wvSettings.setAppCachePath(ProjectUtils.CACHE_PATH);
        wvSettings.setAppCacheEnabled(true);
        // 最常用的一个设置，WebSettings的实例方法，支持JavaScript脚本。如果页面需要用到JavaScript，那么一定要在此方法中设置对应WebView对象的setJavaScriptEnabled属性为true
        wvSettings.setJavaScriptEnabled(true);
        wvSettings.setLoadsImagesAutomatically(true);

        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Loading the URL into this view and returning true keeps every link navigation
                // inside this WebView instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }
        });

        webView.setWebChromeClient(new WebChromeClient()
        {

            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                    JsResult result)
            {
                // Defers to the default chrome client, so alerts get the built-in handling.
                return super.onJsAlert(view, url, message, result);
            }
        });
    }

    /**
     * 清除上次缓存
     */
    public void clearWebViewCache(Context context)
    {
        // 释放数据库SQLite
        context.deleteDatabase("webview.db");
        context.deleteDatabase("webviewCache.db");

        // WebView 缓存文件
        String appCachePath = ProjectUtils.CACHE_PATH;
        String nativeCachePath = ProjectUtils.CACHE_PATH;
        File caFile = new File(appCachePath);
        String cachePath = caFile.getAbsolutePath();
        File cnFile = new File(nativeCachePath);
        String nativePath = cnFile.getAbsolutePath();
        // Deletion runs only for a directory that exists, so calling this before anything was
        // cached leaves the files alone.
        if (cnFile.exists())
            FileUtils.deleteAllFile(nativePath);
        if (caFile.exists())
            FileUtils.deleteAllFile(cachePath);
    }

    /**
     * 销毁Web
     */
    public static void destroyWeb(WebView web)
    {
        // Child views and history are cleared before destroy(). After destroy the WebView must not
        // be used again, so callers should drop their reference.
        web.setFocusable(true);
        web.removeAllViews();
        web.clearHistory();
        web.destroy();// 卸载WebView
    }

}
