/*
 * Reruns the shared guest-login scenario on MainActivity instead of UserNewActivity, with a
 * different mobile number and nickname.
 */
package com.ld.smb.account;

import android.content.Intent;

import com.ld.smb.activity.MainActivity;
import com.ld.smb.common.constant.base.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The personal centre as MainActivity's fourth tab (MainTempActivity's menu sets the tab index 3 first). */
public class UserFragmentTest extends AccountTest {

	@Test
	public void aGuestLogsInFromTheHeadThenOpensEachRow() {
		// The tab index is set before the controller is built, so MainActivity opens on the
		// personal-centre tab.
		Constants.setINDEX(3);
		UserNewActivityTest.aGuestLogsInThenOpensEachRow(Robolectric.buildActivity(MainActivity.class, new Intent(app(), MainActivity.class)), "13900000000", "小李");
	}
}
