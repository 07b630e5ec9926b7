/*
 * Adapter for the return-order list. It keeps a list of order JSON objects and binds each one to a
 * row showing status, order number, shop name, price and a strip of thumbnails built from the
 * order's "children". updateData appends a page and replaceData swaps in a new list; both refresh
 * the view and return the new size. Row views are cached in a ViewHolder kept as the row's tag.
 */
package com.dalberel.yunmei.usercenter.user.order.returnorder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanritor.android.application.support.model.Communication;
import com.lanritor.android.application.support.utils.PictureLoader;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.PagingListAdapter;
import com.dalberel.yunmei.base.PriceHelper;
import com.dalberel.yunmei.base.Sculptor;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserReturnOrderManagerAdapter extends PagingListAdapter {

	private Context con;
	/**
	 * Replaced wholesale by replaceData, so the list given to the constructor is only used until
	 * the first replace.
	 */
	private List<JSONObject> data;
	private LayoutInflater mInflater;

	public UserReturnOrderManagerAdapter(Context con, List<JSONObject> data) {
		this.con = con;
		this.data = data;
		mInflater = LayoutInflater.from(con);
	}

	/**
	 * Same element as getItem, but already typed as JSONObject.
	 */
	public JSONObject getItemData(int i) {
		return (JSONObject) data.get(i);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int i) {
		return (JSONObject) data.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View convertView, ViewGroup viewGroup) {
		JSONObject json = (JSONObject) data.get(i);
		ViewHolder vh;
		// A new row looks up its views once; the holder is attached at the end of getView and
		// comes back through getTag when the row is recycled.
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = mInflater.inflate(R.layout.user_order_manager_item,
					null);
			vh.status = (TextView) convertView
					.findViewById(R.id.user_order_manager_item_status);
			vh.orderId = (TextView) convertView
					.findViewById(R.id.user_order_manager_item_orderid);
			vh.delete = (ImageView) convertView
					.findViewById(R.id.user_order_manager_item_delete);
			vh.shopName = (TextView) convertView
					.findViewById(R.id.user_order_manager_item_name);

			vh.totalPrice = (TextView) convertView
					.findViewById(R.id.user_order_manager_item_price);
			vh.hs = (LinearLayout) convertView
					.findViewById(R.id.user_order_manager_item_gallery);
		} else
			vh = (ViewHolder) convertView.getTag();

		// A recycled row still holds the previous order's thumbnails, so the strip is emptied
		// before it is rebuilt.
		vh.hs.removeAllViewsInLayout();
		JSONArray images = json.optJSONArray("children");
		for (int j = 0; j < images.length(); j++) {
			JSONObject imageJson = images.optJSONObject(j);
			View view = mInflater.inflate(R.layout.order_manager_image_item,
					null);
			ImageView imageView = (ImageView) view
					.findViewById(R.id.order_manager_image_item_image);

			// For each child, the URL of the "loadImageByUrl" communication and the child's
			// "minurl" go to PictureLoader along with a default drawable for the image view.
			Communication ci = Sculptor.summonSculptor(con).getCommunication(
					"loadImageByUrl");
			PictureLoader.loadImageFromUrl(con, ci.getUrl(),
					imageJson.optString("minurl"), imageView,
					R.drawable.image_default_250_250);

			vh.hs.addView(view);
		}

		// "state" indexes the eight status names, so it must lie in 0 to 7.
		vh.status
				.setText(UserReturnOrderManager.returnOrderstatesName[json
						.optInt("state")]);
		vh.totalPrice.setText(PriceHelper
				.getYuanFromBean(json.optDouble("amount"))
				+ "元 "
				+ PriceHelper.getBeanFromBean(json.optDouble("amount"))
				+ "金豆");
		vh.orderId.setText(String.valueOf(json.optString("no")));
		vh.delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		vh.shopName.setText("商户名称：" + json.optString("shopname"));
		// Setting the tag on every call keeps the holder attached whether the row is new or
		// recycled.
		convertView.setTag(vh);
		return convertView;
	}

	public static class ViewHolder {
		public TextView status;
		public String id;
		public TextView shopName;
		public TextView orderId;
		public TextView totalPrice;
		public ImageView delete;
		public LinearLayout hs;
		public LinearLayout root;
	}

	@Override
	public int updateData(JSONArray jlist) {
		// An empty page leaves the list unchanged but still notifies and returns the current size.
		if (jlist.length() > 0) {
			for (int i = 0; i < jlist.length(); i++)
				data.add(jlist.optJSONObject(i));
		}
		notifyDataSetChanged();
		return data.size();
	}

	@Override
	public int replaceData(JSONArray jlist) {
		// A fresh list is built rather than clearing the old one, so the list passed to the
		// constructor is never modified.
		List<JSONObject> newData = new LinkedList<JSONObject>();
		// optJSONObject gives null for entries that are not objects, and those nulls are stored as
		// they are.
		for (int i = 0; i < jlist.length(); i++)
			newData.add(jlist.optJSONObject(i));
		data = newData;
		notifyDataSetChanged();
		return data.size();
	}

}
