/*
 * Adapts a list of treasury record JSON objects to list rows. Each row shows the note, one time
 * label and the amount in both yuan and beans. updateData appends a page of records to the current
 * list, while replaceData swaps in a new list. Both refresh the view and return the new count.
 */
package com.dalberel.yunmei.usercenter.user.treasury;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.PagingListAdapter;
import com.dalberel.yunmei.base.PriceHelper;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserTreasuryAdapter extends PagingListAdapter {
	/**
	 * At first this is the caller's list, and updateData adds to it in place. After replaceData it
	 * is a new LinkedList.
	 */
	private List<JSONObject> data;

	private LayoutInflater mInflater;

	public UserTreasuryAdapter(Context context,List<JSONObject> data) {
		this.data = data;
		mInflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the row id.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		JSONObject ob = data.get(position);
		
		ViewHolder holder = null;

		// A fresh row is inflated and its holder filled only when there is no view to reuse. A
		// reused row carries its holder in its tag, which is set again below.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.treasury_item, null);
			
			holder.content = (TextView) convertView.findViewById(R.id.treasury_item_content);
			holder.time = (TextView) convertView.findViewById(R.id.treasury_item_time);
			holder.num = (TextView) convertView.findViewById(R.id.treasury_item_num);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.content.setText(ob.optString("note"));
		// Only the first key present among date, month and year is shown, so a record with both
		// month and year shows the month.
		if(ob.has("date")){
			holder.span = ob.optString("date");
			holder.time.setText(holder.span);
		}else if(ob.has("month")){
			holder.span = ob.optString("month");
			holder.time.setText(holder.span);
		}else if(ob.has("year")){
			holder.span = ob.optString("year");
			holder.time.setText(holder.span);
		}
		// The sign is dropped, so an amount of -500 and one of 500 display the same.
		holder.num.setText(PriceHelper.getYuanFromBean(Math.abs(ob.optDouble("amount")))+"元 "+PriceHelper.getBeanFromBean(Math.abs(ob.optDouble("amount")))+"金豆");
		
		convertView.setTag(holder);
		return convertView;
	}

	public static class ViewHolder {
		public TextView content;
		public TextView time;
		public TextView num;
		
		public String span;
	}

	@Override
	public int updateData(JSONArray jlist) {
		// Each element is appended in order; an empty page still triggers a refresh and returns
		// the unchanged size.
		if(jlist.length()>0){
			for(int i=0;i<jlist.length();i++){
				data.add(jlist.optJSONObject(i));
			}
		}
		notifyDataSetChanged();
		return data.size();
	}

	@Override
	public int replaceData(JSONArray jlist) {
		// A new list is built, so the list given to the constructor is no longer referenced.
		List<JSONObject> temp = new LinkedList<JSONObject>();
		for(int i=0;i<jlist.length();i++){
			temp.add(jlist.optJSONObject(i));
		}
		data = temp;
		notifyDataSetChanged();
		return data.size();
	}
}
