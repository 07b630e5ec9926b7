/*
 * Paged list adapter for feedback entries stored as JSONObjects. Each row shows the content, the
 * reply state and the creation time through a recycled ViewHolder. updateData appends a page and
 * replaceData swaps in a freshly built list; both refresh the view and return the total. Until the
 * first replace, rows are added to the caller's own list, so the caller sees them too.
 */
package com.dalberel.yunmei.usercenter.feedback;

import android.content.Context;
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
 * 投诉建议列表，getItem返回该行的JSON，Feedback把它的字符串传给FeedbackInfo
 */
public class FeedbackAdapter extends PagingListAdapter {

	private List<JSONObject> data;
	private LayoutInflater mInflater;

	public FeedbackAdapter(Context context, List<JSONObject> data) {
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
		// The row is inflated only when no recycled view is passed in. setTag below reattaches the
		// holder on both paths.
		if (v == null) {
			holder = new ViewHolder();
			v = mInflater.inflate(R.layout.feed_back_item, null);
			holder.content = (TextView) v.findViewById(R.id.feed_back_item_content);
			holder.state = (TextView) v.findViewById(R.id.feed_back_item_state);
			holder.time = (TextView) v.findViewById(R.id.feed_back_item_time);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		holder.content.setText(temp.optString("content"));
		// 状态1表示已有回复，与FeedbackInfo的判断一致
		holder.state.setText(temp.optInt("state") == 1 ? "已回复" : "未回复");
		// This list reads "createTime", unlike the lower-case key used by the income list.
		holder.time.setText(TimeTurner.longPaseTime(temp.optLong("createTime")));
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
		data = temp;
		notifyDataSetChanged();
		// Returns the total count of the new list.
		return data.size();
	}

	public static class ViewHolder {
		public TextView content;
		public TextView state;
		public TextView time;
	}
}
