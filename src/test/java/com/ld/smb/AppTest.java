/*
 * Base class for Robolectric tests of the app. Before each test it marks external storage as
 * mounted, starts StubServer, and keeps its store in server so the test can read or change it;
 * after each test it closes the shared loading view. Static helpers drive the app the way a user
 * would: they start activities from intents, follow the activity another one started, and log in
 * through the login screen. Other helpers read what the app shows, such as toasts, dialogs and
 * on-screen texts. waitFor is the point where results finished on other threads reach the UI.
 */
package com.ld.smb;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ld.smb.activity.login.LoginActivity;
import com.ld.smb.db.DBUtils;
import com.ld.smb.view.Loading;
import com.lidroid.xutils.DbUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import smbserver.Store;
import smbserver.StubServer;

/**
 * The host's part for every test: storage mounted before the application is created, and the server stand-in running.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public abstract class AppTest {

	protected Store server;

	@Before
	public void host() {
		// This works because the application is created lazily, on first use, which comes after
		// this method.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		server = StubServer.start().store();
	}

	/** The loading view is static: a test must not leave it showing for the next one. */
	@After
	public void closeLoading() {
		Loading.close();
	}

	/** Runs the main looper until the condition holds (the app's requests answer on other threads). */
	public static void waitFor(BooleanSupplier condition) {
		// Ten-second limit on the wall clock; the 20 ms sleep between passes gives other threads
		// time to post their results.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		// One last idle runs whatever the final change posted, so the test sees a settled UI.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the activity an intent names, as the system would (created, started, resumed, shown). */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T start(Intent intent) {
		try {
			// The intent must name its component explicitly, since the class to start is looked up
			// by that name.
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Starts the activity that the given one asked for last. */
	public static <T extends Activity> T next(Activity from) {
		// Takes the next intent from the activity's record of started activities, so each call
		// uses up one.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue("no activity was started", intent != null);
		return start(intent);
	}

	/** Logs in through the login screen, as the user does; returns the finished login screen. */
	public static LoginActivity login(String mobile, String password) {
		return login(start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)), mobile, password);
	}

	/** Logs in on a login screen the app opened, as the user does; returns it finished. */
	public static LoginActivity login(LoginActivity login, String mobile, String password) {
		((EditText) login.findViewById(R.id.edu_account)).setText(mobile);
		((EditText) login.findViewById(R.id.edu_password)).setText(password);
		// performClick returns true only if a click listener ran; a login that succeeds shows up
		// as the screen finishing.
		assertTrue(login.findViewById(R.id.btn_login).performClick());
		waitFor(login::isFinishing);
		return login;
	}

	public static SMBApplication app() {
		return (SMBApplication) RuntimeEnvironment.getApplication();
	}

	/** The app's database (one for the whole JVM: it outlives a test). */
	public static DbUtils db() {
		return DBUtils.getInstance(RuntimeEnvironment.getApplication());
	}

	/** The text of the app's last toast (T shows it in its own view); "" before the first. */
	public static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		return toast == null ? "" : ((TextView) toast.getView().findViewById(R.id.txv_toast)).getText().toString();
	}

	/** The dialog shown last. */
	public static Dialog dialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		return dialog;
	}

	public static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The texts of the views shown on the activity's screen. */
	public static List<String> texts(Activity activity) {
		List<String> texts = new ArrayList<>();
		collect(activity.getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		// A hidden view's whole subtree is skipped, and empty texts are left out; texts come
		// depth-first, each parent before its children.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	/** A provider of the phone's own data (a test registers it as the device's); only what a test needs is answered. */
	public abstract static class Provider extends ContentProvider {
		@Override
		public boolean onCreate() {
			// Answers every call with null or 0 unless a subclass overrides it.
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * The phone's media store: the files it knows, by content uri (a scanned file gets one, as Android does for a
	 * camera's file uri when the app targets an old SDK).
	 */
	public static class Media extends Provider {
		public static final Map<String, File> FILES = new LinkedHashMap<>();

		public static Uri add(File file) {
			// Ids count up from 1 in the order files are added (…/media/1, …/media/2); FILES is
			// static, so it is shared by every test that does not clear it.
			Uri uri = Uri.parse("content://media/external/images/media/" + (FILES.size() + 1));
			FILES.put(uri.toString(), file);
			return uri;
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			// Every method name is answered the same way: arg is taken as a file path, registered,
			// and its new uri returned under EXTRA_STREAM.
			out.putParcelable(Intent.EXTRA_STREAM, add(new File(arg)));
			return out;
		}
	}
}
