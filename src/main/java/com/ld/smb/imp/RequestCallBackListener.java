package com.ld.smb.imp;

/**
 * 请求回调: the callbacks a request's handler gives to its caller. flag is the number the caller
 * passed with the request, so one handler can tell its requests apart.
 */
public interface RequestCallBackListener {

	/**
	 * 请求开始
	 * @param isLoading 是否显示等待框
	 */
	void onStart(boolean isLoading);

	/**
	 * 请求成功
	 * @param statusCode HTTP状态码
	 * @param response 响应内容
	 * @param flag 请求标识
	 */
	void onSuccess(int statusCode, String response, int flag);

	/**
	 * 网络不稳定: no reply, or a reply that cannot be read
	 */
	void onFailure(String message, int code);

	/**
	 * 服务器异常: the server answered with an error status
	 */
	void onFailure(int statusCode, String message);

	/**
	 * 请求结束, after success or failure
	 */
	void onFinish();

	/**
	 * 登录失效(info == -254), 跳转登录
	 */
	void login();
}
