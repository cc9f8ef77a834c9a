/*
 * Shared setup for the museum tests, built on AppTest's start(), waitFor(), db() and the fake
 * server. It gets museum rows the way the launcher saves them, opens the waterfall and searches it
 * to reach an artwork's detail intent, and keeps the screens opened with open() so they can be
 * destroyed after each test. It also resets the static guide language before and after every test.
 */
package com.ld.smb.museum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.SearchView;

import com.ld.smb.AppTest;
import com.ld.smb.R;
import com.ld.smb.activity.book.hthmsg.WaterfallActivity;
import com.ld.smb.activity.temp.WelcomeTempActivity;
import com.ld.smb.bean.ArtBean;
import com.ld.smb.bean.MuseumBean;
import com.ld.smb.common.constant.base.Constants;
import com.ld.smb.waterfall.widget.XListView;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** What the museum tests share: the museum rows of the launcher, the waterfall and the language. */
abstract class MuseumFixture extends AppTest {

	/**
	 * Museum id of the sample museum most tests use.
	 */
	static final String MUSEUM = "MU0002";

	/**
	 * Controllers of screens started with open(), in opening order, closed in close().
	 */
	private final List<ActivityController<?>> opened = new ArrayList<>();

	/** Constants.language is static and outlives a test: every test starts and ends in Chinese. */
	@Before
	public void chinese() {
		Constants.language = 4301;
	}

	/** The screens opened with open() are closed as the system would (the detail screens let their player and barrage go in onDestroy). */
	@After
	public void close() {
		for (ActivityController<?> controller : opened) {
			// Runs the remaining lifecycle in the system's order, so each screen's onDestroy
			// releases what it holds.
			controller.pause().stop().destroy();
		}
		// Reset again because a test may have switched the language.
		Constants.language = 4301;
	}

	/** Starts a screen as start() does, keeping it to be closed after the test. */
	<T extends Activity> T open(Class<T> screen, Intent intent) {
		// setup() takes the screen through create, start and resume, so it is visible when
		// returned.
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
		opened.add(controller);
		return controller.get();
	}

	/** Deletes the rows a condition selects (a test's own precondition). */
	static void delete(Class<?> type, WhereBuilder where) throws Exception {
		List<?> rows = db().findAll(Selector.from(type).where(where));
		// Guards both a null and an empty result before deleting.
		if (rows != null && !rows.isEmpty()) {
			db().deleteAll(rows);
		}
	}

	static Intent intent(Class<?> screen) {
		return new Intent(RuntimeEnvironment.getApplication(), screen);
	}

	static MuseumBean row(String id) throws Exception {
		// The first row for the id, whatever its language.
		return db().findFirst(Selector.from(MuseumBean.class).where("museum_id", "=", id));
	}

	static MuseumBean museum() throws Exception {
		return museum(MUSEUM);
	}

	/** A museum row as NavigateTempActivity reads it; when there is none, the launcher saves guide/init's rows as on a first run. */
	static MuseumBean museum(String id) throws Exception {
		// With no stored row, all museum rows are wiped and the launcher is started, so
		// guide/init's rows are saved as on a first install.
		if (row(id) == null) {
			db().deleteAll(MuseumBean.class);
			WelcomeTempActivity welcome = start(intent(WelcomeTempActivity.class));
			// waitFor's condition cannot throw checked exceptions, so a database error is rethrown
			// unchecked.
			waitFor(() -> {
				try {
					return row(id) != null;
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			});
			// what the launcher went on to start is no part of the test
			while (shadowOf(welcome).getNextStartedActivity() != null) {
			}
		}
		// Read again, so the caller gets the stored row.
		return row(id);
	}

	/** The waterfall of the museum, with its first page shown. */
	static WaterfallActivity waterfall() throws Exception {
		WaterfallActivity waterfall = start(intent(WaterfallActivity.class).putExtra("museum", museum()));
		// The list fills asynchronously; the waterfall is ready once it has a first item.
		waitFor(() -> list(waterfall).getCount() > 0);
		return waterfall;
	}

	static ListAdapter list(WaterfallActivity waterfall) {
		return ((XListView) waterfall.findViewById(R.id.waterfall_list)).getAdapter();
	}

	/** Searches the waterfall by guide number and taps the first work found; returns the detail screen's intent. */
	static Intent artwork(String number) throws Exception {
		WaterfallActivity waterfall = waterfall();
		((SearchView) waterfall.findViewById(R.id.searchview)).setQuery(number, true);
		// Waits until the search result is exactly the one work with this guide number, so the tap
		// below cannot hit another.
		waitFor(() -> list(waterfall).getCount() == 1 && number.equals(((ArtBean) list(waterfall).getItem(0)).getNumber()));
		XListView view = (XListView) waterfall.findViewById(R.id.waterfall_list);
		// The test expects this click to open the single work found.
		view.performItemClick(view.getChildAt(2), 1, 0);
		// Taken off the queue, so the caller starts the detail screen itself.
		Intent detail = shadowOf(waterfall).getNextStartedActivity();
		assertNotNull(detail);
		return detail;
	}

	/** Waits for the loading dialog a screen shows to close (it is one static dialog, shared by every screen). */
	static void loaded() {
		// The loading dialog is one static instance, so whichever screen showed it last, closing
		// it means loading is done.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	static void assertStarted(Activity from, Class<?> screen) {
		// peek leaves the intent queued, so a test can still start the screen with next().
		Intent next = shadowOf(from).peekNextStartedActivity();
		assertNotNull("nothing started", next);
		assertEquals(screen.getName(), next.getComponent().getClassName());
	}
}
