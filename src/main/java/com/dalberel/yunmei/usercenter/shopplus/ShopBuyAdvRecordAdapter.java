/*
 * Paged adapter for advertising purchase records, one row per JSON object showing the note, the
 * count with its cost, and the creation time. Rows live in one list: updateData appends to it and
 * replaceData swaps it out. Both then refresh the list and return the new row count. Row views are
 * recycled through a ViewHolder kept as the view's tag.
 */
package com.dalberel.yunmei.usercenter.shopplus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanritor.android.application.support.utils.TimeTurner;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.PagingListAdapter;
import com.dalberel.yunmei.base.PriceHelper;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 广告购买记录，每行一次购买：说明、条数和花费的云币、时间
 */
public class ShopBuyAdvRecordAdapter extends PagingListAdapter {

	private List<JSONObject> data;
	private LayoutInflater mInflater;

	/**
	 * The row has no button, so the listener is taken for the same signature as
	 * SeeAdvRecordAdapter and not attached to any view.
	 */
	public ShopBuyAdvRecordAdapter(Context context, List<JSONObject> data,
			View.OnClickListener listener) {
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
		if (v == null) {
			holder = new ViewHolder();
			v = mInflater.inflate(R.layout.shop_buy_adv_record_item, null);
			holder.content = (TextView) v.findViewById(R.id.shop_buy_adv_record_item_content);
			holder.num = (TextView) v.findViewById(R.id.shop_buy_adv_record_item_num);
			holder.time = (TextView) v.findViewById(R.id.shop_buy_adv_record_item_time);
		} else {
			// A recycled row already carries its holder from the setTag below, so the three
			// TextViews are not looked up again.
			holder = (ViewHolder) v.getTag();
		}
		holder.content.setText(temp.optString("note"));
		holder.num.setText(temp.optInt("num") + "条  "
				+ PriceHelper.getCloudFromCloud(Math.abs(temp.optDouble("amount"))) + "云币");
		holder.time.setText(TimeTurner.longPaseTime(temp.optLong("createtime")));
		v.setTag(holder);
		return v;
	}

	@Override
	public int updateData(JSONArray jlist) {
		for (int index = 0; index < jlist.length(); index++) {
			// Appends to the current list, which stays the constructor's list until replaceData
			// runs, so the caller's list grows too.
			data.add(jlist.optJSONObject(index));
		}
		notifyDataSetChanged();
		return data.size();
	}

	@Override
	public int replaceData(JSONArray jlist) {
		// A fresh list is built, so later appends no longer touch the list given to the
		// constructor.
		List<JSONObject> temp = new LinkedList<JSONObject>();
		for (int index = 0; index < jlist.length(); index++) {
			temp.add(jlist.optJSONObject(index));
		}
		data = temp;
		notifyDataSetChanged();
		return data.size();
	}

	public static class ViewHolder {
		public TextView content;
		public TextView num;
		public TextView time;
	}
}
