/*
 * Edits the user's signature the same way the nickname screen edits the nickname. The field is
 * pre-filled from the user on application, and Save posts the token and the typed text to the
 * update endpoint. On code 1, SignatureCallBack writes the text into the user, stores it back and
 * closes the screen. The user must be set on application before this screen opens.
 */
package com.ld.smb.activity.user;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ld.smb.R;
import com.ld.smb.activity.base.BaseActivity;
import com.ld.smb.bean.JSONBean;
import com.ld.smb.bean.UserBean;
import com.ld.smb.common.utils.CheckUtils;
import com.ld.smb.common.utils.PreferencesUtils;
import com.ld.smb.common.utils.T;
import com.ld.smb.http.HttpUtil;
import com.ld.smb.http.ResponseCallBack;
import com.ld.smb.imp.MyOnClickListener;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 修改签名
 * 
 */
public class SignatureActivity extends BaseActivity {
	
	@ViewInject(R.id.edu_signature)
	private EditText eduSignature = null;
	@ViewInject(R.id.btn_save)
	private Button btnSave = null;
	private UserBean user = null;
	private String signature = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initContentView();
		ViewUtils.inject(this);
		// Assigned before init so Save posts with this callback.
		responseCallBack = new SignatureCallBack(this);
		this.user = application.getUserBean();
		init();
	}
	
	private  void init() {
		// A null or empty signature is shown as an empty field.
		this.eduSignature.setText(CheckUtils.isNotEmpty(this.user.getSignature())?this.user.getSignature():"");
		this.btnSave.setOnClickListener(new MyOnClickListener() {
			@Override
			public void doClick(View v) {
				// Captured at send time so the callback stores exactly what was posted; there is
				// no check, so an empty signature is sent as is.
				signature = eduSignature.getText().toString();
				HttpUtil.getClient().post(SignatureActivity.this, "https://member.example/index.php?m=member&c=api&a=do_update_info", getSubmitValue(), responseCallBack, 0,true);
			}
		});
		
	}
	
	private  List<NameValuePair> getSubmitValue(){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("access_token", PreferencesUtils.getString(this, "access_token", "")));
		// Only the signature is sent, so the nickname and other profile values are not part of
		// this request.
		params.add(new BasicNameValuePair("signature", this.signature));
		return params;
	}
	
	/**
	 * 设置布局
	 */
	private void initContentView() {
		super.initContentView(R.layout.activity_signature)
				.title(getResString(R.string.signature))
				.left(R.drawable.common_button_back,new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						// The left button goes through onKeyDown, so it closes the screen just
						// like the hardware back key.
						onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
					}
	        	});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:// 手机的返回按钮
			// finish() runs, and the event still goes on to the superclass handler.
			SignatureActivity.this.finish();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * 页面回调业务处理
	 * 
	 */
	private class SignatureCallBack extends ResponseCallBack {

		public SignatureCallBack(Context context) {
			super(context);
		}
		
		@Override
		public void onStart(boolean isLoading) {
			super.onStart(isLoading);
		}
		
		@Override
		public void onSuccess(int statusCode, String response, int code) {
			JSONBean jsonBean = super.onResolve(response);
			// Only code 1 changes the local user; other codes keep it as it was and show a fixed
			// failure text.
			if (jsonBean.getCode() == 1) {
				SignatureActivity.this.user.setSignature(SignatureActivity.this.signature);
				SignatureActivity.this.application.setUser(SignatureActivity.this.user);
				SignatureActivity.this.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				T.toast(SignatureActivity.this, "修改成功");
			}else {
				T.toast(SignatureActivity.this, "修改失败");
			}
		}
		
		@Override
		public void onFinish() {
			super.onFinish();
		}
		
		
		
	}

}
