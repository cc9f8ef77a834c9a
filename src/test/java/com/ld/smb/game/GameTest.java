/*
 * Base for the city-game tests: a guest session, clearing the stored games, the server's own view
 * of a contest, and the steps into the detail and task screens. contest() reads the same list the
 * app reads, so a bean passed to detail() matches what the app would hold. play() chains
 * contest(), detail() and the start button, and cell() reads the task screen's drawn grids.
 */
package com.ld.smb.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;

import com.ld.smb.AppTest;
import com.ld.smb.R;
import com.ld.smb.activity.game.GameDetailActivity;
import com.ld.smb.activity.whxb.TaskActivity;
import com.ld.smb.bean.GameBean;
import com.ld.smb.bean.LevelBean;
import com.ld.smb.bean.TaskBean;
import com.ld.smb.common.utils.PreferencesUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * What the city-game tests share: the session, the device's stored games, the contests as the server lists them,
 * and the screens' own ways in (a contest's detail, its start button, a task's cell).
 */
public abstract class GameTest extends AppTest {

	/** A guest, as the welcome screen leaves the app when no stored user matches the token. */
	protected static void guest() {
		// Only the login flag is cleared; the stored user and token stay as they are.
		app().setLogin(false);
	}

	/** Forgets the games played on this device (the database outlives a test). */
	protected static void forgetGames() throws Exception {
		// All three tables are emptied for every user, not just the current one.
		db().deleteAll(TaskBean.class);
		db().deleteAll(LevelBean.class);
		db().deleteAll(GameBean.class);
	}

	/** The contest as the server's contest list gives it to this session (get_competitions). */
	protected static GameBean contest(int id) throws Exception {
		// The session's stored token goes into the query string, so it is URL-encoded.
		String token = URLEncoder.encode(PreferencesUtils.getString(app(), "access_token", ""), "UTF-8");
		URL url = new URL("https://game.app-host.example/index.php?m=citygame&c=api&a=get_competitions&limit=0,10&access_token=" + token);
		try (InputStream in = url.openStream()) {
			JSONArray games = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("result");
			for (int i = 0; i < games.length(); i++) {
				// The first entry with a matching id is parsed the same way the app parses it; an
				// id missing from the list fails the test.
				if (games.getJSONObject(i).getInt("id") == id) {
					return new GameBean().resolve(games.getJSONObject(i));
				}
			}
		}
		throw new AssertionError("no contest " + id);
	}

	/** Opens a contest's detail and waits for the button that its status from the server sets. */
	protected static GameDetailActivity detail(GameBean game) {
		GameDetailActivity detail = start(new Intent(app(), GameDetailActivity.class).putExtra("item", game));
		Button button = detail.findViewById(R.id.btn_signUp);
		// The button keeps this initial label until the server's status arrives, so any other text
		// means the detail has loaded.
		waitFor(() -> !"立即报名".equals(button.getText().toString()));
		return detail;
	}

	/** Starts (or resumes) the contest with its detail's button, and opens the task screen that follows. */
	protected static TaskActivity play(int id) throws Exception {
		GameDetailActivity detail = detail(contest(id));
		detail.findViewById(R.id.btn_signUp).performClick();
		// The start can come after a server round trip, so the test waits for the queued intent
		// before taking it.
		waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
		return next(detail);
	}

	/** The task's cell on the task screen: level grids in order, tasks by id within a level. */
	protected static View cell(TaskActivity screen, int level, int task) {
		// Idling the main looper lets pending list updates draw before the children are read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		ExpandableListView list = screen.findViewById(R.id.lst_view);
		List<ViewGroup> grids = new ArrayList<>();
		// Only visible rows that hold a task grid are collected, so group headers are skipped and
		// level counts grids, not rows.
		for (int i = 0; i < list.getChildCount(); i++) {
			ViewGroup grid = list.getChildAt(i).findViewById(R.id.task_view);
			if (grid != null) {
				grids.add(grid);
			}
		}
		return grids.get(level).getChildAt(task);
	}

	protected static TaskBean task(int id) throws Exception {
		return db().findById(TaskBean.class, id);
	}

	protected static Intent started(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}
}
