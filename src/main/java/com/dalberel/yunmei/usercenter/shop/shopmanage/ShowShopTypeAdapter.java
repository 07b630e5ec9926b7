/*
 * Binds a list of JSON category objects to grid cells inflated from show_shop_type_item. getView
 * writes the name into the cell's TextView. It also stores the object's id, as text, in the holder
 * set as the view's tag, so a click handler can read it back from the clicked view. replaceData
 * swaps in a new list and refreshes the grid.
 */
package com.dalberel.yunmei.usercenter.shop.shopmanage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalberel.yunmei.R;

import java.util.List;

import org.json.JSONObject;

/**
 * 商户类别网格。每个格子都带ViewHolder标签，ShowShopType从中取id和名称返回。
 */
public class ShowShopTypeAdapter extends BaseAdapter
{
	private List<JSONObject> data;
	private LayoutInflater mInflater;

	public ShowShopTypeAdapter(Context con, List<JSONObject> data)
	{
		this.data = data;
		this.mInflater = LayoutInflater.from(con);
	}

	public int getCount()
	{
		return data.size();
	}

	public Object getItem(int i)
	{
		return data.get(i);
	}

	public long getItemId(int i)
	{
		return i;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		JSONObject json = data.get(position);
		ViewHolder viewHolder;
		if (convertView == null)
		{
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.show_shop_type_item, null);
			viewHolder.name = (TextView) convertView.findViewById(R.id.show_shop_type_item_text);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.name.setText(json.optString("name"));
		// 调用方以getStringExtra("typeId")读取，所以id为字符串
		viewHolder.id = String.valueOf(json.optLong("id"));
		convertView.setTag(viewHolder);
		return convertView;
	}

	public int replaceData(List<JSONObject> list)
	{
		// The given list is kept by reference, not copied, and its size is returned.
		this.data = list;
		notifyDataSetChanged();
		return data.size();
	}

	public static class ViewHolder
	{
		public String id;
		public TextView name;
	}
}
