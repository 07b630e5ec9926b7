/*
 * Paged list adapter for income and expense records stored as JSONObjects. getView fills a
 * recycled row through a ViewHolder. updateData appends a page to the current list, while
 * replaceData swaps in a new list built from the page; both refresh the view and return the new
 * total. Until replaceData runs, rows are appended to the list given to the constructor, so the
 * caller sees them too. After that, the adapter keeps its own list.
 */
package com.dalberel.yunmei.usercenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanritor.android.application.support.utils.TimeTurner;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.PagingListAdapter;
import com.dalberel.yunmei.base.PriceHelper;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 收支详情，每行一笔记录：说明、数量（单位为云币或金豆）、时间
 */
public class GetAndCostAdapter extends PagingListAdapter {

	private List<JSONObject> data;
	private LayoutInflater mInflater;
	private String unitName;

	public GetAndCostAdapter(Context context, List<JSONObject> data, String unitName) {
		this.data = data;
		this.unitName = unitName;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup par) {
		ViewHolder holder;
		JSONObject temp = data.get(position);
		// A row is inflated and its holder filled only when no recycled view is passed in. The
		// holder is attached below by setTag on both paths.
		if (v == null) {
			holder = new ViewHolder();
			v = mInflater.inflate(R.layout.get_and_cost_item, null);
			holder.content = (TextView) v.findViewById(R.id.get_and_cost_item_content);
			holder.num = (TextView) v.findViewById(R.id.get_and_cost_item_num);
			holder.time = (TextView) v.findViewById(R.id.get_and_cost_item_time);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		holder.content.setText(temp.optString("note"));
		// 与统计列表一样显示绝对值
		holder.num.setText(PriceHelper.getBeanFromBean(Math.abs(temp.optDouble("amount"))) + unitName);
		holder.time.setText(TimeTurner.longPaseTime(temp.optLong("createtime")));
		v.setTag(holder);
		return v;
	}

	@Override
	public int updateData(JSONArray jlist) {
		for (int index = 0; index < jlist.length(); index++) {
			data.add(jlist.optJSONObject(index));
		}
		notifyDataSetChanged();
		// Returns the total count after appending, not the size of the page just added.
		return data.size();
	}

	@Override
	public int replaceData(JSONArray jlist) {
		List<JSONObject> temp = new LinkedList<JSONObject>();
		for (int index = 0; index < jlist.length(); index++) {
			temp.add(jlist.optJSONObject(index));
		}
		data = temp;
		notifyDataSetChanged();
		return data.size();
	}

	public static class ViewHolder {
		public TextView content;
		public TextView num;
		public TextView time;
	}
}
