/*
 * Binds a list of address JSON objects to list rows, showing recipient, phone and one joined
 * region-and-detail line per row. Each row carries two buttons whose tags hold what the activity's
 * listeners read back: the update button gets the full JSON text and the delete button gets the
 * numeric id as a string. updateData appends a page of results to the current list, while
 * replaceData swaps in a new list. Both notify the view and return the resulting row count.
 */
package com.dalberel.yunmei.usercenter.user.address;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.PagingListAdapter;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddressAdapter extends PagingListAdapter{
	private LayoutInflater mInflater;  
	/**
	 * Backing rows. The constructor keeps the caller's list, so appends in updateData land in that
	 * same list until replaceData swaps in a new one.
	 */
	private List<JSONObject> data;
	private Context con;
	private View.OnClickListener	deleteListener;
	private View.OnClickListener	updateListener;
	public AddressAdapter(Context context, List<JSONObject> data,View.OnClickListener delete,View.OnClickListener update) {  
		con=context;
		this.data=data;
		mInflater = LayoutInflater.from(con);
		deleteListener=delete;
		updateListener=update;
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
		// The row id is just the position, so it changes whenever rows shift.
		return i;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final JSONObject json=data.get(position);
		ViewHolder viewHolder; 
		// A new row view is inflated and its child views are cached in a ViewHolder. A recycled
		// view returns the holder stored in its tag at the end of this method.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.personal_addr_manager_item, null);
			viewHolder.update=(Button)convertView.findViewById(R.id.personal_addr_manager_item_updata);
			viewHolder.delete=(Button)convertView.findViewById(R.id.personal_addr_manager_item_delete);
			viewHolder.addr=(TextView)convertView.findViewById(R.id.personal_addr_manager_item_addr); 
			viewHolder.phone=(TextView)convertView.findViewById(R.id.personal_addr_manager_item_phone); 
			viewHolder.name=(TextView)convertView.findViewById(R.id.personal_addr_manager_item_name); 
		}else{
			viewHolder = (ViewHolder) convertView.getTag(); 
		}
		
		// Tags and texts are rewritten on every bind because a recycled view may still hold
		// another row's values.
		viewHolder.update.setTag(json.toString());
		viewHolder.update.setOnClickListener(updateListener);
		// optLong yields 0 when id is missing, so such a row's delete button carries the tag "0".
		viewHolder.delete.setTag(String.valueOf(json.optLong("id")));
		viewHolder.delete.setOnClickListener(deleteListener);
		// Missing fields print as empty strings: with province A, city B, no county and detail D
		// the line reads "A，B，，D，邮政编码：" followed by the postcode.
		viewHolder.addr.setText(json.optString("province")+"，"+
				json.optString("city")+"，"+
				json.optString("county")+"，"+
				json.optString("detail")+"，邮政编码："+
				json.optString("postcode"));
		viewHolder.phone.setText("联系电话："+json.optString("phone"));
		viewHolder.name.setText("收件人："+json.optString("consignee")+",");
		viewHolder.id=json.optString("id");
		convertView.setTag(viewHolder); 
		return convertView;
	}

	@Override
	public int updateData(JSONArray jlist) {
		// An empty page adds nothing, but the method still notifies and returns the unchanged
		// size.
		if(jlist.length()>0){
			for(int i=0;i<jlist.length();i++){
				this.data.add(jlist.optJSONObject(i));
			}
		}
		notifyDataSetChanged();
		return data.size();
	}

	@Override
	public int replaceData(JSONArray jlist) {
		// Builds a fresh list rather than clearing the old one, so the list passed to the
		// constructor is no longer used afterwards.
		List<JSONObject> list=new LinkedList<JSONObject>();
		for(int i=0;i<jlist.length();i++){
			list.add(jlist.optJSONObject(i));
		}
		data=list;
		notifyDataSetChanged();
		return data.size();
	}

	public static class ViewHolder { 
		public Button update; 
		public Button delete; 
		public TextView addr; 
		public TextView name; 
		public TextView phone; 
		public String id;
	} 
	
}
