/*
 * Tests the launcher, WelcomeTempActivity. On a first start it shows a loading dialog and stores
 * the server's museums, museum pictures and beacons. It restores the login from the saved token.
 * Every launch makes an update check, whose reply finishes the launcher and starts the old home.
 * Its four-page guide leads to the new home. loaded and home let other tests wait for a launch to
 * settle. Tests that change the server's versionCode reset it to 1.0 in finally, because every
 * later launch makes the same check.
 */
package com.ld.smb.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.ld.smb.AppTest;
import com.ld.smb.R;
import com.ld.smb.activity.temp.MainNewActivity;
import com.ld.smb.activity.temp.MainTempActivity;
import com.ld.smb.activity.temp.WelcomeTempActivity;
import com.ld.smb.bean.LocationBean;
import com.ld.smb.bean.MuseumBean;
import com.ld.smb.bean.PictureBean;
import com.ld.smb.bean.UserBean;
import com.ld.smb.common.utils.PreferencesUtils;
import com.ld.smb.common.utils.ProjectUtils;
import com.ld.smb.common.utils.UpdateUtils;
import com.ld.smb.db.DBUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

/** The launcher: museum sync, the stored login, the update check and the on-boarding guide. */
public class WelcomeTempActivityTest extends AppTest {

	private final DbUtils db = DBUtils.getInstance(RuntimeEnvironment.getApplication());

	private static WelcomeTempActivity launch() {
		return start(new Intent(RuntimeEnvironment.getApplication(), WelcomeTempActivity.class));
	}

