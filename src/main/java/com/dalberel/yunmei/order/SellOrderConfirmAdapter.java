/*
 * Flattens shops and their products into one list of rows, each shop followed by its product
 * objects. getView picks a shop header layout or a product body layout by checking
 * json.has("children"), and reuses convertView only when its tag holder matches that kind. Shop
 * rows carry a 联系商户 button that opens MessageChat for that shop; product rows load a thumbnail and
 * show name, price and quantity. replaceData rebuilds the flattened list and updateData appends to
 * it.
 */
package com.dalberel.yunmei.order;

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
import com.dalberel.yunmei.base.PriceHelper;
import com.dalberel.yunmei.base.Sculptor;
import com.dalberel.yunmei.messagecenter.MessageChat;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商品购买确认界面适配器
 * 
 */
public class SellOrderConfirmAdapter extends PagingListAdapter {

	private Context con;
	/**
	 * Flat row list with shops and products interleaved; e.g. shop A with 2 products and shop B
	 * with 1 give A, a1, a2, B, b1, five rows.
	 */
	private List<JSONObject> data;
	private LayoutInflater mInflater;

	public SellOrderConfirmAdapter(Context context, List<JSONObject> data) {
		con = context;
		mInflater = LayoutInflater.from(context);
		// The constructor builds its own flattened list instead of keeping the caller's list.
		this.data = new LinkedList<JSONObject>();
		initData(data);
	}

	/**
	 * 将商户及其商品展开为一个列表
	 */
	private void initData(List<JSONObject> data) {
		this.data.clear();
		for (int i = 0; i < data.size(); i++) {
			// Each shop must have a "children" array, since ja.length() is called on it directly.
			JSONArray ja = data.get(i).optJSONArray("children");
			// The shop is added first so that its header row comes before its products.
			this.data.add(data.get(i));
			for (int j = 0; j < ja.length(); j++) {
				this.data.add(ja.optJSONObject(j));
			}
		}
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
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		JSONObject json = data.get(position);
		ChildrenHolder ch = null;
		ViewHolder viewHolder = null;
		if (convertView == null) {
			// Row kind depends only on the "children" key, so product objects must not have it.
			if (json.has("children")) {
				convertView = getHeadView();
				viewHolder = (ViewHolder) convertView.getTag();
			} else {
				convertView = getBodyView();
				ch = (ChildrenHolder) convertView.getTag();
			}
		} else {
			if (json.has("children")) {
				// A recycled view may be of the other kind, so the class of its tag is checked and
				// a new view is inflated on a mismatch.
				if (convertView.getTag() instanceof ViewHolder) {
					viewHolder = (ViewHolder) convertView.getTag();
				} else {
					convertView = getHeadView();
					viewHolder = (ViewHolder) convertView.getTag();
				}
			} else {
				if (convertView.getTag() instanceof ChildrenHolder) {
					ch = (ChildrenHolder) convertView.getTag();
				} else {
					convertView = getBodyView();
					ch = (ChildrenHolder) convertView.getTag();
				}
			}
		}

		if (ch != null) {
			// The base URL from the loadImageByUrl communication and the row's minurl go to
			// PictureLoader, with R.drawable.loading shown as placeholder.
			Communication imageCommunication = Sculptor.summonSculptor(con)
					.getCommunication("loadImageByUrl");
			PictureLoader.loadImageFromUrl(con, imageCommunication.getUrl(),
					json.optString("minurl"), ch.image, R.drawable.loading);
			ch.content.setText(json.optString("productname"));
			ch.trucePrice.setText(PriceHelper.getYuanFromBean(json.optDouble("productprice")) + "元 " + PriceHelper.getBeanFromBean(json.optDouble("productprice")) + "金豆");
			ch.num.setText(String.valueOf(json.optInt("productnum")));
		}
		if (viewHolder != null) {
			
			// The shop JSON is stored on the button so that the click listener set in getHeadView
			// can tell which shop was tapped.
			viewHolder.translate.setTag(json);
			viewHolder.translate.setText("联系商户");
			viewHolder.name.setText(json.optString("shopname"));
		}
		return convertView;
	}

	/**
	 * 创建商户头部视图
	 */
	private View getHeadView() {
		ViewHolder viewHolder = new ViewHolder();
		View convertView = mInflater.inflate(
				R.layout.order_confirm_and_info_item_head, null);
		viewHolder.name = (TextView) convertView
				.findViewById(R.id.order_confirm_and_info_head_name);
		viewHolder.translate = (TextView) convertView
				.findViewById(R.id.order_confirm_and_info_head_translate);
		viewHolder.id = (TextView) convertView
				.findViewById(R.id.order_confirm_and_info_head_orderid);
		viewHolder.translate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				JSONObject j = (JSONObject) v.getTag();
				Intent intent = new Intent(con, MessageChat.class);
				// shopid is read with optLong, which gives 0 when absent, and is sent to
				// MessageChat as a string.
				intent.putExtra("anotherId", String.valueOf(j.optLong("shopid")));
				intent.putExtra("anotherUrl", j.optString("logourl"));
				intent.putExtra("type", 1);
				// con may be a non-activity context (SellOrderConfirm passes its base context),
				// and starting an activity from it needs this flag.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				con.startActivity(intent);
			}
		});
		convertView.setTag(viewHolder);
		return convertView;
	}

	/**
	 * 创建商品视图
	 */
	private View getBodyView() {
		ChildrenHolder ch = new ChildrenHolder();
		View convertView = mInflater.inflate(
				R.layout.order_confirm_and_info_item_body, null);
		ch.image = (ImageView) convertView
				.findViewById(R.id.order_confirm_and_info_body_image);
		ch.content = (TextView) convertView
				.findViewById(R.id.order_confirm_and_info_body_content);
		ch.trucePrice = (TextView) convertView
				.findViewById(R.id.order_confirm_and_info_body_price);
		ch.num = (TextView) convertView
				.findViewById(R.id.order_confirm_and_info_body_num);
		convertView.setTag(ch);
		return convertView;
	}

	@Override
	public int updateData(JSONArray array) {
		// Unlike replaceData, an empty array skips notifyDataSetChanged; the current size is still
		// returned.
		if (array.length() > 0) {
			for (int i = 0; i < array.length(); i++) {
				JSONArray ja = array.optJSONObject(i).optJSONArray("children");
				data.add(array.optJSONObject(i));
				for (int j = 0; j < ja.length(); j++) {
					data.add(ja.optJSONObject(j));
				}
			}
			notifyDataSetChanged();
		}
		return data.size();
	}

	@Override
	public int replaceData(JSONArray array) {
		List<JSONObject> list = new LinkedList<JSONObject>();
		for (int i = 0; i < array.length(); i++) {
			list.add(array.optJSONObject(i));
		}

		// initData clears the current rows first, so this replaces them rather than appending.
		initData(list);

		notifyDataSetChanged();
		return data.size();
	}

	public static class ViewHolder {
		public TextView name;
		public TextView id;
		public TextView translate;
	}

	public static class ChildrenHolder {
		public TextView content;
		public TextView price;
		public TextView num;
		public ImageView image;
		public TextView trucePrice;
	}
}
