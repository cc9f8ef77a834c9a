/*
 * Holds one shared xUtils client with a 20 s timeout and sends GET or POST requests through it.
 * Both methods first call begin, which logs the request, checks the network and prepares the
 * callback. Only then is a request built: for POST the params go in the form body, for GET into an
 * encoded query. The callback also receives the reply, so its flag tells replies apart.
 */
package com.ld.smb.http;

import android.content.Context;

import com.ld.smb.common.utils.Logg;
import com.ld.smb.common.utils.NetUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

import java.util.List;

/**
 * Http操作的简单封装 (xUtils). Requests run in the background and answer through a
 * ResponseCallBack on the main thread; download(url, target, autoResume, autoRename, callBack)
 * comes from HttpUtils.
 */
public class HttpUtil extends HttpUtils {

	private static HttpUtil CLIENT = null;

	private HttpUtil() {
		super(20 * 1000);// 设置超时
	}

	/**
	 * 获取Http操作客户端
	 * @return
	 */
	public static HttpUtil getClient() {
		// Created once on first call and reused by every caller.
		if (CLIENT == null) {
			CLIENT = new HttpUtil();
		}
		return CLIENT;
	}

	/**
	 * 通知服务器, the params sent as form fields
	 * @param url 请求地址
	 * @param params 请求参数, may be null
	 * @param callBack 响应处理
	 * @param flag 唯一ID
	 * @param isLoading 请求过程是否显示等待过程
	 */
	public void post(Context context, String url, List<NameValuePair> params, ResponseCallBack callBack, int flag,
			boolean isLoading) {
		if (begin(context, url, params, callBack, flag, isLoading)) {
			RequestParams requestParams = new RequestParams();
			if (params != null) {
				// When params is null, an empty RequestParams still goes out, so the POST has no
				// body fields.
				requestParams.addBodyParameter(params);
			}
			send(HttpMethod.POST, url, requestParams, callBack);
		}
	}

	/**
	 * 通知服务器, the params appended to the address
	 * @param url 请求地址
	 * @param params 请求参数, may be null
	 * @param callBack 响应处理
	 * @param flag 唯一ID
	 * @param isLoading 请求过程是否显示等待过程
	 */
	public void get(Context context, String url, List<NameValuePair> params, ResponseCallBack callBack, int flag,
			boolean isLoading) {
		if (begin(context, url, params, callBack, flag, isLoading)) {
			// GET passes null RequestParams because the params are already in the URL.
			send(HttpMethod.GET, url(url, params), null, callBack);
		}
	}

	/**
	 * Logs the request and, with a network, hands the flag to the callback and starts it. With no
	 * network, only the no-argument onFailure runs and nothing is sent.
	 */
	private boolean begin(Context context, String url, List<NameValuePair> params, ResponseCallBack callBack, int flag,
			boolean isLoading) {
		log(url, params);
		if (!NetUtils.isNetworkAvailable(context)) {
			// Returning false stops the caller before send, so onStart never runs for this
			// request.
			callBack.onFailure();
			return false;
		}
		// The flag is set before onStart and send so that every later callback method can read it.
		callBack.setFlag(flag);
		callBack.onStart(isLoading);
		return true;
	}

	/**
	 * get 请求方式需要直接拼接参数在地址后面: the params URL-encoded after "?" (or "&" when the
	 * address already has a query), e.g. "a?m=x" with {k=v w} gives "a?m=x&k=v+w".
	 * @param url
	 * @param params may be null
	 * @return
	 */
	public String url(String url, List<NameValuePair> params) {
		if (params == null || params.isEmpty()) {
			return url;
		}
		// Names and values are encoded as form data, with a space becoming "+".
		String query = URLEncodedUtils.format(params, "UTF-8");
		String result = url + (url.contains("?") ? "&" : "?") + query;
		Logg.i("After Request address:" + result);
		return result;
	}

	/**
	 * 打印请求应用,和参数
	 * @param url
	 * @param params
	 */
	private void log(String url, List<NameValuePair> params) {
		Logg.i("Request address:" + url);
		// A null list logs only the address.
		if (params == null) {
			return;
		}
		for (NameValuePair pair : params) {
			Logg.i("Key:" + pair.getName() + "--->Value:" + pair.getValue());
		}
	}
}
