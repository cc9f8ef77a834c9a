/*
 * Checks the contest detail screen against the contests the test server lists: its fields and
 * actions, the button's label for each status and session, signing up after a login started from
 * the button, and starting a contest into the device database. Each test gets contests through
 * contest(), opens them with detail() and reads the label with button(). server.games and
 * server.signUps are shared between tests, so each change here is undone in a finally block or
 * cleared at the start.
 */
package com.ld.smb.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ld.smb.R;
import com.ld.smb.activity.common.map.MapActivity;
import com.ld.smb.activity.game.GameDetailActivity;
import com.ld.smb.activity.game.MyGameActivity;
import com.ld.smb.activity.login.LoginActivity;
import com.ld.smb.activity.whxb.TaskActivity;
import com.ld.smb.bean.GameBean;
import com.ld.smb.bean.LevelBean;
import com.ld.smb.common.utils.PreferencesUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

public class GameDetailActivityTest extends GameTest {

	/**
	 * detail() has already waited for this label to leave its initial text.
	 */
	private static String button(GameDetailActivity detail) {
		return ((Button) detail.findViewById(R.id.btn_signUp)).getText().toString();
	}

	@Test
	public void aContestShowsItsPictureTimesAddressPhoneAndContent() throws Exception {
		login("13800000000", "123456");
		GameBean game = contest(1);
		GameDetailActivity detail = detail(game);

		List<String> texts = texts(detail);
		// The times are compared with the bean's own strings, so the check holds whatever format
		// the server's timestamps give.
		assertTrue(texts.containsAll(Arrays.asList("走进韩美·城市寻宝", game.getGameStart(), game.getGameEnd(), "上海市嘉定区博乐路70号", "开始比赛")));
		assertEquals("021-00000009", ((TextView) detail.findViewById(R.id.txv_phone)).getText().toString());
		assertTrue(shadowOf((WebView) detail.findViewById(R.id.web_introduction)).getLastLoadDataWithBaseURL().data.contains("按线索寻找展品"));
		ImageView picture = detail.findViewById(R.id.img_game_picture);
		// The picture loads asynchronously; a 64-pixel-wide bitmap marks the server's image.
		waitFor(() -> picture.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 64);

		// the address opens the map there
		detail.findViewById(R.id.lay_address).performClick();
		MapActivity map = next(detail);
		assertEquals("121.2654", map.getIntent().getStringExtra("longitude"));
		assertTrue(texts(map).containsAll(Arrays.asList("走进韩美·城市寻宝", "上海", "上海市嘉定区博乐路70号")));

		// the phone row offers the number, which dials it
		detail.findViewById(R.id.lay_phone).performClick();
		Button number = ShadowDialog.getLatestDialog().findViewById(R.id.btn_1);
		assertEquals("021-00000009", number.getText().toString());
		number.performClick();
		Intent dial = started(detail);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:021-00000009", dial.getDataString());
	}

