/*
 * A shop list adapter whose first row is a fixed header view (richView) and whose later rows are
 * shop items from a JSON list. Counts, items and views are all offset by one so data index i sits
 * at row i + 1. Shop rows are bound like ShopAdapter's rows, plus a county-and-address line and a
 * default-head placeholder image. The map buttons carry "longitude,latitude" tags read by one
 * shared listener. updateData appends a page and replaceData swaps the list; both return the shop
 * count without the header.
 */
package com.dalberel.yunmei.find.shop;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lanritor.android.application.support.model.Communication;
import com.lanritor.android.application.support.utils.PictureLoader;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.PagingListAdapter;
import com.dalberel.yunmei.base.Sculptor;
import com.dalberel.yunmei.other.ShowLocationInMap;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商城列表适配器
 */
public class ShopListAdapter extends PagingListAdapter {

	private Context con;
	private List<JSONObject> data;
	private LayoutInflater mInflater;
	private View.OnClickListener clickListener;
	/**
	 * The header view placed at row 0; it is returned as is and never bound to data.
	 */
	private View richView;

	public ShopListAdapter(Context context, List<JSONObject> data, View richView) {
		this.con = context;
		this.data = data;
		this.richView = richView;
		mInflater = LayoutInflater.from(con);
		clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String s = (String) v.getTag();
				if (s != null) {
					String[] s_ = s.split(",");
					Intent i_ = new Intent(con, ShowLocationInMap.class);
					i_.putExtra("lo", Double.valueOf(s_[0]));
					i_.putExtra("la", Double.valueOf(s_[1]));
					con.startActivity(i_);
				}
			}
		};
	}

	@Override
	public int getCount() {
		// One extra row for the header, e.g. 3 shops give 4 rows, and an empty list still shows
		// the header.
		return data.size() + 1;
	}

	@Override
	public Object getItem(int i) {
		// Row 0 returns the header view, not a JSONObject; row 2 returns data.get(1).
		return i == 0 ? richView : data.get(i - 1);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position == 0)
			return richView;
		JSONObject json = data.get(position - 1);
		ViewHolder viewHolder = null;
		// The header view can come back as convertView; it is not a shop row and its tag is not a
		// holder, so a new row is inflated instead.
		if (convertView == null || convertView == richView) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.find_shop_item, null);
			viewHolder.star = (RatingBar) convertView.findViewById(R.id.find_shop_item_star);
			viewHolder.star.setMax(5);
			viewHolder.star.setNumStars(5);
			viewHolder.star.setStepSize(1);
			viewHolder.star.setIsIndicator(true);
			viewHolder.content = (TextView) convertView.findViewById(R.id.find_shop_item_content);
			viewHolder.addr = (TextView) convertView.findViewById(R.id.find_shop_item_distance);
			viewHolder.name = (TextView) convertView.findViewById(R.id.find_shop_item_name);
			viewHolder.image = (ImageView) convertView.findViewById(R.id.find_shop_item_image);
			viewHolder.gps = (Button) convertView.findViewById(R.id.find_shop_item_shopgps);
			viewHolder.gps.setVisibility(View.VISIBLE);
			viewHolder.gps.setOnClickListener(clickListener);
		} else
			viewHolder = (ViewHolder) convertView.getTag();

		ImageView image = viewHolder.image;
		viewHolder.star.setRating(Float.valueOf(json.optInt("credit")));
		viewHolder.name.setText(json.optString("name"));
		viewHolder.content.setText(json.optString("typename"));
		// For county "X" and address "Y" the line reads "X,Y"; missing fields leave empty parts
		// around the comma.
		viewHolder.addr.setText(json.optString("countyname") + "," + json.optString("address"));
		viewHolder.gps.setTag(json.optDouble("longitude") + "," + json.optDouble("latitude"));
		Communication cf = Sculptor.summonSculptor(con).getCommunication("loadImageByUrl");
		// The placeholder here is the default head drawable rather than the loading one.
		PictureLoader.loadImageFromUrl(con, cf.getUrl(), json.optString("logourl"), image, R.drawable.head_default);
		convertView.setTag(viewHolder);
		return convertView;
	}

	public static class ViewHolder {
		public TextView name;
		public TextView addr;
		public RatingBar star;
		public TextView content;
		public ImageView image;
		public Button gps;
	}

	@Override
	public int updateData(JSONArray jlist) {
		if (jlist.length() > 0) {
			for (int i = 0; i < jlist.length(); i++)
				data.add(jlist.optJSONObject(i));
		}
		notifyDataSetChanged();
		// The returned total counts shops only, one less than getCount.
		return data.size();
	}

	@Override
	public int replaceData(JSONArray jlist) {
		// Builds a new list and replaces the constructor's list; the header row is unaffected.
		List<JSONObject> list = new LinkedList<JSONObject>();
		for (int i = 0; i < jlist.length(); i++)
			list.add(jlist.optJSONObject(i));
		this.data = list;
		notifyDataSetChanged();
		return data.size();
	}

}
