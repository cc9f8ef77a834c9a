/*
 * Checks the beacon guide's artwork detail screen. While reading, a second spot in the same hall
 * raises the notice and is stored in Constants.detailMac. After the detail closes, the guide lists
 * that spot's artworks and detailMac is cleared. A second test follows an artwork without media:
 * its media buttons are hidden, it opens the big-data web page, and collecting it toggles a local
 * Collect row.
 */
package com.ld.smb.navigate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.SearchView;

import com.ld.smb.R;
import com.ld.smb.activity.book.hthmsg.navigate.ArtDetailByNaviActivity;
import com.ld.smb.activity.book.hthmsg.navigate.NavigateActivity;
import com.ld.smb.activity.common.web.WebActivity;
import com.ld.smb.bean.Collect;
import com.ld.smb.common.constant.base.Constants;
import com.ld.smb.db.DBUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ArtDetailByNaviActivityTest extends NaviTest {

	@Test
	public void aNewSpotOfTheHallWhileReadingShowsTheNoticeAndBackInTheGuideItsArtworks() {
		// A hall and its nearest spot must be established before the list has an item to tap.
		NavigateActivity navigate = openGuide();
		stay(AREA_EAST);
		hear(SPOT_1, -50);
		tapItem(navigate, 0);
		// The detail is built from the guide's started intent, and its controller is kept so the
		// test can drive it to destroy.
		ActivityController<ArtDetailByNaviActivity> reading = Robolectric
				.buildActivity(ArtDetailByNaviActivity.class, shadowOf(navigate).getNextStartedActivity()).setup();
		View notice = reading.get().findViewById(R.id.txv_ble_notice);

		// SPOT_1 is the spot the detail was opened from, so hearing it again raises nothing. Only
		// the different SPOT_2 shows the notice.
		stay(AREA_EAST);
		hear(SPOT_1, -50);
		assertEquals(View.GONE, notice.getVisibility());
		hear(SPOT_2, -55);
		assertEquals(View.VISIBLE, notice.getVisibility());
		assertEquals(SPOT_2, Constants.detailMac);

		reading.get().findViewById(R.id.btn_left).performClick();
		assertTrue(reading.get().isFinishing());
		// The timers are checked after destroy, so both location windows must stop together with
		// the screen.
		reading.pause().stop().destroy();
		assertFalse(running(reading.get(), "locationTimer") || running(reading.get(), "areaTimer"));
		// Runs tasks already queued on the main looper before the guide hears beacons again.
		later(0);
		hear(AREA_EAST, -60);
		hear(AREA_EAST, -60);
		// The guide now lists SPOT_2's work rather than SPOT_1's, and the stored address is gone.
		assertTrue(texts(navigate).contains("百印图"));
		assertFalse(texts(navigate).contains("山水图"));
		assertNull(Constants.detailMac);
	}

	@Test
	public void anArtworkWithoutMediaHidesItsButtonsAndOpensBigDataAndIsCollectedLocally() throws Exception {
		// Removing any earlier Collect row means the first collect click below always adds the row
		// rather than removing it.
		DBUtils.getInstance(app).deleteById(Collect.class, "A00020000502");
		NavigateActivity navigate = openGuide();
		navigate.findViewById(R.id.rdb_title_art).performClick();
		// Lets the manual tab show its search view, since shown() finds only views that are shown.
		later(0);
		shown(navigate.getWindow().getDecorView(), SearchView.class).setQuery("106", true);
		waitFor(() -> texts(navigate).contains("花鸟册页"));
		tapItem(navigate, 0);
		ArtDetailByNaviActivity detail = next(navigate);
		assertEquals(View.GONE, detail.findViewById(R.id.btn_art_music).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.btn_art_player).getVisibility());

		detail.findViewById(R.id.btn_dsj).performClick();
		Intent web = shadowOf(detail).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		// The expected url ending is compared as the exact encoded text.
		assertEquals(2, web.getIntExtra("type", 0));
		assertTrue(web.getStringExtra("url").endsWith("title=%E9%9F%A9%E5%A4%A9%E8%A1%A1"));

		detail.findViewById(R.id.btn_art_collect).performClick();
		Collect collect = DBUtils.getInstance(app).findById(Collect.class, "A00020000502");
		assertNotNull(collect);
		// The collected row keeps the big-data url opened above, and a second click deletes the
		// row again.
		assertEquals(web.getStringExtra("url"), collect.getUrl());
		detail.findViewById(R.id.btn_art_collect).performClick();
		assertNull(DBUtils.getInstance(app).findById(Collect.class, "A00020000502"));
	}
}
