/*
 * Holds one share's title, text and image file, all fixed at construction and read through
 * getters.
 */
package com.dalberel.yunmei.share;

import java.io.File;

/**
 * 分享的内容：标题、文字和图片文件
 */
public class ShareInfo {
	private final String title;
	private final String content;
	private final File file;

	public ShareInfo(String title, String content, File file) {
		this.title = title;
		this.content = content;
		this.file = file;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public File getFile() {
		return file;
	}
}
