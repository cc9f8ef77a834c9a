/*
 * Runs the museum guide screen. It switches between an automatic and a manual guide fragment,
 * scans Bluetooth beacons through a BluetoothManager subclass, and turns beacon readings plus the
 * compass heading into a list of artworks for the automatic fragment. Readings reach
 * BluetoothCallBack.onResult. At the end of each round, the two strongest beacons are mapped
 * through the local database to artwork ids, and operData loads those ids with their pictures.
 * Single readings are also sorted by beacon type into locating counts, server push requests whose
 * replies WaterfallCallBack shows in a dialog, and area counts. Two repeating eight second timers
 * reset the locating counts and elect the current area.
 */
package com.ld.smb.activity.book.hthmsg.navigate;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.ld.smb.R;
import com.ld.smb.activity.base.BaseActivity;
import com.ld.smb.bean.ArtBean;
import com.ld.smb.bean.JSONBean;
import com.ld.smb.bean.LocationBean;
import com.ld.smb.bean.MuseumBean;
import com.ld.smb.bean.PictureBean;
import com.ld.smb.common.bluetooth.temp.BluetoothManager;
import com.ld.smb.common.constant.base.Constants;
import com.ld.smb.common.utils.CheckUtils;
import com.ld.smb.common.utils.PreferencesUtils;
import com.ld.smb.common.utils.T;
import com.ld.smb.common.utils.Utils;
import com.ld.smb.db.DBUtils;
import com.ld.smb.http.HttpUtil;
import com.ld.smb.http.ResponseCallBack;
import com.ld.smb.imp.OnClickTitleListener;
import com.ld.smb.view.Loading;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @category 导览设置
 */
public class NavigateActivity extends BaseActivity {
	/**
	 * Read from the "museum" intent extra in onCreate. Its id scopes the per-reading beacon lookup
	 * and goes into the push request; it stays null if the intent lacks the extra.
	 */
	protected MuseumBean museum = null;
	/** 自动 */
	private AutoNaviFragment autoFragment = null;
	/** 手动 */
	private ManualNaviFragment manualFragment = null;
	/** 蓝牙回调 */
	private BluetoothManager bluetoothManager = null;
	/**
	 * A message whose what is 11337729 starts the Bluetooth manager and one whose what is 11337730
	 * stops it; onDestroy sends the stop message.
	 */
	public Handler scanHandler = null;
	/** 上一次位置 */
	protected String lastAddress = null;
	/** 推送提示框 */
	private AlertDialog pushDialog = null;
	/**
	 * Per-address flag with three states: absent, false and true. A push reply shows its dialog
	 * only when the flag is present and false. The single-reading path skips addresses whose flag
	 * is true, and writes false once a location has been shown.
	 */
	private Map<String, Boolean> isDialogShownMap = new HashMap<String, Boolean>();

	// 定位
	private HashMap<String, LocationBean> locationMap = new HashMap<String, LocationBean>();
	/** 区域计数 */
	private HashMap<String, LocationBean> areaMap = new HashMap<String, LocationBean>();
	/**
	 * Area elected by areaTimer at the end of each window, or "" when no area beacon reached
	 * offset sightings; locating results are accepted only if mapEquals matches their area against
	 * it.
	 */
	private String map = "";
	/** 上一个点 */
	private List<String> lastResult = new ArrayList<String>(0);

