/*
 * Helpers for WeChat sharing; bmpToByteArray turns a bitmap into PNG bytes.
 */
package com.dalberel.yunmei.share.weixin;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * 微信分享用的工具
 */
public class WeixinUtil {

	/**
	 * 把图片压缩为PNG字节，用作分享的缩略图
	 * 
	 * @param needRecycle 压缩后是否回收原图
	 */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument is ignored.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			// When recycling, the caller must not use bmp after this call.
			bmp.recycle();
		}
		return output.toByteArray();
	}
}
