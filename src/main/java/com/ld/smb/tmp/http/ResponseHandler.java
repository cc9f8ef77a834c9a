/*
 * Receives the async HTTP client's JSON responses and turns each outcome into UI feedback.
 * HttpUtil calls setFlag and onStart(boolean) before sending, which may show the Loading
 * indicator, and every success or failure path ends in onFinish, which closes it. Failures are
 * routed by response type to one of two toast messages, while HttpUtil's no-network check calls
 * the no-argument onFailure instead. A success whose info field is -254 also opens LoginActivity.
 */
package com.ld.smb.tmp.http;

import android.app.Activity;
import android.content.Context;

import com.ld.smb.activity.login.LoginActivity;
import com.ld.smb.bean.JSONBean;
import com.ld.smb.common.ActivityManage;
import com.ld.smb.common.constant.JsonConstant;
import com.ld.smb.common.utils.JSONUtils;
import com.ld.smb.common.utils.T;
import com.ld.smb.imp.RequestCallBackListener;
import com.ld.smb.view.Loading;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 响应处理
 */
public class ResponseHandler extends JsonHttpResponseHandler implements RequestCallBackListener, JsonConstant {

    private int flag = 0;// 标识,用来辨别请求,确定返回的数据由哪个请求引起

    private Context context = null;

    public ResponseHandler(Context context) {
        this.context = context;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        // Only the value -254 triggers the login redirect; any other or missing value (optInt
        // gives 0) falls through to onFinish.
        if (JSONUtils.formatJson(response.toString()).optInt("info") == -254) {
            login();
        }
        onFinish();
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        // Both JSON-bodied failures, object or array, share the network-unstable toast; the
        // plain-text failure below uses the other message.
        onFailure("", statusCode);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        onFailure(statusCode, "");
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
        onFailure("", statusCode);
    }

    @Override
    public void onFinish() {
        super.onFinish();
        // close runs here, so every path that reaches onFinish hides the loading indicator.
        close();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * 请求开始
     */
    public void onStart(Context context, String message) {
        super.onStart();
    }

    /**
     * 请求结束
     */
    public void onFinish(Context context) {
        super.onFinish();
    }

    @Override
    public void onStart(boolean isLoading) {
        // Nothing is shown when isLoading is false, but onFinish still calls close afterwards.
        if (isLoading) {
            close();
            show();
        }
    }

    @Override
    public void onSuccess(int statusCode, String response, int flag) {

    }

    @Override
    public void onFailure(String message, int code) {
        T.toast(context, "网络不稳定，请稍后再试");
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
    public void login() {
        // Casts the context, so the handler must be built with an Activity for this redirect to
        // work.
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
