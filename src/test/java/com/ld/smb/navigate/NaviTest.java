/*
 * The base class for the guide tests. device() runs before each test to set up the device, reset
 * static state and make sure the guide tables exist. The helpers then play the outside world: BLE
 * advertisements, the passing of main-looper time, compass readings and Wi-Fi or beacon guide
 * entry. open() and the subclasses share the last activity controller through opened, so a test
 * can pause and destroy whatever it opened last.
 */
package com.ld.smb.navigate;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.CountDownTimer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.ld.smb.AppTest;
import com.ld.smb.R;
import com.ld.smb.activity.book.IntroductionActivity;
import com.ld.smb.activity.book.hm.NavigateHMActivity;
import com.ld.smb.activity.book.hthmsg.navigate.NavigateActivity;
import com.ld.smb.activity.temp.MainTempActivity;
import com.ld.smb.activity.temp.WelcomeTempActivity;
import com.ld.smb.bean.ArtBean;
import com.ld.smb.bean.LocationBean;
import com.ld.smb.bean.MuseumBean;
import com.ld.smb.common.constant.base.Constants;
import com.ld.smb.db.DBUtils;
import com.ld.smb.waterfall.widget.XListView;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * The device of the guide tests: Bluetooth LE on, a compass, and the guide tables filled as the app fills them
 * (guide/init on a first start, then the museum detail).
 */
public abstract class NaviTest extends AppTest {

	/**
	 * The beacon addresses the test server's data knows: a hall's area beacon, its spots, a door
	 * and a push beacon.
	 */
	static final String AREA_EAST = "B4:99:4C:70:C5:01";
	static final String SPOT_1 = "B4:99:4C:70:C5:11";
	static final String SPOT_2 = "B4:99:4C:70:C5:12";
	static final String SPOT_WEST = "B4:99:4C:70:C5:13";
	static final String DOOR_RIGHT = "B4:99:4C:70:C5:0D";
	static final String PUSH = "B4:99:4C:70:C5:21";

	protected Application app;
	/** The controller of the activity that open (or openGuide, openWifiGuide) started last, to pause or destroy it. */
	protected ActivityController<? extends Activity> opened;

