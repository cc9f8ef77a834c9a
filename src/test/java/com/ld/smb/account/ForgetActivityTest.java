/*
 * Tests the forgotten-password screen. A registered mobile gets a new SMS code, resets its
 * password and can then log in with the new one. A mobile the server does not know, a missing
 * code, a short password and a wrong code are each refused with their own toast.
 */
package com.ld.smb.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import com.ld.smb.R;
import com.ld.smb.activity.login.ForgetActivity;
import com.ld.smb.activity.login.LoginActivity;
import com.ld.smb.activity.login.RegisterActivity;

import org.junit.Test;

public class ForgetActivityTest extends AccountTest {

	@Test
	public void resetsTheForgottenPasswordInTwoSteps() {
		String mobile = freshMobile();
		register(start(new Intent(app(), RegisterActivity.class)), mobile, "first1");
		LoginActivity from = start(new Intent(app(), LoginActivity.class));
		click(from, R.id.btn_forget);
		ForgetActivity forget = next(from);
		// Drops the code that registration left, so the wait below only ends once the reset
		// request has made the server send a new one.
		server.smsCodes.remove(mobile);
		type(forget, R.id.edu_account, mobile);
		click(forget, R.id.btn_getCode);
		// The code button is disabled as soon as the request goes out.
		assertFalse(forget.findViewById(R.id.btn_getCode).isEnabled());
		waitFor(() -> server.smsCodes.containsKey(mobile));

		type(forget, R.id.edu_code, server.smsCodes.get(mobile));
		type(forget, R.id.edu_password, "second2");
		click(forget, R.id.btn_submit);
		waitFor(forget::isFinishing);
		assertEquals("找回成功", toast());
		LoginActivity login = next(forget);
		type(login, R.id.edu_account, mobile);
		type(login, R.id.edu_password, "second2");
		click(login, R.id.btn_login);
		waitFor(login::isFinishing);
		assertEquals(mobile, app().getUserBean().getMobile());
	}

	@Test
	public void anUnknownMobileOrAWrongCodeIsRefused() {
		ForgetActivity forget = start(new Intent(app(), ForgetActivity.class));
		type(forget, R.id.edu_account, freshMobile());
		click(forget, R.id.btn_getCode);
		waitFor(() -> "获取验证码失败".equals(toast()));

		// This mobile already exists on the server. Submitting checks first that a code is present
		// and then the password length, each before any request is sent.
		type(forget, R.id.edu_account, "13700000000");
		click(forget, R.id.btn_submit);
		assertEquals("请输入手机验证码", toast());
		type(forget, R.id.edu_code, "999999");
		type(forget, R.id.edu_password, "12345");
		click(forget, R.id.btn_submit);
		assertEquals("密码为6-20位", toast());
		// With a known code stored for the mobile, 999999 reaches the server and is refused there,
		// and the screen stays open.
		server.smsCodes.put("13700000000", "123123");
		type(forget, R.id.edu_password, "changed1");
		click(forget, R.id.btn_submit);
		waitFor(() -> "验证码错误".equals(toast()));
		assertFalse(forget.isFinishing());
	}
}
