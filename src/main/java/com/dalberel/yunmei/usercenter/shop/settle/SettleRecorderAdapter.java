/*
 * Backs the settlement record list with a list of JSON records. updateData appends a page and
 * replaceData swaps in a new list; both notify the view and return the new size. getView binds
 * each record's payamount, charges, confirmtime and the sum of the two amounts to a recycled row
 * through ViewHolder.
 */
package com.dalberel.yunmei.usercenter.shop.settle;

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

public class SettleRecorderAdapter extends PagingListAdapter {
	/**
	 * replaceData swaps this reference, so the list given to the constructor is used only until
	 * the first replace.
	 */
	private List<JSONObject> data;
	private LayoutInflater mInflater;

	public SettleRecorderAdapter(Context context, List<JSONObject> data) {
		this.data = data;
		mInflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int i) {
		return data.get(i);
	}

	/**
	 * The item id is just the position.
	 */
	public long getItemId(int i) {
		return i;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		JSONObject json = data.get(position);
		// A new row is inflated and its views looked up once; a recycled row gets its holder back
		// from the view tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.settle_recorder_item, null);
			holder.money = (TextView) convertView
					.findViewById(R.id.settle_recorder_money);
			holder.cost = (TextView) convertView
					.findViewById(R.id.settle_recorder_cost);
			holder.time = (TextView) convertView
					.findViewById(R.id.settle_recorder_time);
			holder.total = (TextView) convertView
			.findViewById(R.id.settle_recorder_total);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// org.json optDouble yields NaN for a missing key; both amounts are formatted by
		// getYuanFromCloud.
		holder.money.setText("金额："+PriceHelper.getYuanFromCloud(Double.valueOf(json.optDouble("payamount"))));
		holder.cost.setText("手续费："+PriceHelper.getYuanFromCloud(Double.valueOf(json.optDouble("charges"))));
		// optLong yields 0 when confirmtime is missing.
		holder.time.setText(TimeTurner.longPaseDate(json.optLong("confirmtime")));
		// The total is payamount plus charges, each passed through PriceHelper.getDouble, summed
		// with PriceHelper.add, then formatted like the other amounts.
		holder.total.setText("合计："+PriceHelper.getYuanFromCloud(Double.valueOf(PriceHelper.add(PriceHelper.getDouble(Double.valueOf(json.optDouble("payamount"))), PriceHelper.getDouble(Double.valueOf(json.optDouble("charges")))))));
		// The tag is set on every bind, so freshly inflated rows carry their holder when they are
		// recycled.
		convertView.setTag(holder);
		return convertView;
	}

	@Override
	public int updateData(JSONArray jlist) {
		// Appends each element in order as optJSONObject returns it; an empty page still notifies
		// and returns the current size.
		if (jlist.length() > 0) {
			for (int i = 0; i < jlist.length(); i++) {
				data.add(jlist.optJSONObject(i));
			}
		}
		notifyDataSetChanged();
		return data.size();
	}
	@Override
	public int replaceData(JSONArray jlist) {
		// Only records that have payamount are kept, so after a refresh the returned size can be
		// smaller than jlist.length().
		List<JSONObject> list = new LinkedList<JSONObject>();
		for (int i = 0; i < jlist.length(); i++) {
		JSONObject json = jlist.optJSONObject(i);
		if(json.has("payamount"))
			list.add(json);
		}
		data = list;

		notifyDataSetChanged();
		return data.size();
	}
	public static class ViewHolder {
		public TextView money;
		public TextView cost;
		public TextView time;
		public TextView total;
	}
}
