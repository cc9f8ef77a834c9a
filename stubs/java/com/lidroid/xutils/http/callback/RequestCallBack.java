/* Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: only what the app calls. */
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/**
 * Callbacks of a request, all run on the main thread: onStart, then onLoading while data moves,
 * then onSuccess or onFailure. onCancelled is never called (nothing cancels a request); the app's
 * callbacks override it.
 */
public abstract class RequestCallBack<T> {

    public void onStart() {
    }

    /** total is -1 when the length is unknown. */
    public void onLoading(long total, long current, boolean isUploading) {
    }

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    /** The exception code is the HTTP status, or 0 when no reply came; msg is the reply or the error text. */
    public abstract void onFailure(HttpException error, String msg);

    public void onCancelled() {
    }
}
