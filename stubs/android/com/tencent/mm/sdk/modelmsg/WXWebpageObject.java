// Stand-in for the WeChat SDK (not the real SDK): a web page to send.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
	public String webpageUrl;
}
