/*
 * Lists first-level goods-type names as text rows and highlights the row at index while isFirst
 * holds. getView first paints every row in the normal colours, then switches that one row to the
 * pressed colours. cancel(ListView) repaints the highlighted row, if it is on screen, and clears
 * isFirst, after which no row is highlighted by this adapter. updateData appends rows and the
 * replaceData overloads swap the list, each notifying the view and returning the new size.
 */
package com.dalberel.yunmei.other;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.PagingListAdapter;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShowGoodsTypeTextViewAdapter extends PagingListAdapter
{

	private List<JSONObject> data;
	private Context con;
	private LayoutInflater mInflater;
	/**
	 * Data position of the highlighted row; 0 until setIndex is called.
	 */
	private int index;
	/**
	 * True until cancel first runs; nothing in this class sets it back to true.
	 */
	private boolean isFirst;
	private int normalColor;
	private int pressColor;
	private int normalTextColor;
	private int pressTextColor;

	public ShowGoodsTypeTextViewAdapter(Context con, List<JSONObject> data)
	{
		this.data = data;
		this.con = con;
		this.mInflater = LayoutInflater.from(con);

		this.isFirst = true;
		this.index = 0;

		// Colours are resolved once here so getView does no resource lookups.
		this.normalColor = con.getResources().getColor(R.color.public_item_color);
		this.pressColor = con.getResources().getColor(R.color.public_body_color);

		this.normalTextColor = con.getResources().getColor(R.color.public_black_color);
		this.pressTextColor = con.getResources().getColor(R.color.public_head_color);
	}

	public int getCount()
	{
		return this.data.size();
	}
	
	public void cancel(ListView li){

		// Acts only on the first call, since the flag is cleared below.
		if(this.isFirst){
			// getChildAt counts only the rows currently laid out, so index is offset by the
			// first visible position here.
			View view = li.getChildAt(this.index + li.getHeaderViewsCount() - li.getFirstVisiblePosition());
			if(view != null){
				view.setBackgroundColor(this.con.getResources().getColor(R.color.public_item_color));
				((TextView)view.findViewById(R.id.show_goods_type_level1_item_content)).setTextColor(this.normalTextColor);
			}
			
			// Cleared even when the row was off screen, so later binds will not highlight it
			// either.
			this.isFirst = false;
		}
		
	}
	
	/**
	 * Does not notify the list, so the new index shows only when rows are next bound.
	 */
	public void setIndex(int in){
		
		this.index = in;
		
	}

	public Object getItem(int i)
	{
		return this.data.get(i);
	}

	public long getItemId(int i)
	{
		return i;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		JSONObject json = this.data.get(position);

		ViewHolder viewHolder = null;
		if (convertView == null)
		{
			viewHolder = new ViewHolder();
			convertView = this.mInflater.inflate(R.layout.show_goods_type_level1_item, null);
			viewHolder.name = ((TextView) convertView
					.findViewById(R.id.show_goods_type_level1_item_content));
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.name.setText(json.optString("name"));
		// Normal colours are reset on every bind because a recycled row may still carry the
		// pressed colours.
		viewHolder.name.setTextColor(this.normalTextColor);
		
		viewHolder.id = String.valueOf(json.optLong("id"));

		convertView.setTag(viewHolder);
		
		convertView.setBackgroundColor(this.normalColor);
		
		// With index 2 and isFirst true, only position 2 gets pressColor and pressTextColor; all
		// others keep the normal colours.
		if(this.isFirst && position == this.index){
			
			convertView.setBackgroundColor(this.pressColor);
			viewHolder.name.setTextColor(this.pressTextColor);
			
		}

		return convertView;
	}

	/**
	 * Appends into the list currently held, which may be the caller's own list; an empty array
	 * still refreshes.
	 */
	public int updateData(JSONArray jlist)
	{
		if (jlist.length() > 0)
		{
			for (int i = 0; i < jlist.length(); i++)
			{
				this.data.add(jlist.optJSONObject(i));
			}
		}
		notifyDataSetChanged();

		return this.data.size();
	}

	/**
	 * optJSONObject yields null for entries that are not JSON objects, and such nulls are kept in
	 * the new list.
	 */
	public int replaceData(JSONArray jlist)
	{
		List<JSONObject> list = new LinkedList<JSONObject>();
		for (int i = 0; i < jlist.length(); i++)
		{
			list.add(jlist.optJSONObject(i));
		}
		this.data = list;
		notifyDataSetChanged();
		return this.data.size();
	}

	/**
	 * Keeps the caller's list by reference, so later appends change it.
	 */
	public int replaceData(List<JSONObject> list)
	{
		this.data = list;
		notifyDataSetChanged();
		return this.data.size();
	}

	public static class ViewHolder
	{
		public TextView name;
		public String id;
	}
}
