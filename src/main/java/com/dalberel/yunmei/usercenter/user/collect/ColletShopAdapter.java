/*
 * Shows a list of JSON entries as rows with a star rating, a name plus time text, a logo image and
 * a delete icon. getView reuses row views by keeping a ViewHolder in each row's tag. It also puts
 * the entry's id on the delete icon so that one shared click listener can tell which row was
 * pressed. updateData appends a page of entries to the current list, while replaceData swaps in a
 * fresh list built from the array.
 */
package com.dalberel.yunmei.usercenter.user.collect;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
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

public class ColletShopAdapter extends PagingListAdapter{
	private Context con;
	private List<JSONObject> data;
	private LayoutInflater mInflater;
	private View.OnClickListener listener;
	public ColletShopAdapter(Context context, List<JSONObject> data, View.OnClickListener listener){
		con=context;
		this.data=data;
		this.listener=listener;
		mInflater = LayoutInflater.from(context);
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
		// The holder is created only when a new row is inflated and is saved with setTag below, so
		// a recycled convertView hands its holder back through getTag.
		ViewHolder viewHolder = null;	
		JSONObject json=data.get(position);
		if(convertView==null){
			viewHolder=new ViewHolder();
			convertView=mInflater.inflate(R.layout.collet_shop_item, null);
			viewHolder.rb=(RatingBar)convertView.findViewById(R.id.collet_item_star);
			// The bar is fixed to five whole, read-only stars, so a credit of 3 shows three filled
			// stars and a missing credit shows none.
			viewHolder.rb.setMax(5);
			viewHolder.rb.setNumStars(5);
			viewHolder.rb.setStepSize(1.0F);
			viewHolder.rb.setIsIndicator(true);
			viewHolder.content=(TextView) convertView.findViewById(R.id.collet_item_content);
			viewHolder.image=(ImageView) convertView.findViewById(R.id.collet_item_image);
			viewHolder.delete=(ImageView) convertView.findViewById(R.id.collet_item_delete);
			// The listener is attached once per inflated row and is shared by all rows, so it can
			// only tell rows apart through the tag set on the icon at each bind.
			viewHolder.delete.setOnClickListener(listener);
		}else{
			viewHolder=(ViewHolder) convertView.getTag();
		}
		viewHolder.rb.setRating((float)json.optInt("credit"));
		ImageView image = viewHolder.image;
		// The tag is rewritten on every bind because a recycled row may last have shown another
		// entry's id.
		viewHolder.delete.setTag(String.valueOf(json.optString("id")));
		viewHolder.content.setText(json.optString("name")+"\n"+TimeTurner.longPaseTime(json.optLong("favoritecreatetime")));
		Sculptor owner = Sculptor.summonSculptor(con);
		Communication cf = owner.getCommunication("loadImageByUrl");
		// The image address comes from the URL of the "loadImageByUrl" communication together with
		// the entry's logourl, with head_default as the drawable resource argument.
		PictureLoader.loadImageFromUrl(con, cf.getUrl(),json.optString("logourl"), image, R.drawable.head_default);
		convertView.setTag(viewHolder);
		return convertView;
	}
	@Override
	public int updateData(JSONArray jlist) {
		// Appends into whatever list the adapter currently holds, which is the constructor's list
		// until replaceData runs, and returns the new total; an empty array still triggers a
		// refresh.
		if(jlist.length()>0){
			for(int i=0;i<jlist.length();i++){
				data.add(jlist.optJSONObject(i));
			}
		}
		notifyDataSetChanged();
		return data.size();
	}
	@Override
	public int replaceData(JSONArray jlist) {
		// A new list is built, so after this call the list passed to the constructor is no longer
		// touched and later updateData calls append to this one.
		List<JSONObject> list = new LinkedList<JSONObject>();
		for(int i=0;i<jlist.length();i++){
			list.add(jlist.optJSONObject(i));
		}
		data = list;
		notifyDataSetChanged();
		return data.size();
	}
	static public class ViewHolder {
		public RatingBar rb;
		public TextView content;
		public ImageView image;
		public ImageView delete;
	} 
}
