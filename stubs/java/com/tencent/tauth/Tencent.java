/* Stand-in for the Tencent QQ connect SDK (Tencent), which is not served: there is no QQ client here, so a share is only kept (shared) and is reported as cancelled. */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Tencent {

	/** The params of the last share handed to QQ. */
	public static Bundle shared = null;

	private Tencent() {
	}

	/**
	 * appId and context are ignored here, while the QQ SDK ties the instance to them.
	 */
	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	/**
	 * Nothing is sent; the params are kept in shared and the listener hears onCancel, as when the user backs out of QQ.
	 */
	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		shared = params;
		listener.onCancel();
	}
}
