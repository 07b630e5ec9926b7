/*
 * Backs the activity list with an in-memory list of JSON objects. getView binds each object's
 * name, formatted createtime and description into a recycled row, through a ViewHolder kept in the
 * row's tag. updateData appends a page and replaceData swaps in a fresh list; both notify the list
 * view and return the new item count.
 */
package com.dalberel.yunmei.plaza.active;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanritor.android.application.support.utils.TimeTurner;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.PagingListAdapter;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 活动列表的适配器
 */
public class ActiveListAdapter extends PagingListAdapter {

	private LayoutInflater mInflater;
	/**
	 * replaceData assigns a new list here, so the list given to the constructor is only used until
	 * the first replace.
	 */
	private List<JSONObject> data;
	private View.OnClickListener clickListener;
	@SuppressWarnings("unused")
	private Context con;

	public ActiveListAdapter(Context con, List<JSONObject> data) {
		this.con = con;
		this.data = data;
		mInflater = LayoutInflater.from(con);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int i) {
		return data.get(i);
	}

	@Override
	public long getItemId(int i) {
		// Ids are plain positions, so they do not follow an item across replaceData or appended
		// pages.
		return i;
	}

	public static class ViewHolder {
		public TextView name;
		public TextView content;
		public TextView description;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final JSONObject json = data.get(position);
		Log.i("活动列表数据：","json:"+(json==null?"null":json.toString())+",,,,data:"+data.size()+",,,,position"+position);
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();

			convertView = mInflater.inflate(R.layout.active_list_item, null);

			viewHolder.name = (TextView) convertView.findViewById(R.id.active_list_item_name);
			viewHolder.content = (TextView) convertView.findViewById(R.id.active_list_item_content);
			viewHolder.description = (TextView) convertView.findViewById(R.id.active_list_item_description);
		} else {
			// A recycled row already carries its holder because the holder is set on the row at
			// the end of every bind.
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.name.setText(json.optString("name"));
		// createtime is read as a long; when it is missing it is 0 before it is formatted.
		viewHolder.content.setText(TimeTurner.longPaseTime(json
				.optLong("createtime")));
		viewHolder.description.setText(json.optString("description"));
		convertView.setTag(viewHolder);
		return convertView;
	}

	@Override
	public int updateData(JSONArray jlist) {
		// An empty page adds nothing, but the adapter still notifies and returns the current size.
		if (jlist.length() > 0) {
			for (int i = 0; i < jlist.length(); i++) {
				data.add(jlist.optJSONObject(i));
			}
		}
		notifyDataSetChanged();
		return data.size();
	}

	@Override
	public int replaceData(JSONArray jlist) {
		List<JSONObject> list = new LinkedList<JSONObject>();
		// Entries are taken with optJSONObject, so an element that is not an object is stored as
		// null. An empty array leaves the list empty.
		for (int i = 0; i < jlist.length(); i++) {
			list.add(jlist.optJSONObject(i));
		}
		data = list;
		notifyDataSetChanged();
		return data.size();
	}
}
