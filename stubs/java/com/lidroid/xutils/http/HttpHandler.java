/* Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: only what the app calls. */
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One request, run on a background thread through HttpURLConnection. Its callbacks are posted to
 * the main looper. A request with a target file is a download into that file.
 */
public class HttpHandler<T> implements Runnable {
    /** Least time between two onLoading calls while downloading. */
    private static final long LOADING_RATE = 1000;

    private final HttpMethod method;
    private final String url;
    private final RequestParams params;
    private final String target;
    private final boolean autoResume;
    private final boolean autoRename;
    private final int timeout;
    private final RequestCallBack<T> callBack;
    private final Handler main = new Handler(Looper.getMainLooper());

    public HttpHandler(HttpMethod method, String url, RequestParams params, String target, boolean autoResume,
            boolean autoRename, int timeout, RequestCallBack<T> callBack) {
        this.method = method;
        this.url = url;
        this.params = params;
        this.target = target;
        this.autoResume = autoResume;
        this.autoRename = autoRename;
        this.timeout = timeout;
        this.callBack = callBack;
    }

    @Override
    public void run() {
        post(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setRequestMethod(method.name());
            long resumeFrom = 0;
            if (target != null) {
                File file = new File(target);
                if (autoResume && file.isFile() && file.length() > 0) {
                    resumeFrom = file.length();
                    connection.setRequestProperty("Range", "bytes=" + resumeFrom + "-");
                }
            }
            if (method == HttpMethod.POST) {
                byte[] body = params.getBody().getBytes("UTF-8");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
            int status = connection.getResponseCode();
            // In xUtils this reply reaches onFailure as an HttpException with code 416; here it
            // reaches onSuccess with the file already on disk.
            if (target != null && status == 416 && resumeFrom > 0) {
                // 请求的范围已在文件末尾: 文件已下载完整
                success(new File(target), status);
            } else if (status >= 300) {
                failure(new HttpException(status, connection.getResponseMessage()), connection.getResponseMessage());
            } else if (target != null) {
                success(download(connection, status == 206 ? resumeFrom : 0), status);
            } else {
                success(readString(connection.getInputStream()), status);
            }
        } catch (IOException e) {
            // The failure is reported at once with code 0, without the retries xUtils makes first.
            failure(new HttpException(0, e.toString()), e.getMessage());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** Writes the body into the target file (appending after resumeFrom bytes) and reports progress. */
    private Object download(HttpURLConnection connection, long resumeFrom) throws IOException {
        File file = new File(target);
        file.getParentFile().mkdirs();
        long length = connection.getContentLengthLong();
        final long total = length < 0 ? -1 : length + resumeFrom;
        long current = resumeFrom;
        InputStream in = connection.getInputStream();
        OutputStream out = new FileOutputStream(file, resumeFrom > 0);
        try {
            loading(total, current);
            long last = System.currentTimeMillis();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                current += read;
                if (System.currentTimeMillis() - last >= LOADING_RATE) {
                    last = System.currentTimeMillis();
                    loading(total, current);
                }
            }
            loading(total, current);
        } finally {
            out.close();
            in.close();
        }
        if (autoRename) {
            String name = fileName(connection.getHeaderField("Content-Disposition"));
            if (name != null) {
                File renamed = new File(file.getParentFile(), name);
                if (!renamed.exists() && file.renameTo(renamed)) {
                    file = renamed;
                }
            }
        }
        return file;
    }

    /** The file name a Content-Disposition header gives, or null. */
    private static String fileName(String disposition) {
        if (disposition == null) {
            return null;
        }
        Matcher matcher = Pattern.compile("filename\\s*=\\s*\"?([^\";]+)\"?").matcher(disposition);
        if (!matcher.find()) {
            return null;
        }
        String name = matcher.group(1).trim();
        name = name.substring(name.lastIndexOf('/') + 1);
        return name.length() == 0 ? null : name;
    }

    /** Reads the stream as UTF-8 text. */
    private static String readString(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, read);
            }
        } finally {
            in.close();
        }
        return bytes.toString("UTF-8");
    }

    private void loading(final long total, final long current) {
        post(new Runnable() {
            @Override
            public void run() {
                callBack.onLoading(total, current, false);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void success(final Object result, final int status) {
        post(new Runnable() {
            @Override
            public void run() {
                callBack.onSuccess(new ResponseInfo<T>((T) result, status));
            }
        });
    }

    private void failure(final HttpException error, final String msg) {
        post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(error, msg);
            }
        });
    }

    private void post(Runnable runnable) {
        main.post(runnable);
    }
}
