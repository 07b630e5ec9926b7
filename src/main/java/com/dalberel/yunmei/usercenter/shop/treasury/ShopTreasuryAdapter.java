/*
 * Adapts a list of treasury record JSON objects to list rows. getView shows each record's note,
 * its date, month or year label, and the absolute amount in cloud coins. updateData appends a page
 * of records to the current list, while replaceData swaps in a freshly built list. Both refresh
 * the view and return the new row count.
 */
package com.dalberel.yunmei.usercenter.shop.treasury;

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

/**
 * @Description 金库云币记录列表的Adapter
 *
 */
public class ShopTreasuryAdapter extends PagingListAdapter {

	/**
	 * Starts as the caller's own list, so updateData appends to it until replaceData swaps in a
	 * new LinkedList.
	 */
	private List<JSONObject> data;
	private LayoutInflater mInflater; 
	
	
	public static class ViewHolder {
		public TextView content;				/** 内容 */
		public TextView time;					/** 时间 */
		public TextView num;					/** 云币数量 */
		public String span;						/** 时间段 */
	}
	
	public ShopTreasuryAdapter( Context context, List<JSONObject> data ) {
		
		this.data = data;
		mInflater = LayoutInflater.from( context );
	}
	
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem( int i ) {
		return data.get( i );
	}

	@Override
	public long getItemId( int i ) {
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		JSONObject jItem = data.get( position );

		ViewHolder holder;
		// Recycled rows reuse the holder stored as the view tag, which is set again at the end of
		// each call.
		if ( convertView == null ) {
			holder = new ViewHolder();
			convertView = mInflater.inflate( R.layout.treasury_item, null );
			holder.content = (TextView) convertView.findViewById( R.id.treasury_item_content );
			holder.time = (TextView) convertView.findViewById( R.id.treasury_item_time );
			holder.num = (TextView) convertView.findViewById( R.id.treasury_item_num );
		} else {
			 holder = (ViewHolder) convertView.getTag();
		} 
		
		holder.content.setText(jItem.optString("note"));
		
		// Date wins over month, and month over year; a record with none of them keeps whatever
		// time text the recycled row last showed.
		if(jItem.has("date")){
			holder.span = jItem.optString("date");
			holder.time.setText(holder.span);
		}else if(jItem.has("month")){
			holder.span = jItem.optString("month");
			holder.time.setText(holder.span);
		}else if(jItem.has("year")){
			holder.span = jItem.optString("year");
			holder.time.setText(holder.span);
		}
		
		// The sign is dropped, so an amount of -300 displays as getCloudFromCloud(300.0) followed
		// by "云币".
		holder.num.setText(PriceHelper.getCloudFromCloud(Math.abs(jItem.optDouble("amount"))) + "云币");
		
		convertView.setTag( holder );

		return convertView;
	}
	
	@Override
	public int updateData(JSONArray jlist) {
		// An empty page adds nothing but still refreshes the view and returns the current size.
		if ( jlist.length() > 0 ) {
			for ( int i = 0; i < jlist.length(); ++ i ) {
				data.add( jlist.optJSONObject( i ) );
			}
		}
	
		notifyDataSetChanged();
		return data.size();
	}

	@Override
	public int replaceData(JSONArray jlist) {
		// Builds a new list instead of clearing the old one, so the caller's original list is left
		// untouched.
		List<JSONObject> newData = new LinkedList<JSONObject>();
		for ( int i = 0; i < jlist.length(); ++ i ) {
			newData.add( jlist.optJSONObject( i ) );
		}
		data = newData;
	
		notifyDataSetChanged();
		return data.size(); 
	}
}
