/* Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: only what the app calls. */
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Sends requests and downloads files on background threads (three at a time); the callbacks
 * run on the main thread.
 */
public class HttpUtils {
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
        private int count = 0;

        @Override
        public synchronized Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "HttpUtils #" + (++count));
            thread.setDaemon(true);
            return thread;
        }
    });

    /** Default connect and read timeout, in milliseconds. */
    private static final int DEFAULT_TIMEOUT = 15 * 1000;

    private final int timeout;

    public HttpUtils() {
        this(DEFAULT_TIMEOUT);
    }

    /** connTimeout: connect and read timeout in milliseconds. */
    public HttpUtils(int connTimeout) {
        this.timeout = connTimeout;
    }

    /** GET (params ignored; put them in the url) or POST with params as form fields. */
    public HttpHandler<String> send(HttpMethod method, String url, RequestParams params, RequestCallBack<String> callBack) {
        HttpHandler<String> handler = new HttpHandler<String>(method, url, params, null, false, false, timeout, callBack);
        EXECUTOR.execute(handler);
        return handler;
    }

    /**
     * Downloads url into the file target. autoResume continues a partly written file with a Range
     * request; autoRename renames the file to the name of a Content-Disposition header.
     */
    public HttpHandler<File> download(String url, String target, boolean autoResume, boolean autoRename,
            RequestCallBack<File> callBack) {
        HttpHandler<File> handler = new HttpHandler<File>(HttpMethod.GET, url, null, target, autoResume, autoRename,
                timeout, callBack);
        EXECUTOR.execute(handler);
        return handler;
    }
}
