/*
 * Drives the settings screen. Each init method wires one row: the account row opens the account or
 * login screen depending on login state. The cache row shows the size of ProjectUtils.CACHE_PATH
 * and empties that folder on tap. The version row, feedback web page and about page are wired the
 * same way. The logout button clears the stored user and credentials and the image caches, then
 * opens the login screen. Its label is chosen once in onCreate from the login state at that
 * moment.
 */
package com.ld.smb.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ld.smb.R;
import com.ld.smb.activity.base.BaseActivity;
import com.ld.smb.activity.common.web.WebActivity;
import com.ld.smb.activity.login.LoginActivity;
import com.ld.smb.activity.setting.about.AboutActivity;
import com.ld.smb.activity.setting.account.AccountActivity;
import com.ld.smb.bean.UserBean;
import com.ld.smb.common.ActivityManage;
import com.ld.smb.common.utils.AppUtils;
import com.ld.smb.common.utils.FileUtils;
import com.ld.smb.common.utils.PreferencesUtils;
import com.ld.smb.common.utils.ProjectUtils;
import com.ld.smb.db.DBUtils;
import com.ld.smb.imp.MyOnClickListener;
import com.ld.smb.view.SlideSwitch;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class SettingActivity extends BaseActivity {
	@ViewInject(R.id.lay_accountSecurity)
	private LinearLayout layAccountSecurity = null;
	@ViewInject(R.id.swh_soundAlerts)
	private SlideSwitch swhSoundAlerts = null;
	@ViewInject(R.id.txv_cache)
	private TextView txvCache = null;
	@ViewInject(R.id.lay_cache)
	private LinearLayout layCache = null;
	@ViewInject(R.id.txv_version)
	private TextView txvVersion = null;
	@ViewInject(R.id.lay_update)
	private LinearLayout layUpdate = null;
	@ViewInject(R.id.lay_back)
	private LinearLayout layBack = null;
	@ViewInject(R.id.lay_about)
	private LinearLayout layAbout = null;
	@ViewInject(R.id.btn_logout)
	private Button btnLogout = null;
	
	private UserBean user = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initContentView();
		// Injection needs the layout from initContentView. All the init calls after it read the
		// injected fields.
		ViewUtils.inject(this);
		
		initAccountSecurity();
		initPush();
		initCache();
		initVersion();
		initUpdate();
		initBack();
		initAbout();
		initlogout();
	}
	
	private void initAccountSecurity() {
		View.OnClickListener onClickListener = new MyOnClickListener() {
			@Override
			public void doClick(View v) {
				switch (v.getId()) {
					case R.id.lay_accountSecurity:
						// Login state is read on each tap rather than at setup, so the target
						// screen follows the current state.
						if (application.isLogin()) {
							ActivityManage.intentMigration(SettingActivity.this, AccountActivity.class, false);
						} else {
							ActivityManage.intentMigration(SettingActivity.this, LoginActivity.class, false);
						}
						break;
				}
			}
		};
		layAccountSecurity.setOnClickListener(onClickListener);
	}
	
	private void initPush() {
		swhSoundAlerts.setSlideListener(new SlideSwitch.SlideListener() {
			@Override
			public void open() {
			}
			
			@Override
			public void close() {
			}
		});
	}
	
	private void initCache() {
		// Shows the total size of the cache folder, formatted by FileUtils.getFormatFileSize.
		txvCache.setText(FileUtils.getFormatFileSize(FileUtils.getFileSize(new File(ProjectUtils.CACHE_PATH))));
		
		View.OnClickListener onClickListener = new MyOnClickListener() {
			@Override
			public void doClick(View v) {
				switch (v.getId()) {
					case R.id.lay_cache:
						FileUtils.deleteAllFile(ProjectUtils.CACHE_PATH);
						// The size is measured again after the delete, so the label shows whatever
						// remains in the folder.
						txvCache.setText(FileUtils.getFormatFileSize(FileUtils.getFileSize(new File(ProjectUtils.CACHE_PATH))));
						break;
				}
			}
		};
		layCache.setOnClickListener(onClickListener);
	}
	
	private void initVersion() {
		txvVersion.setText("V" + AppUtils.getVersionName(this));
	}
	
	private void initUpdate() {
		View.OnClickListener onClickListener = new MyOnClickListener() {
			@Override
			public void doClick(View v) {
				switch (v.getId()) {
				}
			}
		};
		layUpdate.setOnClickListener(onClickListener);
	}
	
	private void initBack() {
		View.OnClickListener onClickListener = new MyOnClickListener() {
			@Override
			public void doClick(View v) {
				switch (v.getId()) {
					case R.id.lay_back:
						Intent intent = new Intent(SettingActivity.this, WebActivity.class);
						intent.putExtra("type", 2);
						intent.putExtra("title", getString(R.string.feedback));
						// The stored clientid preference is appended as a query parameter of the
						// feedback page address.
						intent.putExtra("url", "http://wx.example/app/handset/feedback/init?clientid=" + PreferencesUtils.getString(SettingActivity.this, "clientid"));// 设置请求加载地址
						ActivityManage.intentMigration(SettingActivity.this, intent, false);
						break;
				}
			}
		};
		layBack.setOnClickListener(onClickListener);
	}
	
	private void initAbout() {
		View.OnClickListener onClickListener = new MyOnClickListener() {
			@Override
			public void doClick(View v) {
				switch (v.getId()) {
					case R.id.lay_about:
						ActivityManage.intentMigration(SettingActivity.this, AboutActivity.class, false);
						break;
				}
			}
		};
		layAbout.setOnClickListener(onClickListener);
	}
	
	private void initlogout() {
		btnLogout.setOnClickListener(new MyOnClickListener() {
			@Override
			public void doClick(View v) {
				// Logout runs only when logged in. Otherwise the button just opens the login
				// screen, matching the label set below.
				if (application.isLogin()) {
					try {
						// The user id must be read here, before setUser(null) clears the user. A
						// DbException is only printed, so the local logout steps still run when
						// the delete fails.
						DBUtils.getInstance(SettingActivity.this).deleteById(UserBean.class, application.getUserBean().getId());// 根据id删除用户
					} catch (DbException e) {
						e.printStackTrace();
					}
					application.setLogin(false);
					application.setUser(null);
					
					// Blanks the token and the saved password but keeps the username. This means
					// the next login screen can still read the stored account name.
					PreferencesUtils.putString(SettingActivity.this, "access_token", "");
					PreferencesUtils.putString(SettingActivity.this, "password", "");
					// Both image-loader caches are cleared so images cached for the signed-out
					// user are removed.
					ImageLoader.getInstance().clearDiskCache();
					ImageLoader.getInstance().clearMemoryCache();
					ActivityManage.intentMigration(SettingActivity.this, LoginActivity.class, true);
				} else {
					ActivityManage.intentMigration(SettingActivity.this, LoginActivity.class, true);
				}
			}
		});
		user = application.getUserBean();
		// Chosen once at creation. The label does not refresh if the login state changes while
		// this screen stays open.
		if (application.isLogin()) {
			btnLogout.setText(getResString(R.string.logout));
		} else {
			btnLogout.setText(getResString(R.string.login));
		}
	}
	
	private void initContentView() {
		super.initContentView(R.layout.activity_setting).title(getResString(R.string.setting)).left(R.drawable.common_button_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The title-bar back button reuses onKeyDown, so it closes the screen the same way
				// the hardware back key does.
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
			case KeyEvent.KEYCODE_BACK:
				finish();
				break;
		}
		
		return super.onKeyDown(keyCode, event);
	}
}
