/*
 * Drives the friend screens against the server. It searches by keyword, taps the user found, then
 * adds and later deletes that user from the detail screen. server.friends holds one entry per
 * link: the user's id, a colon and the friend's id. The asserts read those entries directly.
 */
package com.ld.smb.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ld.smb.R;
import com.ld.smb.activity.friend.FriendActivity;
import com.ld.smb.activity.friend.FriendDetailActivity;
import com.ld.smb.activity.friend.FriendSearchActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class FriendActivityTest extends AccountTest {

	private static ListView list(Activity screen) {
		return ((PullToRefreshListView) screen.findViewById(R.id.lst_view)).getRefreshableView();
	}

	/** Taps the list's first row (position 1: the pull-to-refresh header is row 0). */
	private static void tapFirst(Activity screen) {
		ListView list = list(screen);
		list.performItemClick(list.getChildAt(1), 1, 0);
	}

	@Test
	public void searchesAddsAndDeletesAFriend() {
		newUser();
		int me = app().getUserBean().getId();
		// Built through a controller so that pausing and resuming can later make the screen load
		// its list again.
		ActivityController<FriendActivity> controller = Robolectric.buildActivity(FriendActivity.class, new Intent(app(), FriendActivity.class)).setup();
		FriendActivity friends = controller.get();
		// A new user has no friends, so the first load ends with the no-results toast.
		waitFor(() -> "没有搜索到任何结果".equals(toast()));

		friends.performRight();
		FriendSearchActivity search = next(friends);
		EditText keyword = search.findViewById(R.id.edu_search);
		// The spaces around the keyword are typed on purpose; the search still finds the user.
		keyword.setText(" 王老 ");
		keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// ListView.getCount includes header and footer views, so a count of 3 does not mean three
		// results.
		waitFor(() -> list(search).getCount() == 3);
		tapFirst(search);
		// Picking a result closes the search screen before the detail screen is read.
		assertTrue(search.isFinishing());
		FriendDetailActivity detail = next(search);
		shows(detail, "王老师", "13700000000", "添加好友");
		click(detail, R.id.btn_friend);
		waitFor(detail::isFinishing);
		assertEquals("添加成功", toast());
		// 22284 is the id of the user found and added.
		assertTrue(server.friends.contains(me + ":22284"));

		// Pausing and resuming the friends screen reloads its list, which now holds the added
		// user.
		controller.pause().resume();
		waitFor(() -> list(friends).getCount() == 3);
		shows(friends, "王老师");
		tapFirst(friends);
		// Opened from the friend list, the detail button offers deletion instead of adding.
		FriendDetailActivity again = next(friends);
		shows(again, "删除好友");
		click(again, R.id.btn_friend);
		waitFor(again::isFinishing);
		assertEquals("删除成功", toast());
		assertFalse(server.friends.contains(me + ":22284"));
	}

	@Test
	public void anEmptyKeywordSendsNothingAndNoMatchIsSaid() {
		newUser();
		FriendSearchActivity search = start(new Intent(app(), FriendSearchActivity.class));
		EditText keyword = search.findViewById(R.id.edu_search);
		String before = toast();
		keyword.setText("  ");
		keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// An unchanged toast shows that a blank keyword sent no request and showed no message.
		assertEquals(before, toast());
		keyword.setText("无此人");
		keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor(() -> "没有搜索到任何结果".equals(toast()));
	}
}
