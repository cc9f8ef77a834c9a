/*
 * Shows one destination on a Baidu map. onCreate reads the name, address and coordinates from the
 * intent, builds the title bar, binds the injected views, and then centres the map on the point
 * with an info window over it. The order of those steps matters: the title must be read before the
 * bar is built, and mapView is only set once the content view exists and injection has run. The
 * MapView follows the activity through resume, pause and destroy. The bar's back button and the
 * back key both end in finish().
 */
package com.ld.smb.activity.common.map;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.ld.smb.R;
import com.ld.smb.activity.base.BaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

/**
 * @Title: MapActivity
 * @Package com.ld.smb.activity.common.map
 * @Description: 地图: centres the Baidu map on the destination and shows its name and address in an
 *               info window there. Extras (all strings): "title" for the title bar, "destination",
 *               "destinationAddress", "longitude" and "latitude" (decimal degrees, e.g. "121.47").
 */
public class MapActivity extends BaseActivity {

	@ViewInject(R.id.map_view)
	private MapView mapView = null;

	private BaiduMap baiduMap = null;

	private String title = null;
	private String destination = null;
	private String destinationAddress = null;
	/**
	 * Built once by initIntent; initMap uses it for both the camera position and the info window's
	 * anchor.
	 */
	private LatLng point = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initIntent();
		initContentView();
		ViewUtils.inject(this);
		initMap();
	}

	/**
	 * Both callers put the coordinates as strings, so they are read and parsed the same way.
	 */
	private void initIntent() {
		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		destination = intent.getStringExtra("destination");
		destinationAddress = intent.getStringExtra("destinationAddress");
		// A missing or non-numeric coordinate extra makes parseDouble throw, so the activity fails
		// inside onCreate before any view is set.
		double longitude = Double.parseDouble(intent.getStringExtra("longitude"));
		double latitude = Double.parseDouble(intent.getStringExtra("latitude"));
		// LatLng takes latitude first, while the extras are read longitude first: longitude
		// "121.47" and latitude "31.23" give LatLng(31.23, 121.47).
		point = new LatLng(latitude, longitude);
	}

	private void initMap() {
		baiduMap = mapView.getMap();
		// setMapStatus moves the camera to the point at zoom level 16 at once, with no animation.
		baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(point, 16));
		// 目的地信息窗口
		View infoView = LayoutInflater.from(this).inflate(R.layout.dialog_infowindow, null);
		((TextView) infoView.findViewById(R.id.txv_title)).setText(destination);
		((TextView) infoView.findViewById(R.id.txv_address)).setText(destinationAddress);
		// The window is anchored on the same point with a y offset of 0, so it sits right at the
		// destination.
		baiduMap.showInfoWindow(new InfoWindow(infoView, point, 0));
	}

	private void initContentView() {
		super.initContentView(R.layout.activity_map).//
				title(title).//
				left(R.drawable.common_button_back, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Sends the tap through onKeyDown, so the bar's back button and the
						// hardware back key take the same path to finish().
						onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The MapView is told of each resume, pause and destroy, alongside the activity's own. The
		// analytics session opened here is closed in onPause.
		mapView.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			MapActivity.this.finish();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
}
