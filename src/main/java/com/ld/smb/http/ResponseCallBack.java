/*
 * Turns xUtils callbacks into the app's reply handling. HttpUtil sets a flag and calls onStart,
 * and xUtils later calls onSuccess, onFailure or onCancelled. Each path ends in onFinish, which
 * closes the Loading view, and each failure shows one of three toasts chosen by its kind. The
 * constructor's Context is used for toasts, for Loading and, cast to an Activity, for the login
 * screen.
 */
package com.ld.smb.http;

import android.app.Activity;
import android.content.Context;

import com.ld.smb.activity.login.LoginActivity;
import com.ld.smb.bean.JSONBean;
import com.ld.smb.common.ActivityManage;
import com.ld.smb.common.utils.JSONUtils;
import com.ld.smb.common.utils.T;
import com.ld.smb.imp.RequestCallBackListener;
import com.ld.smb.view.Loading;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.json.JSONObject;

/**
 * 响应处理: receives the replies of HttpUtil's requests on the main thread. Subclasses handle the
 * body in onSuccess(int, String, int); the loading view, the -254 login rule and the failure
 * toasts are handled here.
 */
public abstract class ResponseCallBack extends RequestCallBack<String> implements RequestCallBackListener {

	/**
	 * Set by HttpUtil before onStart, so callbacks can tell which request they answer.
	 */
	private int flag = 0;// 标识,用来辨别请求,确定返回的数据由哪个请求引起

	private Context context = null;

	public ResponseCallBack(Context context) {
		this.context = context;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	@Override
	public void onStart(boolean isLoading) {
		if (isLoading) {
			show();// Loading.show closes a view still shown, so overlapping requests keep one
		}
	}

	/**
	 * An "info" of -254 opens the login screen; the body then goes to onSuccess(int, String, int)
	 * with the request's flag, and onFinish closes the loading view.
	 */
	@Override
	public void onSuccess(ResponseInfo<String> responseInfo) {
		JSONObject json = JSONUtils.formatJson(responseInfo.result);
		// optInt returns 0 when "info" is missing or not a number, so only an explicit -254 opens
		// login; a body that is not a JSON object skips this check.
		if (json != null && json.optInt("info") == -254) {
			login();
		}
		// The subclass still receives the body after login has started, so it must deal with a
		// -254 reply itself.
		onSuccess(responseInfo.statusCode, responseInfo.result, flag);
		onFinish();
	}

	/**
	 * No reply (code 0) gives the "unstable network" message, an error status from the server the
	 * other one.
	 */
	@Override
	public void onFailure(HttpException error, String msg) {
		// The two overloads differ only in argument order: (String, int) for code 0 and (int,
		// String) otherwise. Swapping the arguments would pick the other message.
		if (error.getExceptionCode() == 0) {
			onFailure(msg, error.getExceptionCode());
		} else {
			onFailure(error.getExceptionCode(), msg);
		}
	}

	@Override
	public void onFailure(String message, int code) {
		T.toast(context, "网络不稳定，请稍后再试");
		// Every failure path ends in onFinish so the loading view is always closed.
		onFinish();
	}

	@Override
	public void onFailure(int statusCode, String message) {
		T.toast(context, "目前无法接收相关数据，我们正在调查，请稍后再试");
		onFinish();
	}

	/**
	 * 网络断开连接
	 */
	public void onFailure() {
		T.toast(context, "网络未连接，请重新连接网络后再尝试");
		onFinish();
	}

	@Override
	public void onCancelled() {
		onFinish();
	}

	@Override
	public void onFinish() {
		// This runs on every path, also when isLoading was false and nothing was shown.
		close();
	}

	@Override
	public void login() {
		// The context must be an Activity, otherwise this cast throws ClassCastException.
		ActivityManage.intentMigration((Activity) context, LoginActivity.class, false);
	}

	/**
	 * 将响应字符串解析JSONBean
	 * @param result
	 */
	public JSONBean onResolve(String result) {
		return new JSONBean(result);
	}

	private void show() {
		Loading.show(context);
	}

	public void close() {
		Loading.close();
	}
}
