/*
 * Drives a personal-centre screen from a guest session, through a login started from its head
 * picture, to every row's target activity. The static scenario takes any BaseActivity controller,
 * so UserFragmentTest reuses it with MainActivity while the test here runs it on UserNewActivity.
 * The controller must be set up before any view is looked up, and it is paused and resumed after
 * login so the centre shows the logged-in user.
 */
package com.ld.smb.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.ld.smb.R;
import com.ld.smb.activity.base.BaseActivity;
import com.ld.smb.activity.collect.CollectActivity;
import com.ld.smb.activity.common.web.WebActivity;
import com.ld.smb.activity.game.MyGameActivity;
import com.ld.smb.activity.login.LoginActivity;
import com.ld.smb.activity.setting.SettingActivity;
import com.ld.smb.activity.setting.about.AboutActivity;
import com.ld.smb.activity.share.ShareActivity;
import com.ld.smb.activity.temp.UserNewActivity;
import com.ld.smb.activity.user.UserActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class UserNewActivityTest extends AccountTest {

	/**
	 * A guest sees the default head and logs in from it; back on the centre: the user's name, the server's avatar
	 * (a 64 px picture), and where each row leads.
	 */
	static void aGuestLogsInThenOpensEachRow(ActivityController<? extends BaseActivity> controller, String mobile, String nickname) {
		// Both the login flag and the stored user are cleared, so the screen starts as a guest
		// whatever an earlier test left.
		app().setLogin(false);
		app().setUser(null);
		BaseActivity centre = controller.setup().get();
		shows(centre, centre.getString(R.string.loginNow));
		ImageView head = centre.findViewById(R.id.img_head);
		assertEquals(R.drawable.icon_user_head_default, shadowOf(head.getDrawable()).getCreatedFromResId());
		// As a guest, a row tap opens LoginActivity instead of the row's own screen.
		click(centre, R.id.lay_2);
		started(centre, LoginActivity.class);
		click(centre, R.id.img_head);
		LoginActivity login = next(centre);
		type(login, R.id.edu_account, mobile);
		type(login, R.id.edu_password, "123456");
		click(login, R.id.btn_login);
		// The login activity finishes only after it succeeds, so from here on the session is in
		// place.
		waitFor(login::isFinishing);

		// The pause and resume give the centre a fresh resume in which to show the logged-in user.
		controller.pause().resume();
		shows(centre, nickname);
		// The avatar loads asynchronously, so the wait lasts until a 64-pixel-wide bitmap replaces
		// the default drawable.
		waitFor(() -> head.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 64);
		click(centre, R.id.img_head);
		started(centre, UserActivity.class);
		click(centre, R.id.lay_2);
		started(centre, MyGameActivity.class);
		click(centre, R.id.lay_3);
		Intent forum = started(centre, WebActivity.class);
		assertEquals(2, forum.getIntExtra("type", 0));
		assertTrue(forum.getStringExtra("url").endsWith("/bbs"));
		click(centre, R.id.lay_4);
		assertTrue(started(centre, WebActivity.class).getStringExtra("url").contains("/handset/questionnair/init?clientid="));
		click(centre, R.id.lay_5);
		started(centre, ShareActivity.class);
		click(centre, R.id.lay_6);
		started(centre, AboutActivity.class);
		click(centre, R.id.lay_7);
		started(centre, CollectActivity.class);
		centre.performRight();
		started(centre, SettingActivity.class);
	}

	@Test
	public void aGuestLogsInFromTheHeadThenOpensEachRow() {
		aGuestLogsInThenOpensEachRow(Robolectric.buildActivity(UserNewActivity.class, new Intent(app(), UserNewActivity.class)), "13800000000", "导览员");
	}
}
