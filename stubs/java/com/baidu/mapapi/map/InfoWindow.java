/* Stand-in for the Baidu map SDK (InfoWindow), which is not served: a view to show on the map (nothing reads the position). */
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {

	final View view;

	/**
	 * yOffset is ignored too, unlike the SDK.
	 */
	public InfoWindow(View view, LatLng position, int yOffset) {
		this.view = view;
	}
}
