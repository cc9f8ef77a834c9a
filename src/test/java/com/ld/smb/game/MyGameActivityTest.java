/*
 * Checks MyGameActivity: its status tabs filter the user's contests, pulling the list down fetches
 * them again, a contest row opens its detail, and an unknown token sends the user to login. The
 * server's sign-up set is changed only around the pull and is restored in finally.
 */
package com.ld.smb.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ld.smb.R;
import com.ld.smb.activity.game.GameDetailActivity;
import com.ld.smb.activity.game.MyGameActivity;
import com.ld.smb.activity.login.LoginActivity;
import com.ld.smb.bean.GameBean;
import com.ld.smb.common.utils.PreferencesUtils;

import org.junit.Test;

public class MyGameActivityTest extends GameTest {

	private static MyGameActivity mine() {
		return start(new Intent(app(), MyGameActivity.class));
	}

	/** A finger pulling the list down from its top and letting go. */
	private static void pullDown(View view) {
		// The finger goes down at y 10, moves in 20-pixel steps from 30 to 990 and lifts at 1000,
		// so the drag covers nearly the whole 1000 pixels.
		long time = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 30; y <= 1000; y += 20) {
			view.dispatchTouchEvent(MotionEvent.obtain(time, time + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 1000, MotionEvent.ACTION_UP, 100, 1000, 0));
	}

	@Test
	public void myContestsByStatusRefreshedByPullingOpenTheirDetail() throws Exception {
		login("13800000000", "123456");
		MyGameActivity mine = mine();
		waitFor(() -> texts(mine).contains("走进韩美·城市寻宝"));
		assertFalse(texts(mine).contains("印章寻踪"));
		((RadioButton) mine.findViewById(R.id.rdb_over)).performClick();
		waitFor(() -> texts(mine).contains("印章寻踪"));
		assertFalse(texts(mine).contains("走进韩美·城市寻宝"));
		((RadioButton) mine.findViewById(R.id.rdb_sign)).performClick();
		waitFor(() -> !texts(mine).contains("印章寻踪"));
		assertFalse(texts(mine).contains("书法之旅"));

		// signed up elsewhere meanwhile: pulling the list fetches it again
		PullToRefreshListView pull = mine.findViewById(R.id.lst_view);
		// This user's sign-up for contest 2 is added on the server only, so the list stays stale
		// until the pull fetches it again.
		server.signUps.add("22282:2");
		try {
			pullDown(pull);
			waitFor(() -> texts(mine).contains("书法之旅"));
			waitFor(() -> !pull.isRefreshing());
		} finally {
			server.signUps.remove("22282:2");
		}

		ListView list = pull.getRefreshableView();
		// Positions whose item is not a GameBean are skipped, since only contest rows open a
		// detail.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) instanceof GameBean) {
				list.performItemClick(null, i, i);
			}
		}
		Intent detail = started(mine);
		assertEquals(GameDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("书法之旅", ((GameBean) detail.getParcelableExtra("item")).getTitle());
	}

	@Test
	public void anExpiredSessionOpensTheLogin() {
		login("13900000000", "123456");
		// A token the server does not know makes the contest request fail as an expired session.
		PreferencesUtils.putString(app(), "access_token", "0123456789abcdef");
		MyGameActivity mine = mine();
		waitFor(() -> shadowOf(mine).peekNextStartedActivity() != null);
		assertEquals(LoginActivity.class.getName(), started(mine).getComponent().getClassName());
		assertTrue(texts(mine).stream().noneMatch(text -> text.contains("走进韩美")));
	}
}
