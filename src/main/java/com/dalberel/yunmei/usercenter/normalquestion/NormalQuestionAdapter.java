/*
 * Paged list adapter for common questions stored as JSONObjects. Each row shows only the question
 * text through a recycled ViewHolder. updateData appends a page to the current list and
 * replaceData swaps in a freshly built one; both refresh the view and return the total. Until the
 * first replace, rows are added to the caller's list.
 */
package com.dalberel.yunmei.usercenter.normalquestion;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.PagingListAdapter;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 常见问题列表，getItem返回该行的JSON，NormalQuestion把它的字符串传给NormalAnswer
 */
public class NormalQuestionAdapter extends PagingListAdapter {

	private List<JSONObject> data;
	private LayoutInflater mInflater;

	public NormalQuestionAdapter(Context context, List<JSONObject> data) {
		this.data = data;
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
		// The row is inflated only when no recycled view is passed in. The holder is reattached by
		// setTag below either way.
		if (v == null) {
			holder = new ViewHolder();
			v = mInflater.inflate(R.layout.normal_question_item, null);
			holder.name = (TextView) v.findViewById(R.id.normal_question_name);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		// "name"为问题，答案在NormalAnswer中显示
		holder.name.setText(temp.optString("name"));
		v.setTag(holder);
		return v;
	}

	@Override
	public int updateData(JSONArray jlist) {
		for (int index = 0; index < jlist.length(); index++) {
			data.add(jlist.optJSONObject(index));
		}
		notifyDataSetChanged();
		return data.size();
	}

	@Override
	public int replaceData(JSONArray jlist) {
		List<JSONObject> temp = new LinkedList<JSONObject>();
		for (int index = 0; index < jlist.length(); index++) {
			temp.add(jlist.optJSONObject(index));
		}
		// Later appends go to this new list, and the list given to the constructor no longer
		// changes.
		data = temp;
		notifyDataSetChanged();
		return data.size();
	}

	public static class ViewHolder {
		public TextView name;
	}
}
