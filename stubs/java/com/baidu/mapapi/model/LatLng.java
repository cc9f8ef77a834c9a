/* Stand-in for the Baidu map SDK (LatLng), which is not served: a map position (nothing reads its coordinates). */
package com.baidu.mapapi.model;

public class LatLng {

	public LatLng(double latitude, double longitude) {
	}
}