	/** True when no loading dialog is showing any more (the museum sync has answered). */
	static boolean loaded() {
		// Only a showing dialog that contains the loading message view counts; others, such as the
		// update prompt, are ignored.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && dialog.findViewById(R.id.txv_loading_message) != null) {
				return false;
			}
		}
		return true;
	}

	/** Waits until the update check has sent the launcher to the old home screen, and returns that screen's intent. */
	static Intent home(WelcomeTempActivity welcome) {
		// Waits for both the finish and the loading dialog's close, which can come in either
		// order.
		waitFor(() -> welcome.isFinishing() && loaded());
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(MainTempActivity.class.getName(), next.getComponent().getClassName());
		return next;
	}

	private long count(Class<?> table, String where, String value) throws Exception {
		// With plain ids as the value, as here, LIKE matches just those ids.
		return db.findAll(Selector.from(table).where(where, "LIKE", value)).size();
	}

	@Test
	public void firstStartStoresTheServersMuseumsAndBeacons() throws Exception {
		// An empty table makes this a first start, which sends the init request.
		db.deleteAll(MuseumBean.class);
		WelcomeTempActivity welcome = launch();

		Dialog loading = ShadowDialog.getLatestDialog(); // shown while the init request runs
		assertEquals("加载中…", ((TextView) loading.findViewById(R.id.txv_loading_message)).getText().toString());
		waitFor(() -> !loading.isShowing());

		assertEquals(server.museums.size(), db.findAll(MuseumBean.class).size());
		MuseumBean museum = db.findFirst(Selector.from(MuseumBean.class).where("museum_id", "=", "MU0002"));
		// Expected name and address come from the museum's "cn" texts in the server's reply.
		JSONObject held = server.museums.stream().filter(m -> m.optString("museum_id").equals("MU0002")).findFirst().get();
		assertEquals(held.getJSONObject("texts").getJSONObject("cn").getString("name"), museum.getName());
		assertEquals(held.getJSONObject("texts").getJSONObject("cn").getString("address"), museum.getAddress());
		assertEquals(held.getJSONArray("pictures").length(), count(PictureBean.class, "tar_id", "MU0002"));
		assertEquals(server.beacons.size(), count(LocationBean.class, "museum_id", "MU0002"));
		for (JSONObject beacon : server.beacons) {
			// Beacons are stored keyed by mac, so findById looks each up by it.
			LocationBean row = db.findById(LocationBean.class, beacon.getString("mac"));
			assertEquals(beacon.getString("name"), row.getName());
			assertEquals(beacon.getInt("type"), row.getType());
			assertEquals(beacon.getString("arts"), row.getArts());
			assertEquals("MU0002", row.getMuseum_id());
		}
		home(welcome);
	}

	@Test
	public void aStoredMuseumIsKeptAndNotRequestedAgain() throws Exception {
		// Current rows are kept aside and put back in finally, so later tests see the synced
		// museums again.
		List<MuseumBean> synced = db.findAll(MuseumBean.class);
		try {
			db.deleteAll(MuseumBean.class);
			MuseumBean own = new MuseumBean();
			own.setMuseum_id("MU9002");
			own.setName("本机的馆");
			db.saveOrUpdate(own);

			WelcomeTempActivity welcome = launch();
			assertNull(ShadowDialog.getLatestDialog()); // no init request, so no loading dialog
			home(welcome);
			List<MuseumBean> museums = db.findAll(MuseumBean.class);
			assertEquals(1, museums.size());
			// The local row is neither replaced nor joined by server rows.
			assertEquals("本机的馆", museums.get(0).getName());
		} finally {
			db.deleteAll(MuseumBean.class);
			if (synced != null) {
				db.saveAll(synced);
			}
		}
	}

	@Test
	public void theSavedTokenRestoresTheUserAndNoTokenMeansGuest() throws Exception {
		String token = "start-token-" + System.nanoTime();
		UserBean user = new UserBean();
		user.setId(880000 + (int) (System.nanoTime() % 10000));
		user.setNickname("墨客");
		user.setAccessToken(token);
		db.saveOrUpdate(user);
		try {
			PreferencesUtils.putString(RuntimeEnvironment.getApplication(), "access_token", token);
			MainNewActivityTest.syncMuseums(); // so that each launch below makes the update check only
			WelcomeTempActivity welcome = launch();
			assertTrue(welcome.application.isLogin());
			assertEquals("墨客", welcome.application.getUserBean().getNickname());
			home(welcome);

			// a token that no stored user has: guest
			PreferencesUtils.putString(RuntimeEnvironment.getApplication(), "access_token", token + "-gone");
			// The first launch's user and login are preset to stale values, so the guest checks
			// below prove the launch resets them.
			welcome.application.setUser(null);
			welcome.application.setLogin(true);
			WelcomeTempActivity second = launch();
			assertFalse(second.application.isLogin());
			assertNull(second.application.getUserBean());
			home(second);

			// no token at all: guest
			PreferencesUtils.putString(RuntimeEnvironment.getApplication(), "access_token", "");
			// The same stale login is preset before the empty-token launch.
			second.application.setLogin(true);
			WelcomeTempActivity third = launch();
			assertFalse(third.application.isLogin());
			home(third);
		} finally {
			db.delete(user);
		}
	}

	@Test
	public void anotherVersionOffersTheUpdateAndCancelGoesOn() {
		// A server version of 2.0 makes the check offer an update; reset in finally.
		server.versionCode = 2.0;
		try {
			WelcomeTempActivity welcome = launch();
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("版本升级", shadowOf(dialog).getTitle().toString());
			assertEquals("检测到新版本，是否需要升级？", shadowOf(dialog).getMessage().toString());
			// The launcher waits on the dialog instead of moving on.
			assertFalse(welcome.isFinishing());

			// Cancel lets the launcher go on to the old home.
			dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			home(welcome);
		} finally {
			server.versionCode = 1.0;
		}
	}

	@Test
	public void theDownloadedArchiveIsNotInstalledWhenItIsNotTheSignedApp() {
		server.versionCode = 1.5;
		try {
			WelcomeTempActivity welcome = launch();
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			// Accepting starts the download; idling the looper lets the progress dialog show.
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();

			ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
			assertEquals("正在下载更新", shadowOf(progress).getMessage().toString());
			assertTrue(progress.isShowing());
			// The launcher still reaches the old home once the download ends.
			Intent next = home(welcome);

			File apk = new File(ProjectUtils.DOWNLOAD_PATH, UpdateUtils.APK_NAME);
			assertTrue(apk.length() > 0);
			// Maximum and final progress both equal the file's length, so the dialog tracked the
			// whole download.
			assertEquals(apk.length(), progress.getMax());
			assertEquals(apk.length(), progress.getProgress());
			// the stand-in's archive is no signed package of this app, so it is not installed
			assertEquals("下载新版本失败", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.txv_toast)).getText().toString());
			assertNull(shadowOf(welcome).getNextStartedActivity()); // no install intent
			assertEquals(MainTempActivity.class.getName(), next.getComponent().getClassName());
		} finally {
			server.versionCode = 1.0;
		}
	}

	@Test
	public void theGuideHasFourPagesWithDotsAndBothButtonsOpenTheNewHome() throws Exception {
		// Museums are stored first, so this launch shows no loading dialog over the guide.
		MainNewActivityTest.syncMuseums();
		WelcomeTempActivity welcome = launch();
		ViewPager pager = welcome.findViewById(R.id.vp_view);
		View start = welcome.findViewById(R.id.btn_kqwhxb);
		int[] dots = {R.id.point_1, R.id.point_2, R.id.point_3, R.id.point_4};
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals(View.GONE, start.getVisibility());

		pager.setCurrentItem(3);
		assertEquals(View.VISIBLE, start.getVisibility());
		for (int i = 0; i < 4; i++) {
			// The current page's dot uses welcome_point_2, all others welcome_point_1.
			int expected = i == 3 ? R.drawable.welcome_point_2 : R.drawable.welcome_point_1;
			assertEquals(expected, shadowOf(welcome.findViewById(dots[i]).getBackground()).getCreatedFromResId());
		}
		pager.setCurrentItem(1);
		assertEquals(View.GONE, start.getVisibility());
		// Moving back marks dot 2, and the start button hides again.
		assertEquals(R.drawable.welcome_point_2, shadowOf(welcome.findViewById(dots[1]).getBackground()).getCreatedFromResId());

		pager.setCurrentItem(3);
		// The last page's start button opens the new home and finishes the launcher.
		start.performClick();
		assertTrue(welcome.isFinishing());
		assertEquals(MainNewActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());

		WelcomeTempActivity skipping = launch();
		// The skip button does the same from the first page.
		skipping.findViewById(R.id.btn_tg).performClick();
		assertTrue(skipping.isFinishing());
		assertEquals(MainNewActivity.class.getName(), shadowOf(skipping).getNextStartedActivity().getComponent().getClassName());
		// both launchers' update checks still answer, each sending its screen to the old home
		int[] homes = {0};
		waitFor(() -> {
			if (shadowOf(skipping).getNextStartedActivity() != null) {
				homes[0]++;
			}
			return homes[0] == 2;
		});
	}
}
