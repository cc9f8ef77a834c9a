/* Stand-in for the Baidu map SDK (BaiduMap), which is not served: keeps the map status, draws no tiles, and puts an info window's view into its MapView. */
package com.baidu.mapapi.map;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

public class BaiduMap {

	private final MapView mapView;
	private LatLng target = null;
	private float zoom = 0;
	private InfoWindow infoWindow = null;

	BaiduMap(MapView mapView) {
		this.mapView = mapView;
	}

	public void setMapStatus(MapStatusUpdate update) {
		target = update.target;
		zoom = update.zoom;
	}

	/**
	 * Replaces the info window shown before; its view is laid over the (empty) map.
	 */
	public void showInfoWindow(InfoWindow window) {
		hideInfoWindow();
		infoWindow = window;
		if (window.view.getParent() != null) {
			((ViewGroup) window.view.getParent()).removeView(window.view);
		}
		mapView.addView(window.view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
	}

	public void hideInfoWindow() {
		if (infoWindow != null) {
			mapView.removeView(infoWindow.view);
			infoWindow = null;
		}
	}
}
