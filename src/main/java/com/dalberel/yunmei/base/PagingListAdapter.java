/*
 * Contract for list adapters fed by the paging bases: replaceData takes a first page and
 * updateData appends the next one.
 */
package com.dalberel.yunmei.base;

import android.widget.BaseAdapter;

import org.json.JSONArray;

public abstract class PagingListAdapter extends BaseAdapter {
	public abstract int updateData(JSONArray ja);

	public abstract int replaceData(JSONArray ja);
}
