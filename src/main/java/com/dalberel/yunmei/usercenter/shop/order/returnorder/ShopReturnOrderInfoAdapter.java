/*
 * Shows return orders as one flat list in which each order's header row is followed by a row for
 * each of its products. The constructor and replaceData rebuild the row list, updateData appends a
 * page of orders, and both of these methods refresh the list and return the row count. getView
 * picks the header or product layout by whether the row's JSON has a "children" key. A header's
 * contact button opens MessageChat for that order's person.
 */
package com.dalberel.yunmei.usercenter.shop.order.returnorder;

import android.content.Context;
import android.content.Intent;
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
import com.dalberel.yunmei.messagecenter.MessageChat;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopReturnOrderInfoAdapter extends PagingListAdapter {
	
	/**
	 * Rows in display order: each order object, then its child product objects; a row's index is
	 * its list position.
	 */
	private List<JSONObject> data;
	private LayoutInflater mInflater;
	private Context con;
	
	public ShopReturnOrderInfoAdapter(Context context, List<JSONObject> items) {
		con = context;
		mInflater = LayoutInflater.from(context);
		data = new LinkedList<JSONObject>();
		initData(items);
	}
	
	// Flattens each order and its "children" products into a single row list
	private void initData(List<JSONObject> items) {
		data.clear();
		for (int i = 0; i < items.size(); i++) {
			// Example: orders A (two children) and B (one child) give five rows: A, A1, A2, B, B1.
			JSONArray ja = items.get(i).optJSONArray("children");
			data.add(items.get(i));
			for (int j = 0; j < ja.length(); j++) {
				data.add(ja.optJSONObject(j));
			}
		}
	}
	
	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		// The id is just the position, so it follows the row's slot, not the order, after
		// replaceData.
		return position;
	}
	
	public static class ViewHolder {
		public TextView name;
		public TextView translate;
		public TextView id;
	}
	
	public static class ChildrenHolder {
		public ImageView image;
		public TextView trucePrice;
		public TextView price;
		public TextView num;
		public TextView content;
		public TextView priceText;
	}

	public View getView(int position, View convertView, final ViewGroup parent) {
		JSONObject json = data.get(position);
		ViewHolder viewHolder = null;
		ChildrenHolder ch = null;
		// A recycled view is reused only when its holder kind matches the row kind; e.g. a product
		// view (ChildrenHolder tag) offered for an order row gives true != false, so a header is
		// inflated instead.
		if (convertView == null || json.has("children") != (convertView.getTag() instanceof ViewHolder)){
			if (json.has("children")) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.order_confirm_and_info_item_head, null);
				viewHolder.name = (TextView)convertView.findViewById(R.id.order_confirm_and_info_head_name);
				viewHolder.translate = (TextView)convertView.findViewById(R.id.order_confirm_and_info_head_translate);
				viewHolder.id = (TextView)convertView.findViewById(R.id.order_confirm_and_info_head_orderid);
				// The listener is attached once per inflated header and reads the order from the
				// button's tag, which is reset on every bind, so a recycled header opens chat for
				// its current order.
				viewHolder.translate.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						JSONObject j = (JSONObject) v.getTag();
						Intent intent = new Intent(con, MessageChat.class);
						// optLong yields 0 when "personid" is absent, so the extra becomes "0".
						intent.putExtra("anotherId", String.valueOf(j.optLong("personid")));
						intent.putExtra("anotherUrl", j.optString("portraiturl"));
						intent.putExtra("type", 2);
						// NEW_TASK lets the chat start from a Context that need not be an
						// Activity.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						con.startActivity(intent);
					}
				});
				convertView.setTag(viewHolder);
			}else{
				ch = new ChildrenHolder();
				convertView = mInflater.inflate(R.layout.order_confirm_and_info_item_body, null);
				ch.image = (ImageView)convertView.findViewById(R.id.order_confirm_and_info_body_image);
				ch.content = (TextView)convertView.findViewById(R.id.order_confirm_and_info_body_content);
				ch.trucePrice = (TextView)convertView.findViewById(R.id.order_confirm_and_info_body_price);
 				ch.num = (TextView)convertView.findViewById(R.id.order_confirm_and_info_body_num);
 				ch.priceText = (TextView)convertView.findViewById(R.id.textView9);
 				ch.priceText.setVisibility(View.INVISIBLE);
				convertView.setTag(ch);
			}
		}else {
			if (convertView.getTag() instanceof ChildrenHolder) {
				ch = (ChildrenHolder)convertView.getTag();
			}else if (convertView.getTag() instanceof ViewHolder) {
				viewHolder = (ViewHolder) convertView.getTag();
			}
		}
		if (ch != null) {
			// The image address is built from the base URL of the "loadImageByUrl" communication
			// plus the row's "minurl", with the loading drawable shown meanwhile.
			Communication ifif = Sculptor.summonSculptor(con).getCommunication("loadImageByUrl");
			PictureLoader.loadImageFromUrl(con, ifif.getUrl(), json.optString("minurl"), ch.image, R.drawable.loading);
			ch.content.setText(json.optString("productname"));
			ch.num.setText(String.valueOf(json.optInt("productnum")));
		}
		if (viewHolder != null) {
			// Rebinding the tag each time keeps the click handler pointing at this row's order.
			viewHolder.translate.setTag(json);
			viewHolder.name.setText(json.optString("personname"));
			viewHolder.translate.setText("联系买家");
		}
		return convertView;
	}

	public int updateData(JSONArray jlist) {
		// An empty page leaves rows untouched and skips the refresh, but still returns the current
		// count.
		if (jlist.length() > 0) {
			for (int i = 0; i < jlist.length(); i++) {
				JSONArray ja = jlist.optJSONObject(i).optJSONArray("children");
				data.add(jlist.optJSONObject(i));
				for (int j = 0; j < ja.length(); j++) {
					data.add(ja.optJSONObject(j));
				}
			}
			
			notifyDataSetChanged();
		}
		return data.size();
	}

	public int replaceData(JSONArray jlist) {
		// The JSONArray is copied into a list so initData can clear and rebuild the rows, dropping
		// all earlier pages.
		List<JSONObject> list = new LinkedList<JSONObject>();
		for (int i = 0; i < jlist.length(); i++) {
			list.add(jlist.optJSONObject(i));
		}
		initData(list);
		notifyDataSetChanged();
		// This count includes product rows, not just orders.
		return data.size();
	}
}
