/*
 * Signs the user in with a phone number and password, taken either from the form or from
 * credentials saved in preferences, which are submitted automatically at start. Both paths disable
 * the login button with the logging label and post clientid, username and password to be handled
 * by LoginCallBack. On code 1 the callback stores the access token, hands the parsed UserBean to
 * the application, saves it to the database and the credentials to preferences, then sets result 0
 * and finishes. Otherwise it clears the saved password and shows the server message. The register
 * and forgot-password buttons only open their screens.
 */
package com.ld.smb.activity.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ld.smb.R;
import com.ld.smb.activity.base.BaseActivity;
import com.ld.smb.bean.JSONBean;
import com.ld.smb.bean.UserBean;
import com.ld.smb.common.ActivityManage;
import com.ld.smb.common.utils.CheckUtils;
import com.ld.smb.common.utils.PreferencesUtils;
import com.ld.smb.common.utils.T;
import com.ld.smb.db.DBUtils;
import com.ld.smb.http.HttpUtil;
import com.ld.smb.http.ResponseCallBack;
import com.ld.smb.imp.MyOnClickListener;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

@SuppressLint({ "DefaultLocale", "ShowToast" })
public class LoginActivity extends BaseActivity {
	@ViewInject(R.id.edu_account)
	private EditText eduAccount = null;
	@ViewInject(R.id.edu_password)
	private EditText eduPassword = null;
	@ViewInject(R.id.btn_login)
	private Button btnLogin = null;
	@ViewInject(R.id.btn_register)
	private Button btnRegister = null;
	@ViewInject(R.id.btn_forget)
	private Button btnForget = null;

	// Copied from the form on each login tap, or from preferences at start, and read later by
	// getSubmitValue and saveUser, so they hold exactly what was sent.
	private String account = null;
	private String password = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.initContentView();
		ViewUtils.inject(this);

		// Must be set before initInput, which may post a request right away using this field.
		this.responseCallBack = new LoginCallBack(this);

