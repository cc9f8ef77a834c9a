/* Stand-in for the Tencent QQ connect SDK (Tencent), which is not served: there is no QQ client here, so a share hands nothing out and is reported as cancelled. */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Tencent {

	private Tencent() {
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	/**
	 * Nothing is sent; the listener hears onCancel, as when the user backs out of QQ.
	 */
	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		listener.onCancel();
	}
}
