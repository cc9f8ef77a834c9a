/*
 * Resets a forgotten password in two server steps keyed by the phone number. Tapping the code
 * button validates the phone, starts a 60-second countdown that disables the button and sends a
 * GET for step 1, and ForgetHandler keeps the userid from the reply. Tapping submit validates the
 * phone, the code and the new password, then posts step 2 with the phone, that stored userID, the
 * code and the password. Both requests share one ForgetHandler and are told apart by the button id
 * passed as the request code; a successful reset opens LoginActivity.
 */
package com.ld.smb.activity.login;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ld.smb.R;
import com.ld.smb.activity.base.BaseActivity;
import com.ld.smb.bean.JSONBean;
import com.ld.smb.common.ActivityManage;
import com.ld.smb.common.utils.CheckUtils;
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
import org.json.JSONObject;

public class ForgetActivity extends BaseActivity {

	@ViewInject(R.id.edu_account)
	private EditText eduAccount = null;
	@ViewInject(R.id.edu_code)
	private EditText eduCode = null;
	@ViewInject(R.id.edu_password)
	private EditText eduPassword = null;
	@ViewInject(R.id.btn_getCode)
	private Button btnGetCode = null;
	@ViewInject(R.id.btn_submit)
	private Button btnSubmit = null;

	/**
	 * Filled in by ForgetHandler from the step-1 reply and sent back in step 2; it stays null
	 * until a code request has succeeded.
	 */
	private String userID;

	/**
	 * Runs for 60 s with 1 s ticks, and each tick shows the remaining whole seconds, so 59999 ms
	 * left displays 59. onFinish restores the label, colour and enabled state that initCode
	 * changed.
	 */
	private CountDownTimer countDownTimer = new CountDownTimer(60 * 1000, 1 * 1000) {

		@Override
		public void onTick(long millisUntilFinished) {
			btnGetCode.setText(new StringBuilder().append(millisUntilFinished / 1000).append("秒后重新获取").toString());
		}

		@Override
		public void onFinish() {
			btnGetCode.setText("获取验证码");
			btnGetCode.setTextColor(getResources().getColor(R.color.red_dark));
			btnGetCode.setEnabled(true);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.initContentView();
		ViewUtils.inject(this);

		// Assigns the inherited responseCallBack before the click listeners are built, because
		// they read this field when they send requests.
		this.responseCallBack = new ForgetHandler(this);

		this.initSubmit();
		this.initCode();
	}

	private void initSubmit() {
		View.OnClickListener onClickListener = new MyOnClickListener() {

			@Override
			public void doClick(View v) {
				switch (v.getId()) {
				case R.id.btn_submit:
					// When validation fails a toast is shown and nothing is sent.
					if (inputCheck(R.id.btn_submit)) {
						// R.id.btn_submit doubles as the request code, which is how
						// ForgetHandler.onSuccess knows the reply is for step 2.
						HttpUtil.getClient().post(ForgetActivity.this, "https://contest-app.example/index.php?m=member&c=api&a=do_find_pwd&type=1&step=2", getSubmitValue(R.id.btn_submit), responseCallBack, R.id.btn_submit, true);
					}
					break;
				}
			}
		};

		this.btnSubmit.setOnClickListener(onClickListener);
	}

	private void initCode() {
		View.OnClickListener onClickListener = new MyOnClickListener() {

			@Override
			public void doClick(View v) {
				switch (v.getId()) {
				case R.id.btn_getCode:
					if (inputCheck(R.id.btn_getCode)) {
						// The countdown starts and the button is disabled before the request goes
						// out and whatever its outcome, so a failed request still locks the button
						// for the full 60 seconds.
						ForgetActivity.this.countDownTimer.start();
						ForgetActivity.this.btnGetCode.setTextColor(getResources().getColor(R.color.gray_pure));
						ForgetActivity.this.btnGetCode.setEnabled(false);

						HttpUtil.getClient().get(ForgetActivity.this, "https://contest-app.example/index.php?m=member&c=api&a=do_find_pwd&type=1&step=1", getSubmitValue(R.id.btn_getCode), responseCallBack, R.id.btn_getCode, false);
					}
					break;
				}
			}
		};

		this.btnGetCode.setOnClickListener(onClickListener);
	}

	/**
	 * Builds the form fields for each step: step 1 needs only the trimmed phone, and step 2 adds
	 * the userid, the verify code and the new password. An unknown flag gives an empty list.
	 */
	private List<NameValuePair> getSubmitValue(int flag) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		switch (flag) {
		case R.id.btn_getCode:
			params.add(new BasicNameValuePair("mobile", eduAccount.getText().toString().trim()));
			break;
		case R.id.btn_submit:
			params.add(new BasicNameValuePair("mobile", eduAccount.getText().toString().trim()));
			params.add(new BasicNameValuePair("userid", userID));
			params.add(new BasicNameValuePair("verify", eduCode.getText().toString().trim()));
			params.add(new BasicNameValuePair("password", eduPassword.getText().toString().trim()));
			break;
		}
		return params;
	}

