/*
 * Checks the about screen in three steps. First, the version line is built from the installed
 * package's versionName. Second, the user agreement opens in a web screen. Third, the contact
 * dialog's button dials the listed number.
 */
package com.ld.smb.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.Button;

import com.ld.smb.R;
import com.ld.smb.activity.common.web.WebActivity;
import com.ld.smb.activity.setting.about.AboutActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class AboutActivityTest extends AccountTest {

	@Test
	public void showsTheVersionTheAgreementAndDialsTheContactPhone() throws Exception {
		AboutActivity about = start(new Intent(app(), AboutActivity.class));
		String version = app().getPackageManager().getPackageInfo(app().getPackageName(), 0).versionName;
		shows(about, "版本号 V" + version);

		click(about, R.id.lay_safe);
		WebActivity web = next(about);
		shows(web, about.getString(R.string.user_agreement));
		// The agreement is loaded as data with a base URL, so the check reads the HTML handed to
		// the WebView rather than an address.
		assertTrue(shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL().data.contains("晒墨宝用户协议"));

		click(about, R.id.lay_contact);
		// The contact row shows a dialog whose first button carries the number; tapping it
		// dismisses the dialog and starts a dial intent, not a call.
		Dialog phone = ShadowDialog.getLatestDialog();
		assertEquals("055500000000", ((Button) phone.findViewById(R.id.btn_1)).getText().toString());
		click(phone, R.id.btn_1);
		assertTrue(!phone.isShowing());
		Intent dial = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:055500000000", dial.getDataString());
	}
}
