/*
 * Supplies a wheel widget with its item count and, per index, a view that may reuse the old
 * convertView.
 */
package com.lanritor.android.application.support.views.wheel;

import android.view.View;
import android.view.ViewGroup;

/**
 * 滚轮的数据：条目数和每个条目的视图
 */
public interface WheelViewAdapter {
	int getItemsCount();

	/**
	 * @param convertView 可复用的旧视图，可能为null
	 */
	View getItem(int index, View convertView, ViewGroup parent);
}
