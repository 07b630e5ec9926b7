/*
 * Backs a paging list of per-user sales rows held as JSON objects. Each row shows the user name,
 * quantity bought, total value and a portrait. Rows are inflated once, and their child views are
 * cached in a ViewHolder kept as the row's tag. updateData appends a page and replaceData swaps in
 * a fresh list; each redraws and returns the row count, which the paging base class receives.
 */
package com.dalberel.yunmei.usercenter.shop.statistic;

import android.content.Context;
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

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserStaticAdapter extends PagingListAdapter {
	private LayoutInflater mInflater;
	/**
	 * Rows in display order. This starts as the constructor's list, so appends change the caller's
	 * list until replaceData installs its own.
	 */
	private List<JSONObject> data;
	private Context con;

	public UserStaticAdapter(Context context, List<JSONObject> data) {
		this.con = context;
		this.data = data;
		this.mInflater = LayoutInflater.from(context);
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
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		JSONObject info = data.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated without a parent. The holder caches the child views so recycled rows skip
			// findViewById.
			convertView = mInflater.inflate(R.layout.user_statistic_item, null);
			holder.price = (TextView) convertView
					.findViewById(R.id.user_static_item_price);
			holder.num = (TextView) convertView.findViewById(R.id.user_static_item_num);
			holder.name = (TextView) convertView
					.findViewById(R.id.user_static_item_name);
			holder.image = (ImageView) convertView
					.findViewById(R.id.user_static_item_image);
		} else {
			// Reuses the holder that the previous binding set as the tag.
			holder = (ViewHolder) convertView.getTag();
		}
		ImageView iv = holder.image;
		holder.name.setText("用户名：" + info.optString("personname"));
		// optInt yields 0 and optDouble yields NaN when the key is missing.
		holder.num.setText("购买数量：" + info.optInt("salenum"));
		holder.price.setText("总价值："
				+ PriceHelper.getCloudFromCloud(info.optDouble("saleworth"))
				+ "云币");
		String headurl = info.optString("portraiturl");
		// optString returns an empty string, not null, for a missing key, so the empty test is
		// what picks the default head. The else branch also resets the image on a recycled row, so
		// the row does not keep the previous user's portrait.
		if (headurl != null && !"".equals(headurl)) {
			Communication cominfo = Sculptor.summonSculptor(con)
					.getCommunication("loadImageByUrl");
			PictureLoader.loadImageFromUrl(con, cominfo.getUrl(), headurl, iv,
					R.drawable.head_default);
		} else {
			iv.setImageResource(R.drawable.head_default);
		}
		convertView.setTag(holder);
		return convertView;
	}

	@Override
	public int updateData(JSONArray jlist) {
		// Appends entries in order; non-object entries are added as null. An empty page still
		// triggers a redraw.
		if (jlist.length() > 0)
			for (int i = 0 ; i < jlist.length();i++) {
				data.add(jlist.optJSONObject(i));
			} 
		notifyDataSetChanged();
		return data.size();
	}

	@Override
	public int replaceData(JSONArray jlist) {
		// Builds a new list, so the constructor's list is left as it was. For example, three
		// entries give three rows and a return of 3.
		List<JSONObject> newList = new LinkedList<JSONObject>();
		JSONObject temp;
		for (int i = 0; i < jlist.length(); i++) {
			temp = (JSONObject) jlist.optJSONObject(i);
			newList.add(temp);
		}
		data = newList;
		notifyDataSetChanged();
		return data.size();
	}

	/**
	 * Caches a row's child views and is stored as that row's tag.
	 */
	public static class ViewHolder {
		public ImageView image;
		public TextView name;
		public TextView price;
		public TextView num;
	}
}
