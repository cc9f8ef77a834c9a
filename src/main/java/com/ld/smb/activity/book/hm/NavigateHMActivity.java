/*
 * Shows the artworks near the visitor's current spot in one museum, found by Wi-Fi signal
 * strength, and lets a typed artwork number be searched on the server. onCreate gives the same MAC
 * whitelist to a Wi-Fi handler and a Bluetooth handler, and their listeners fold each sighting
 * into a per-device running average. onResume hands each handler a self-restarting timer. Each
 * Wi-Fi round picks the strongest access point. When that point changes, it loads the point's
 * LocationBean and artworks from the local database into the grid. A search result is grouped by
 * language key, and the first artwork in the app language opens in ArtDetailNewActivity.
 */
package com.ld.smb.activity.book.hm;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Parcel;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.ld.smb.R;
import com.ld.smb.activity.base.BaseActivity;
import com.ld.smb.adapter.NavigateHMAdapter;
import com.ld.smb.bean.ArtBean;
import com.ld.smb.bean.JSONBean;
import com.ld.smb.bean.LocationBean;
import com.ld.smb.bean.MuseumBean;
import com.ld.smb.bean.PictureBean;
import com.ld.smb.common.ActivityManage;
import com.ld.smb.common.bluetooth.BluetoothHandler;
import com.ld.smb.common.bluetooth.BluetoothResultListener;
import com.ld.smb.common.bluetooth.bean.Bluetooth;
import com.ld.smb.common.bluetooth.config.BluetoothConfigs;
import com.ld.smb.common.constant.base.Constants;
import com.ld.smb.common.utils.CheckUtils;
import com.ld.smb.common.utils.ImageLoaderUtils;
import com.ld.smb.common.utils.Logg;
import com.ld.smb.db.DBUtils;
import com.ld.smb.http.HttpUtil;
import com.ld.smb.http.ResponseCallBack;
import com.ld.smb.view.Loading;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.tool.wifi.WifiHandler;
import com.tool.wifi.WifiResultListener;
import com.tool.wifi.bean.Wifi;
import com.tool.wifi.config.WifiConfigs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class NavigateHMActivity extends BaseActivity {

	private WifiHandler wifiHandler = null;
	/**
	 * Keyed by BSSID and filled by the Wi-Fi listener. Entries are added or averaged, but the
	 * shown code never removes them, so every access point seen stays a candidate.
	 */
	private HashMap<String, Wifi> wifiDevices = new HashMap<String, Wifi>();
	/**
	 * Kept across timer rounds and never reset, so each round starts comparing from the previous
	 * winner.
	 */
	private Wifi maxWifi = null;
	/**
	 * MAC whose location is on screen. It starts empty, so the first strongest access point always
	 * triggers a load.
	 */
	private String lastMac = "";

	private BluetoothHandler bluetootHandler = null;
	/**
	 * Keyed by device address; the Bluetooth listener fills it the same way as wifiDevices.
	 */
	private HashMap<String, Bluetooth> bluetoothDevices = new HashMap<String, Bluetooth>();
	private Bluetooth maxBluetooth = null;

	@ViewInject(R.id.edu_search)
	private EditText eduSearch = null;

	@ViewInject(R.id.grid_view)
	private GridView gridView = null;

	private List<ArtBean> lstArts = new ArrayList<ArtBean>();
	private NavigateHMAdapter<ArtBean> adapter = null;
	/**
	 * Comes from the "museum" intent extra. getSubmitValue calls museum.getMuseum_id(), so a
	 * search needs this extra to be present.
	 */
	private MuseumBean museum = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initContentView();
		ViewUtils.inject(this);

		Intent intent = getIntent();
		if (intent != null) {
			museum = intent.getParcelableExtra("museum");
		}

		// Assigned before initSearch because the search listener posts with this inherited
		// callback.
		responseCallBack = new WaterfallCallBack(this);

		// Closed by the Wi-Fi timer once a round finds a location, finds none, or hits a database
		// error.
		Loading.show(this, "正在定位中...");

		// Handlers are built here so onResume can start them.
		initWifi();
		initGridView();
		initSearch();
	}

	private void initSearch() {
		eduSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the keyboard's search action sends a request. The constant 3 is the request
				// type for inputCheck and getSubmitValue, and the flag the callback switches on.
				switch (actionId) {
				case EditorInfo.IME_ACTION_SEARCH:
					if (inputCheck(3)) {
						HttpUtil.getClient().post(NavigateHMActivity.this,
								"http://guide.example/museum/handset/guide/collection", getSubmitValue(3),
								responseCallBack, 3, true);
					}
					break;
				}
				// Returning false leaves the editor's default handling of the action in place.
				return false;
			}
		});
	}

	/**
	 * Wraps a JSON object as the single form field "rqdata", for example
	 * {"museum":id,"number":"12","language":4301,"page":1}. Any reqType other than 3 sends "{}".
	 */
	private List<NameValuePair> getSubmitValue(int reqType) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		JSONObject jsonObject = new JSONObject();

		switch (reqType) {
		case 3:
			try {
				jsonObject.put("museum", museum.getMuseum_id());
				jsonObject.put("number", eduSearch.getText().toString());
				jsonObject.put("language", Constants.language);
				jsonObject.put("page", 1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}

		params.add(new BasicNameValuePair("rqdata", jsonObject.toString()));
		return params;
	}

	/**
	 * Blocks the request when the trimmed search text is empty, so "   " sends nothing; other
	 * flags always pass.
	 */
	private boolean inputCheck(int flag) {
		boolean flags = true;
		switch (flag) {
		case 3:
			if (!CheckUtils.isNotEmpty(eduSearch.getText().toString().trim())) {
				flags = false;
			}
			break;
		}
		return flags;
	}

	private void initGridView() {
		// The adapter holds its own list, and clicks index into adapter.getDatas(), so positions
		// match what is drawn.
		adapter = new NavigateHMAdapter<ArtBean>(this, R.layout.item_navigate_hm, ImageLoaderUtils.buildImageOptions());
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				startNextActivity(adapter.getDatas().get(position));
			}
		});
	}

	private void startNextActivity(ArtBean artwork) {
		// The museum is passed on along with the artwork, so the detail screen gets the same
		// museum context.
		Intent intent = new Intent(this, ArtDetailNewActivity.class);
		intent.putExtra("artwork", artwork);
		intent.putExtra("museum", museum);
		ActivityManage.intentMigration(this, intent, false);
	}

	private void initWifi() {
		// Each whitelisted MAC maps to itself. The same map goes to both handlers, so only these
		// devices report results.
		Map<String, String> macs = new HashMap<String, String>();
		macs.put("ac:cf:23:6f:da:bf", "ac:cf:23:6f:da:bf");
		macs.put("ac:cf:23:6f:dc:15", "ac:cf:23:6f:dc:15");
		macs.put("ac:cf:23:6f:c8:39", "ac:cf:23:6f:c8:39");
		macs.put("ac:cf:23:6f:db:39", "ac:cf:23:6f:db:39");
		macs.put("ac:cf:23:41:e0:4b", "ac:cf:23:41:e0:4b");
		macs.put("ac:cf:23:41:ed:fb", "ac:cf:23:41:ed:fb");
		macs.put("ac:cf:23:48:bd:31", "ac:cf:23:48:bd:31");
		macs.put("ac:cf:23:4b:9c:55", "ac:cf:23:4b:9c:55");
		macs.put("ac:cf:23:4b:a1:09", "ac:cf:23:4b:a1:09");
		macs.put("ac:cf:23:48:bc:9d", "ac:cf:23:48:bc:9d");
		macs.put("ac:cf:23:4b:49:75", "ac:cf:23:4b:49:75");
		macs.put("ac:cf:23:4b:11:1d", "ac:cf:23:4b:11:1d");
		macs.put("ac:cf:23:48:c8:bd", "ac:cf:23:48:c8:bd");
		macs.put("ac:cf:23:4b:5a:33", "ac:cf:23:4b:5a:33");
		macs.put("ac:cf:23:4b:9b:e9", "ac:cf:23:4b:9b:e9");
		macs.put("ac:cf:23:4b:49:f3", "ac:cf:23:4b:49:f3");
		macs.put("ac:cf:23:48:c0:cb", "ac:cf:23:48:c0:cb");
		macs.put("ac:cf:23:41:df:93", "ac:cf:23:41:df:93");
		macs.put("ac:cf:23:4b:b0:4b", "ac:cf:23:4b:b0:4b");
		macs.put("ac:cf:23:48:d8:1f", "ac:cf:23:48:d8:1f");
		macs.put("ac:cf:23:48:bd:01", "ac:cf:23:48:bd:01");
		macs.put("ac:cf:23:48:bd:59", "ac:cf:23:48:bd:59");
		macs.put("ac:cf:23:8e:4d:61", "ac:cf:23:8e:4d:61");
		macs.put("ac:cf:23:a6:5a:27", "ac:cf:23:a6:5a:27");
		macs.put("ac:cf:23:8d:f0:2f", "ac:cf:23:8d:f0:2f");
		macs.put("ac:cf:23:8e:4e:ab", "ac:cf:23:8e:4e:ab");
		macs.put("ac:cf:23:8d:ef:79", "ac:cf:23:8d:ef:79");
		macs.put("ac:cf:23:8e:74:43", "ac:cf:23:8e:74:43");
		macs.put("ac:cf:23:8e:72:ab", "ac:cf:23:8e:72:ab");
		macs.put("ac:cf:23:8e:4d:9d", "ac:cf:23:8e:4d:9d");
		macs.put("ac:cf:23:8e:4e:a9", "ac:cf:23:8e:4e:a9");
		macs.put("ac:cf:23:8d:d3:19", "ac:cf:23:8d:d3:19");
		macs.put("ac:cf:23:a6:59:01", "ac:cf:23:a6:59:01");
		macs.put("ac:cf:23:8e:72:dd", "ac:cf:23:8e:72:dd");
		macs.put("ac:cf:23:8e:72:e1", "ac:cf:23:8e:72:e1");
		macs.put("ac:cf:23:a6:59:8b", "ac:cf:23:a6:59:8b");
		macs.put("ac:cf:23:8e:34:c1", "ac:cf:23:8e:34:c1");
		macs.put("ac:cf:23:a6:4e:e1", "ac:cf:23:a6:4e:e1");
		macs.put("ac:cf:23:8e:16:e7", "ac:cf:23:8e:16:e7");
		macs.put("ac:cf:23:a6:59:1b", "ac:cf:23:a6:59:1b");
		macs.put("ac:cf:23:8e:4d:8b", "ac:cf:23:8e:4d:8b");
		macs.put("ac:cf:23:8d:d3:2d", "ac:cf:23:8d:d3:2d");
		macs.put("ac:cf:23:8e:4d:87", "ac:cf:23:8e:4d:87");
		macs.put("ac:cf:23:8d:f0:1d", "ac:cf:23:8d:f0:1d");
		macs.put("ac:cf:23:6f:bf:67", "ac:cf:23:6f:bf:67");
		macs.put("ac:cf:23:6f:de:81", "ac:cf:23:6f:de:81");
		macs.put("ac:cf:23:a6:54:35", "ac:cf:23:a6:54:35");
		wifiHandler = new WifiHandler(this);
		wifiHandler.setMacs(macs);
		wifiHandler.setWifiResultListener(new WifiResultListener() {

			@Override
			public void onResult(String ssid, String bssid, int level) {
				// The first sighting of a BSSID creates a Wifi. Later sightings pass the new level
				// through calRssiAverage and store the result as rssiAfter, which the timer
				// compares.
				Wifi wifi = wifiDevices.get(bssid);
				if (wifi != null) {
					wifi.setRssiAfter(wifi.calRssiAverage(level));
				} else {
					wifi = new Wifi();
					wifi.setName(ssid);
					wifi.setMac(bssid);
					wifi.setRssiAfter(wifi.calRssiAverage(level));
					wifiDevices.put(bssid, wifi);
				}
			}

			@Override
			public void onResult(List<ScanResult> devices) {
			}

			@Override
			public void onNothing(long millisecond) {
				Logg.e("onNothing " + millisecond);
			}

			@Override
			public void onFailure(String message) {
			}
		});
		// These settings go on the shared config singleton after the listener is attached.
		WifiConfigs.getInstance().setFirstScanTime(0).setScanTime(500).setRssiRange(-80).setTimeOut(8000);

		bluetootHandler = new BluetoothHandler(this);
		bluetootHandler.setMacs(macs);
		bluetootHandler.setBluetoothResultListener(new BluetoothResultListener() {
			@Override
			public void onResult(BluetoothDevice device, int rssi) {
				// Same running-average bookkeeping as Wi-Fi, keyed by the device's address.
				Bluetooth bluetooth = bluetoothDevices.get(device.getAddress());
				if (bluetooth != null) {
					bluetooth.setRssiAfter(bluetooth.calRssiAverage(rssi));
				} else {
					bluetooth = new Bluetooth();
					bluetooth.setDevice(device);
					bluetooth.setRssiAfter(bluetooth.calRssiAverage(rssi));
					bluetoothDevices.put(device.getAddress(), bluetooth);
				}
			}

			@Override
			public void onNothing(long millisecond) {
				Logg.e("onNothing " + millisecond);
			}

			@Override
			public void onFailure(String message) {
			}
		});
		BluetoothConfigs.getInstance().setRssiRange(-80).setTimeOut(8000);
	}

	/**
	 * A 3-second round with no tick work. The handler receives it in onResume.
	 */
	private CountDownTimer wifiTimer = new CountDownTimer(3000, 1000) {
		@Override
		public void onTick(long millisUntilFinished) {
		}

		@Override
		public void onFinish() {
			// Restarted first so the early returns below still keep the rounds going.
			wifiTimer.start();
			for (Map.Entry<String, Wifi> entry : wifiDevices.entrySet()) {
				Wifi wifi = entry.getValue();
				if (maxWifi == null) {
					maxWifi = wifi;
				}
				// Another access point replaces the current best only with a strictly higher
				// averaged RSSI, so ties keep the earlier one. Example: best A at -60 and B at -55
				// gives B.
				if (!maxWifi.getMac().equals(wifi.getMac()) && maxWifi.getRssiAfter() < wifi.getRssiAfter()) {
					maxWifi = wifi;
				}
			}
			if (maxWifi != null) {
				if (maxWifi.getMac().equals(lastMac)) {
					return;
				}
				lastMac = maxWifi.getMac();

				try {
					// LocationBean rows are looked up by MAC as their id.
					LocationBean location = DBUtils.getInstance(NavigateHMActivity.this).findById(LocationBean.class, maxWifi.getMac());
					if (location == null) {
						Loading.close();
						return;
					}

					// The art ids are stored as one string joined by a separator character.
					String[] artIDs = location.getArts().split("Л");

					lstArts.clear();
					for (int i = 0; i < artIDs.length; i++) {
						// Each id is matched with the current language. An id with no row in that
						// language is skipped, and its pictures are then loaded by tar_id.
						ArtBean art = DBUtils.getInstance(NavigateHMActivity.this)
								.findFirst(
										Selector.from(ArtBean.class)
												.where(WhereBuilder.b("art_id", "=", artIDs[i]).and("language", "=", Constants.language)));
						if (art != null) {
							List<PictureBean> lstPictures = DBUtils.getInstance(NavigateHMActivity.this).findAll(
									Selector.from(PictureBean.class).where(WhereBuilder.b("tar_id", "=", artIDs[i])));
							// A new ArrayList is built from the query result before it is set on
							// the artwork.
							art.setPictures(new ArrayList<PictureBean>(lstPictures));
							lstArts.add(art);
						}
					}
					// lstArts was cleared above, so the grid shows only the new location's
					// artworks.
					notifyDataSetChanged(lstArts);
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
			// Reached when no Wi-Fi has been seen yet, after a new location loads, or after a
			// DbException; a MAC without a LocationBean closes it before its return, the held MAC's
			// return does not.
			Loading.close();
		}
	};

	/**
	 * A 2-second round restarted at the end of each onFinish.
	 */
	private CountDownTimer bluetoothTimer = new CountDownTimer(2000, 1000) {
		@Override
		public void onTick(long millisUntilFinished) {

		}

		@Override
		public void onFinish() {
			// Reset each round, unlike maxWifi, so the winner is picked afresh from every tracked
			// device.
			maxBluetooth = null;
			for (Map.Entry<String, Bluetooth> entry : bluetoothDevices.entrySet()) {
				Bluetooth bluetooth = entry.getValue();
				if (maxBluetooth == null) {
					maxBluetooth = bluetooth;
				}
				// Same strictly-greater rule as Wi-Fi, comparing by device address.
				if (!maxBluetooth.getDevice().getAddress().equals(bluetooth.getDevice().getAddress())
						&& maxBluetooth.getRssiAfter() < bluetooth.getRssiAfter()) {
					maxBluetooth = bluetooth;
				}
			}
			bluetoothTimer.start();
		}
	};

	private void notifyDataSetChanged(List<ArtBean> lstArts) {
		// Clearing first keeps the previous location's items out of the new list.
		adapter.clear();
		adapter.setDatas(lstArts);
		adapter.notifyDataSetChanged();
	}

	private void initContentView() {
		initContentView(R.layout.activity_navigate_hm).left(R.drawable.common_button_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back button goes through onKeyDown, which finishes the activity.
				onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			}
		}).title("示例美术馆");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each handler is resumed before it is started with its round timer.
		wifiHandler.onResume();
		wifiHandler.onStart(wifiTimer);
		bluetootHandler.onResume();
		bluetootHandler.onStart(bluetoothTimer);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Only the Wi-Fi handler gets onPause here.
		wifiHandler.onPause();
	}

	@Override
	protected void onDestroy() {
		// Both handlers and the self-restarting round timers are stopped before super.onDestroy.
		wifiHandler.onDestroy();
		bluetootHandler.onDestroy();
		wifiTimer.cancel();
		bluetoothTimer.cancel();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Finishes the activity, then still passes the key to super.
			finish();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 检索搜索接口
	 */
	private class WaterfallCallBack extends ResponseCallBack {
		public WaterfallCallBack(Context context) {
			super(context);
		}

		@Override
		public void onSuccess(int statusCode, String response, int code) {
			// getFlag() returns the request type given to post, here 3 for a search.
			JSONBean jsonBean = super.onResolve(response);
			switch (getFlag()) {
			case 3:
				if (jsonBean.getCode() == 1) {
					// Each array element maps language keys such as "cn" or "en" to that artwork's
					// JSON.
					List<JSONObject> datas = jsonBean.getArray();
					if (datas == null || datas.size() == 0) {
						break;
					}

					Map<String, List<ArtBean>> artsMap = new HashMap<String, List<ArtBean>>();
					for (JSONObject jsonObject : datas) {
						Iterator<String> artlangs = jsonObject.keys();
						while (artlangs.hasNext()) {
							String language = artlangs.next();
							List<ArtBean> artList = artsMap.get(language);
							// A missing or empty list for this language is replaced by a new one.
							// The map is written back below either way.
							if (artList == null || artList.size() == 0) {
								artList = new ArrayList<ArtBean>();
							}

							JSONObject artJson = jsonObject.optJSONObject(language);
							if (artJson != null) {
								// A blank obtained Parcel only serves to build an empty ArtBean.
								// resolve fills it from the JSON, and the parcel is recycled right
								// after.
								Parcel source = Parcel.obtain();
								ArtBean artwork = ArtBean.CREATOR.createFromParcel(source).resolve(artJson);
								artList.add(artwork);
								source.recycle();
							}
							artsMap.put(language, artList);
						}
					}

					List<ArtBean> arts = null;

					// 4301 maps to "cn", 4302 to "en" and 4303 to "jp", and any other code falls
					// back to "cn". Example: with 4302 and [{"cn":{…},"en":{…}}], the "en" list
					// holds one artwork, and that artwork opens.
					switch (Constants.language) {
					case 4301:
						arts = artsMap.get("cn");
						break;
					case 4302:
						arts = artsMap.get("en");
						break;
					case 4303:
						arts = artsMap.get("jp");
						break;
					default:
						arts = artsMap.get("cn");
						break;
					}
					// The box is cleared before leaving, and the first artwork in the selected
					// language opens; results without that language open nothing.
					if (arts == null || arts.size() == 0) {
						break;
					}
					eduSearch.setText(null);
					startNextActivity(arts.get(0));
				}
				break;
			}
		}

		@Override
		public void onFinish() {
			// Hides the keyboard once a request ends, but only when a view has focus, since its
			// window token is needed.
			if (NavigateHMActivity.this.getCurrentFocus() != null) {
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(NavigateHMActivity.this.getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
			super.onFinish();
		}
	}

}
