/*
 * Adapter for the order list; each row shows the order's status, number, shop name, amount and a
 * strip of product thumbnails built from its children. Rows reuse a ViewHolder stored as the view
 * tag. updateData appends a page to the current list, while replaceData swaps in a new list. Both
 * notify the view and return the new total size.
 */
package com.dalberel.yunmei.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanritor.android.application.support.model.Communication;
import com.lanritor.android.application.support.utils.PictureLoader;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.PagingListAdapter;
import com.dalberel.yunmei.base.PriceHelper;
import com.dalberel.yunmei.base.Sculptor;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserSellOrderManagerAdapter extends PagingListAdapter
{
	/**
	 * Cached child views of one row, kept as the row's tag so recycled rows skip findViewById.
	 */
	public static class ViewHolder
	{
		public LinearLayout root;
		public TextView status;
		public TextView orderId;
		public ImageView delete;
		public TextView shopName;
		public TextView totalPrice;
		public LinearLayout hs;
		public String id;
	}

	private Context con;
	/**
	 * replaceData swaps this reference instead of changing the list's contents.
	 */
	private List<JSONObject> data;

	private LayoutInflater mInflater;

	public UserSellOrderManagerAdapter(Context con, List<JSONObject> data)
	{
		this.con = con;
		this.data = data;
		this.mInflater = LayoutInflater.from(con);
	}

	public JSONObject getItemData(int index)
	{
		return data.get(index);
	}

	@Override
	public int getCount()
	{
		return data.size();
	}

	@Override
	public Object getItem(int position)
	{
		return data.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		JSONObject json = data.get(position);
		ViewHolder viewHolder = null;
		if (convertView == null)
		{
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.user_order_manager_item, null);
			viewHolder.status = (TextView) convertView.findViewById(R.id.user_order_manager_item_status);
			viewHolder.orderId = (TextView) convertView.findViewById(R.id.user_order_manager_item_orderid);
			viewHolder.delete = (ImageView) convertView.findViewById(R.id.user_order_manager_item_delete);
			viewHolder.shopName = (TextView) convertView.findViewById(R.id.user_order_manager_item_name);
			viewHolder.totalPrice = (TextView) convertView.findViewById(R.id.user_order_manager_item_price);
			viewHolder.hs = (LinearLayout) convertView.findViewById(R.id.user_order_manager_item_gallery);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// A recycled row still holds the thumbnails of its previous order, so the strip is emptied
		// first.
		viewHolder.hs.removeAllViewsInLayout();
		JSONArray ja = json.optJSONArray("children");
		
		for(int i = 0 ; i < ja.length() ; i++)
		{
			JSONObject j = ja.optJSONObject(i);
			View view = mInflater.inflate(R.layout.order_manager_image_item, null);
			ImageView image = (ImageView) view.findViewById(R.id.order_manager_image_item_image);
			image.setBackgroundResource(R.drawable.image_default_250_250);
			// The base URL comes from the "loadImageByUrl" communication and is passed with the
			// child's "minurl", with a loading drawable meanwhile.
			Communication communication = Sculptor.summonSculptor(con).getCommunication("loadImageByUrl");
			PictureLoader.loadImageFromUrl(con, communication.getUrl(), j.optString("minurl"), image, R.drawable.loading);
			viewHolder.hs.addView(view);
		}
		
		// The state code indexes the name array directly.
		viewHolder.status.setText(UserSellServiceOrderManager.sellOrderstatesName[json.optInt("state")]);
		viewHolder.totalPrice.setText(String.valueOf(PriceHelper.getYuanFromBean(json.optDouble("saleamt"))) + "元 " + PriceHelper.getBeanFromBean(json.optDouble("saleamt")) + "金豆");
		viewHolder.orderId.setText(String.valueOf(json.optString("no")));
		viewHolder.shopName.setText("商户名称：" + json.optString("shopname"));
		
		// The tag is set on every call, which stores the reused holder again too.
		convertView.setTag(viewHolder);

		return convertView;
	}

	@Override
	public int updateData(JSONArray jlist)
	{
		// An empty page adds nothing, but the view is still notified.
		if (jlist.length() > 0)
		{
			for (int i = 0; i < jlist.length(); i++)
			{
				data.add(jlist.optJSONObject(i));
			}
		}

		notifyDataSetChanged();

		return data.size();
	}

	@Override
	public int replaceData(JSONArray jlist)
	{
		// A new list is built, so the list given to the constructor is no longer shared after this
		// call.
		List<JSONObject> list = new LinkedList<JSONObject>();
		for (int i = 0; i < jlist.length(); i++)
		{
			list.add(jlist.optJSONObject(i));
		}
		data = list;

		notifyDataSetChanged();

		return data.size();
	}
}