	/** 偏移 */
	private static final int offset = 4;
	/** 指南针 */
	private SensorManager mSensorManager = null;
	/**
	 * Holds the magnetic field sensor, while aSensor holds the accelerometer; both feed one
	 * listener that combines them.
	 */
	private Sensor mOrientationSensor = null;
	private Sensor aSensor = null;
	private float[] accelerometerValues = new float[3];
	private float[] magneticFieldValues = new float[3];
	/**
	 * Azimuth, pitch and roll written by getOrientation; only the azimuth is used.
	 */
	private float[] values = new float[3];
	private float[] rotationMatrix = new float[9];
	/**
	 * Heading in degrees from -180 to 180; door beacons are rerouted only while it is strictly
	 * between -70 and 70.
	 */
	private float mTargetDirection = 0;
	/** 语言列表 */
	private List<String> langList = null;
	/**
	 * Latest rssi per address in the current scan round; a later reading overwrites the earlier
	 * one. It is cleared when the round ends or when the strongest address is not in the database.
	 */
	private HashMap<String, Integer> locationFiveTemp = new HashMap<String, Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getIntent() != null)
			museum = getIntent().getParcelableExtra("museum");

		// The layout must be set before ViewUtils.inject so that injected views exist.
		initContentView();
		ViewUtils.inject(this);

		// responseCallBack is inherited; assigning it here routes replies of requests posted with
		// it, such as the push request, to WaterfallCallBack.
		responseCallBack = new WaterfallCallBack(this);

		Loading.show(this, "定位中...", "(暂时仅支持二楼定位导览，一三楼请选择手动定位)");
		
		// 初始化蓝牙
		initBle();

		initSensor();
	}

	private void initContentView() {
		initContentView(R.layout.activity_navigate).left(R.drawable.common_button_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Routes the title back button through onKeyDown so it acts like the hardware back
				// key.
				onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			}
		}).rightText(null).multiTitle(getResString(R.string.navi_auto),
				getResString(R.string.navi_manual), new OnClickTitleListener() {
					@Override
					public void onRace() {
						android.support.v4.app.FragmentTransaction transactions = getSupportFragmentManager()
								.beginTransaction();
						// Hiding both fragments first leaves only the chosen one visible. Each
						// fragment is added once and later only shown, so it keeps its state
						// across tab switches.
						hideFragments(transactions);
						if (autoFragment == null) {
							autoFragment = new AutoNaviFragment();
							transactions.add(R.id.frag_info, autoFragment);
						} else {
							transactions.show(autoFragment);
						}
						// Commits even after state has been saved, so the change can be lost if
						// the activity is later restored.
						transactions.commitAllowingStateLoss();
					}

					@Override
					public void onArt() {
						android.support.v4.app.FragmentTransaction transactions = getSupportFragmentManager()
								.beginTransaction();
						hideFragments(transactions);
						if (manualFragment == null) {
							manualFragment = new ManualNaviFragment();
							transactions.add(R.id.frag_info, manualFragment);
						} else {
							transactions.show(manualFragment);
						}
						transactions.commitAllowingStateLoss();
					}
				}).title("");
	}

	private void hideFragments(FragmentTransaction transactions) {
		if (autoFragment != null)
			transactions.hide(autoFragment);
		if (manualFragment != null)
			transactions.hide(manualFragment);
	}

	/**
	 * TYPE_PUSH wraps museum id, mac, language and page 0 into one JSON "rqdata" parameter.
	 * TYPE_PERSION sends clientid from preferences and mac as two plain parameters. Other types
	 * give an empty list, and so does a JSONException.
	 */
	private List<NameValuePair> getSubmitValue(int type, String mac) {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		JSONObject jo = new JSONObject();
		switch (type) {
		case TYPE_PUSH:
			try {
				jo.put("museum", museum.getMuseum_id());
				jo.put("mac", mac);
				jo.put("language", Constants.language);
				jo.put("page", 0);
				pairs.add(new BasicNameValuePair("rqdata", jo.toString()));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case TYPE_PERSION:
			pairs.add(new BasicNameValuePair("clientid", PreferencesUtils.getString(this, "clientid")));
			pairs.add(new BasicNameValuePair("mac", mac));
			break;
		default:
			break;
		}
		return pairs;
	}

	private void initBle() {
		bluetoothManager = new BluetoothCallBack(this);
		bluetoothManager.setRssiScope(-65);
		scanHandler = new ScanHandler(this);
	}

	private void initSensor() {
		// 初始化指南针
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		mOrientationSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		aSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
	}

	/**
	 * Request flags; WaterfallCallBack reads them back through getFlag to tell replies apart.
	 */
	static final int TYPE_GUIDE = 0x0AC006;
	private static final int TYPE_PUSH = 0x0AC008;
	private static final int TYPE_PERSION = 0x0AC009;

	/**
	 * For each id, in order, it loads the ArtBean with that art_id in the current language and
	 * attaches every PictureBean whose tar_id matches. Ids with no ArtBean are skipped, so the
	 * result can be shorter than the input. A DbException ends the loop and returns what was
	 * gathered so far.
	 */
	private ArrayList<ArtBean> operData(List<String> soapList) {
		ArrayList<ArtBean> lstArt = new ArrayList<ArtBean>();

		if (soapList == null || soapList.size() == 0)
			return lstArt;
		try {
			int count = soapList.size();
			if (count == 0)
				return lstArt;
			for (int i = 0; i < count; i++) {
				String artId = soapList.get(i);
				ArtBean artBean = DBUtils.getInstance(this).findFirst(
						Selector.from(ArtBean.class).where(
								WhereBuilder.b("art_id", "=", artId).and("language", "=", Constants.language)));
				if (artBean != null) {
					List<PictureBean> listPictures = DBUtils.getInstance(this).findAll(
							Selector.from(PictureBean.class).where(WhereBuilder.b("tar_id", "=", artId)));
					artBean.setPictures(new ArrayList<PictureBean>(listPictures));
					lstArt.add(artBean);
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return lstArt;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registering one listener on both sensors lets onSensorChanged combine accelerometer and
		// magnetic readings into a rotation matrix.
		if (mOrientationSensor != null) {
			mSensorManager.registerListener(mOrientationSensorEventListener, mOrientationSensor,
					SensorManager.SENSOR_DELAY_GAME);
			mSensorManager.registerListener(mOrientationSensorEventListener, aSensor,
					SensorManager.SENSOR_DELAY_GAME);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mOrientationSensor != null)
			mSensorManager.unregisterListener(mOrientationSensorEventListener);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (scanHandler != null)
			scanHandler.sendEmptyMessage(11337730);
		// Cancelling both timers ends their restart loops; without this they would keep restarting
		// each other after the screen closes.
		locationTimer.cancel();
		areaTimer.cancel();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity and the key is still passed on to the superclass.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			this.finish();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	private class WaterfallCallBack extends ResponseCallBack {
		public WaterfallCallBack(Context context) {
			super(context);
		}

		@Override
		public void onSuccess(int statusCode, String responseString, int flag) {
			// Nothing happens unless the decoded code is 1. The branch is chosen by getFlag(), not
			// by the flag argument.
			JSONBean bean = super.onResolve(responseString);
			if (bean.getCode() == 1) {
				switch (getFlag()) {
				case TYPE_GUIDE:
					if (getCurrentFocus() != null)
						((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
								getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					// 获取数据并显示
					List<JSONObject> datas = bean.getArray();
					if (datas != null && datas.size() != 0) {
						Map<String, List<ArtBean>> artsMap = new HashMap<String, List<ArtBean>>();
						for (JSONObject json : datas) {
							Iterator<String> artlangs = json.keys();
							while (artlangs.hasNext()) {
								String language = artlangs.next(); // 获得key
								List<ArtBean> artList = artsMap.get(language);
								if (artList == null || artList.size() == 0)
									artList = new ArrayList<ArtBean>();
								JSONObject jsonObject = json.optJSONObject(language);
								if (jsonObject != null) {
									// A fresh empty Parcel makes CREATOR return a blank bean,
									// which resolve then fills; the parcel is recycled right
									// after.
									Parcel parcel = Parcel.obtain();
									ArtBean artwork = ArtBean.CREATOR.createFromParcel(parcel).resolve(
											jsonObject);
									artList.add(artwork);
									parcel.recycle();
								}
								artsMap.put(language, artList);
							}
						}
						manualFragment.showNaivgateArtwork(artsMap);
					}
					break;
				case TYPE_PUSH:
					JSONObject jo = bean.getJson();
					if (jo != null) {
						final String pushstr = jo.optString("pushstr"); // 推送内容
						final String pushAddr = jo.optString("pushaddr"); // 位置
						if (isDialogShownMap.get(pushAddr) == null || isDialogShownMap.get(pushAddr))
							return;
						// The flag is set before the user check, so guests and other users also do
						// not retry this address.
						isDialogShownMap.put(pushAddr, true);
						if (application.getUserBean() == null || application.getUserBean().getId() != 22282)
							return;
						// One dialog is built lazily and reused. If it is already showing it is
						// cancelled, then shown again with the new message.
						if (pushDialog == null)
							pushDialog = new AlertDialog.Builder(NavigateActivity.this)
									.setTitle("欢迎莅临指导")
									.setNegativeButton("确定", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.cancel();
										}
									}).create();
						if (pushDialog.isShowing())
							pushDialog.cancel();
						pushDialog.setMessage(pushstr);
						pushDialog.show();
					}
					break;
				default:
					break;
				}
			}
		}
	}

	/** 静态的Handler对象，否则有可能会出现内存泄露 */
	private static class ScanHandler extends Handler {
		/**
		 * The weak reference lets the activity be collected while messages are queued; once it is
		 * gone, messages are ignored.
		 */
		WeakReference<NavigateActivity> mActivityReference;

		public ScanHandler(NavigateActivity activity) {
			mActivityReference = new WeakReference<NavigateActivity>(activity);
		}

		@Override
		public synchronized void handleMessage(Message msg) {
			super.handleMessage(msg);
			NavigateActivity activity = mActivityReference.get();
			if (activity != null) {
				switch (msg.what) {
				case 11337729:
					activity.bluetoothManager.onStart();
					break;
				case 11337730:
					activity.bluetoothManager.onStop();
					break;
				}
			}
		}
	}

	private class BluetoothCallBack extends BluetoothManager {
		public BluetoothCallBack(Context context) {
			super(context);
		}

		@Override
		public synchronized void onResult(int status, String address, int rssi) {
			// 按照信号强度进行存储
			locationFiveTemp.put(address, rssi);
			// 一轮扫描结束
			if (MSG_NORESULT == status) {
				try {
					// Starting at -100 means a reading must beat -100 to win. For {A:-60, B:-72,
					// C:-80}, A is chosen first; after A is removed, the second loop picks B.
					int rssiTempA = -100;
					String maxAddrTempA = "";
					for (Map.Entry<String, Integer> entry : locationFiveTemp.entrySet()) {
						if (rssiTempA < entry.getValue()) {
							rssiTempA = entry.getValue();
							maxAddrTempA = entry.getKey();
						}
					}
					int rssiTempB = -100;
					String maxAddrTempB = "";
					Set<LocationBean> beans = new HashSet<LocationBean>();
					if (CheckUtils.isNotEmpty(maxAddrTempA)) {
						LocationBean geBean = DBUtils.getInstance(NavigateActivity.this).findById(
								LocationBean.class, maxAddrTempA);
						// The round's readings are dropped here too, or the unknown address would
						// win every later round.
						if (geBean == null) {
							locationFiveTemp.clear();
							return;
						}
						boolean isDoor = false;
						boolean isLeft = false;
						// Names "22", "21" and "20" mark door beacons. While the heading is inside
						// -70 to 70, a "22" beacon is replaced by the first fixed entry and the
						// other two by the second; otherwise the beacon is kept.
						String type = geBean.getName(); // 类型
						if (type.equals("22")) {
							isDoor = true;
							isLeft = true;
						} else if (type.equals("21") || type.equals("20")) {
							isDoor = true;
							isLeft = false;
						}
						if (isDoor)
							if (-70 < mTargetDirection && mTargetDirection < 70) {
								if (isLeft)
									geBean = DBUtils.getInstance(NavigateActivity.this).findById(
											LocationBean.class, "B4:99:4C:70:C5:0D");
								else
									geBean = DBUtils.getInstance(NavigateActivity.this).findById(
											LocationBean.class, "B4:99:4C:70:C5:66");
							}
						// Removing the winner lets the same loop shape find the runner-up among
						// the remaining readings.
						beans.add(geBean);
						locationFiveTemp.remove(maxAddrTempA);
						// 二次循环
						for (Map.Entry<String, Integer> entry : locationFiveTemp.entrySet()) {
							if (rssiTempB < entry.getValue()) {
								rssiTempB = entry.getValue();
								maxAddrTempB = entry.getKey();
							}
						}
						LocationBean geBean2 = DBUtils.getInstance(NavigateActivity.this).findById(
								LocationBean.class, maxAddrTempB);
						if (geBean2 != null) {
							boolean isDoor2 = false;
							boolean isLeft2 = false;
							String type2 = geBean2.getName(); // 类型
							if (type2.equals("22")) {
								isDoor2 = true;
								isLeft2 = true;
							} else if (type2.equals("21") || type2.equals("20")) {
								isDoor2 = true;
								isLeft2 = false;
							}
							if (isDoor2)
								if (-70 < mTargetDirection && mTargetDirection < 70) {
									if (isLeft2)
										geBean2 = DBUtils.getInstance(NavigateActivity.this).findById(
												LocationBean.class, "B4:99:4C:70:C5:0D");
									else
										geBean2 = DBUtils.getInstance(NavigateActivity.this).findById(
												LocationBean.class, "B4:99:4C:70:C5:66");
								}
							// The runner-up is added only if its mac, after door substitution,
							// differs from the first, so two doors that resolve to one entry count
							// once.
							if (!geBean.getMac().equals(geBean2.getMac()))
								beans.add(geBean2);
						}
					}
					// Art ids of the chosen beacons are merged through a HashSet, which drops
					// duplicates and does not keep order. langList is rebuilt for each bean, so it
					// ends with the languages of the last bean iterated; codes 4301, 4302 and 4303
					// map to their strings and any other code maps to the cn string.
					Set<String> arts = new HashSet<String>();
					Iterator<LocationBean> it = beans.iterator();
					while (it.hasNext()) {
						LocationBean geBean = it.next();
						List<String> temp = Utils.strToList(geBean.getLanguage());
						langList = new LinkedList<String>();
						for (Iterator<String> terator = temp.iterator(); terator.hasNext();) {
							int id = Integer.parseInt(terator.next());
							String tempName = "";
							switch (id) {
							case 4301:
								tempName = getString(R.string.cn);
								break;
							case 4302:
								tempName = getString(R.string.en);
								break;
							case 4303:
								tempName = getString(R.string.jp);
								break;
							default:
								tempName = getString(R.string.cn);
								break;
							}
							langList.add(tempName);
						}
						arts.addAll(Utils.strToList(geBean.getArts()));
					}
					List<String> result = new ArrayList<String>(arts);
					if (result != null && result.size() != 0) {
						if (!Utils.compare(lastResult, result)) {
							lastResult = new ArrayList<String>(result);
							ArrayList<ArtBean> pageList = operData(lastResult);
							if (autoFragment != null && autoFragment.isVisible())
								autoFragment.showNaivgateArtwork(pageList);
						}
					}
					// Records the strongest raw address from before door substitution, or "" when
					// no reading beat -100.
					lastAddress = maxAddrTempA;
				} catch (DbException e) {
					e.printStackTrace();
				}
				locationFiveTemp.clear();
			}
			else if (MSG_SCANNED == status) {
				// When Constants.detailMac is set, that beacon's arts are shown directly. It
				// becomes lastAddress, its flag is set to false, and detailMac is cleared so this
				// happens once.
				if (CheckUtils.isNotEmpty(Constants.detailMac)) {
					try {
						LocationBean geBean = DBUtils.getInstance(NavigateActivity.this).findById(
								LocationBean.class, Constants.detailMac);
						List<String> result = Utils.strToList(geBean.getArts());
						if (result != null && result.size() != 0) {
							if (!Utils.compare(lastResult, result)) {
								lastResult = new ArrayList<String>(result);
								ArrayList<ArtBean> pageList = operData(lastResult);
								if (autoFragment != null && autoFragment.isVisible())
									autoFragment.showNaivgateArtwork(pageList);
							}
						}
						lastAddress = Constants.detailMac;
						// 当前显示已经完全完成
						isDialogShownMap.put(Constants.detailMac, false);
						Constants.detailMac = null;
					} catch (DbException e) {
						e.printStackTrace();
					}
				} else if (!address.equals(lastAddress)) {
					if (isDialogShownMap.get(address) == null || !isDialogShownMap.get(address))
						try {
							LocationBean geBean = DBUtils.getInstance(NavigateActivity.this)
									.findFirst(
											Selector.from(LocationBean.class).where(
													WhereBuilder.b("museum_id", "=", museum.getMuseum_id()).and(
															"mac", "=", address)));
							if (geBean != null) {
								// The beacon's coefficient is added before any threshold is
								// applied; a raw -60 with coefficient 3 becomes -57 and passes the
								// -58 locating threshold.
								rssi = rssi + geBean.getCoefficient();
								switch (geBean.getType()) {
								case 1:
									if (rssi >= -58) {
										// An existing entry of the current 8 second window counts
										// one more sighting and takes the latest rssi.
										if (locationMap.get(address) == null)
											geBean.setCount(1);
										else {
											geBean = locationMap.get(address);
											geBean.setCount(geBean.getCount() + 1);
										}
										geBean.setRssi(rssi);
										locationMap.put(address, geBean);
										// 对map重新遍历
										int count = 0;
										int rssiTemp = -100;
										LocationBean locationInfo = null;
										for (Map.Entry<String, LocationBean> entry : locationMap.entrySet()) {
											if (count < entry.getValue().getCount())
												if (entry.getValue().getCount() >= 1)
													if (rssiTemp < entry.getValue().getRssi())
														if (rssiTemp < -52) {
															count = entry.getValue().getCount();
															rssiTemp = entry.getValue().getRssi();
															locationInfo = entry.getValue();
														}
										}
										// 进行定位
										if (locationInfo != null && mapEquals(locationInfo.getArea(), map)) {
											LocationBean maxBean = DBUtils.getInstance(NavigateActivity.this)
													.findById(LocationBean.class, locationInfo.getMac());
											boolean isDoor = false;
											boolean isLeft = false;
											String type = maxBean.getName(); // 类型
											if (type.equals("22")) {
												isDoor = true;
												isLeft = true;
											} else if (type.equals("21") || type.equals("20")) {
												isDoor = true;
												isLeft = false;
											}
											if (isDoor)
												if (-70 < mTargetDirection && mTargetDirection < 70) {
													if (isLeft)
														maxBean = DBUtils.getInstance(NavigateActivity.this)
																.findById(LocationBean.class, "B4:99:4C:70:C5:0D");
													else
														maxBean = DBUtils.getInstance(NavigateActivity.this)
																.findById(LocationBean.class, "B4:99:4C:70:C5:66");
												}
											// 界面上显示
											List<String> temp = Utils.strToList(geBean.getLanguage());
											langList = new LinkedList<String>();
											for (Iterator<String> it = temp.iterator(); it.hasNext();) {
												int id = Integer.parseInt(it.next());
												String tempName = "";
												switch (id) {
												case 4301:
													tempName = getString(R.string.cn);
													break;
												case 4302:
													tempName = getString(R.string.en);
													break;
												case 4303:
													tempName = getString(R.string.jp);
													break;
												default:
													tempName = getString(R.string.cn);
													break;
												}
												langList.add(tempName);
											}
											List<String> result = Utils.strToList(maxBean.getArts());
											if (result != null && result.size() != 0) {
												if (!Utils.compare(lastResult, result)) {
													lastResult = new ArrayList<String>(result);
													ArrayList<ArtBean> pageList = operData(lastResult);
													if (autoFragment != null && autoFragment.isVisible())
														autoFragment.showNaivgateArtwork(pageList);
												}
											}
											// lastAddress becomes the winner's mac, which can
											// differ from the address that triggered this pass;
											// the flag is written for the triggering address.
											lastAddress = locationInfo.getMac();
											// 当前显示已经完全完成
											isDialogShownMap.put(address, false);
										}
									}
									break;
								case 2:
									// Each qualifying push reading posts a request; the reply
									// handler and isDialogShownMap decide whether a dialog
									// appears.
									if (rssi >= -61)
										HttpUtil.getClient().post(
												NavigateActivity.this,
												"http://wx.guide-service.example/museum/handset/guide/location",
												getSubmitValue(
														TYPE_PUSH,
														address),
												responseCallBack,
												TYPE_PUSH, false);
									break;
								case 3:
									// Counts area sightings above -79 within the current areaTimer
									// window; the timer elects the area.
									if (rssi >= -79) {
										if (areaMap.get(address) == null)
											geBean.setCount(1);
										else {
											geBean = areaMap.get(address);
											geBean.setCount(geBean.getCount() + 1);
										}
										areaMap.put(address, geBean);
									}
									break;
								}
							}
						} catch (DbException e) {
							e.printStackTrace();
						}
				}
			}
		}

		private boolean mapEquals(final String map1, final String map2) {
			// Returns true when the beacon has no area (null or the text "null") or its area
			// equals the elected one, so area-less beacons match even when map is "".
			if (map1 == null || map1.equals("null") || map1.equals(map2))
				return true;
			else
				return false;
		}

		@Override
		public void onFailure(String msg) {
			// Shows the failure message as a toast after the base handling.
			super.onFailure(msg);
			T.toast(NavigateActivity.this, msg);
		}

		@Override
		public void onStart() {
			// Both 8 second windows start with the scan and restart themselves on finish, so they
			// repeat until onDestroy cancels them.
			locationTimer.start();
			areaTimer.start();
			super.onStart();
		}
	}

	// 8秒倒计时
	private CountDownTimer locationTimer = new CountDownTimer(8 * 1000, 1000) {
		@Override
		public void onTick(long millisUntilFinished) {
		}

		@Override
		public void onFinish() {
			locationMap.clear();
			locationTimer.start();
		}
	};

	// 8秒倒计时
	private CountDownTimer areaTimer = new CountDownTimer(8 * 1000, 1000) {
		@Override
		public void onTick(long millisUntilFinished) {
		}

		@Override
		public void onFinish() {
			// Picks the area beacon with the most sightings among those with at least offset; ties
			// keep the first in iteration order. X seen 5 times and Y seen 3 times elects X's
			// area, and if all are below 4, map becomes "".
			int count = 0;
			LocationBean locationInfo = null;
			for (Map.Entry<String, LocationBean> entry : areaMap.entrySet()) {
				if (count < entry.getValue().getCount())
					if (entry.getValue().getCount() >= offset) {
						count = entry.getValue().getCount();
						locationInfo = entry.getValue();
					}
			}
			if (locationInfo != null)
				map = locationInfo.getArea();
			else
				map = "";
			areaMap.clear();
			areaTimer.start();
		}
	};

	private SensorEventListener mOrientationSensorEventListener = new SensorEventListener() {

		@Override
		public void onSensorChanged(SensorEvent event) {
			if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
				// The event arrays are kept by reference, and the rotation is recomputed on each
				// event from the latest pair of readings.
				accelerometerValues = event.values;
			}
			if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
				magneticFieldValues = event.values;
			}
			SensorManager.getRotationMatrix(rotationMatrix, null, accelerometerValues, magneticFieldValues);
			SensorManager.getOrientation(rotationMatrix, values);
			// getOrientation gives the azimuth in radians; converting it to degrees makes the ±70
			// door check work.
			mTargetDirection = (float) Math.toDegrees(values[0]); // 绕z轴的转动转过的角度
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};
}
