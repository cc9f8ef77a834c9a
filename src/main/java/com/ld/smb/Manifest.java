/*
 * Defines string constants for two custom permission names: one for a location service and one for
 * a push service.
 */
package com.ld.smb;

public final class Manifest { 
	public static final class permission {
		public static final String BAIDU_LOCATION_SERVICE="android.permission.BAIDU_LOCATION_SERVICE";
		public static final String smb="getui.permission.GetuiService.com.ld.smb";
	}
}
