/* Stand-in for the WeChat SDK (WXWebpageObject), which is not served: the web page link of a message. */
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject {

	public String webpageUrl;
}
