// Stand-in for the Sina Weibo SDK 3.x (not the real SDK): the text of a Weibo message.
package com.sina.weibo.sdk.api;

public class TextObject {
	public String text;
}
