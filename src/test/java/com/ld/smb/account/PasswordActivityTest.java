/*
 * Tests changing the password, reached from settings through the account screen; the new password
 * then logs in. The form rejects an empty old password and a short or mismatched new one. It
 * passes a wrong old password on to the server, which refuses it.
 */
package com.ld.smb.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import com.ld.smb.R;
import com.ld.smb.activity.setting.SettingActivity;
import com.ld.smb.activity.setting.account.AccountActivity;
import com.ld.smb.activity.user.PasswordActivity;
import com.ld.smb.common.utils.PreferencesUtils;

import org.junit.Test;

public class PasswordActivityTest extends AccountTest {

	/**
	 * Fills all three fields and saves; each call overwrites all three, so one screen can step
	 * through several mistakes.
	 */
	private static void fill(PasswordActivity password, String old, String new1, String new2) {
		type(password, R.id.edu_password, old);
		type(password, R.id.edu_newPassword1, new1);
		type(password, R.id.edu_newPassword2, new2);
		click(password, R.id.btn_save);
	}

	@Test
	public void changesThePasswordFromTheAccountScreen() {
		String mobile = newUser();
		SettingActivity setting = start(new Intent(app(), SettingActivity.class));
		click(setting, R.id.lay_accountSecurity);
		AccountActivity account = next(setting);
		shows(account, mobile);
		click(account, R.id.lay_password);
		PasswordActivity password = next(account);
		fill(password, "pass123", "newpass1", "newpass1");
		waitFor(password::isFinishing);
		assertEquals("修改成功", toast());

		PreferencesUtils.putString(app(), "password", "");
		login(mobile, "newpass1");
		assertEquals(mobile, app().getUserBean().getMobile());
	}

	@Test
	public void theFormAndTheServerCheckThePasswords() {
		newUser();
		PasswordActivity password = start(new Intent(app(), PasswordActivity.class));
		// The checks run in order: the old password is present, the new one has 6 to 20
		// characters, and both new entries are equal; only then does the server see the old
		// password.
		fill(password, "", "", "");
		assertEquals("请输入旧密码", toast());
		fill(password, "pass123", "new1", "new1");
		assertEquals("新密码必须为6-20位", toast());
		fill(password, "pass123", "newpass1", "newpass2");
		assertEquals("新密码与确认密码不一致", toast());
		fill(password, "wrong12", "newpass1", "newpass1");
		waitFor(() -> "原密码错误".equals(toast()));
		assertFalse(password.isFinishing());
	}

	@Test
	public void anUnboundMobileIsSaidSo() {
		newUser();
		// Emptying the mobile on the in-memory user is enough for the account screen to show it as
		// unbound.
		app().getUserBean().setMobile("");
		AccountActivity account = start(new Intent(app(), AccountActivity.class));
		shows(account, "未绑定");
	}
}
