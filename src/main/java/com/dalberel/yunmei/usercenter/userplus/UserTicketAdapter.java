/*
 * Binds coupon JSON objects to list rows showing the shop and product names, quantity, face amount
 * and minimum spend, with both amounts converted by PriceHelper.getBeanFromCloud and labelled in
 * gold beans. Rows are inflated only when no recycled view is offered, and their child views are
 * cached in a ViewHolder kept as the view's tag. updateData appends a page to the current list,
 * while replaceData swaps in a new list; both refresh the view and return the row count.
 */
package com.dalberel.yunmei.usercenter.userplus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.PagingListAdapter;
import com.dalberel.yunmei.base.PriceHelper;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 我的优惠券适配器
 */
public class UserTicketAdapter extends PagingListAdapter {

	/**
	 * Holds a row's child views so reused rows skip findViewById; getView never sets anything on
	 * image.
	 */
	public static class ViewHolder {
		public ImageView image;
		public TextView content;
		public TextView num;
		public TextView price;
		public TextView priceLimit;
	}

	private Context con;
	private List<JSONObject> data;
	private LayoutInflater mInflater;
	private View.OnClickListener listener;

	/**
	 * The list is kept by reference, so appended pages land in the caller's list until replaceData
	 * swaps it out.
	 */
	public UserTicketAdapter(Context con, List<JSONObject> data) {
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
		return i;
	}

	@Override
	public View getView(int i, View v, ViewGroup p) {
		JSONObject json = data.get(i);
		ViewHolder holder;
		// Only a new row needs inflating and lookups; a recycled one carries its holder in the tag
		// set below.
		if (v == null) {
			holder = new ViewHolder();
			v = this.mInflater.inflate(
					R.layout.user_ticket_item, null);
			holder.content = (TextView) v
					.findViewById(R.id.user_ticket_item_content);
			holder.num = (TextView) v
					.findViewById(R.id.user_ticket_item_num);
			holder.price = (TextView) v
					.findViewById(R.id.user_ticket_item_price);
			holder.priceLimit = (TextView) v
					.findViewById(R.id.user_ticket_item_limit);
			holder.image = (ImageView) v.findViewById(R.id.user_ticket_item_image);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		holder.content.setText(json.optString("shopName") + "\n" + json.optString("productName"));
		// optInt yields 0 for a missing quantity.
		holder.num.setText("数量：" + json.optInt("quantity"));
		// Missing amounts default to 0 before conversion, so such coupons show the converted value
		// of zero rather than failing.
		holder.price.setText("票面金额：" + PriceHelper.getBeanFromCloud(json.optDouble("amount", 0))+"金豆");
		holder.priceLimit.setText("使用门槛：" + PriceHelper.getBeanFromCloud(json.optDouble("amountLimit", 0))+"金豆");

		// The tag is set on every call, which lets the next reuse of this view read the holder
		// back.
		v.setTag(holder);
		return v;
	}

	@Override
	public int updateData(JSONArray data) {
		// An empty page adds nothing, but the view is still refreshed and the current count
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
		// Builds a new list instead of clearing the old one, so earlier pages are dropped without
		// touching the list from the constructor.
		List<JSONObject> temp = new LinkedList<JSONObject>();
		for (int i = 0; i < data.length(); i++) {
			temp.add(data.optJSONObject(i));
		}
		this.data = temp;
		notifyDataSetChanged();
		return this.data.size();
	}

}
