/* Stand-in for the Baidu map SDK (BaiduMap), which is not served: draws no tiles and puts an info window's view into its MapView. */
package com.baidu.mapapi.map;

import android.view.Gravity;
import android.widget.FrameLayout;

public class BaiduMap {

	private final MapView mapView;

	BaiduMap(MapView mapView) {
		this.mapView = mapView;
	}

	/**
	 * There is no map to move.
	 */
	public void setMapStatus(MapStatusUpdate update) {
	}

	/**
	 * The window's view is laid over the (empty) map.
	 */
	public void showInfoWindow(InfoWindow window) {
		// Earlier windows stay as children, unlike the SDK, which hides any shown info window
		// before showing the new one.
		mapView.addView(window.view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}
}
