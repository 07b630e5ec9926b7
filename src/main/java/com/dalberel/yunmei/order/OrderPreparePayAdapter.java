/*
 * Backs the pending-payment list with an in-memory list of order JSON objects, one row per order
 * showing order number, shop name and price. replaceData swaps in a fresh list built from a JSON
 * array, updateData appends to the current one, and remove drops a single row. Each of these
 * notifies the list and returns the new size, which OrderPreparePay shows as the remaining count.
 */
package com.dalberel.yunmei.order;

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
 * 待支付订单界面的adapter
 */
public class OrderPreparePayAdapter extends PagingListAdapter {

	private Context con;
	/**
	 * Replaced wholesale by replaceData, so after the first replace the list given to the
	 * constructor is no longer the one shown.
	 */
	private List<JSONObject> data;
	private LayoutInflater mInflater;

	public OrderPreparePayAdapter(Context context, List<JSONObject> data) {
		con = context;
		this.data = data;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int arg0) {
		return data.get(arg0);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public JSONObject getItemData(int position) {
		return data.get(position);
	}
	
	/**
	 * Removes by index and shifts later rows down; e.g. removing index 1 of 3 orders returns 2. An
	 * index outside 0..size-1 makes the list throw IndexOutOfBoundsException.
	 */
	public int remove(int position){
		data.remove(position);
		notifyDataSetChanged();
		return data.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		JSONObject json = data.get(position);
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.order_prepare_pay_item,
					null);
			viewHolder.orderNo = (TextView) convertView
					.findViewById(R.id.order_prepare_pay_item_orderid);
			viewHolder.shopName = (TextView) convertView
					.findViewById(R.id.order_prepare_pay_item_name);
			viewHolder.totalPrice = (TextView) convertView
					.findViewById(R.id.order_prepare_pay_item_price);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// saleamt is read with optDouble and passed through PriceHelper twice, once for the yuan
		// part and once for the 金豆 part of the same amount.
		viewHolder.totalPrice.setText((PriceHelper.getYuanFromBean(json
				.optDouble("saleamt")))
				+ "元 " + PriceHelper.getBeanFromBean(json.optDouble("saleamt")) + "金豆");
		viewHolder.orderNo.setText("订单号：" + json.optString("no"));
		viewHolder.shopName.setText("商户名称：" + json.optString("shopname"));
		// Tagging on every bind is needed for fresh views so that a later recycle finds the
		// holder; for recycled views it sets the same holder again.
		convertView.setTag(viewHolder);
		return convertView;
	}

	@Override
	public int updateData(JSONArray jlist) {
		// The length check only skips the loop; notifyDataSetChanged and the size return still run
		// for an empty array.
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
		List<JSONObject> list = new LinkedList<JSONObject>();
		for (int i = 0; i < jlist.length(); i++) {
			list.add(jlist.optJSONObject(i));
		}

		data = (list);
		notifyDataSetChanged();
		return data.size();
	}

	public static class ViewHolder {
		public TextView totalPrice;
		public TextView orderNo;
		public TextView shopName;
		public String id;
	}

}
