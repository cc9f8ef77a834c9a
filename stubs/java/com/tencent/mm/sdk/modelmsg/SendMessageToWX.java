/* Stand-in for the WeChat SDK (SendMessageToWX), which is not served: the send request and its fields. */
package com.tencent.mm.sdk.modelmsg;

public class SendMessageToWX {

	public static class Req {
		/** 发送到聊天界面 */
		public static final int WXSceneSession = 0;

		public String transaction;
		public WXMediaMessage message;
		public int scene;
	}
}
