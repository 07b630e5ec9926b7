/*
 * Binds a list of shop JSON objects to rows of the find_shop_item layout, keeping each row's views
 * in a ViewHolder stored as the row's tag. Each row's map button carries a "longitude,latitude"
 * string as its tag. One shared click listener parses that string and opens ShowLocationInMap with
 * "lo" and "la" extras. updateData appends a page of results and replaceData swaps in a fresh
 * list; both refresh the list and return the new item count.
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
public class ShopAdapter extends PagingListAdapter {

	private Context con;
	private List<JSONObject> data;
	private LayoutInflater mInflater;
	private View.OnClickListener clickListener;

	public ShopAdapter(Context context, List<JSONObject> data) {
		this.con = context;
		this.data = data;
		mInflater = LayoutInflater.from(con);
		// One listener serves every row's map button; for a tag "120.5,30.2" it sends lo = 120.5
		// and la = 30.2, and a button with no tag does nothing.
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
		return data.size();
	}

	@Override
	public Object getItem(int i) {
		return data.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The position doubles as the id, so ids are not stable across replaceData.
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		JSONObject json = data.get(position);
		ViewHolder viewHolder = null;
		// A fresh row sets up its star bar as a read-only 5-star indicator in whole steps, and
		// attaches the map listener once; recycled rows keep both and only get new data below.
		if (convertView == null) {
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
		// The integer "credit" becomes the star count, e.g. credit 3 shows three stars; a missing
		// credit shows none.
		viewHolder.star.setRating(Float.valueOf(json.optInt("credit")));
		viewHolder.name.setText(json.optString("name"));
		viewHolder.content.setText(json.optString("typename"));
		// The tag is rebuilt on every bind so a recycled button points at its current shop;
		// missing coordinates come out as "NaN".
		viewHolder.gps.setTag(json.optDouble("longitude") + "," + json.optDouble("latitude"));
		// The loader URL comes from the "loadImageByUrl" communication and is passed with the
		// item's "logourl", showing the loading drawable until the image arrives.
		Communication cf = Sculptor.summonSculptor(con).getCommunication("loadImageByUrl");
		PictureLoader.loadImageFromUrl(con, cf.getUrl(), json.optString("logourl"), image, R.drawable.loading);
		// The holder is stored on every bind so the recycled-view branch above can read it back.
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
		return data.size();
	}

	@Override
	public int replaceData(JSONArray jlist) {
		List<JSONObject> list = new LinkedList<JSONObject>();
		for (int i = 0; i < jlist.length(); i++)
			list.add(jlist.optJSONObject(i));
		this.data = list;
		notifyDataSetChanged();
		return data.size();
	}

}
