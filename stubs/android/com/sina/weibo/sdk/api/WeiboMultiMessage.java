// Stand-in for the Sina Weibo SDK 3.x (not the real SDK): a Weibo message of text and image.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
	public TextObject textObject;
	public ImageObject imageObject;
}
