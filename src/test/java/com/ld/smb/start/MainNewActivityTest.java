/*
 * Covers the new home screen: the calendar pager of daily artworks, the detail screen with its
 * zoom and introduction dialog, the four-entry menu, the museum button and double back to leave.
 * Pages are located by their date line, built from Lauar and the month and weekday tables, not by
 * pager position. The static helpers open and syncMuseums are shared with the other launcher
 * tests. syncMuseums runs the launcher on an empty museum table and waits until museum rows are
 * stored. One test runs its own loopback HTTP server and holds its reply back, to show the detail
 * screen is up before the picture arrives.
 */
package com.ld.smb.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ld.smb.AppTest;
import com.ld.smb.R;
import com.ld.smb.activity.book.IntroductionActivity;
import com.ld.smb.activity.common.web.WebActivity;
import com.ld.smb.activity.temp.DetailNewActivity;
import com.ld.smb.activity.temp.GameTempActivity;
import com.ld.smb.activity.temp.MainNewActivity;
import com.ld.smb.activity.temp.MainTempActivity;
import com.ld.smb.activity.temp.NavigateTempActivity;
import com.ld.smb.activity.temp.UserNewActivity;
import com.ld.smb.activity.temp.WelcomeTempActivity;
import com.ld.smb.bean.ArtTemp;
import com.ld.smb.bean.MuseumBean;
import com.ld.smb.common.Lauar;
import com.ld.smb.common.utils.PreferencesUtils;
import com.ld.smb.db.DBUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Calendar;
import java.util.concurrent.Semaphore;

import smbserver.Store;

/** The new home screen: the daily-artwork calendar, its detail, the main menu, the museum button and leaving. */
public class MainNewActivityTest extends AppTest {

	/**
	 * Indexed by Calendar.MONTH, which counts from 0, so January is index 0.
	 */
	private static final String[] MONTHS = {"一月", "二月", "三月", "四月", "五月", "六月", "七月", "八月", "九月", "十月", "十一月", "十二月"};
	/**
	 * Indexed by DAY_OF_WEEK minus 1, since Calendar numbers Sunday 1 through Saturday 7.
	 */
	private static final String[] WEEK = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

	static <T extends Activity> T open(Class<T> screen) {
		return start(new Intent(RuntimeEnvironment.getApplication(), screen));
	}

	/** The museum rows as the launcher stores them on a first start. */
	static void syncMuseums() throws Exception {
		// An empty museum table makes the launch below a first start, which requests the museums.
		DBUtils.getInstance(RuntimeEnvironment.getApplication()).deleteAll(MuseumBean.class);
		WelcomeTempActivityTest.home(open(WelcomeTempActivity.class));
		// the update check's reply may close the loading view before the museums' reply has come
		waitFor(() -> {
			try {
				// The query's checked exception cannot leave the lambda, so it is rethrown
				// unchecked and fails the wait.
				return !db().findAll(MuseumBean.class).isEmpty();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
	}

	private static String dateLine(Calendar day) {
		// Lauar takes a 1-based month, hence MONTH + 1. The lunar text, a middle dot and the
		// weekday give the exact text of a page's date view: 10 Feb 2024, a Saturday, gives "甲辰年
		// 正月初一·星期六".
		return Lauar.getLunar(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH))
				+ "·" + WEEK[day.get(Calendar.DAY_OF_WEEK) - 1];
	}

	/** The calendar page of the pager that shows the given date line. */
	private static View page(ViewPager pager, String dateLine) {
		// Looks only at the pager's current child views; null means no kept page shows that date.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			if (((TextView) page.findViewById(R.id.txv_date)).getText().toString().equals(dateLine)) {
				return page;
			}
		}
		return null;
	}

