/*
 * Checks the Wi-Fi guide's artwork detail, opened by typing guide number 101, against the beacons
 * it hears. A spot raises the notice only once a hall has been established and the spot is heard
 * strongly enough. A spot that was weaker when first heard takes over once it is heard stronger.
 * The test ends by destroying the detail and checking that both of its timers stopped.
 */
package com.ld.smb.navigate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.ld.smb.R;
import com.ld.smb.activity.book.hm.ArtDetailNewActivity;
import com.ld.smb.activity.book.hm.NavigateHMActivity;
import com.ld.smb.common.constant.base.Constants;

import org.junit.Test;

public class ArtDetailNewActivityTest extends NaviTest {

	@Test
	public void aStrongSpotOfTheHallHeardWhileReadingShowsTheNotice() throws Exception {
		NavigateHMActivity guide = openWifiGuide();
		EditText number = guide.findViewById(R.id.edu_search);
		number.setText("101");
		number.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor(() -> shadowOf(guide).peekNextStartedActivity() != null);
		ArtDetailNewActivity detail = open(guide, ArtDetailNewActivity.class);
		assertTrue(texts(detail).contains("山水图"));
		View notice = detail.findViewById(R.id.txv_ble_notice);

		// With no hall established yet, even a strong spot is ignored.
		hear(SPOT_2, -50);
		assertEquals(View.GONE, notice.getVisibility());
		stay(AREA_EAST);
		// Inside the hall, -60 is still too weak, while -50 raises the notice.
		hear(SPOT_2, -60);
		assertEquals(View.GONE, notice.getVisibility());
		hear(SPOT_2, -50);
		assertEquals(View.VISIBLE, notice.getVisibility());
		assertEquals(SPOT_2, Constants.detailMac);

		// a spot first heard weaker than the chosen one takes over once heard stronger
		stay(AREA_EAST);
		// DOOR_RIGHT at -56 beats SPOT_1 at -58, and SPOT_1 at -50 then replaces it.
		hear(DOOR_RIGHT, -56);
		hear(SPOT_1, -58);
		assertEquals(DOOR_RIGHT, Constants.detailMac);
		hear(SPOT_1, -50);
		assertEquals(SPOT_1, Constants.detailMac);

		// opened holds the detail's controller, because open() stored it last.
		opened.pause().stop().destroy();
		assertFalse(running(detail, "locationTimer") || running(detail, "areaTimer"));
	}
}
