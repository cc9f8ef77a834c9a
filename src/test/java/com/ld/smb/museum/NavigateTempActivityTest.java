/*
 * Tests the hall navigation screen: the fourth tile only shows an "under construction" toast and
 * starts nothing, while the first tile opens the introduction of the sample museum, passing its
 * stored row.
 */
package com.ld.smb.museum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.ld.smb.R;
import com.ld.smb.activity.book.IntroductionActivity;
import com.ld.smb.activity.temp.NavigateTempActivity;
import com.ld.smb.bean.MuseumBean;

import org.junit.Test;

public class NavigateTempActivityTest extends MuseumFixture {

	/** the first hall tile opens the museum's introduction, the others are still being built. */
	@Test
	public void theFirstHallOpensTheMuseumTheOthersAreBeingBuilt() throws Exception {
		// Makes sure the museum rows the navigation screen reads are stored.
		museum();
		NavigateTempActivity halls = start(intent(NavigateTempActivity.class));

		halls.findViewById(R.id.lay_navigate_item_4).performClick();
		assertEquals("正在建设中！", toast());
		// The unfinished tile starts no screen.
		assertNull(shadowOf(halls).peekNextStartedActivity());

		halls.findViewById(R.id.lay_navigate_item_1).performClick();
		assertStarted(halls, IntroductionActivity.class);
		// The introduction gets the sample museum's row as a parcelable extra.
		assertEquals(MUSEUM, shadowOf(halls).peekNextStartedActivity().<MuseumBean>getParcelableExtra("museum").getMuseum_id());
	}
}
