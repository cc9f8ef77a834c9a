/* Stand-in for the Umeng analytics SDK (AnalyticsConfig), which is not served: the setting is accepted and has no effect. */
package com.umeng.analytics;

public class AnalyticsConfig {

	public static void enableEncrypt(boolean enable) {
	}
}
