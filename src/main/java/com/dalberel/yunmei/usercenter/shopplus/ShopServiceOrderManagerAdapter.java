/*
 * Holds the service orders as JSON objects and binds each one to a row that shows its total and
 * remaining uses, product name, buyer, purchase time and thumbnail. replaceData swaps in a whole
 * new list and updateData appends to the current one. Both refresh the view and return the new row
 * count, and getCount, getItem and getView read whichever list is current.
 */
package com.dalberel.yunmei.usercenter.shopplus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanritor.android.application.support.model.Communication;
import com.lanritor.android.application.support.utils.PictureLoader;
import com.lanritor.android.application.support.utils.TimeTurner;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.PagingListAdapter;
import com.dalberel.yunmei.base.Sculptor;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopServiceOrderManagerAdapter extends PagingListAdapter {
	/**
	 * replaceData replaces this reference instead of clearing it, so the list passed to the
	 * constructor is used only until the first replace.
	 */
	private List<JSONObject> data;
	private Context con;
	private LayoutInflater mInflater;
	public ShopServiceOrderManagerAdapter(Context context, List<JSONObject> list) {
		this.con=context;
		this.data = list;
		mInflater = LayoutInflater.from(context);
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
		// The row id is just the position, so it does not stay fixed for an order across reloads.
		return i;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		JSONObject json = data.get(position);
		ViewHolder viewHolder;
		// A new row inflates the layout and looks up its views once; a recycled row reuses the
		// holder stored in its tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.shop_service_order_item,null);
			viewHolder.content = (TextView) convertView.findViewById(R.id.shop_service_order_item_content);
			viewHolder.image = (ImageView) convertView.findViewById(R.id.shop_service_order_item_image);
			viewHolder.servceName=(TextView) convertView.findViewById(R.id.shop_service_order_item_servicename);
			viewHolder.userName=(TextView) convertView.findViewById(R.id.shop_service_order_item_username);
			viewHolder.time=(TextView) convertView.findViewById(R.id.shop_service_order_item_time);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// optInt gives 0 for a missing count, so such a row shows 0 instead of failing.
		viewHolder.content.setText("次数："+json.optInt("totalnum")+" 剩余次数："+json.optInt("remainnum"));
		viewHolder.servceName.setText(json.optString("productname"));
		viewHolder.userName.setText("买家："+json.optString("personname"));
		viewHolder.time.setText("购买时间："+TimeTurner.longPaseTime(json.optLong("createtime")));
		
		ImageView image=viewHolder.image;
		// The image base URL comes from the "loadImageByUrl" communication and is passed with the
		// order's "minurl", with head_default as the default drawable.
		Communication cf = Sculptor.summonSculptor(con).getCommunication(
				"loadImageByUrl");
		PictureLoader.loadImageFromUrl(con,cf.getUrl(),json.optString("minurl"),image,R.drawable.head_default);
        
		// The tag is set on every bind, so a recycled row always carries its holder when it
		// reaches the else branch.
		convertView.setTag(viewHolder);
		return convertView;
	}
	public static class ViewHolder {
		public ImageView image;
		public TextView content;
		public TextView servceName;
		public TextView userName;
		public TextView time;
	}
	
	@Override
	public int updateData(JSONArray jlist) {
		// An empty page adds nothing, but the view is still notified and the current size is
		// returned.
		if (jlist.length() > 0) {
			for (int i = 0; i < jlist.length(); i++) {
				data.add(jlist.optJSONObject(i));
			}
		}
		this.notifyDataSetChanged();
		return data.size();
	}
	
	@Override
	public int replaceData(JSONArray jlist) {
		// A fresh list is built in full before it replaces data, so the old rows stay in place
		// until the swap.
		List<JSONObject> d=new LinkedList<JSONObject>();
		for (int i = 0; i < jlist.length(); i++) {
			d.add(jlist.optJSONObject(i));
		}
		data = d;
		this.notifyDataSetChanged();
		return data.size();
	}
}
