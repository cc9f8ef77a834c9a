/*
 * Tests registration. The agreement opens in a web screen, and the shared register helper types in
 * the SMS code. Preferences then hold the new credentials, and the login screen that opens next
 * logs the user in. Also checks the code button's sixty-second countdown on the main looper's
 * clock, and the refusals from the form and from the server.
 */
package com.ld.smb.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;

import com.ld.smb.R;
import com.ld.smb.activity.common.web.WebActivity;
import com.ld.smb.activity.login.LoginActivity;
import com.ld.smb.activity.login.RegisterActivity;

import org.junit.Test;

import java.time.Duration;

public class RegisterActivityTest extends AccountTest {

	@Test
	public void readsTheAgreementRegistersWithTheSmsCodeThenLogsIn() {
		LoginActivity from = start(new Intent(app(), LoginActivity.class));
		click(from, R.id.btn_register);
		RegisterActivity register = next(from);
		click(register, R.id.btn_provision);
		WebActivity web = next(register);
		shows(web, register.getString(R.string.registration_agreement_no_brackets));
		// The web screen loads the guide as data, so the check reads the HTML handed to the
		// WebView.
		assertTrue(shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL().data.contains("晒墨宝注册指南"));

		String mobile = freshMobile();
		register(register, mobile, "abc123");
		assertEquals("注册成功", toast());
		// Registration saves the mobile and the password in preferences before the login screen
		// opens.
		assertEquals(mobile, pref("username"));
		assertEquals("abc123", pref("password"));

		LoginActivity login = next(register);
		waitFor(login::isFinishing);
		assertEquals(mobile, app().getUserBean().getMobile());
		// The id held in memory must be the id the server gave the new mobile.
		assertEquals(server.userByMobile(mobile).optInt("id"), app().getUserBean().getId());
	}

	@Test
	public void theCodeButtonCountsDownSixtySeconds() {
		RegisterActivity register = start(new Intent(app(), RegisterActivity.class));
		type(register, R.id.edu_account, freshMobile());
		click(register, R.id.btn_getCode);
		Button getCode = register.findViewById(R.id.btn_getCode);
		// idleFor moves the main looper's clock on and runs whatever falls due, so 20 seconds of
		// the countdown pass without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		// Either 40 or 39 is accepted, depending on whether the first tick falls at the click or a
		// second after it.
		assertTrue(getCode.getText().toString(), getCode.getText().toString().matches("(40|39)秒后重新获取"));
		assertFalse(getCode.isEnabled());
		// 20 plus 41 makes 61 seconds, past the 60, so the countdown is over and the button is
		// reset and enabled.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(41));
		assertEquals(register.getString(R.string.verify_6), getCode.getText().toString());
		assertTrue(getCode.isEnabled());
	}

	@Test
	public void theFormAndTheServerRefuseMistakes() {
		RegisterActivity register = start(new Intent(app(), RegisterActivity.class));
		// Asking for a code with no mobile typed is refused at once.
		click(register, R.id.btn_getCode);
		assertEquals("输入手机号码", toast());
		String mobile = freshMobile();
		type(register, R.id.edu_account, mobile);
		type(register, R.id.edu_code, "12345");
		click(register, R.id.btn_register);
		// The code length is checked before the agreement box.
		assertEquals("验证码为6位", toast());
		type(register, R.id.edu_code, "000000");
		type(register, R.id.edu_password, "abc123");
		((CheckBox) register.findViewById(R.id.chk_provision)).setChecked(false);
		click(register, R.id.btn_register);
		assertEquals("请" + register.getString(R.string.read_and_accept) + register.getString(R.string.registration_agreement), toast());
		((CheckBox) register.findViewById(R.id.chk_provision)).setChecked(true);
		click(register, R.id.btn_register);
		waitFor(() -> "验证码错误".equals(toast()));
		// The code 000000 was never sent, so the server refuses it and creates no user; the screen
		// stays open.
		assertNull(server.userByMobile(mobile));
		assertFalse(register.isFinishing());
	}
}
