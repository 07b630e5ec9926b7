/*
 * Feeds a list view with service-usage records held as JSON objects, one row per object, showing
 * shop, service name, count, time and a thumbnail. getView inflates a row only when no recycled
 * view is offered and keeps its child views in a ViewHolder stored as the view's tag, so reused
 * rows skip the lookups. updateData appends a page of results to the current list, while
 * replaceData swaps in a new list; both refresh the list view and return the new row count.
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
import com.lanritor.android.application.support.utils.TimeTurner;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.PagingListAdapter;
import com.dalberel.yunmei.base.Sculptor;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserServiceRecorderAdapter extends PagingListAdapter {

	/**
	 * Caches the row's child views so a recycled row can be filled without another findViewById
	 * pass.
	 */
	public static class ViewHolder {
		public TextView shopName;
		public TextView serviceName;
		public TextView times;
		public TextView time;
		public ImageView image;
	}

	private Context con;
	private List<JSONObject> data;
	private LayoutInflater mInflater;
	private View.OnClickListener listener;

	/**
	 * The list is kept by reference, so updateData adds to the caller's list until replaceData
	 * replaces it with a new one.
	 */
	public UserServiceRecorderAdapter(Context con, List<JSONObject> data) {
		this.con = con;
		this.data = data;
		this.mInflater = LayoutInflater.from(con);
	}

	@Override
	public int getCount() {
		return this.data.size();
	}

	@Override
	public Object getItem(int i) {
		return this.data.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The position itself serves as the id, so ids are not stable across replaceData.
		return i;
	}

	@Override
	public View getView(int i, View v, ViewGroup p) {
		JSONObject json = data.get(i);
		ViewHolder holder;
		if (v == null) {
			holder = new ViewHolder();
			v = this.mInflater
					.inflate(R.layout.user_service_record_item, null);
			holder.shopName = (TextView) v
					.findViewById(R.id.user_service_record_item_shopname);
			holder.serviceName = (TextView) v
					.findViewById(R.id.user_service_record_item_servicename);
			holder.times = (TextView) v
					.findViewById(R.id.user_service_record_item_times);
			holder.time = (TextView) v
					.findViewById(R.id.user_service_record_item_time);
			holder.image = (ImageView) v
					.findViewById(R.id.user_service_record_item_image);
		} else {
			// The holder read here was attached to the view by an earlier getView call.
			holder = (ViewHolder) v.getTag();
		}

		holder.shopName.setText("商户名称：" + json.optString("shopName"));
		holder.serviceName.setText("服务名称：" + json.optString("productName"));
		holder.times.setText("次数：" + json.optString("times"));
		holder.time.setText("时间："
				+ TimeTurner.longPaseTime(json.optLong("createTime")));
		ImageView image = holder.image;
		// The "loadImageByUrl" communication supplies the base URL that PictureLoader pairs with
		// the row's relative minurl.
		Communication cf = Sculptor.summonSculptor(con).getCommunication(
				"loadImageByUrl");
		PictureLoader.loadImageFromUrl(con, cf.getUrl(),
				json.optString("minurl"), image, R.drawable.loading);

		v.setTag(holder);
		return v;
	}

	@Override
	public int updateData(JSONArray data) {
		// An empty page leaves the list unchanged, but the view is still refreshed and the count
		// returned.
		if (data.length() > 0) {
			for (int i = 0; i < data.length(); i++) {
				this.data.add(data.optJSONObject(i));
			}
		}
		notifyDataSetChanged();
		return this.data.size();
	}

	@Override
	public int replaceData(JSONArray data) {
		// A fresh list is built rather than clearing the old one, so the list passed to the
		// constructor keeps its items.
		List<JSONObject> temp = new LinkedList<JSONObject>();
		for (int i = 0; i < data.length(); i++) {
			temp.add(data.optJSONObject(i));
		}
		this.data = temp;
		notifyDataSetChanged();
		return this.data.size();
	}

}
