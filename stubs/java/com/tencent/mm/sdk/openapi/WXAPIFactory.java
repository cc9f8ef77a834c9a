/* Stand-in for the WeChat SDK (WXAPIFactory), which is not served: the api it makes keeps the last request instead of handing it to WeChat. */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class WXAPIFactory {

	/** The last api made: where a request handed to WeChat can be seen. */
	public static LocalWXAPI made = null;

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		made = new LocalWXAPI();
		return made;
	}

	/**
	 * Accepts every request; the last one sent stays in lastReq.
	 */
	public static class LocalWXAPI implements IWXAPI {
		public SendMessageToWX.Req lastReq = null;

		@Override
		public boolean registerApp(String appId) {
			return true;
		}

		@Override
		public boolean sendReq(SendMessageToWX.Req req) {
			// Unlike the WeChat SDK, no argument check runs first here, so this never returns
			// false.
			lastReq = req;
			return true;
		}
	}
}
