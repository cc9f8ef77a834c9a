/*
 * Tests the Wi-Fi guide NavigateHMActivity and its scanners. air() sets the scan results every
 * later scan returns, and 6 s of looper time lets a round pass. The strongest listed access point
 * picks the works shown, and an unlisted or location-less access point must not take over. The
 * test also drives BluetoothHandler and WifiHandler directly to check when they report that
 * nothing was found. Guide-number entry opens only a known number's detail.
 */
package com.ld.smb.navigate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;

import com.ld.smb.R;
import com.ld.smb.activity.book.hm.ArtDetailNewActivity;
import com.ld.smb.activity.book.hm.NavigateHMActivity;
import com.ld.smb.common.bluetooth.BluetoothHandler;
import com.ld.smb.common.bluetooth.BluetoothResultListener;
import com.ld.smb.view.Loading;
import com.tool.wifi.WifiHandler;
import com.tool.wifi.WifiResultListener;

import org.junit.Test;
import org.robolectric.shadows.ShadowScanResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class NavigateHMActivityTest extends NaviTest {

	/** What the phone's Wi-Fi scans find from now on: BSSID and level pairs. */
	private static void air(NavigateHMActivity guide, Object... apsAndLevels) {
		List<ScanResult> results = new ArrayList<>();
		// Arguments are read in pairs of address and level. All results share the SSID "SMB" and
		// the 2437 MHz channel.
		for (int i = 0; i < apsAndLevels.length; i += 2) {
			results.add(ShadowScanResult.newInstance("SMB", (String) apsAndLevels[i], "[ESS]", (Integer) apsAndLevels[i + 1], 2437));
		}
		shadowOf((WifiManager) guide.getSystemService(Context.WIFI_SERVICE)).setScanResults(results);
	}

	@Test
	public void theStrongestListedAccessPointFillsTheGridAndAnItemOpensItsDetail() throws Exception {
		NavigateHMActivity guide = openWifiGuide();
		assertTrue(((WifiManager) guide.getSystemService(Context.WIFI_SERVICE)).isWifiEnabled());
		// The -40 access point is the strongest but is not listed, so da:bf at -50 decides the
		// grid.
		air(guide, "ac:cf:23:6f:da:bf", -50, "ac:cf:23:6f:dc:15", -70, "ac:cf:23:00:00:01", -40, "ac:cf:23:6f:c8:39", -85);
		later(6000);
		assertTrue(texts(guide).containsAll(Arrays.asList("示例美术馆", "山水图", "百印图")));
		assertFalse(texts(guide).contains("竹石图"));

		// Now dc:15 is the strongest, and the grid moves to its works.
		air(guide, "ac:cf:23:6f:da:bf", -75, "ac:cf:23:6f:dc:15", -45);
		later(6000);
		assertTrue(texts(guide).contains("竹石图"));
		assertFalse(texts(guide).contains("山水图"));

		GridView grid = guide.findViewById(R.id.grid_view);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		ArtDetailNewActivity detail = next(guide);
		assertTrue(texts(detail).contains("竹石图"));
	}

	@Test
	public void aStrongestAccessPointWithoutALocationEndsTheLoadingAndTheRoundsEndWithTheGuide() throws Exception {
		NavigateHMActivity guide = openWifiGuide();
		// This access point is the strongest but has no location.
		air(guide, "ac:cf:23:6f:db:39", -40);
		later(6000);
		assertFalse(new Loading().isShowing());

		opened.pause().stop().destroy();
		// Destroying the guide must stop both of its scan timers.
		assertFalse(running(guide, "wifiTimer") || running(guide, "bluetoothTimer"));
	}

	@Test
	public void theScannersReportNothingFoundAfterTheirTimeoutOnlyWhileTheyRun() {
		List<String> nothing = new ArrayList<>();
		// Both handlers are built and driven directly, with no activity involved.
		BluetoothHandler ble = new BluetoothHandler(app);
		ble.setMacs(Collections.singletonMap(SPOT_1, SPOT_1));
		ble.setBluetoothResultListener(new BluetoothResultListener() {
			@Override
			public void onResult(BluetoothDevice device, int rssi) {
			}

			@Override
			public void onNothing(long timeOut) {
				nothing.add("ble");
			}

			@Override
			public void onFailure(String message) {
			}
		});
		// Eight seconds with no matching beacon produce exactly one onNothing call.
		ble.onStart();
		later(8000);
		assertEquals(Arrays.asList("ble"), nothing);

		WifiHandler wifi = new WifiHandler(app);
		wifi.setWifiResultListener(new WifiResultListener() {
			@Override
			public void onFailure(String error) {
			}

			@Override
			public void onResult(List<ScanResult> results) {
			}

			@Override
			public void onResult(String ssid, String bssid, int rssi) {
			}

			@Override
			public void onNothing(long timeout) {
				nothing.add("wifi");
			}
		});
		// The Wi-Fi scanner is started and then stopped, together with the BLE scanner, before its
		// timeout. The list still holds only "ble", so a stopped scanner reports nothing.
		wifi.onResume();
		wifi.onStart();
		hear(SPOT_1, -50);
		ble.onStop();
		wifi.onStop();
		later(8000);
		wifi.onPause();
		assertEquals(Arrays.asList("ble"), nothing);
	}

	@Test
	public void aGuideNumberOpensItsFirstMatchAndAnEmptyOrUnknownNumberNothing() throws Exception {
		NavigateHMActivity guide = openWifiGuide();
		EditText number = guide.findViewById(R.id.edu_search);
		// An empty entry and then an unknown number are searched, and neither may start an
		// activity.
		number.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		number.setText("999");
		number.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		quiet();
		assertNull(shadowOf(guide).peekNextStartedActivity());

		number.setText("105");
		number.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor(() -> shadowOf(guide).peekNextStartedActivity() != null);
		// A hit clears the entry field and opens the first matching work.
		assertEquals("", number.getText().toString());
		ArtDetailNewActivity detail = next(guide);
		assertTrue(texts(detail).contains("行书手卷"));
	}
}
