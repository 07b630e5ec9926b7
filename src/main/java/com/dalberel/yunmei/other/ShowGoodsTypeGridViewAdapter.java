/*
 * Shows a grid of second-level goods types, each cell a square image over a name, with a fixed
 * "all" cell at position 0 ahead of the JSON rows. The constructor builds that "all" cell once and
 * sizes its image. getView returns that cell for position 0; for other positions it inflates or
 * recycles a cell, fills it from data at position minus one, and loads the "squareIcon" image
 * using the URL of Sculptor's "loadImageByUrl" communication. updateData appends rows and the
 * replaceData overloads swap the list; each notifies the view and returns the data size.
 */
package com.dalberel.yunmei.other;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanritor.android.application.support.model.Communication;
import com.lanritor.android.application.support.utils.DensityTurner;
import com.lanritor.android.application.support.utils.PictureLoader;
import com.lanritor.android.application.support.utils.ScreenHelper;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.PagingListAdapter;
import com.dalberel.yunmei.base.Sculptor;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShowGoodsTypeGridViewAdapter extends PagingListAdapter
{

	private List<JSONObject> data;
	private Context con;
	private LayoutInflater mInflater;
	private View allChooseView;
	private float imageWidth;

	public ShowGoodsTypeGridViewAdapter(Context con, List<JSONObject> data)
	{
		this.data = data;
		this.con = con;
		this.mInflater = LayoutInflater.from(con);

		// Three square images share 75% of the screen width minus 50dp of spacing: on a 1080px
		// screen where 50dp is 150px, (810 - 150) / 3 = 220px per side.
		this.imageWidth = (ScreenHelper.getScreenWidth(con) * 0.75f - DensityTurner.dp2px(con, 50.0f))
				/ 3.0f;

		// Built once and kept; getView hands back this same instance for position 0, so it is
		// never rebound to a data row.
		this.allChooseView = mInflater.inflate(R.layout.show_goods_type_level2_item, null);

		TextView name = (TextView) this.allChooseView
				.findViewById(R.id.show_goods_type_level2_item_content);
		ImageView image = (ImageView) this.allChooseView
				.findViewById(R.id.show_goods_type_level2_item_image);

		name.setText("全部");
		image.setImageResource(R.drawable.type_all);

		// The cast requires the image's parent in the layout to be a RelativeLayout, or it throws
		// ClassCastException.
		RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) image.getLayoutParams();
		rl.width = (int) imageWidth;
		rl.height = (int) imageWidth;

		image.setLayoutParams(rl);
	}

	public int getCount()
	{
		// One extra slot for the "all" cell, so an empty list still shows one cell.
		return this.data.size() + 1;
	}

	public Object getItem(int i)
	{
		// Position 0 is the "all" cell and yields null, so callers must check for null before
		// reading a JSONObject.
		return i == 0 ? null : this.data.get(i - 1);
	}

	public long getItemId(int i)
	{
		return i;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = null;
		if (position == 0)
			view = this.allChooseView;
		else
		{
			JSONObject json = this.data.get(position - 1);

			ViewHolder viewHolder = null;
			// The shared "all" view can come back as convertView; it carries no ViewHolder tag and
			// must stay as it is, so a fresh cell is inflated instead.
			if ((convertView == null) || (convertView == this.allChooseView))
			{
				viewHolder = new ViewHolder();
				convertView = this.mInflater.inflate(R.layout.show_goods_type_level2_item, null);
				viewHolder.name = ((TextView) convertView
						.findViewById(R.id.show_goods_type_level2_item_content));
				viewHolder.image = ((ImageView) convertView
						.findViewById(R.id.show_goods_type_level2_item_image));

				RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) viewHolder.image.getLayoutParams();
				rl.width = (int) imageWidth;
				rl.height = (int) imageWidth;

				viewHolder.image.setLayoutParams(rl);
			}
			else
			{
				viewHolder = (ViewHolder) convertView.getTag();
			}

			ImageView image = viewHolder.image;

			viewHolder.name.setText(json.optString("name"));
			// optLong gives 0 when "id" is missing, so such a row's id becomes "0".
			viewHolder.id = String.valueOf(json.optLong("id"));

			Communication ifif = Sculptor.summonSculptor(this.con).getCommunication("loadImageByUrl");

			PictureLoader.loadImageFromUrl(this.con, ifif.getUrl(), json.optString("squareIcon"),
					image, R.drawable.loading);

			convertView.setTag(viewHolder);
			view = convertView;
		}

		return view;
	}

	/**
	 * Appends into the list currently held, which may be the caller's own list from the
	 * constructor or replaceData(List); an empty array still triggers a refresh.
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
	 * Builds a new list, so the previously held list, possibly the caller's, is no longer changed
	 * by later appends.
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
	 * Keeps the caller's list by reference; later updateData calls add to that same list.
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
		public ImageView image;
	}

}
