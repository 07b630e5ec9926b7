/*
 * Adapter for referral-record rows; each row is a JSON object with a parent shop, a child shop and
 * a time. Rows live in a plain list that updateData appends to and replaceData swaps out; these
 * are the two PagingListAdapter hooks. getView renders each row as three text lines and two logos.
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

public class ShopExtendRecorderAdapter extends PagingListAdapter{

	private LayoutInflater mInflater;
	/**
	 * replaceData replaces this whole list, so after the first replace the list passed to the
	 * constructor is no longer referenced.
	 */
	private List<JSONObject> data;
	private Context con;
	
	public ShopExtendRecorderAdapter(Context con, List<JSONObject> data) {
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
					R.layout.extend_record_item, null);
			viewHolder.content = (TextView) convertView.findViewById(R.id.extend_record_item_content);
			viewHolder.extendHead = (ImageView) convertView.findViewById(R.id.extend_record_item_extendhead);
			viewHolder.toExtendHead = (ImageView) convertView.findViewById(R.id.extend_record_item_to_extendhead);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		StringBuilder sb = new StringBuilder();
		// Three lines: the parent name, "在：" with the formatted time, and "推荐了：" with the child
		// name.
		sb.append(json.optString("parentname")).append("\n")
		  .append("在：").append(TimeTurner.longPaseTime(json.optLong("createtime"))).append("\n")
		  .append("推荐了：").append(json.optString("childname"));
		viewHolder.content.setText(sb.toString());
		
		// One Communication lookup serves both images; its getUrl() goes to PictureLoader along
		// with each logo value.
		Communication ifif = Sculptor.summonSculptor(con).getCommunication("loadImageByUrl");
		
		ImageView imageView = viewHolder.extendHead;
		String url = json.optString("parentlogo");
		// optString yields an empty string for a missing key, so a record without "parentlogo"
		// shows the default head with no network load.
		if(url!=null&&!"".equals(url)){
			PictureLoader.loadImageFromUrl(con, ifif.getUrl(), url, imageView, R.drawable.head_default);
		}else{
			imageView.setImageResource(R.drawable.head_default);
		}
		
		// The same steps fill the second image slot with the child's logo.
		imageView = viewHolder.toExtendHead;
		url = json.optString("childlogo");
		if(url!=null&&!"".equals(url)){
			PictureLoader.loadImageFromUrl(con, ifif.getUrl(), url, imageView, R.drawable.head_default);
		}else{
			imageView.setImageResource(R.drawable.head_default);
		}
		
		convertView.setTag(viewHolder);
		return convertView;
	}
	
	public static class ViewHolder {
		public TextView content;
		public ImageView extendHead;
		public ImageView toExtendHead;
	}

	@Override
	public int updateData(JSONArray jlist) {
		// Appends the page in order and returns the new total: 10 rows plus a page of 5 gives 15.
		// An empty page still notifies the view and returns the unchanged count.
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
		// A fresh list is built instead of clearing the old one, so an empty jlist leaves zero
		// rows.
		List<JSONObject> l = new LinkedList<JSONObject>();
		for(int i=0;i<jlist.length();i++){
			l.add(jlist.optJSONObject(i));
		}
		this.data = l;
		this.notifyDataSetChanged();
		return data.size();
	}
	
}