		this.initLogin();
		this.initForget();
		this.initOther();
		// Runs last because auto-login needs the injected views and the callback already in place.
		this.initInput();
	}

	private List<NameValuePair> getSubmitValue() {
		List<NameValuePair> values = new ArrayList<NameValuePair>();
		// clientid is read from preferences with no default given here.
		values.add(new BasicNameValuePair("clientid", PreferencesUtils.getString(this, "clientid")));
		values.add(new BasicNameValuePair("username", this.account));
		values.add(new BasicNameValuePair("password", this.password));

		return values;
	}

	private void initOther() {
		View.OnClickListener onClickListener = new MyOnClickListener() {

			@Override
			public void doClick(View v) {
				switch (v.getId()) {
				case R.id.btn_register:
					ActivityManage.intentMigration(LoginActivity.this, RegisterActivity.class, true);
					break;
				}
			}
		};

		this.btnRegister.setOnClickListener(onClickListener);
	}

	private void initLogin() {
		View.OnClickListener onClickListener = new MyOnClickListener() {

			@Override
			public void doClick(View v) {
				switch (v.getId()) {
				case R.id.btn_login:
					// Taken before validation so inputCheck, getSubmitValue and a later saveUser
					// all use the same trimmed values.
					account = eduAccount.getText().toString().trim();
					password = eduPassword.getText().toString().trim();

					if (inputCheck()) {
						// Disabling the button blocks a second tap while the request is in flight;
						// LoginCallBack.onFinish enables it again.
						setViewStatus(false, LoginActivity.this.getResString(R.string.logging));
						HttpUtil.getClient().post(LoginActivity.this, "https://contest-app.example/index.php?m=member&c=api&a=do_login", getSubmitValue(), responseCallBack, 0, false);
					}
					break;
				}
			}
		};

		this.btnLogin.setOnClickListener(onClickListener);
	}

	private void initForget() {
		View.OnClickListener onClickListener = new MyOnClickListener() {

			@Override
			public void doClick(View v) {
				switch (v.getId()) {
				case R.id.btn_forget:
					ActivityManage.intentMigration(LoginActivity.this, ForgetActivity.class, true);
					break;
				}
			}
		};

		this.btnForget.setOnClickListener(onClickListener);
	}

	private void setViewStatus(boolean enable, String text) {
		this.btnLogin.setEnabled(enable);
		this.btnLogin.setText(text);
	}

	private void initInput() {
		// The empty defaults mean a first launch shows empty fields and skips auto-login.
		this.account = PreferencesUtils.getString(this, "username", "");
		this.password = PreferencesUtils.getString(this, "password", "");
		this.eduAccount.setText(this.account);
		this.eduPassword.setText(this.password);
		// a saved password logs in automatically
		if (CheckUtils.isNotEmpty(this.eduPassword.getText().toString())) {
			this.setViewStatus(false, this.getResString(R.string.logging));
			// This path does not call inputCheck, so a saved password is sent without the checks
			// the login button applies.
			HttpUtil.getClient().post(this, "https://contest-app.example/index.php?m=member&c=api&a=do_login", this.getSubmitValue(), this.responseCallBack, 0, false);
		}
	}

	private void saveUser() {
		PreferencesUtils.putString(this, "username", this.account);
		PreferencesUtils.putString(this, "password", this.password);
	}

	// Validates in order and stops at the first failure with a toast. An empty account fails first
	// whatever the password is, and the password is passed to isCount with bounds 6 to 20.
	private boolean inputCheck() {
		boolean result = false;
		if (!CheckUtils.isNotEmpty(this.account)) {
			T.toast(this, "输入手机号码");
		} else if (!CheckUtils.isPhone(this.account)) {
			T.toast(this, "手机号码不正确");
		} else if (!CheckUtils.isNotEmpty(this.password)) {
			T.toast(this, "输入密码");
		} else if (!CheckUtils.isCount(this.password, 6, 20)) {
			T.toast(this, "密码为6-20位");
		} else {
			result = true;
		}
		return result;
	}

	private void initContentView() {
		super.initContentView(R.layout.activity_login).background(R.drawable.login_background).backgroundColor(R.color.black).lineVisibility(View.GONE).titleColor(R.color.white).right(R.drawable.common_button_close_white, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LoginActivity.this.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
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
		case KeyEvent.KEYCODE_BACK:
			this.finish();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	private class LoginCallBack extends ResponseCallBack {

		public LoginCallBack(Context context) {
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
				JSONObject jsonObject = jsonBean.getJson();

				UserBean user = new UserBean().resolve(jsonObject);

				// The token goes into preferences, where MyGameActivity reads access_token for its
				// requests.
				PreferencesUtils.putString(LoginActivity.this, "access_token", user.getAccessToken());
				application.setUser(user);
				application.setLogin(true);
				// A database failure is only logged, and the login still completes.
				try {
					DBUtils.getInstance(LoginActivity.this).saveOrUpdate(user);
				} catch (DbException e) {
					e.printStackTrace();
				}
				saveUser();

				setViewStatus(true, LoginActivity.this.getResString(R.string.login));

				// Returns result code 0 with an empty Intent to whoever started this screen, then
				// closes it.
				LoginActivity.this.setResult(0, new Intent());
				LoginActivity.this.finish();
			} else {
				// Clearing the saved password stops initInput from submitting the rejected
				// password again on the next start.
				PreferencesUtils.putString(LoginActivity.this, "password", "");
				setViewStatus(true, LoginActivity.this.getResString(R.string.login));
				T.toast(LoginActivity.this, jsonBean.getMessage());
			}
		}

		/** Ends every request, failed ones too (no network, a timeout), so the button can be tapped again. */
		@Override
		public void onFinish() {
			super.onFinish();
			setViewStatus(true, LoginActivity.this.getResString(R.string.login));
		}
	}
}
