/*
 * Adapts a list of shop objects for the confirm screen by flattening each shop and its "children"
 * product array into one row list, so every shop row is followed by its products. getView tells
 * the two row kinds apart by whether the object has a "children" key. It inflates the head or body
 * layout and caches the looked-up views as the view's tag. replaceData rebuilds the rows through
 * initData, and updateData appends them with the same flattening.
 */
package com.dalberel.yunmei.usercenter.user.order.returnorder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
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

public class ReturnOrderConfirmAdapter extends PagingListAdapter {
	/**
	 * Flat row list. For example, shop S1 with products p1 and p2, then S2 with p3, gives [S1, p1,
	 * p2, S2, p3], a count of 5.
	 */
	private List<JSONObject> data;

	private LayoutInflater mInflater;
	private Context con;

	public ReturnOrderConfirmAdapter(Context context, List<JSONObject> data) {

		con = context;
		mInflater = LayoutInflater.from(context);
		// A fresh list, so the caller's list object is not kept; initData copies its entries in.
		this.data = new LinkedList<JSONObject>();
		initData(data);
	}

	/**
	 * Clears the rows, then re-flattens. Every top-level object must carry a "children" array,
	 * because length() is called on it with no check.
	 */
	private void initData(List<JSONObject> data) {
		this.data.clear();
		for (int i = 0; i < data.size(); i++) {
			JSONArray ja = data.get(i).optJSONArray("children");
			this.data.add(data.get(i));
			for (int j = 0; j < ja.length(); j++) {
				this.data.add(ja.optJSONObject(j));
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
		// The id is just the position, so ids change whenever the data is replaced.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;
		ChildrenHolder childHolder = null;

		JSONObject json = data.get(position);

		// No view to reuse, so inflate the layout that matches the row kind.
		if (convertView == null) {
			// The presence of "children" is the only test for a shop row, so product objects must
			// not have that key.
			if (json.has("children")) {
				// 头部
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.order_confirm_and_info_item_head, null);
				viewHolder.name = (TextView) convertView
						.findViewById(R.id.order_confirm_and_info_head_name);
				viewHolder.translate = (TextView) convertView
						.findViewById(R.id.order_confirm_and_info_head_translate);
				viewHolder.id = (TextView) convertView
						.findViewById(R.id.order_confirm_and_info_head_orderid);
				viewHolder.translate.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {
					}
				});
				convertView.setTag(viewHolder);
			} else {
				// 肚子
				childHolder = new ChildrenHolder();
				convertView = mInflater.inflate(
						R.layout.order_confirm_and_info_item_body, null);

				childHolder.image = (ImageView) convertView
						.findViewById(R.id.order_confirm_and_info_body_image);
				childHolder.content = (TextView) convertView
						.findViewById(R.id.order_confirm_and_info_body_content);
				childHolder.trucePrice = (TextView) convertView
						.findViewById(R.id.order_confirm_and_info_body_price);
				childHolder.num = (TextView) convertView
						.findViewById(R.id.order_confirm_and_info_body_num);

				convertView.setTag(childHolder);
			}
		} else {
			// A recycled view is reused only when its tag holder matches the row kind. Otherwise a
			// new layout is inflated, because a body view cannot show a head row or the reverse.
			if (!json.has("children")
					&& convertView.getTag() instanceof ChildrenHolder) {
				childHolder = (ChildrenHolder) convertView.getTag();
			} else if (json.has("children")
					&& convertView.getTag() instanceof ViewHolder) {
				viewHolder = (ViewHolder) convertView.getTag();
			} else if (json.has("children")) {
				// 头部
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.order_confirm_and_info_item_head, null);
				viewHolder.name = (TextView) convertView
						.findViewById(R.id.order_confirm_and_info_head_name);
				viewHolder.translate = (TextView) convertView
						.findViewById(R.id.order_confirm_and_info_head_translate);
				viewHolder.id = (TextView) convertView
						.findViewById(R.id.order_confirm_and_info_head_orderid);
				viewHolder.translate.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {
					}
				});
				convertView.setTag(viewHolder);
			} else {
				// 肚子
				childHolder = new ChildrenHolder();
				convertView = mInflater.inflate(
						R.layout.order_confirm_and_info_item_body, null);

				childHolder.image = (ImageView) convertView
						.findViewById(R.id.order_confirm_and_info_body_image);
				childHolder.content = (TextView) convertView
						.findViewById(R.id.order_confirm_and_info_body_content);
				childHolder.trucePrice = (TextView) convertView
						.findViewById(R.id.order_confirm_and_info_body_price);
				childHolder.num = (TextView) convertView
						.findViewById(R.id.order_confirm_and_info_body_num);

				convertView.setTag(childHolder);
			}
		}

		// Body rows only. The image loader gets the base URL from the "loadImageByUrl"
		// communication and the row's "minurl", with the loading drawable as placeholder.
		if (childHolder != null) {
			Communication loaderCommunication = Sculptor.summonSculptor(con)
					.getCommunication("loadImageByUrl");

			PictureLoader.loadImageFromUrl(con,
					loaderCommunication.getUrl(),
					json.optString("minurl"), childHolder.image,
					R.drawable.loading);

			childHolder.content.setText(json.optString("productname"));
			// "productprice" is shown as its yuan part, then its bean part, as in the screen's
			// footer.
			childHolder.trucePrice.setText(PriceHelper.getYuanFromBean(json.optDouble("productprice")) + "元 "
					+ PriceHelper.getBeanFromBean(json.optDouble("productprice")) + "金豆");
			childHolder.num.setText(String.valueOf(json.optInt("productnum")));
		}

		// Head rows set only the shop name; the translate and id views keep whatever the layout
		// gives them.
		if (viewHolder != null) {
			viewHolder.name.setText(json.optString("shopname"));
		}

		return convertView;
	}

	public static class ViewHolder {
		public TextView name;
		public TextView translate;
		public TextView id;
	}

	public static class ChildrenHolder {
		public ImageView image;
		public TextView content;
		public TextView trucePrice;
		public TextView price;
		public TextView num;
	}

	@Override
	public int updateData(JSONArray jlist) {
		// An empty array leaves the rows and the listeners untouched. Either way the method
		// returns the total row count, which includes shop rows and product rows.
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

	@Override
	public int replaceData(JSONArray jlist) {

		// Copies the array into a list so it can share initData with the constructor. The return
		// value is the flattened size, for example 5 for the two-shop case above.
		List<JSONObject> list = new LinkedList<JSONObject>();

		for (int i = 0; i < jlist.length(); i++) {
			list.add(jlist.optJSONObject(i));
		}

		initData(list);
		notifyDataSetChanged();
		return data.size();
	}
}
