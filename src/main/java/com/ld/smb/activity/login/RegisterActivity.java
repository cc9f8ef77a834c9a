/*
 * Drives the sign-up screen: a phone number, an SMS code and a password are checked locally, then
 * posted to the server. The get-code and register buttons each validate through inputCheck, build
 * their parameters through getSubmitValue and send a request tagged with the button's view id.
 * Both requests share one RegisterHandler, which switches on that id to tell the replies apart. A
 * 60-second countdown locks the get-code button after a request and unlocks it on expiry or on a
 * failed reply. A successful registration stores the phone and password in preferences and moves
 * to the login screen.
 */
package com.ld.smb.activity.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.ld.smb.R;
import com.ld.smb.activity.base.BaseActivity;
import com.ld.smb.activity.common.web.WebActivity;
import com.ld.smb.bean.JSONBean;
import com.ld.smb.common.ActivityManage;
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

public class RegisterActivity extends BaseActivity {
	@ViewInject(R.id.edu_account)
	private EditText eduAccount = null;
	@ViewInject(R.id.edu_code)
	private EditText eduCode = null;
	@ViewInject(R.id.edu_password)
	private EditText eduPassword = null;
	@ViewInject(R.id.btn_getCode)
	private Button btnGetCode = null;
	@ViewInject(R.id.btn_register)
	private Button btnRegister = null;
	@ViewInject(R.id.chk_provision)
	private CheckBox chkProvision = null;
	@ViewInject(R.id.btn_provision)
	private Button btnProvision = null;
	@ViewInject(R.id.btn_login)
	private Button btnLogin = null;
	
	/**
	 * Runs 60 s in 1 s steps. It is started in initCode and stopped in onDestroy. When the server
	 * rejects a code request, RegisterHandler cancels it and calls onFinish directly.
	 */
	private CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
		@Override
		public void onTick(long millisUntilFinished) {
			// Shows the remaining whole seconds, truncated by integer division: 42500 ms left
			// shows 42.
			btnGetCode.setText(new StringBuilder().append(millisUntilFinished / 1000).append("秒后重新获取"));
		}
		
		@Override
		public void onFinish() {
			// Restores the label, colour and enabled state that initCode changed. This lets
			// onFinish also serve as the reset path after a failed code request.
			btnGetCode.setText(getResString(R.string.verify_6));
			btnGetCode.setTextColor(getResources().getColor(R.color.red_dark));
			btnGetCode.setEnabled(true);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before ViewUtils.inject fills the @ViewInject fields. The init
		// methods below dereference those fields, so they must run after the injection.
		super.onCreate(savedInstanceState);
		initContentView();
		ViewUtils.inject(this);
		
		// Assigned before any listener is attached, because both request handlers pass
		// responseCallBack to HttpUtil.
		responseCallBack = new RegisterHandler(this);
		initRegister();
		initCode();
		initProvision();
		initLogin();
	}
	
	private void initRegister() {
		View.OnClickListener onClickListener = new MyOnClickListener() {
			@Override
			public void doClick(View v) {
				switch (v.getId()) {
					case R.id.btn_register:
						if (inputCheck(R.id.btn_register)) {
							// The view id goes along as the request id, so
							// RegisterHandler.onSuccess can tell this reply from a code-request
							// reply.
							HttpUtil.getClient().post(RegisterActivity.this, "https://api.example/index.php?m=member&c=api&a=do_register", getSubmitValue(R.id.btn_register),
							                          responseCallBack, R.id.btn_register, true);
						}
						break;
				}
			}
		};
		btnRegister.setOnClickListener(onClickListener);
	}
	
	private void initProvision() {
		View.OnClickListener onClickListener = new MyOnClickListener() {
			@Override
			public void doClick(View v) {
				switch (v.getId()) {
					case R.id.btn_provision:
						Intent intent = new Intent(RegisterActivity.this, WebActivity.class);
						intent.putExtra("type", 1);
						intent.putExtra("title", getResString(R.string.registration_agreement_no_brackets));
						intent.putExtra("url", "html/register.html");
						ActivityManage.intentMigration(RegisterActivity.this, intent, false);
						break;
				}
			}
		};
		btnProvision.setOnClickListener(onClickListener);
	}
	
	private void initCode() {
		View.OnClickListener onClickListener = new MyOnClickListener() {
			@Override
			public void doClick(View v) {
				switch (v.getId()) {
					case R.id.btn_getCode:
						if (inputCheck(R.id.btn_getCode)) {
							// The timer starts and the button is disabled before the request is
							// sent. This blocks repeat taps while the request is in flight.
							countDownTimer.start();
							btnGetCode.setTextColor(getResources().getColor(R.color.gray_pure));
							btnGetCode.setEnabled(false);
							
							HttpUtil.getClient().get(RegisterActivity.this, "https://api.example/index.php?m=member&c=api&a=to_send_sms_verify_code", getSubmitValue(R.id.btn_getCode),
							                         responseCallBack, R.id.btn_getCode, false);
						}
						break;
				}
			}
		};
		btnGetCode.setOnClickListener(onClickListener);
	}
	
