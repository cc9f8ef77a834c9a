package com.ld.smb.tmp.http;

import android.content.Context;

import com.ld.smb.common.utils.Logg;
import com.ld.smb.common.utils.NetUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import java.util.Map;

/**
 * Http操作的简单封装
 */
public class HttpUtil extends AsyncHttpClient {

    private static HttpUtil CLIENT = null;

    /**
     * 获取Http操作客户端
     * @return
     */
    public static HttpUtil getClient() {
        // Created once on first call and reused by every caller; the timeout is 20 * 1000 = 20000
        // ms.
        if (CLIENT == null) {// 设置超时
            CLIENT = new HttpUtil();
            CLIENT.setTimeout(20 * 1000);
        }
        return CLIENT;
    }

    /**
     * 通知服务器
     * @param url 请求地址
     * @param paramap 请求参数
     * @param res 响应处理
     * @param flag 唯一ID
     * @param isLoading 请求过程是否显示等待过程
     */
    public void post(Context context, String url, Map<String, String> paramap, ResponseHandler res, int flag, boolean isLoading) {
        log(url, paramap);
        // With no network, only the no-argument onFailure runs; flag and loading view are left
        // untouched and nothing is sent.
        if (!NetUtils.isNetworkAvailable(context)) {
            res.onFailure();
        } else {
            res.setFlag(flag);
            res.onStart(isLoading);
            // Sends through the shared CLIENT, so getClient must have run before this is called.
            CLIENT.post(context, url, new RequestParams(paramap), res);
        }
    }

    /**
     * 通知服务器
     * @param url 请求地址
     * @param paramap 请求参数
     * @param res  响应处理
     * @param flag 唯一ID
     * @param isLoading 请求过程是否显示等待过程
     */
    public void get(Context context, String url, Map<String, String> paramap, ResponseHandler res, int flag, boolean isLoading) {
        log(url, paramap);
        if (!NetUtils.isNetworkAvailable(context)) {
            res.onFailure();
        } else {
            res.setFlag(flag);
            res.onStart(isLoading);
            // The client adds "?" or "&" and the encoded params itself, after it has re-encoded
            // the address (which would undo encoding done here).
            CLIENT.get(context, url, new RequestParams(paramap), res);
        }
    }

    /**
     * 打印请求应用,和参数
     * @param url
     * @param paramap
     */
    private void log(String url, Map<String, String> paramap) {
        Logg.i("Request address:" + url);
        // A null map logs only the address.
        if (paramap == null) {
            return;
        }
        for (Map.Entry<String, String> entry : paramap.entrySet()) {
            Logg.i("Key:" + entry.getKey() + "--->Value:" + entry.getValue());
        }
    }

    /**
     * get 请求方式需要直接拼接参数在地址后面
     * @param url
     * @param paramap
     * @return
     */
    private String spliceParams(String url, Map<String, String> paramap) {
        StringBuffer sb = new StringBuffer(url);
        if (paramap != null) {
            for (String key : paramap.keySet()) {
                // Every pair is prefixed with "&", including the first, and values are appended
                // unencoded; "a?x=1" with {k=v} becomes "a?x=1&k=v".
                sb.append("&" + key + "=" + paramap.get(key));
            }
        }
        Logg.e("After Request address:" + sb.toString());
        return sb.toString();
    }
}
