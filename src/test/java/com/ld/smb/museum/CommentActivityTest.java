/*
 * Tests the all-comments screen reached from a work's detail screen. The test seeds five comments
 * on the fake server, checks that the first page shows the newest four, pulls the list up to load
 * the fifth, then writes a comment and expects the list to reload with it on top. The helpers
 * unwrap the pull-to-refresh list's adapter and replay a slow upward drag.
 */
package com.ld.smb.museum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ld.smb.R;
import com.ld.smb.activity.book.hthmsg.ArtDetailActivity;
import com.ld.smb.activity.book.hthmsg.CommentActivity;
import com.ld.smb.bean.CommentBean;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;

public class CommentActivityTest extends MuseumFixture {

	/**
	 * A ListView with header or footer views wraps its adapter; unwrapping it makes positions
	 * count comments only.
	 */
	private static ListAdapter comments(CommentActivity screen) {
		ListAdapter adapter = ((PullToRefreshListView) screen.findViewById(R.id.lst_comment)).getRefreshableView().getAdapter();
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	private static CommentBean comment(CommentActivity screen, int position) {
		return (CommentBean) comments(screen).getItem(position);
	}

	/** The list scrolled to its end, then a finger pulling it up past the footer, slowly enough for it to say "release". */
	private static void pullUp(PullToRefreshListView list) {
		// Scrolls to the end first, since the pull-up only starts once the list is at its last
		// row.
		list.getRefreshableView().scrollListBy(1000);
		long now = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 300, 0));
		// Seventy moves, 10 px apart, from y 290 up to -400. Each event time is 300 - y, growing
		// from 10 ms to 700 ms, so the drag is slow enough to reach the "release" state.
		for (int y = 290; y >= -400; y -= 10) {
			list.dispatchTouchEvent(MotionEvent.obtain(now, now + 300 - y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		// The finger lifts at the last move's place and time, which triggers the load of the next
		// page.
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 700, MotionEvent.ACTION_UP, 100, -400, 0));
	}

	/** the comments of a work, newest first, page by page; a comment written here is shown on top. */
	@Test
	public void allCommentsArePagedAndOneIsWritten() throws Exception {
		String tag = String.valueOf(System.nanoTime() % 100000);
		// Seeds the server under its own lock. The dates run from 1 to 5 July, so 第5条 is the
		// newest and 第1条 the oldest.
		synchronized (server) {
			for (int i = 1; i <= 5; i++) {
				server.comments.add(new JSONObject().put("museum", MUSEUM).put("collection", "A00020000501").put("content", "第" + i + "条" + tag)
						.put("date", "2015-07-0" + i + " 10:00:00").put("user", 22284));
			}
		}
		ArtDetailActivity art = open(ArtDetailActivity.class, artwork("105"));
		art.findViewById(R.id.btn_review).performClick();
		CommentActivity screen = open(CommentActivity.class, shadowOf(art).getNextStartedActivity());
		// The first page holds four comments, so the fifth needs the pull-up.
		waitFor(() -> comments(screen).getCount() == 4);
		assertEquals("第5条" + tag, comment(screen, 0).getContent());
		// The nickname is the one the fake server gives user 22284.
		assertEquals("王老师", comment(screen, 0).getNickname());
		assertTrue(texts(screen).containsAll(Arrays.asList("作品评论", "第5条" + tag, "王老师", "2015-07-05 10:00:00", "写评论")));

		pullUp((PullToRefreshListView) screen.findViewById(R.id.lst_comment));
		waitFor(() -> comments(screen).getCount() > 4);
		// The oldest comment ends up fifth, at position 4, behind the first page.
		assertEquals("第1条" + tag, comment(screen, 4).getContent());

		screen.findViewById(R.id.btn_art_review).performClick();
		Dialog review = dialog();
		((EditText) review.findViewById(R.id.edu_review)).setText("印文古朴" + tag);
		review.findViewById(R.id.btn_sure).performClick();
		waitFor(() -> comment(screen, 0).getContent().equals("印文古朴" + tag));
		// After writing, the count is back to four, so the list is reloaded from its first page
		// rather than extended.
		assertEquals(4, comments(screen).getCount());
		// The comment just written carries the anonymous nickname rather than a user's name.
		assertEquals("佚名", comment(screen, 0).getNickname());
	}
}
