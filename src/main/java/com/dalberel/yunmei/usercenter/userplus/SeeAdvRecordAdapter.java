/*
 * Adapter for the viewing-history list, holding one JSON object per record. getView shows the
 * name, slogan and formatted view time on three lines with a thumbnail, and tags the delete icon
 * with the record's "advertid". updateData appends a page and replaceData swaps in a new list;
 * both return the resulting item count.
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

public class SeeAdvRecordAdapter extends PagingListAdapter {

	private List<JSONObject> data;
	private LayoutInflater mInflater;
	private Context con;
	private View.OnClickListener listener;

	public SeeAdvRecordAdapter(Context context, List<JSONObject> data,
			View.OnClickListener listener) {
		this.con = context;
		// The given list is used directly as the backing data until replaceData replaces it.
		this.data = data;
		this.listener = listener;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View v, ViewGroup par) {
		ViewHolder holder;
		final JSONObject temp = data.get(position);
		// Views are recycled: a row is inflated and its holder built only when no old view is
		// passed in, and otherwise the holder comes back from the view's tag.
		if (v == null) {
			holder = new ViewHolder();
			v = mInflater.inflate(R.layout.see_adv_record_item, null);
			// 取得控件
			holder.content = (TextView) v
					.findViewById(R.id.see_adv_record_item_content);
			holder.image = (ImageView) v
					.findViewById(R.id.see_adv_record_item_image);
			// 设置事件监听
			holder.delete = (ImageView) v
					.findViewById(R.id.see_adv_record_item_delete);
			// The listener is attached once per inflated row, and the tag set below for each
			// position is what ties a click to its record.
			holder.delete.setOnClickListener(listener);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		ImageView image = holder.image;
		holder.delete.setTag(String.valueOf(temp.optString("advertid")));
		holder.content.setText(new StringBuilder(temp.optString("name"))
				.append("\n").append(temp.optString("slogan")).append("\n")
				.append(TimeTurner.longPaseTime(temp.optLong("seetime")))
				.toString());
		// The image URL comes from the "loadImageById" request setup, the image is looked up by
		// "minfileid", and the loading drawable shows until it arrives.
		Communication com = Sculptor.summonSculptor(con).getCommunication(
				"loadImageById");
		PictureLoader.loadImageFromId(con, com.getUrl(),
				temp.optString("minfileid"), image, R.drawable.loading);
		v.setTag(holder);
		return v;
	}

	@Override
	public int updateData(JSONArray jlist) {
		// Appends in order. For example, 10 rows plus a 5-item page gives 15, which is returned.
		if (jlist.length() > 0) {
			for (int index = 0; index < jlist.length(); index++) {
				data.add(jlist.optJSONObject(index));
			}
		}
		notifyDataSetChanged();
		return data.size();
	}

	@Override
	public int replaceData(JSONArray jlist) {
		// Builds a new list instead of clearing the old one, so the list passed to the constructor
		// is left unchanged.
		List<JSONObject> temp = new LinkedList<JSONObject>();
		for (int index = 0; index < jlist.length(); index++) {
			temp.add(jlist.optJSONObject(index));
		}
		data = temp;
		notifyDataSetChanged();
		return data.size();
	}

	// 缓存控件类
	public static class ViewHolder {
		public TextView content;
		public ImageView image;
		public ImageView delete;
	}
}