	@Before
	public void device() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// With BLE present and the adapter on, the guide starts scanning. If the adapter is off,
		// it asks the user to open the Bluetooth settings instead.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		SensorManager sensors = (SensorManager) app.getSystemService(Application.SENSOR_SERVICE);
		// face() sends events for both sensors, so both must be registered.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		// Constants fields are static and outlive each test. Resetting them stops one test's
		// language or detail beacon from leaking into the next.
		Constants.language = 4301;
		Constants.detailMac = null;
		guideTables();
	}

	/**
	 * A first start as the app makes it when the tables are not (or no longer) as the server has them: WelcomeTempActivity
	 * fetches guide/init into an empty museum table, and IntroductionActivity then saves the museum's artworks.
	 */
	private void guideTables() throws Exception {
		DbUtils db = DBUtils.getInstance(app);
		LocationBean door = db.findById(LocationBean.class, DOOR_RIGHT);
		Selector art = Selector.from(ArtBean.class).where(WhereBuilder.b("art_id", "=", "A00020000091").and("language", "=", 4301));
		// When both marker rows are present, the tables are already filled and the slow rebuild is
		// skipped.
		if (door != null && "21".equals(door.getName()) && db.findFirst(art) != null) {
			return;
		}
		db.deleteAll(MuseumBean.class);
		// Only MU0002's artworks are deleted, so other museums' rows stay.
		db.deleteAll(db.findAll(Selector.from(ArtBean.class).where("museum_id", "=", "MU0002")));
		start(new Intent(app, WelcomeTempActivity.class));
		// Each step waits for its rows because the next one depends on them: IntroductionActivity
		// needs museum().
		waitFor(() -> find(Selector.from(MuseumBean.class)) != null);
		start(new Intent(app, IntroductionActivity.class).putExtra("museum", museum()));
		waitFor(() -> find(art) != null);
	}

	/**
	 * Turns the checked exception into an unchecked one, so the lookup can be used inside a
	 * waitFor lambda.
	 */
	private static Object find(Selector selector) {
		try {
			return DBUtils.getInstance(RuntimeEnvironment.getApplication()).findFirst(selector);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** One advertisement heard by every running LE scan. */
	protected static void hear(String mac, int rssi) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		for (BluetoothAdapter.LeScanCallback scan : shadowOf(adapter).getLeScanCallbacks()) {
			// Every registered scan callback gets the same device, signal strength and an empty
			// scan record.
			scan.onLeScan(adapter.getRemoteDevice(mac), rssi, new byte[0]);
		}
		// Runs the work the callbacks posted, so the views are already updated when the test
		// asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void later(long millis) {
		// With 0 it runs only the tasks due now, without moving the clock.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Standing in a hall for 16 s, its area beacon heard every second: two of the app's 8 s windows pass, one wholly. */
	protected static void stay(String area) {
		// Each reading comes before its second passes, so the readings fall at 0 to 15 s and the
		// clock ends 16 s later.
		for (int i = 0; i < 16; i++) {
			hear(area, -60);
			later(1000);
		}
	}

	/** The compass: the phone lies flat with its top to the north (0°) or the south (180°). */
	protected void face(int degrees) {
		SensorManager sensors = (SensorManager) app.getSystemService(Application.SENSOR_SERVICE);
		// With gravity along z, the field's y component of +30 or -30 flips the heading by 180°.
		float north = degrees == 0 ? 30f : -30f;
		// Gravity is sent first, so a heading worked out when the field event arrives has both
		// readings.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] {0f, 0f, 9.81f}).build());
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensors.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)).setValues(new float[] {0f, north, -40f}).build());
	}

	protected MuseumBean museum() throws Exception {
		return DBUtils.getInstance(app).findFirst(Selector.from(MuseumBean.class).where("museum_id", "=", "MU0002"));
	}

	/** The beacon guide as the old home screen's guide button opens it. */
	protected NavigateActivity openGuide() {
		MainTempActivity home = start(new Intent(app, MainTempActivity.class));
		home.findViewById(R.id.btn_main_dl).performClick();
		return open(home, NavigateActivity.class);
	}

	/** The Wi-Fi guide as the museum's introduction opens it for a logged-in user. */
	protected NavigateHMActivity openWifiGuide() throws Exception {
		// Login comes before the introduction opens, because the Wi-Fi guide is opened here for a
		// logged-in user.
		login("13800000000", "123456");
		IntroductionActivity introduction = start(new Intent(app, IntroductionActivity.class).putExtra("museum", museum()));
		introduction.findViewById(R.id.lay_location_navigation).performClick();
		return open(introduction, NavigateHMActivity.class);
	}

	/** Starts the activity the given one asked for last, as next does, keeping its controller in opened. */
	protected <T extends Activity> T open(Activity from, Class<T> type) {
		// getNextStartedActivity takes the intent off the queue. The type check fails at once when
		// the wrong screen was asked for.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		opened = controller;
		return controller.get();
	}

	/** Whether the activity's count-down timer in this field is still running. */
	protected static boolean running(Activity activity, String timer) {
		return shadowOf((CountDownTimer) ReflectionHelpers.getField(activity, timer)).hasStarted();
	}

	/** Taps the item at this index of the guide's list that is shown. */
	protected static void tapItem(Activity activity, int index) {
		XListView list = shown(activity.getWindow().getDecorView(), XListView.class);
		// The position is shifted by one past the list's first row, while the id stays the item's
		// own index.
		list.performItemClick(list, index + 1, index);
	}

	/** The first view of this class that is shown. */
	@SuppressWarnings("unchecked")
	protected static <V extends View> V shown(View view, Class<V> type) {
		// A hidden view prunes its whole subtree. Children are searched depth-first in order, so
		// the first match wins.
		if (!view.isShown()) {
			return null;
		}
		if (type.isInstance(view)) {
			return (V) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				V found = shown(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Lets replies that may come arrive (for checks that nothing follows). */
	protected static void quiet() {
		// The loop idles 30 times with 20 ms sleeps, about 600 ms of real time. This lets replies
		// from other threads post to the main looper and run.
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
