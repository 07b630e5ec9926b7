/*
 * Holds a service order's use records as JSON objects and binds each one to a row that shows the
 * user, service name, use count, time and thumbnail. It reads camelCase keys ("personName",
 * "productName", "createTime", "minUrl"), unlike the order list adapter. replaceData swaps in a
 * freshly built list and updateData appends a page. Both notify the view and return the resulting
 * row count.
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

public class ShopServiceRecorderAdapter extends PagingListAdapter {
	/**
	 * This reference is replaced, not cleared, by replaceData, so the constructor's list is used
	 * only until the first replace.
	 */
	private List<JSONObject> data;
	private Context con;
	private LayoutInflater mInflater;
	private View.OnClickListener listener;

	public ShopServiceRecorderAdapter(Context context, List<JSONObject> list) {
		this.con = context;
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
		// The row id is the position, so it is not fixed for a record across reloads.
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		JSONObject json = data.get(position);

		ViewHolder viewHolder;
		// A new row inflates the layout and looks up its five views once; a recycled row takes the
		// holder from its tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.shop_service_record_item,
					null);
			viewHolder.userName = (TextView) convertView
					.findViewById(R.id.shop_service_record_item_username);
			viewHolder.serviceName = (TextView) convertView
					.findViewById(R.id.shop_service_record_item_servicename);
			viewHolder.times = (TextView) convertView
					.findViewById(R.id.shop_service_record_item_times);
			viewHolder.time = (TextView) convertView
					.findViewById(R.id.shop_service_record_item_time);
			viewHolder.image = (ImageView) convertView
					.findViewById(R.id.shop_service_record_item_image);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.userName.setText("用户：" + json.optString("personName"));
		viewHolder.serviceName.setText("服务名称：" + json.optString("productName"));
		// optString gives an empty string when "times" is missing, so the row then shows only its
		// label.
		viewHolder.times.setText("次数：" + json.optString("times"));
		// optLong gives 0 for a missing "createTime", and that 0 is still passed to TimeTurner for
		// formatting.
		viewHolder.time.setText("时间：" + TimeTurner.longPaseTime(json.optLong("createTime")));
		
		ImageView image=viewHolder.image;
		Communication cf = Sculptor.summonSculptor(con).getCommunication(
				"loadImageByUrl");
		// The thumbnail URL is built from the "loadImageByUrl" base and "minUrl", with the loading
		// drawable as the default.
		PictureLoader.loadImageFromUrl(con,cf.getUrl(),json.optString("minUrl"),image,R.drawable.loading);

		// The tag is set on every bind so the else branch above always finds a holder on a
		// recycled row.
		convertView.setTag(viewHolder);
		return convertView;
	}

	public static class ViewHolder {
		public ImageView image;
		public TextView userName;
		public TextView serviceName;
		public TextView times;
		public TextView time;
	}

	@Override
	public int updateData(JSONArray jlist) {
		// An empty page adds nothing, but the view is still notified and the current count is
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
		// The new list is built in full before it replaces data, so the adapter never exposes a
		// half-filled list.
		List<JSONObject> d = new LinkedList<JSONObject>();
		for (int i = 0; i < jlist.length(); i++) {
			d.add(jlist.optJSONObject(i));
		}
		data = d;
		this.notifyDataSetChanged();
		return data.size();
	}
}
