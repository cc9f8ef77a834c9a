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
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable);
            thread.setDaemon(true);
            return thread;
        }
    });

    private final int timeout;

    /** connTimeout: connect and read timeout in milliseconds. */
    public HttpUtils(int connTimeout) {
        this.timeout = connTimeout;
    }

    /** GET (params ignored; put them in the url) or POST with params as form fields. */
    public void send(HttpMethod method, String url, RequestParams params, RequestCallBack<String> callBack) {
        // Returns nothing, unlike xUtils, which returns the HttpHandler so that the caller can
        // cancel the request.
        EXECUTOR.execute(new HttpHandler<String>(method, url, params, null, false, false, timeout, callBack));
    }

    /**
     * Downloads url into the file target. autoResume continues a partly written file with a Range
     * request; autoRename renames the file to the name of a Content-Disposition header.
     */
    public void download(String url, String target, boolean autoResume, boolean autoRename,
            RequestCallBack<File> callBack) {
        EXECUTOR.execute(new HttpHandler<File>(HttpMethod.GET, url, null, target, autoResume, autoRename, timeout,
                callBack));
    }
}
