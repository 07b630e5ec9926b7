/*
 * Adapter for the owned service products list: getView fills shop name, product name, type and
 * remaining uses from each JSON row and loads its thumbnail. updateData appends a page and
 * replaceData swaps in a new list; both notify the list and return the row count.
 */
package com.dalberel.yunmei.usercenter.userplus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanritor.android.application.support.model.Communication;
import com.lanritor.android.application.support.utils.PictureLoader;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.PagingListAdapter;
import com.dalberel.yunmei.base.Sculptor;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** 
 * @ClassName: UserHaveServiceAdapter 
 * @Description: 用户拥有的服务类产品列表
 */
public class UserHaveServiceAdapter extends PagingListAdapter{
	private List<JSONObject> data;
	private LayoutInflater mInflater;
	private Context con;
	
	public UserHaveServiceAdapter(Context context, List<JSONObject> data) {
		super();
		con = context;
        this.data = data;
        this.mInflater = LayoutInflater.from(context);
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
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		JSONObject json = data.get(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// Child views are looked up only on inflation; recycled rows reuse the holder stored
			// as the tag.
			convertView = mInflater.inflate(R.layout.user_service_item, null);
			viewHolder.shopname = (TextView) convertView.findViewById(R.id.user_service_item_shopname);
			viewHolder.name = (TextView) convertView.findViewById(R.id.user_service_item_name);
			viewHolder.type = (TextView) convertView.findViewById(R.id.user_service_item_type);
			viewHolder.times = (TextView) convertView.findViewById(R.id.user_service_item_times);
			viewHolder.image = (ImageView) convertView.findViewById(R.id.user_service_item_image);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		ImageView image = viewHolder.image;
		viewHolder.shopname.setText("商户名称："+json.optString("shopname"));
		viewHolder.name.setText("服务名称："+json.optString("productname"));
		viewHolder.type.setText("服务类别："+json.optString("producttype"));
		// optInt yields 0 when remainnum is missing.
		viewHolder.times.setText("剩余次数："+json.optInt("remainnum"));

		Communication cf = Sculptor.summonSculptor(con).getCommunication("loadImageByUrl");
		// Loaded even when minurl is empty, with the loading drawable as the placeholder; unlike
		// the portrait code in the other adapters, there is no empty-string branch.
		PictureLoader.loadImageFromUrl(con, cf.getUrl(), json.optString("minurl"), image, R.drawable.loading);

		convertView.setTag(viewHolder);
		return convertView;
	}
	
	@Override
	public int updateData(JSONArray jlist) {
		// An empty array adds no rows but still triggers a redraw.
		if(jlist.length() > 0){
			for(int i = 0 ; i < jlist.length() ; i++)
				data.add(jlist.optJSONObject(i));
		}
    	notifyDataSetChanged();
    	return data.size();
	}

	@Override
	public int replaceData(JSONArray jlist) {
		// A new list replaces the old one, so the caller's original list no longer backs the
		// adapter.
		LinkedList<JSONObject> list = new LinkedList<JSONObject>();
		for(int i = 0 ; i < jlist.length() ; i++){
			list.add(jlist.optJSONObject(i));
		}
    	data = list;
    	notifyDataSetChanged();
    	return data.size();
	}

	public static class ViewHolder {
		public TextView name;
		public TextView shopname;
		public TextView type;
		public TextView times;
		public ImageView image;
	}
}
