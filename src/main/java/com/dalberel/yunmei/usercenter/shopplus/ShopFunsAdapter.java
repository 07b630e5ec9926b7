/*
 * Adapter for the collecting-users rows; each JSON object supplies a name, a collect time and a
 * portrait. Rows live in a list that updateData appends to and replaceData replaces. getView turns
 * each row into one text block plus an avatar.
 */
package com.dalberel.yunmei.usercenter.shopplus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanritor.android.application.support.model.Communication;
import com.lanritor.android.application.support.utils.PictureLoader;
import com.lanritor.android.application.support.utils.TimeTurner;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.PagingListAdapter;
import com.dalberel.yunmei.base.Sculptor;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopFunsAdapter extends PagingListAdapter{

	private LayoutInflater mInflater;
	private List<JSONObject> data;
	private Context con;
	
	public ShopFunsAdapter(Context con, List<JSONObject> data) {
		super();
		this.con = con;
		this.data = data;
		this.mInflater = LayoutInflater.from(con);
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
		JSONObject json = data.get(position);
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.shop_funs_item, null);
			viewHolder.content = (TextView) convertView.findViewById(R.id.shop_funs_item_content);
			viewHolder.image = (ImageView) convertView.findViewById(R.id.shop_funs_item_image);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// A blank line separates the name from the "关注时间：" line. A missing "favoritecreatetime"
		// gives optLong's default of 0 to TimeTurner.
		viewHolder.content.setText(new StringBuilder(json.optString("name")).append("\n\n关注时间：").append(TimeTurner.longPaseTime(json.optLong("favoritecreatetime"))).toString());
		
		ImageView imageView = viewHolder.image;
		String url = json.optString("portraiturl");
		// Only a nonempty "portraiturl" triggers the Communication lookup and the network load.
		// Otherwise the default head is set directly, which also replaces a recycled row's old
		// image.
		if(url!=null&&!"".equals(url)){
			Communication ifif = Sculptor.summonSculptor(con).getCommunication("loadImageByUrl");
			PictureLoader.loadImageFromUrl(con, ifif.getUrl(), url, imageView, R.drawable.head_default);
		}else{
			imageView.setImageResource(R.drawable.head_default);
		}
		
		convertView.setTag(viewHolder);
		return convertView;
	}
	
	public static class ViewHolder {
		public TextView content;
		public ImageView image;
	}

	@Override
	public int updateData(JSONArray jlist) {
		// Appends the page and returns the new total: 20 rows plus an empty page stays at 20,
		// though the view is still notified.
		if(jlist.length()>0){
			for(int i=0;i<jlist.length();i++){
				data.add(jlist.optJSONObject(i));
			}
		}
		this.notifyDataSetChanged();
		return data.size();
	}

	@Override
	public int replaceData(JSONArray jlist) {
		// A new list replaces the old one, so an empty page leaves the screen with no rows.
		List<JSONObject> l = new LinkedList<JSONObject>();
		for(int i=0;i<jlist.length();i++){
			l.add(jlist.optJSONObject(i));
		}
		this.data = l;
		this.notifyDataSetChanged();
		return data.size();
	}
	
}
