/* Stand-in for the Baidu map SDK (SDKInitializer), which is not served: there is no native engine or key check to start. */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	public static void initialize(Context context) {
	}
}
