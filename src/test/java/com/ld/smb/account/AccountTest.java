/*
 * Holds the helpers that the account tests share on top of AppTest: unused mobile numbers, typing
 * and clicking by view id, checks on screen texts, and register-then-login flows driven through
 * the real screens. register and newUser read codes from server.smsCodes. newUser leaves the app
 * logged in as the new user, whose password is pass123.
 */
package com.ld.smb.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.ld.smb.AppTest;
import com.ld.smb.R;
import com.ld.smb.activity.login.LoginActivity;
import com.ld.smb.activity.login.RegisterActivity;
import com.ld.smb.common.utils.PreferencesUtils;


import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * What the account screens' tests share: fresh mobiles, typing, and a new user registered and logged in.
 */
public abstract class AccountTest extends AppTest {

	/**
	 * Starts at a value below one million taken from the clock, so numbers differ between runs;
	 * the atomic increment keeps them distinct within a run.
	 */
	private static final AtomicInteger NEXT = new AtomicInteger((int) (System.nanoTime() % 1000000));

	/** A mobile number no seeded user and no earlier test has. */
	static String freshMobile() {
		// Pads the counter to eight digits behind 150, giving eleven digits: a counter of 123457
		// gives 15000123457.
		return String.format("150%08d", NEXT.incrementAndGet());
	}

	static String pref(String key) {
		return PreferencesUtils.getString(app(), key);
	}

	/** The screen shows each of the texts. */
	static void shows(Activity activity, String... shown) {
		// Whole texts are matched, not substrings; on failure the message lists everything the
		// screen shows.
		assertTrue(texts(activity).toString(), texts(activity).containsAll(Arrays.asList(shown)));
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	static void click(Activity activity, int id) {
		// performClick returns false when the view has no click listener, so tapping a view that
		// does nothing fails the test here.
		assertTrue(activity.findViewById(id).performClick());
	}

	static void click(Dialog dialog, int id) {
		assertTrue(dialog.findViewById(id).performClick());
	}

	/** Registers on the register screen with the code the server sent; returns when the screen has finished. */
	void register(RegisterActivity register, String mobile, String password) {
		type(register, R.id.edu_account, mobile);
		click(register, R.id.btn_getCode);
		// The code is read only after the server has recorded it for this mobile; reading it
		// earlier would type null.
		waitFor(() -> server.smsCodes.containsKey(mobile));
		type(register, R.id.edu_code, server.smsCodes.get(mobile));
		type(register, R.id.edu_password, password);
		((CheckBox) register.findViewById(R.id.chk_provision)).setChecked(true);
		// The agreement box was ticked above because registration is refused without it.
		click(register, R.id.btn_register);
		waitFor(register::isFinishing);
	}

	/** A new user, registered and then logged in by the login screen the register screen opens; returns the mobile. */
	String newUser() {
		String mobile = freshMobile();
		RegisterActivity register = start(new Intent(app(), RegisterActivity.class));
		register(register, mobile, "pass123");
		// The register screen opens the login screen, which logs in by itself; its finishing marks
		// the login as done.
		LoginActivity login = next(register);
		waitFor(login::isFinishing);
		assertTrue(mobile.equals(app().getUserBean().getMobile()));
		return mobile;
	}

	/** The started activity's intent, checked to name the given screen. */
	static Intent started(Activity from, Class<?> screen) {
		// getNextStartedActivity takes the intent off the shadow's queue, so successive calls
		// check successive starts.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}
}
