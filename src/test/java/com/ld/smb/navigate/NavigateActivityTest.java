/*
 * Tests the beacon guide NavigateActivity. A hall plus a strong nearby spot fill the list, and
 * tapping an item opens its detail with the spot's address. Push messages reach only the logged-in
 * target user, and only after the spot they name was reached. Searching by guide number in the
 * manual tab opens a detail. Other tests cover the signal and compass rules for spots and doors,
 * recovery when a round ends on an unknown beacon, and the settings offer when Bluetooth is off.
 */
package com.ld.smb.navigate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.widget.SearchView;
import android.widget.TextView;

import com.ld.smb.R;
import com.ld.smb.activity.book.hthmsg.navigate.ArtDetailByNaviActivity;
import com.ld.smb.activity.book.hthmsg.navigate.NavigateActivity;
import com.ld.smb.common.bluetooth.temp.BluetoothManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

public class NavigateActivityTest extends NaviTest {

	@Test
	public void theHallAndItsNearestSpotFillTheGridAndAnItemOpensItsDetail() {
		NavigateActivity navigate = openGuide();
		stay(AREA_EAST);
		hear(SPOT_1, -50);
		assertTrue(texts(navigate).containsAll(Arrays.asList("山水图", "篆书对联")));

		tapItem(navigate, 1);
		Intent intent = shadowOf(navigate).peekNextStartedActivity();
		// peek leaves the intent queued, so next() below can still open it.
		assertEquals(SPOT_1, intent.getStringExtra("lastAddress"));
		ArtDetailByNaviActivity detail = next(navigate);
		assertTrue(texts(detail).contains("篆书对联"));
	}

	@Test
	public void aPushBeaconShowsItsMessageOnceToTheGuideAfterTheSpotItNamesWasReached() throws Exception {
		// Push messages go to a logged-in user only, so this user logs in first.
		login("13800000000", "123456");
		openGuide();
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		stay(AREA_EAST);
		// The spot named by the push has not been reached yet, so no dialog may appear, even after
		// the replies settle.
		hear(PUSH, -60);
		quiet();
		assertSame(before, ShadowAlertDialog.getLatestAlertDialog());

		// Reaching SPOT_1 first lets the same push raise a dialog with the server's pushstr.
		hear(SPOT_1, -50);
		hear(PUSH, -60);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		JSONObject push = server.beacons.stream().filter(b -> b.optString("mac").equals(PUSH)).findFirst().get();
		assertEquals(push.getString("pushstr"), shadowOf(dialog).getMessage().toString());
		assertEquals("欢迎莅临指导", shadowOf(dialog).getTitle().toString());

		// Once dismissed, the same push is not shown again.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		hear(PUSH, -60);
		quiet();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void guestsOtherUsersAndWeakPushBeaconsGetNoMessage() {
		// null means a guest who never logs in, and 13900000000 is a different user. Neither may
		// get the message.
		for (String mobile : Arrays.asList(null, "13900000000")) {
			if (mobile != null) {
				login(mobile, "123456");
			}
			NavigateActivity navigate = openGuide();
			AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
			stay(AREA_EAST);
			hear(SPOT_1, -50);
			// At -62 the push is too weak. The -60 reading that follows still shows nothing to
			// these users.
			hear(PUSH, -62);
			hear(PUSH, -60);
			quiet();
			assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
			assertTrue(texts(navigate).contains("山水图"));
		}
	}

	@Test
	public void aGuideNumberSearchedInTheManualTabOpensItsDetail() {
		NavigateActivity navigate = openGuide();
		navigate.findViewById(R.id.rdb_title_art).performClick();
		later(0);
		SearchView search = shown(navigate.getWindow().getDecorView(), SearchView.class);
		search.setQuery("103", true);
		waitFor(() -> texts(navigate).contains("百印图"));
		tapItem(navigate, 0);
		ArtDetailByNaviActivity detail = next(navigate);
		assertTrue(texts(detail).contains("百印图"));

		// An unknown number clears the earlier results.
		search.setQuery("999", true);
		quiet();
		assertFalse(texts(navigate).contains("百印图"));
	}

	@Test
	public void aSpotCountsOnlyWhenStrongAndInTheHallHeardFourTimesAndDoorsFollowTheCompass() {
		NavigateActivity navigate = openGuide();
		// Three area readings followed by 9 s of silence do not establish the hall, so even a
		// strong spot is ignored.
		for (int i = 0; i < 3; i++) {
			hear(AREA_EAST, -60);
			later(1000);
		}
		later(9000);
		hear(SPOT_1, -50);
		assertFalse(texts(navigate).contains("山水图"));

		stay(AREA_EAST);
		// SPOT_1 at -60 is too weak, and SPOT_WEST is strong but does not belong to this hall.
		hear(SPOT_1, -60);
		hear(SPOT_WEST, -50);
		List<String> shown = texts(navigate);
		assertFalse(shown.contains("山水图") || shown.contains("竹石图"));

		stay(AREA_EAST);
		// The door's works depend on the heading: facing north gives 行书手卷 and facing south gives
		// 花鸟册页.
		face(0);
		hear(DOOR_RIGHT, -50);
		assertTrue(texts(navigate).contains("行书手卷"));
		stay(AREA_EAST);
		hear(SPOT_1, -50);
		assertTrue(texts(navigate).contains("山水图"));
		stay(AREA_EAST);
		face(180);
		hear(DOOR_RIGHT, -50);
		assertTrue(texts(navigate).contains("花鸟册页"));
		assertFalse(texts(navigate).contains("行书手卷"));
	}

	@Test
	public void anUnknownStrongestBeaconAtARoundEndHoldsBackNoLaterRoundAndTheWindowsEndWithTheGuide() {
		NavigateActivity navigate = openGuide();
		hear("B4:99:4C:70:C5:99", -40);
		// over 4 s (on the app's clock) with no report: the next reading ends a round
		BluetoothManager.LAST_SCANNED -= 5000;
		// Two back-dated rounds show that the unknown strongest beacon does not stop SPOT_2 from
		// filling the list later.
		hear(SPOT_2, -60);
		BluetoothManager.LAST_SCANNED -= 5000;
		hear(SPOT_2, -60);
		assertTrue(texts(navigate).contains("百印图"));

		// Destroying the guide must stop both of its window timers.
		opened.pause().stop().destroy();
		assertFalse(running(navigate, "locationTimer") || running(navigate, "areaTimer"));
	}

	@Test
	public void withBluetoothOffTheGuideOffersTheBluetoothSettings() {
		// Bluetooth is switched off before the guide opens, so the guide finds it off when it
		// starts.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		NavigateActivity navigate = openGuide();
		assertEquals("是否打开蓝牙提高定位精度？", toast());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("是否打开蓝牙提高定位精度？", ((TextView) dialog.findViewById(R.id.txv_message)).getText().toString());
		dialog.findViewById(R.id.btn_suer).performClick();
		assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(navigate).getNextStartedActivity().getAction());
	}
}
