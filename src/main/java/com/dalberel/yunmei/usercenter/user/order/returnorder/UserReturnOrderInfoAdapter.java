/*
 * Adapts return-order detail data into one flat list, placing each shop object before the products
 * in its "children" array. Shop rows show the shop name and a "联系商户" label. Tapping that label
 * opens MessageChat with the shop id and logo, taken from the row JSON stored as the label's tag.
 * Product rows show the image, name and quantity with the price caption hidden. replaceData
 * rebuilds the rows through initData, and updateData appends them.
 */
package com.dalberel.yunmei.usercenter.user.order.returnorder;

import android.content.Context;
import android.content.Intent;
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
import com.dalberel.yunmei.base.Sculptor;
import com.dalberel.yunmei.messagecenter.MessageChat;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserReturnOrderInfoAdapter extends PagingListAdapter {

	/**
	 * Flat rows: each shop object is followed directly by its children, in array order.
	 */
	private List<JSONObject> data;

	private LayoutInflater mInflater;
	private Context con;

	public UserReturnOrderInfoAdapter(Context context, List<JSONObject> data) {

		con = context;
		mInflater = LayoutInflater.from(context);
		this.data = new LinkedList<JSONObject>();
		initData(data);
	}

	/**
	 * Clears, then rebuilds. Each top-level object needs a "children" array, because its length()
	 * is read with no check.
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
		return position;

	}

	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;
		ChildrenHolder childHolder = null;

		JSONObject json = data.get(position);

		// Inflates again when there is no view, or when the row kind and the tag kind differ. For
		// example, a shop row given a recycled product view gives true != false, so a head layout
		// is inflated.
		if (convertView == null
				|| json.has("children") != (convertView.getTag() instanceof ViewHolder)) {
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
					public void onClick(View v) {
						

						// Reads the row JSON put on this label during binding, so a recycled view
						// opens the chat for the row it now shows.
						JSONObject j = (JSONObject) v.getTag();
						Intent intent = new Intent(con, MessageChat.class);
						// optLong gives 0 when "shopid" is missing, which is then passed as "0".
						intent.putExtra("anotherId",String.valueOf(j.optLong("shopid")));
						intent.putExtra("anotherUrl",
								j.optString("logourl"));
						intent.putExtra("type", 1);
						// startActivity from a context that is not an Activity needs NEW_TASK, and
						// con is whatever context the adapter was built with.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						con.startActivity(intent);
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
				childHolder.priceText = (TextView) convertView
						.findViewById(R.id.textView9);
				// INVISIBLE keeps the caption's space in the layout while hiding it.
				childHolder.priceText.setVisibility(View.INVISIBLE);

				convertView.setTag(childHolder);
			}
		} else {
			// Here the tag already matches the row kind, so the cached holder is reused.
			if (convertView.getTag() instanceof ChildrenHolder) {
				childHolder = (ChildrenHolder) convertView.getTag();
			} else if (convertView.getTag() instanceof ViewHolder) {
				viewHolder = (ViewHolder) convertView.getTag();
			}
		}

		// Product rows get no price text here; only the image, the name and the quantity are
		// bound.
		if (childHolder != null) {
			Communication loaderCommunication = Sculptor.summonSculptor(con)
					.getCommunication("loadImageByUrl");

			PictureLoader.loadImageFromUrl(con,
					loaderCommunication.getUrl(),
					json.optString("minurl"), childHolder.image,
					R.drawable.loading);

			childHolder.content.setText(json.optString("productname"));
			childHolder.num.setText(String.valueOf(json.optInt("productnum")));
		}

		if (viewHolder != null) {
			// The tag is refreshed on every bind, which the click handler relies on.
			viewHolder.translate.setTag(json);
			viewHolder.name.setText(json.optString("shopname"));
			viewHolder.translate.setText("联系商户");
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
		public TextView priceText;
		public TextView num;
	}

	@Override
	public int updateData(JSONArray jlist) {
		// Nothing is appended and no refresh is made for an empty array. The return value is
		// always the full flattened row count.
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

		// Copies the array entries into a list so the constructor's flattening in initData can be
		// reused.
		List<JSONObject> list = new LinkedList<JSONObject>();

		for (int i = 0; i < jlist.length(); i++) {
			list.add(jlist.optJSONObject(i));
		}

		initData(list);
		notifyDataSetChanged();
		return data.size();
	}
}
