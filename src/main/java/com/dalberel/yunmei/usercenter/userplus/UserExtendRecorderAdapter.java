/*
 * Adapter behind the referral record list: each row shows who referred whom and when, with both
 * users' portraits. replaceData swaps in a new set of rows and updateData appends a page; both
 * notify the list and return the new row count.
 */
package com.dalberel.yunmei.usercenter.userplus;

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

/** 
 * @ClassName: UserExtendRecorderAdapter 
 * @Description: 推荐记录适配器
 */
public class UserExtendRecorderAdapter extends PagingListAdapter{
	/**
	 * Starts as the list given to the constructor; after replaceData it points at a new list, so
	 * the caller's list no longer reflects the rows.
	 */
	private List<JSONObject> data;
	private LayoutInflater mInflater;
	private Context con;
	
	public UserExtendRecorderAdapter(Context context, List<JSONObject> data) {
		super();
		con = context;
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
		JSONObject json = data.get(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.extend_record_item, null);
			viewHolder.content = (TextView) convertView
					.findViewById(R.id.extend_record_item_content);
			viewHolder.extendHead = (ImageView) convertView.findViewById(R.id.extend_record_item_extendhead);
			viewHolder.toExtendHead = (ImageView) convertView.findViewById(R.id.extend_record_item_to_extendhead);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Three lines: referrer name, referral time and referred user name. optLong gives 0 when
		// refereetime is missing.
		viewHolder.content.setText(
				new StringBuilder(json.optString("refereename"))
				.append("\n在：").append(TimeTurner.longPaseTime(json.optLong("refereetime")))
				.append("\n推荐了：").append(json.optString("name"))
				.toString());
		
		// Fetched once per row and shared by both portrait loads below.
		Communication ifif = Sculptor.summonSculptor(con).getCommunication("loadImageByUrl");
		
		ImageView extendHead = viewHolder.extendHead;
		// The referrer's portrait goes in extendHead; optString returns an empty string for a
		// missing key, which falls back to the default head.
		String headUrl = json.optString("refereeportraiturl");
		if(headUrl != null && !"".equals(headUrl)){
			PictureLoader.loadImageFromUrl(con, ifif.getUrl(), headUrl,extendHead, R.drawable.head_default);
		}else{
			extendHead.setImageResource(R.drawable.head_default);
		}
		ImageView toExtendHead = viewHolder.toExtendHead;
		// The referred user's portrait goes in toExtendHead, with the same fallback.
		String headUrl_ = json.optString("portraiturl");
		if(headUrl_ != null && !"".equals(headUrl_)){
			PictureLoader.loadImageFromUrl(con, ifif.getUrl(), headUrl_,toExtendHead, R.drawable.head_default);
		}else{
			toExtendHead.setImageResource(R.drawable.head_default);
		}
		
		convertView.setTag(viewHolder);
		return convertView;
	}
	
	@Override
	public int updateData(JSONArray jlist) {
		// Appends after the existing rows; an empty array adds nothing but still notifies and
		// returns the current size.
		if(jlist.length() > 0){
			for(int i = 0 ; i < jlist.length() ; i++)
				data.add(jlist.optJSONObject(i));
		}
    	notifyDataSetChanged();
    	return data.size();
	}

	@Override
	public int replaceData(JSONArray jlist) {
		// Built as a fresh list, so an empty array leaves the adapter with zero rows.
		LinkedList<JSONObject> list = new LinkedList<JSONObject>();
		for(int i = 0 ; i < jlist.length() ; i++){
			list.add(jlist.optJSONObject(i));
		}
    	data = list;
    	notifyDataSetChanged();
    	return data.size();
	}

	public static class ViewHolder {
		public TextView content;
		public ImageView extendHead;
		public ImageView toExtendHead;
	}
}
