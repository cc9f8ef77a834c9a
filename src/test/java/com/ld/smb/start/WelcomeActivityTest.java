/*
 * Tests the older launcher, WelcomeActivity. On every start it replaces the stored museums,
 * beacons and museum pictures with the server's reply, restores the login from the saved token,
 * and starts the old home. stale seeds one museum with a beacon, a museum picture and an artwork
 * picture, so the test can tell which rows the sync removes and which it keeps. Each test deletes
 * the rows it added in finally. The empty-reply test also restores the server's museum list and
 * the previously synced museum rows for the tests that follow.
 */
package com.ld.smb.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ld.smb.AppTest;
import com.ld.smb.activity.WelcomeActivity;
import com.ld.smb.activity.temp.MainTempActivity;
import com.ld.smb.bean.LocationBean;
import com.ld.smb.bean.MuseumBean;
import com.ld.smb.bean.PictureBean;
import com.ld.smb.bean.UserBean;
import com.ld.smb.common.utils.PreferencesUtils;
import com.ld.smb.db.DBUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The older welcome screen: it replaces the museum rows on every start and restores the login after 1.5 s. */
public class WelcomeActivityTest extends AppTest {

	/**
	 * One database handle used both to seed rows and to read what the screen stored.
	 */
	private final DbUtils db = DBUtils.getInstance(RuntimeEnvironment.getApplication());

	private static WelcomeActivity launch() {
		return start(new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class));
	}

	/**
	 * First row whose column equals the value, or null; DbException is rethrown unchecked so the
	 * method can be used inside waitFor lambdas.
	 */
	private <T> T row(Class<T> table, String column, String value) {
		try {
			return db.findFirst(Selector.from(table).where(column, "=", value));
		} catch (DbException e) {
			throw new IllegalStateException(e);
		}
	}

	private void stale(String id) throws DbException {
		MuseumBean museum = new MuseumBean();
		museum.setMuseum_id(id);
		db.saveOrUpdate(museum);
		LocationBean beacon = new LocationBean();
		// For "MU9003" this gives the mac "AA:BB:00:00:03:01", and the artwork picture below gets
		// tar_id "A0009003".
		beacon.setMac("AA:BB:00:00:" + id.substring(4) + ":01");
		beacon.setMuseum_id(id);
		db.saveOrUpdate(beacon);
		PictureBean museumPicture = new PictureBean();
		museumPicture.setTar_id(id);
		PictureBean artPicture = new PictureBean();
		artPicture.setTar_id("A000" + id.substring(2));
		db.saveOrUpdate(museumPicture);
		db.saveOrUpdate(artPicture);
	}

	@Test
	public void everyStartReplacesTheMuseumRowsAndRestoresTheLogin() throws Exception {
		stale("MU9003");
		String token = "welcome-token-" + System.nanoTime();
		UserBean user = new UserBean();
		// nanoTime varies the id and token per run, so rows left by an interrupted earlier run do
		// not collide.
		user.setId(890000 + (int) (System.nanoTime() % 10000));
		user.setNickname("旧版用户");
		user.setAccessToken(token);
		db.saveOrUpdate(user);
		PreferencesUtils.putString(RuntimeEnvironment.getApplication(), "access_token", token);
		try {
			WelcomeActivity welcome = launch();
			assertTrue(texts(welcome).contains("V1.0"));
			// Waits for both the finish and the stale museum's removal, which may come in either
			// order.
			waitFor(() -> welcome.isFinishing() && row(MuseumBean.class, "museum_id", "MU9003") == null);

			assertEquals(MainTempActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
			assertEquals("旧版用户", welcome.application.getUserBean().getNickname());
			assertTrue(welcome.application.isLogin());
			// all museums, the museums' pictures and all beacons are replaced; artwork pictures stay
			assertNull(row(LocationBean.class, "mac", "AA:BB:00:00:03:01"));
			assertNull(row(PictureBean.class, "tar_id", "MU9003"));
			assertNotNull(row(PictureBean.class, "tar_id", "A0009003"));
			// After the replacement the table holds exactly the server's museums.
			assertEquals(server.museums.size(), db.findAll(MuseumBean.class).size());
			for (JSONObject beacon : server.beacons) {
				assertNotNull(row(LocationBean.class, "mac", beacon.getString("mac")));
			}
		} finally {
			db.delete(user);
			db.delete(row(PictureBean.class, "tar_id", "A0009003"));
		}
	}

	@Test
	public void anEmptyReplyLeavesTheRowsAndSaysSoAndNoTokenIsAGuest() throws Exception {
		// Copies the server's list and the current rows so both can be restored; the server then
		// answers with no museums.
		List<JSONObject> museums = new ArrayList<>(server.museums);
		List<MuseumBean> synced = db.findAll(MuseumBean.class);
		server.museums.clear();
		try {
			stale("MU9004");
			WelcomeActivity welcome = launch();
			waitFor(() -> welcome.isFinishing());
			// An empty reply deletes nothing, keeps the stale rows and shows the no-result toast.
			assertEquals("没有搜索到任何结果", toast());
			assertNotNull(row(MuseumBean.class, "museum_id", "MU9004"));
			assertNotNull(row(LocationBean.class, "mac", "AA:BB:00:00:04:01"));
			assertFalse(welcome.application.isLogin());
			assertNull(welcome.application.getUserBean());
		} finally {
			server.museums.addAll(museums);
			db.deleteAll(MuseumBean.class);
			// saveAll is skipped when findAll returned null.
			if (synced != null) {
				db.saveAll(synced);
			}
			db.delete(row(LocationBean.class, "mac", "AA:BB:00:00:04:01"));
			db.delete(row(PictureBean.class, "tar_id", "MU9004"));
			db.delete(row(PictureBean.class, "tar_id", "A0009004"));
		}
	}
}