	/**
	 * Checks run in order and stop at the first failure, each with its own toast. For the code
	 * button only the phone checks apply through the default branch. For submit,
	 * CheckUtils.isCount is given bounds 6 to 6 for the code and 6 to 20 for the password, so an
	 * empty code fails before its length is checked.
	 */
	private boolean inputCheck(int flag) {
		boolean result = false;
		if (!CheckUtils.isNotEmpty(this.eduAccount.getText().toString().trim())) {
			T.toast(this, "输入手机号码");
		} else if (!CheckUtils.isPhone(this.eduAccount.getText().toString().trim())) {
			T.toast(this, "手机号码不正确");
		} else {
			switch (flag) {
			case R.id.btn_submit:
				if (!CheckUtils.isNotEmpty(this.eduCode.getText().toString().trim())) {
					T.toast(this, "请输入手机验证码");
				} else if (!CheckUtils.isCount(this.eduCode.getText().toString().trim(), 6, 6)) {
					T.toast(this, "验证码为6位");
				} else if (!CheckUtils.isNotEmpty(eduPassword.getText().toString().trim())) {
					T.toast(this, "输入新密码");
				} else if (!CheckUtils.isCount(eduPassword.getText().toString().trim(), 6, 20)) {
					T.toast(this, "密码为6-20位");
				} else {
					result = true;
				}
				break;
			default:
				result = true;
				break;
			}
		}
		return result;
	}

	private void initContentView() {
		super.initContentView(R.layout.activity_forget).title(this.getResString(R.string.forget_password)).left(R.drawable.common_button_back, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ForgetActivity.this.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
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
		// Cancelling stops further ticks from touching btnGetCode after the activity is destroyed.
		this.countDownTimer.cancel();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			this.finish();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	private class ForgetHandler extends ResponseCallBack {

		public ForgetHandler(Context context) {
			super(context);
		}

		@Override
		public void onStart(boolean isLoading) {
			super.onStart(isLoading);
		}

		@Override
		public void onSuccess(int statusCode, String response, int code) {
			JSONBean jsonBean = super.onResolve(response);
			// code is the button id the request was sent with, which selects the step.
			switch (code) {
			case R.id.btn_getCode:
				if (jsonBean.getCode() == 1) {
					// A success without a json body leaves userID unchanged.
					if (jsonBean.getJson() != null) {
						JSONObject jsonObject = jsonBean.getJson();
						userID = jsonObject.optString("userid");
					}
				} else {
					T.toast(ForgetActivity.this, "获取验证码失败");
				}

				break;
			case R.id.btn_submit:
				if (jsonBean.getCode() == 1) {
					ActivityManage.intentMigration(ForgetActivity.this, LoginActivity.class, true);
					T.toast(ForgetActivity.this, "找回成功");
				} else {
					// On failure the server's own message is shown rather than a fixed text.
					T.toast(ForgetActivity.this, jsonBean.getMessage());
				}
				break;
			}
		}
	}
}
