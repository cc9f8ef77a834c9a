/*
 * Tests the settings screen: the cache size shown and cleared, the feedback and about links, and
 * logging out. Logging out removes the user from the database, memory and preferences and opens
 * the login screen. Guests see a login button, and both the account row and that button send them
 * to the login screen.
 */
package com.ld.smb.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.ld.smb.R;
import com.ld.smb.activity.common.web.WebActivity;
import com.ld.smb.activity.login.LoginActivity;
import com.ld.smb.activity.setting.SettingActivity;
import com.ld.smb.activity.setting.about.AboutActivity;
import com.ld.smb.bean.UserBean;
import com.ld.smb.common.utils.FileUtils;
import com.ld.smb.common.utils.ProjectUtils;
import com.ld.smb.db.DBUtils;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;

public class SettingActivityTest extends AccountTest {

	@Test
	public void showsTheCacheSizeAndClearsIt() throws Exception {
		// Empties the cache so that the only size counted is the file written below.
		FileUtils.deleteAllFile(ProjectUtils.CACHE_PATH);
		new File(ProjectUtils.CACHE_PATH + "img").mkdirs();
		try (FileOutputStream out = new FileOutputStream(ProjectUtils.CACHE_PATH + "img/a.jpg")) {
			// 3 * 1024 + 512 = 3584 bytes, which is 3.5 KB and shows as 3.50KB.
			out.write(new byte[3 * 1024 + 512]);
		}
		SettingActivity setting = start(new Intent(app(), SettingActivity.class));
		assertEquals("3.50KB", text(setting, R.id.txv_cache));
		click(setting, R.id.lay_cache);
		// After clearing, nothing is left and the size shows as 0B.
		assertEquals("0B", text(setting, R.id.txv_cache));
		assertFalse(new File(ProjectUtils.CACHE_PATH + "img/a.jpg").exists());

		click(setting, R.id.lay_back);
		Intent feedback = started(setting, WebActivity.class);
		// The feedback page opens in the web screen with type 2 and a URL that carries the client
		// id.
		assertEquals(2, feedback.getIntExtra("type", 0));
		assertTrue(feedback.getStringExtra("url").contains("/handset/feedback/init?clientid="));
		click(setting, R.id.lay_about);
		started(setting, AboutActivity.class);
	}

	@Test
	public void logsOutToTheLoginScreen() throws Exception {
		login("13700000000", "123456");
		SettingActivity setting = start(new Intent(app(), SettingActivity.class));
		assertEquals(setting.getString(R.string.logout), text(setting, R.id.btn_logout));

		click(setting, R.id.btn_logout);
		// 22284 is the id of the user 13700000000 logged in above; logging out deletes that row.
		assertNull(DBUtils.getInstance(app()).findById(UserBean.class, 22284));
		assertFalse(app().isLogin());
		assertNull(app().getUserBean());
		assertEquals("", pref("access_token"));
		assertEquals("", pref("password"));
		started(setting, LoginActivity.class);
		assertTrue(setting.isFinishing());
	}

	@Test
	public void logsOutAfterLoggingInFromTheSettings() throws Exception {
		app().setLogin(false);
		app().setUser(null);
		SettingActivity setting = start(new Intent(app(), SettingActivity.class));
		click(setting, R.id.lay_accountSecurity);
		// The login helper is given the login screen that the account row opened and logs in
		// there; the settings screen must still log out afterwards.
		login(next(setting), "13700000000", "123456");

		click(setting, R.id.btn_logout);
		assertNull(DBUtils.getInstance(app()).findById(UserBean.class, 22284));
		assertFalse(app().isLogin());
		started(setting, LoginActivity.class);
	}

	@Test
	public void aGuestIsSentToLogIn() {
		app().setLogin(false);
		app().setUser(null);
		SettingActivity setting = start(new Intent(app(), SettingActivity.class));
		// For a guest, the logout button carries the login text.
		assertEquals(setting.getString(R.string.login), text(setting, R.id.btn_logout));
		click(setting, R.id.lay_accountSecurity);
		started(setting, LoginActivity.class);
		click(setting, R.id.btn_logout);
		started(setting, LoginActivity.class);
		// The button starts the login screen and closes settings.
		assertTrue(setting.isFinishing());
	}
}