	@Test
	public void theButtonFollowsTheContestAndTheUser() throws Exception {
		guest();
		GameDetailActivity running = detail(contest(1));
		assertEquals("赛事进行中", button(running));
		running.findViewById(R.id.btn_signUp).performClick();
		// A guest's tap asks LoginActivity for a result with request code 0, which the sign-up
		// test later answers with receiveResult.
		IntentForResult toLogin = shadowOf(running).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), toLogin.intent.getComponent().getClassName());
		assertEquals(0, toLogin.requestCode);

		GameBean open = contest(2);
		GameDetailActivity signing = detail(open);
		assertTrue(texts(signing).containsAll(Arrays.asList(open.getSignStart(), open.getSignEnd(), "我要报名")));
		assertEquals("赛事已结束", button(detail(contest(3))));
		assertEquals(View.GONE, detail(contest(4)).findViewById(R.id.lay_signUp).getVisibility());

		// A fifth contest is copied from the second with times relative to now: sign-up ran from 9
		// days ago to 1 day ago, and play starts tomorrow, so sign-up is over while the game has
		// not begun.
		long now = System.currentTimeMillis();
		long day = 24L * 3600 * 1000;
		server.games.add(new JSONObject(server.games.get(1).toString()).put("id", 5).put("title", "篆刻体验日")
				.put("signStartAt", now - 9 * day).put("signEndAt", now - day).put("gameStartAt", now + day).put("gameEndAt", now + 9 * day));
		try {
			assertEquals("报名已结束", button(detail(contest(5))));
		} finally {
			// Removing the added entry in finally restores the list for other tests even if the
			// assertion fails.
			server.games.remove(server.games.size() - 1);
		}

		// a contest the server no longer holds
		open.setId(99);
		start(new Intent(app(), GameDetailActivity.class).putExtra("item", open));
		waitFor(() -> "查询赛事详情失败了！".equals(toast()));
	}

	@Test
	public void aGuestLogsInSignsUpAndIsSentToMyContests() throws Exception {
		// The sign-up entry for contest 2 is cleared first, so the button offers sign-up even
		// after an earlier run.
		server.signUps.remove("22284:2");
		guest();
		GameDetailActivity detail = detail(contest(2));
		detail.findViewById(R.id.btn_signUp).performClick();
		IntentForResult toLogin = shadowOf(detail).getNextStartedActivityForResult();

		// The login started from the button reads these stored credentials rather than typed
		// input, so they are written before it starts.
		PreferencesUtils.putString(app(), "username", "13700000000");
		PreferencesUtils.putString(app(), "password", "123456");
		LoginActivity login = start(toLogin.intent);
		waitFor(login::isFinishing);
		assertEquals(0, shadowOf(login).getResultCode());
		// Robolectric does not pass results between activities, so the login's result is handed to
		// the detail by hand; the detail then refreshes behind a dialog.
		shadowOf(detail).receiveResult(toLogin.intent, 0, new Intent());
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("我要报名", button(detail));

		detail.findViewById(R.id.btn_signUp).performClick();
		// A successful sign-up finishes the detail and starts MyGameActivity.
		waitFor(detail::isFinishing);
		assertEquals("报名成功", toast());
		assertTrue(server.signUps.contains("22284:2"));
		assertEquals(MyGameActivity.class.getName(), started(detail).getComponent().getClassName());

		assertEquals("已报名", button(detail(contest(2))));
	}

	@Test
	public void startingAContestStoresItsLevelsAndTasksAndOnlyOneIsPlayed() throws Exception {
		forgetGames();
		login("13800000000", "123456");
		TaskActivity tasks = play(1);
		assertEquals(1, ((GameBean) tasks.getIntent().getParcelableExtra("item")).getId());

		// Starting stores the game for this user with its playing flag set, then its levels in
		// sequence order and its tasks.
		assertTrue(db().<GameBean>findFirst(Selector.from(GameBean.class)
				.where(WhereBuilder.b("userID", "=", 22282).and("id", "=", 1).and("isPalying", "=", true))) != null);
		List<LevelBean> levels = db().findAll(Selector.from(LevelBean.class).where("GameID", "=", 1).orderBy("sequence", false));
		assertEquals(Arrays.asList(11, 12), Arrays.asList(levels.get(0).getId(), levels.get(1).getId()));
		assertEquals("在二楼东厅寻找韩天衡先生的作品。", levels.get(0).getRemark());
		// tasks without a beacon are open from the start
		assertTrue(task(101).isUnlocked() && task(104).isUnlocked());
		assertFalse(task(102).isUnlocked() || task(103).isUnlocked());
		assertEquals("B4:99:4C:70:C5:31", task(102).getMac());
		assertEquals(3, task(103).getRest());

		// the stored game resumes without asking the server again
		GameDetailActivity again = detail(contest(1));
		again.findViewById(R.id.btn_signUp).performClick();
		assertEquals(TaskActivity.class.getName(), started(again).getComponent().getClassName());

		// another contest being played keeps this one from starting
		db().deleteById(GameBean.class, 1);
		GameBean other = contest(3);
		other.setUser(app().getUserBean());
		other.setPalying(true);
		db().saveOrUpdate(other);
		GameDetailActivity blocked = detail(contest(1));
		blocked.findViewById(R.id.btn_signUp).performClick();
		assertEquals("不能开始这个赛事，你还有其他赛事没有完成！", toast());
		assertNull(started(blocked));
		forgetGames();
	}
}
