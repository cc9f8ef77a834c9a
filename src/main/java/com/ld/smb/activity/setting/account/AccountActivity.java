/*
 * Shows the account-security screen with the bound phone number and a row that leads to
 * PasswordActivity. onCreate sets the layout, injects the views and attaches one shared click
 * listener. The phone number is read from the application's UserBean in onResume rather than once
 * in onCreate, so it is refreshed each time the screen returns to the front. Back from the title
 * bar or the key goes through onKeyDown and finishes the activity.
 */
package com.ld.smb.activity.setting.account;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ld.smb.R;
import com.ld.smb.activity.base.BaseActivity;
import com.ld.smb.activity.user.PasswordActivity;
import com.ld.smb.bean.UserBean;
import com.ld.smb.common.ActivityManage;
import com.ld.smb.common.utils.CheckUtils;
import com.ld.smb.imp.MyOnClickListener;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

/**
 * @Title: AccountActivity
 * @Package com.ld.smb.activity.setting.account
 * @Description: 账号安全
 */
public class AccountActivity extends BaseActivity {

	@ViewInject(R.id.lay_phoneNumber)
	private LinearLayout layPhoneNumber;

	@ViewInject(R.id.txv_phoneNumber)
	private TextView txvPhoneNumber = null;

	@ViewInject(R.id.lay_password)
	private LinearLayout layPassword;

	/**
	 * Holds the user last read by initUser; it is reloaded on every onResume and stays null when
	 * the application has no user.
	 */
	private UserBean user = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initContentView();
		ViewUtils.inject(this);
		init();
	}

	private void init() {
		View.OnClickListener onClickListener = new MyOnClickListener() {

			@Override
			public void doClick(View v) {
				switch (v.getId()) {
				case R.id.lay_password:
					ActivityManage.intentMigration(AccountActivity.this, PasswordActivity.class, false);
					break;
				}
			}
		};
		layPhoneNumber.setOnClickListener(onClickListener);
		layPassword.setOnClickListener(onClickListener);
	}

	private void initUser() {
		user = application.getUserBean();
		// With no user, the phone text view keeps whatever the layout gave it.
		if (user != null) {
			if (CheckUtils.isNotEmpty(user.getMobile())) {
				// A set mobile number is shown in gray; otherwise the color is left unchanged and
				// the fixed unbound label is shown instead.
				txvPhoneNumber.setTextColor(getResources().getColor(R.color.gray_pure));
				txvPhoneNumber.setText(user.getMobile());
			} else {
				txvPhoneNumber.setText("未绑定");
			}
		}
	}

	private void initContentView() {
		super.initContentView(R.layout.activity_account).//
				title(getResString(R.string.account_security)).//
				left(R.drawable.common_button_back, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
					}
				});
	}

	@Override
	protected void onResume() {
		// Runs before super.onResume so the shown number is current as the screen resumes,
		// including on return from PasswordActivity.
		initUser();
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
			// Back finishes the screen and the event still reaches the superclass handler.
			AccountActivity.this.finish();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
}
