/*
 * Changes the account password. Save runs inputCheck, and only when every check passes does it
 * post the access token, the old password and the first new password. PasswordCallBack closes the
 * screen on a success code and otherwise shows the server's message. Nothing is stored locally.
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
 * 修改密码
 * 
 */
public class PasswordActivity extends BaseActivity {
	
	@ViewInject(R.id.edu_password)
	private EditText eduPassword = null;
	@ViewInject(R.id.edu_newPassword1)
	private EditText eduNewPassword1 = null;
	@ViewInject(R.id.edu_newPassword2)
	private EditText eduNewPassword2 = null;
	@ViewInject(R.id.btn_save)
	private Button btnSave = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initContentView();
		ViewUtils.inject(this);
		// Set before init so the Save handler posts with this callback.
		responseCallBack = new PasswordCallBack(this);
		init();
	}
	
	private  void init() {
		this.btnSave.setOnClickListener(new MyOnClickListener() {
			@Override
			public void doClick(View v) {
				// Invalid input stops here, so no request is sent.
				if (inputCheck(R.id.btn_save)) {
					HttpUtil.getClient().post(PasswordActivity.this, "https://member.example/index.php?m=member&c=api&a=do_change_pwd", getSubmitValue(R.id.btn_save), responseCallBack, 0,true);
				}
			}
		});
		
	}
	
	private  List<NameValuePair>  getSubmitValue(int flag){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("access_token", PreferencesUtils.getString(this, "access_token", "")));
		// Values are trimmed to match the trimmed text that inputCheck validated. The confirm
		// field is not sent, because the check already required it to equal the first new
		// password.
		params.add(new BasicNameValuePair("password", this.eduPassword.getText().toString().trim()));
		params.add(new BasicNameValuePair("newpassword", this.eduNewPassword1.getText().toString().trim()));
		return params;
	}
	
	/**
	 * 输入验证
	 */
	private  boolean inputCheck(int flag){
		// Checks run in order and stop at the first failure, which alone is reported. Example: an
		// old password of "abc" passes the emptiness check, then fails isCount with bounds 6 and
		// 20, and nothing after it is checked. Returns true only when all six checks pass.
		boolean bool = false;
		
		
		if( ! CheckUtils.isNotEmpty(this.eduPassword.getText().toString().trim())){
			T.toast(this, "请输入旧密码");
		}else if( !CheckUtils.isCount(this.eduPassword.getText().toString().trim(), 6, 20)){
			T.toast(this, "旧密码为6-20位");
		}else if( ! CheckUtils.isNotEmpty(this.eduNewPassword1.getText().toString().trim())){
			T.toast(this, "请输入新密码");
		}else if( !CheckUtils.isCount(this.eduNewPassword1.getText().toString().trim(), 6, 20)){
			T.toast(this, "新密码必须为6-20位");
		}else if( ! CheckUtils.isNotEmpty(this.eduNewPassword2.getText().toString().trim())){
			T.toast(this, "请输入确认密码");
		}else if( !this.eduNewPassword1.getText().toString().trim().equals(this.eduNewPassword2.getText().toString().trim())){
			T.toast(this, "新密码与确认密码不一致");
		}else{
			bool = true;
		}
		return  bool;
	}
	
	/**
	 * 设置布局
	 */
	private void initContentView() {
		super.initContentView(R.layout.activity_password)
				.title(getResString(R.string.password))
				.left(R.drawable.common_button_back,new View.OnClickListener(){
					@Override
					public void onClick(View v) {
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
			// finish() runs, and the event still reaches the superclass handler.
			PasswordActivity.this.finish();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 页面回调业务处理
	 * 
	 */
	private class PasswordCallBack extends ResponseCallBack {

		public PasswordCallBack(Context context) {
			super(context);
		}
		
		@Override
		public void onStart(boolean isLoading) {
			super.onStart(isLoading);
		}
		
		@Override
		public void onSuccess(int statusCode, String response, int code) {
			JSONBean jsonBean = super.onResolve(response);
			if (jsonBean.getCode() == 1) {
				// On success the screen is closed first and the confirmation is shown after.
				onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				T.toast(PasswordActivity.this, "修改成功");
			}else {
				// A failure shows the server's message rather than a fixed text.
				T.toast(PasswordActivity.this, jsonBean.getMessage());
			}
		}
		
		@Override
		public void onFinish() {
			super.onFinish();
		}
		
		
		
	}

}