	private void initLogin() {
		View.OnClickListener onClickListener = new MyOnClickListener() {
			@Override
			public void doClick(View v) {
				switch (v.getId()) {
					case R.id.btn_login:
						ActivityManage.intentMigration(RegisterActivity.this, LoginActivity.class, true);
						break;
				}
			}
		};
		btnLogin.setOnClickListener(onClickListener);
	}
	
	/**
	 * Builds form fields from the trimmed inputs for the given button id. Register sends mobile,
	 * password and verify; get-code sends only mobile. Any other id yields an empty list.
	 */
	private List<NameValuePair> getSubmitValue(int flag) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		switch (flag) {
			case R.id.btn_register:
				params.add(new BasicNameValuePair("mobile", eduAccount.getText().toString().trim()));
				params.add(new BasicNameValuePair("password", eduPassword.getText().toString().trim()));
				params.add(new BasicNameValuePair("verify", eduCode.getText().toString().trim()));
				break;
			case R.id.btn_getCode:
				params.add(new BasicNameValuePair("mobile", eduAccount.getText().toString().trim()));
				break;
		}
		return params;
	}
	
	/**
	 * Checks fields in a fixed order and toasts only the first problem found. The phone number is
	 * checked first: it must be non-empty and pass CheckUtils.isPhone. For register, checks then
	 * continue: the code must be exactly 6 characters, the password 6 to 20, and the agreement box
	 * ticked. Any other flag, such as get-code, passes once the phone number is valid. A 5-digit
	 * code stops at the code-length toast and never reaches the password checks.
	 */
	private boolean inputCheck(int flag) {
		boolean inputCheck = false;
		if (!CheckUtils.isNotEmpty(eduAccount.getText().toString().trim())) {
			T.toast(this, "输入手机号码");
		} else if (!CheckUtils.isPhone(eduAccount.getText().toString().trim())) {
			T.toast(this, "手机号码不正确");
		} else {
			switch (flag) {
				case R.id.btn_register:
					if (!CheckUtils.isNotEmpty(eduCode.getText().toString().trim())) {
						T.toast(this, "输入手机验证码");
					} else if (!CheckUtils.isCount(eduCode.getText().toString().trim(), 6, 6)) {
						T.toast(this, "验证码为6位");
					} else if (!CheckUtils.isNotEmpty(eduPassword.getText().toString().trim())) {
						T.toast(this, "输入密码");
					} else if (!CheckUtils.isCount(eduPassword.getText().toString().trim(), 6, 20)) {
						T.toast(this, "密码为6-20位");
					} else if (!chkProvision.isChecked()) {
						T.toast(this, "请" + getResString(R.string.read_and_accept) + getResString(R.string.registration_agreement));
					} else {
						inputCheck = true;
					}
					break;
				default:
					inputCheck = true;
					break;
			}
		}
		return inputCheck;
	}
	
	/**
	 * Called only after the server confirms registration. It stores the same trimmed values that
	 * were submitted.
	 */
	private void saveUser() {
		PreferencesUtils.putString(this, "username", eduAccount.getText().toString().trim());
		PreferencesUtils.putString(this, "password", eduPassword.getText().toString().trim());
	}
	
	private void initContentView() {
		initContentView(R.layout.activity_register).title(getResString(R.string.register)).left(R.drawable.common_button_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The title-bar back button is routed through onKeyDown, so it and the hardware
				// back key share one exit path.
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
	protected void onDestroy() {
		super.onDestroy();
		// Stops pending ticks, so the timer no longer updates btnGetCode after the activity is
		// gone.
		countDownTimer.cancel();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				finish();
				break;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	private class RegisterHandler extends ResponseCallBack {
		public RegisterHandler(Context context) {
			super(context);
		}
		
		@Override
		public void onSuccess(int statusCode, String content, int id) {
			// The content is parsed through onResolve before dispatch. A code of 1 means success
			// for both request types.
			JSONBean jsonBean = super.onResolve(content);
			switch (id) {
				case R.id.btn_register:
					if (jsonBean.getCode() == 1) {
						saveUser();// 保存登录用户名和密码
						ActivityManage.intentMigration(RegisterActivity.this, LoginActivity.class, true);
						T.toast(RegisterActivity.this, "注册成功");
					} else {
						T.toast(RegisterActivity.this, jsonBean.getMessage());
					}
					break;
				case R.id.btn_getCode:
					// A successful code request needs no action because the countdown is already
					// running. Android's cancel does not invoke onFinish, so onFinish is called
					// explicitly to re-enable the button.
					if (jsonBean.getCode() != 1) {
						countDownTimer.cancel();
						countDownTimer.onFinish();
						T.toast(RegisterActivity.this, jsonBean.getMessage());
					}
					break;
			}
		}
		
		@Override
		public void onStart(boolean isLoading) {
			super.onStart(isLoading);
		}
	}
}
