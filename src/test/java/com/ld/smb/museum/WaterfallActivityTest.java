/*
 * Exercises the featured-works waterfall against the test server's data. It covers paging with the
 * load-more row, the toast shown past the last page, pull-to-refresh back to page one, a refresh
 * that returns nothing, and search by guide number. The helpers read the adapter's ArtBeans in
 * list order and replay a finger drag as raw touch events. server.arts is shared fixture data, so
 * a test that edits it restores it in a finally block.
 */
package com.ld.smb.museum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.SearchView;

import com.ld.smb.R;
import com.ld.smb.activity.book.hthmsg.ArtDetailActivity;
import com.ld.smb.activity.book.hthmsg.WaterfallActivity;
import com.ld.smb.bean.ArtBean;
import com.ld.smb.waterfall.widget.XListView;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class WaterfallActivityTest extends MuseumFixture {

	/**
	 * Reads through the adapter rather than the visible rows, so every loaded work counts in
	 * adapter order, including rows scrolled out of view.
	 */
	private static List<String> names(WaterfallActivity waterfall) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list(waterfall).getCount(); i++) {
			names.add(((ArtBean) list(waterfall).getItem(i)).getName());
		}
		return names;
	}

	/** A finger pulling the list down from its top. */
	private static void pullDown(XListView view) {
		// All events share one down time. The move events fall at 0, 50, 100 and 150 ms, at y 10,
		// 40, 400 and 1200, and the lift comes at 300 ms where the last move ended.
		long now = SystemClock.uptimeMillis();
		float[] ys = {10, 40, 400, 1200};
		for (int i = 0; i < ys.length; i++) {
			// Only the first event is ACTION_DOWN, so the list sees one continuous gesture.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			view.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 50, action, 100, ys[i], 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 300, MotionEvent.ACTION_UP, 100, 1200, 0));
	}

	/** the featured works page by page: load-more adds the next page, past the last one a message, pull-down page 1 again. */
	@Test
	public void theFeaturedCollectionIsPaged() throws Exception {
		WaterfallActivity waterfall = waterfall();
		// Page one holds exactly four works, in this order.
		assertEquals(Arrays.asList("山水图", "篆书对联", "百印图", "竹石图"), names(waterfall));
		assertTrue(texts(waterfall).containsAll(Arrays.asList("示例美术馆", "中文", "山水图", "竹石图")));
		XListView view = (XListView) waterfall.findViewById(R.id.waterfall_list);
		// the first four works' pictures come with the app (assets/image/<id>.jpg)
		ImageView first = (ImageView) view.getChildAt(2).findViewById(R.id.news_pic);
		// A width of 64 means the bundled picture has been decoded into the row, not merely
		// requested.
		waitFor(() -> first.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) first.getDrawable()).getBitmap().getWidth() == 64);

		// Clicking child 1 asks for the next page. The single new work lands at index 0, which
		// makes five rows.
		view.getChildAt(1).performClick();
		waitFor(() -> list(waterfall).getCount() == 5);
		assertEquals("行书手卷", names(waterfall).get(0));

		// A second load-more past the last page adds nothing and shows the end-of-collection
		// toast.
		view.getChildAt(1).performClick();
		waitFor(() -> toast().equals("今日的精品典藏只有这些，明天的藏品更加精彩。"));
		assertEquals(5, list(waterfall).getCount());

		// Pull-down replaces the five rows with page one, so the count drops back to 4.
		pullDown(view);
		waitFor(() -> list(waterfall).getCount() == 4);
		assertEquals("山水图", names(waterfall).get(0));
	}

	/** a pull-down that gets nothing keeps the list, and load-more then adds the next page. */
	@Test
	public void aFailedRefreshKeepsThePage() throws Exception {
		WaterfallActivity waterfall = waterfall();
		XListView view = (XListView) waterfall.findViewById(R.id.waterfall_list);
		// Unmarking every featured work makes the refresh return nothing. The finally block puts
		// the flags back, even on failure, so later tests see the fixture unchanged.
		List<JSONObject> featured = server.arts.stream().filter(art -> art.optBoolean("featured")).collect(Collectors.toList());
		featured.forEach(art -> art.remove("featured"));
		try {
			pullDown(view);
			waitFor(() -> toast().equals("今日的精品典藏只有这些，明天的藏品更加精彩。"));
		} finally {
			for (JSONObject art : featured) {
				art.put("featured", true);
			}
		}
		// The empty refresh left the four rows in place.
		assertEquals(4, list(waterfall).getCount());
		view.getChildAt(1).performClick();
		// The wait is for any growth, and the exact count is asserted afterwards, so an extra page
		// fails clearly instead of timing out.
		waitFor(() -> list(waterfall).getCount() > 4);
		assertEquals("行书手卷", names(waterfall).get(0));
		assertEquals(5, list(waterfall).getCount());
	}

	/** a guide number finds its work, which opens in the detail screen, after a load-more too; an unknown number finds nothing. */
	@Test
	public void aWorkIsFoundByItsGuideNumber() throws Exception {
		Intent detail = artwork("106");
		assertEquals(ArtDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("花鸟册页", detail.<ArtBean>getParcelableExtra("artwork").getName());

		WaterfallActivity waterfall = waterfall();
		XListView view = (XListView) waterfall.findViewById(R.id.waterfall_list);
		// Loading more first checks that search also works after the list has grown.
		view.getChildAt(1).performClick();
		waitFor(() -> list(waterfall).getCount() == 5);
		SearchView search = (SearchView) waterfall.findViewById(R.id.searchview);
		search.setQuery("103", true);
		waitFor(() -> names(waterfall).equals(Arrays.asList("百印图")));

		// An unknown number empties the list at once and clears the query. Page one is not
		// reloaded, so the list stays empty.
		search.setQuery("999", true);
		assertEquals(0, list(waterfall).getCount());
		waitFor(() -> search.getQuery().length() == 0);
		assertEquals(0, list(waterfall).getCount());
		assertFalse(texts(waterfall).contains("山水图"));
	}
}
