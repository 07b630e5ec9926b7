// Stand-in for the Sina Weibo SDK 3.x (not the real SDK): an error of a Weibo request.
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
	public WeiboException(String message) {
		super(message);
	}
}