	private static void assertDay(MainNewActivity main, View page, Calendar day) {
		// The top image must come from the drawable named after the day of month, e.g.
		// main_temp_calendar_23 on the 23rd; getIdentifier gives 0 when no such drawable exists.
		int image = main.getResources().getIdentifier("main_temp_calendar_" + day.get(Calendar.DAY_OF_MONTH), "drawable", main.getPackageName());
		assertEquals(image, shadowOf(((ImageView) page.findViewById(R.id.img_top)).getDrawable()).getCreatedFromResId());
		TextView month = page.findViewById(R.id.txv_month);
		assertEquals(MONTHS[day.get(Calendar.MONTH)], month.getText().toString());
		// The month label must carry a typeface set by the screen.
		assertNotNull(month.getTypeface());
	}

	@Test
	public void theCalendarShowsTodaySwipesByADayAndOpensTheWork() {
		MainNewActivity main = open(MainNewActivity.class);
		ViewPager pager = main.findViewById(R.id.list_pager);
		Calendar day = Calendar.getInstance();
		// Found by its date line, so the test does not depend on which position the pager starts
		// at.
		View today = page(pager, dateLine(day));
		assertNotNull(today);
		assertDay(main, today, day);
		ImageView work = today.findViewById(R.id.img_below);
		// Waits for the loaded work: a bitmap not created from a resource, so a placeholder
		// drawable does not count; the served picture is 64 pixels wide.
		waitFor(() -> work.getDrawable() instanceof BitmapDrawable && shadowOf(work.getDrawable()).getCreatedFromResId() <= 0);
		assertEquals(64, ((BitmapDrawable) work.getDrawable()).getBitmap().getWidth());

		pager.setCurrentItem(pager.getCurrentItem() - 1); // a swipe to the left: the day before
		day.add(Calendar.DAY_OF_MONTH, -1);
		View yesterday = page(pager, dateLine(day));
		assertNotNull(yesterday);
		assertDay(main, yesterday, day);

		// Tapping the work starts DetailNewActivity with the ArtTemp parcelled under "item"; the
		// previous day's work is expected to be "七彩夏色".
		yesterday.findViewById(R.id.img_below).performClick();
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(DetailNewActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("七彩夏色", ((ArtTemp) detail.getParcelableExtra("item")).getName());

		pager.setCurrentItem(pager.getCurrentItem() + 1); // back to the right: today, the first work again
		day.add(Calendar.DAY_OF_MONTH, 1);
		View again = page(pager, dateLine(day));
		again.findViewById(R.id.img_below).performClick();
		// Today's work must open a detail screen whose texts include its verse line.
		DetailNewActivity shown = next(main);
		assertTrue(texts(shown).contains("虬枝钓出一团冰"));
	}

	@Test
	public void theCalendarSwipesOnToTheFollowingDays() {
		MainNewActivity main = open(MainNewActivity.class);
		ViewPager pager = main.findViewById(R.id.list_pager);
		Calendar day = Calendar.getInstance();
		for (int i = 0; i < 2; i++) { // two swipes to the right: tomorrow, then the day after
			pager.setCurrentItem(pager.getCurrentItem() + 1);
			day.add(Calendar.DAY_OF_MONTH, 1);
			// Each swipe must show the next calendar day; if the two days cross a month end, the
			// month label must follow.
			assertDay(main, page(pager, dateLine(day)), day);
		}
	}

	@Test
	public void theWorkIsZoomableAndItsIntroductionOpensInADialog() {
		// A locally built work whose picture is an assets path, so no network is involved.
		ArtTemp art = new ArtTemp();
		art.setName("鱼乐图");
		art.setUrl("assets://image/000000000078.jpg");
		art.setIntroduction("题识：鱼乐图。");
		DetailNewActivity detail = start(new Intent(RuntimeEnvironment.getApplication(), DetailNewActivity.class).putExtra("item", art));
		assertTrue(texts(detail).contains("鱼乐图"));

		ImageView picture = detail.findViewById(R.id.img_hd_picture);
		waitFor(() -> picture.getDrawable() instanceof BitmapDrawable);
		Drawable drawable = picture.getDrawable();
		assertEquals(64, ((BitmapDrawable) drawable).getBitmap().getWidth());
		// Horizontal scale before the taps, to compare with after.
		float before = scale(picture);
		long t = SystemClock.uptimeMillis();
		// Two taps at one point: down at 0 ms, up at 60, down at 160, up at 220. A down's downTime
		// is its own time; an up's is the matching down, 60 ms earlier. The gap between taps is
		// short enough to count as a double tap, which must double the scale.
		for (long[] tap : new long[][] {{0, MotionEvent.ACTION_DOWN}, {60, MotionEvent.ACTION_UP}, {160, MotionEvent.ACTION_DOWN}, {220, MotionEvent.ACTION_UP}}) {
			long down = tap[1] == MotionEvent.ACTION_DOWN ? t + tap[0] : t + tap[0] - 60;
			picture.dispatchTouchEvent(MotionEvent.obtain(down, t + tap[0], (int) tap[1], 20, 20, 0));
		}
		assertEquals(2 * before, scale(picture), 0.001);

		detail.findViewById(R.id.btn_introduction).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("题识：鱼乐图。", ((TextView) dialog.findViewById(R.id.txv_art_introduction)).getText().toString());
		// Tapping the dialog's layout closes it.
		dialog.findViewById(R.id.lay_art_detail).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void theDetailScreenIsUpBeforeARemotePictureArrives() throws Exception {
		byte[] png;
		// The picture's bytes are fetched from the test server first, so the slow server can
		// answer with a real image.
		try (InputStream in = new URL(Store.BASE + "/media/pic/remote.jpg").openStream()) {
			png = in.readAllBytes();
		}
		// Starts with no permits: the handler blocks until the test releases one. So the name must
		// show while the picture request is still unanswered.
		Semaphore send = new Semaphore(0);
		// Port 0 takes any free loopback port, read back later through getAddress.
		HttpServer slow = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		slow.createContext("/", exchange -> { // answers once the test lets it
			send.acquireUninterruptibly();
			exchange.sendResponseHeaders(200, png.length);
			exchange.getResponseBody().write(png);
			exchange.close();
		});
		slow.start();
		try {
			ArtTemp art = new ArtTemp();
			art.setName("远方的作品");
			art.setUrl("http://127.0.0.1:" + slow.getAddress().getPort() + "/work" + System.nanoTime() + ".jpg");
			DetailNewActivity detail = start(new Intent(RuntimeEnvironment.getApplication(), DetailNewActivity.class).putExtra("item", art));
			assertTrue(texts(detail).contains("远方的作品"));
			send.release();
			ImageView picture = detail.findViewById(R.id.img_hd_picture);
			waitFor(() -> picture.getDrawable() instanceof BitmapDrawable);
			assertEquals(64, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
		} finally {
			// Extra permits let any handler still waiting, such as one for a repeated request or
			// one never released because an assertion failed, return before the server stops.
			send.release(2);
			slow.stop(0);
		}
	}

	private static float scale(ImageView view) {
		// Matrix.getValues fills nine values row by row; MSCALE_X is the horizontal scale factor.
		float[] values = new float[9];
		view.getImageMatrix().getValues(values);
		return values[Matrix.MSCALE_X];
	}

	@Test
	public void theLunarDateRule() {
		// Dates around a lunar new year: 10 Feb 2024 is the first day of the first month, and the
		// day before is the 30th of the last month of the previous year. The 2023 date falls in a
		// leap second month.
		assertEquals("甲辰年 正月初一", Lauar.getLunar(2024, 2, 10));
		assertEquals("癸卯年 腊月三十", Lauar.getLunar(2024, 2, 9));
		assertEquals("癸卯年 闰二月初一", Lauar.getLunar(2023, 3, 22));
		assertEquals("乙未年 六月初八", Lauar.getLunar(2015, 7, 23));
		assertEquals("乙巳年 八月十五", Lauar.getLunar(2025, 10, 6));
	}

	@Test
	public void theMainMenuOpensItsFourScreensAndTheBackgroundOnlyCloses() {
		// The stored token must end up in the portal address, with its space form-encoded as a
		// plus.
		PreferencesUtils.putString(RuntimeEnvironment.getApplication(), "access_token", "menu token");
		MainNewActivity main = open(MainNewActivity.class);
		int[] entries = {R.id.btn_main_temp_1, R.id.btn_main_temp_2, R.id.btn_main_temp_3, R.id.btn_main_temp_4};
		Class<?>[] screens = {WebActivity.class, NavigateTempActivity.class, GameTempActivity.class, UserNewActivity.class};
		Intent[] started = new Intent[4];
		// Each round reopens the menu, since choosing an entry closes it; entries 1 to 4 map in
		// order to the web, navigate, game and user screens.
		for (int i = 0; i < 4; i++) {
			main.findViewById(R.id.btn_main_menu).performClick();
			Dialog menu = ShadowDialog.getLatestDialog();
			assertTrue(menu.isShowing());
			menu.findViewById(entries[i]).performClick();
			assertFalse(menu.isShowing());
			started[i] = shadowOf(main).getNextStartedActivity();
			assertEquals(screens[i].getName(), started[i].getComponent().getClassName());
		}
		// The home stays open behind all four screens.
		assertFalse(main.isFinishing());

		main.findViewById(R.id.btn_main_menu).performClick();
		Dialog menu = ShadowDialog.getLatestDialog();
		// Tapping the menu's background only closes the dialog and starts nothing.
		menu.findViewById(R.id.lay_main_menu).performClick();
		assertFalse(menu.isShowing());
		assertNull(shadowOf(main).getNextStartedActivity());

		// Starts entry 1's intent to check the web screen's title and the address it loaded.
		WebActivity portal = start(started[0]);
		assertTrue(texts(portal).contains("博览"));
		assertEquals("https://wap.app-portal.example/index.php?m=wap&c=app&access_token=menu+token",
				shadowOf((WebView) portal.findViewById(R.id.web_view)).getLastLoadedUrl());
	}

	@Test
	public void theMuseumButtonOpensTheStoredMuseum() throws Exception {
		db().deleteAll(MuseumBean.class); // a first start that has not synced the museums: nothing to open
		MainNewActivity main = open(MainNewActivity.class);
		main.findViewById(R.id.btn_main_dl).performClick();
		// With no museum rows the button shows the no-result toast and starts nothing.
		assertEquals("没有搜索到任何结果", toast());
		assertNull(shadowOf(main).getNextStartedActivity());

		syncMuseums();
		// After the sync the button opens IntroductionActivity with the stored museum, MU0002,
		// parcelled under "museum".
		main.findViewById(R.id.btn_main_dl).performClick();
		Intent intro = shadowOf(main).getNextStartedActivity();
		assertEquals(IntroductionActivity.class.getName(), intro.getComponent().getClassName());
		MuseumBean museum = intro.getParcelableExtra("museum");
		assertEquals("MU0002", museum.getMuseum_id());
	}

	@Test
	public void aSecondBackPressWithinTwoSecondsLeavesTheApp() {
		for (Class<? extends Activity> home : new Class[] {MainNewActivity.class, MainTempActivity.class}) {
			// Clears kills recorded by the previous iteration, so wasKilled reflects only this
			// screen.
			ShadowProcess.clearKilledProcesses();
			Activity main = open(home);
			// A first back press only shows the toast; the screen stays and the process lives.
			main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertEquals("再按一次退出晒墨宝", toast());
			assertFalse(main.isFinishing());
			assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));

			// A second press straight after, inside two seconds, finishes the screen and kills the
			// process.
			main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertTrue(main.isFinishing());
			assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
		}
	}
}
