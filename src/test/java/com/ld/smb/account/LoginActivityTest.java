/*
 * Tests the login screen. A good login stores the access token, username and password in
 * preferences and the user row in the database. A wrong password, form mistakes, a missing network
 * and an expired token each leave the user able to try again. The login and started helpers come
 * from the shared test bases, and server lookups check what the server holds.
 */
package com.ld.smb.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.ld.smb.R;
import com.ld.smb.activity.login.LoginActivity;
import com.ld.smb.activity.user.NameActivity;
import com.ld.smb.bean.UserBean;
import com.ld.smb.common.utils.PreferencesUtils;
import com.ld.smb.db.DBUtils;

import org.junit.Test;

public class LoginActivityTest extends AccountTest {

	@Test
	public void logsInWithPhoneAndPassword() throws Exception {
		LoginActivity login = login("13800000000", "123456");

		String token = pref("access_token");
		// The token saved in preferences must belong to the server's user 22282, the same user the
		// app holds in memory.
		assertEquals(22282, server.userByToken(token).getInt("id"));
		assertEquals(22282, app().getUserBean().getId());
		assertEquals("导览员", app().getUserBean().getNickname());
		UserBean row = DBUtils.getInstance(app()).findById(UserBean.class, 22282);
		assertEquals(token, row.getAccessToken());
		assertEquals("13800000000", row.getMobile());
		assertEquals("13800000000", pref("username"));
		assertEquals("123456", pref("password"));
		// 0 is Activity.RESULT_CANCELED: the screen finished without setting a result.
		assertEquals(0, shadowOf(login).getResultCode());
	}

	@Test
	public void aWrongPasswordIsClearedAndTheServerSaysWhy() {
		// With a saved username and password the screen tries to log in as it starts; the button
		// becoming enabled again marks the end of that attempt.
		PreferencesUtils.putString(app(), "username", "13900000000");
		PreferencesUtils.putString(app(), "password", "654321");
		LoginActivity login = start(new Intent(app(), LoginActivity.class));
		waitFor(() -> login.findViewById(R.id.btn_login).isEnabled());
		assertEquals("用户名或密码错误", toast());
		// The refused password is wiped from preferences.
		assertEquals("", pref("password"));
		assertFalse(login.isFinishing());
	}

	@Test
	public void theFormIsCheckedBeforeAnythingIsSent() {
		LoginActivity login = start(new Intent(app(), LoginActivity.class));
		click(login, R.id.btn_login);
		assertEquals("输入手机号码", toast());
		// Ten digits starting with 2 are refused as a mobile; each tap reports only the first
		// mistake, so the fields are filled one at a time.
		type(login, R.id.edu_account, "2380000000");
		click(login, R.id.btn_login);
		assertEquals("手机号码不正确", toast());
		type(login, R.id.edu_account, "13800000000");
		click(login, R.id.btn_login);
		assertEquals("输入密码", toast());
		type(login, R.id.edu_password, "12345");
		click(login, R.id.btn_login);
		assertEquals("密码为6-20位", toast());
		assertTrue(login.findViewById(R.id.btn_login).isEnabled());
	}

	@Test
	public void aLoginWithNoNetworkCanBeTriedAgain() {
		LoginActivity login = start(new Intent(app(), LoginActivity.class));
		// Without an active network the screen refuses before sending, and the button returns to
		// enabled with its login text.
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		type(login, R.id.edu_account, "13800000000");
		type(login, R.id.edu_password, "123456");
		click(login, R.id.btn_login);
		assertEquals("网络未连接，请重新连接网络后再尝试", toast());
		assertTrue(login.findViewById(R.id.btn_login).isEnabled());
		assertEquals(login.getString(R.string.login), text(login, R.id.btn_login));
	}

	@Test
	public void anExpiredSessionOpensTheLoginScreen() {
		login("13900000000", "123456");
		// The server does not know this token, so it refuses the rename; the app then opens the
		// login screen and the nickname on the server is unchanged.
		PreferencesUtils.putString(app(), "access_token", "expired");
		NameActivity name = start(new Intent(app(), NameActivity.class));
		type(name, R.id.edu_name, "新名字");
		click(name, R.id.btn_save);
		waitFor(() -> "修改失败".equals(toast()));
		started(name, LoginActivity.class);
		assertEquals("小李", server.userByMobile("13900000000").optString("nickname"));
	}
}
