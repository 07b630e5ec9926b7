/*
 * Shows each seller order as one list row with its status, total price, order number and buyer
 * name, plus a strip of thumbnails with one image per entry of the order's "children" array.
 * Orders are kept in a list of JSONObject. getView reuses rows through a ViewHolder stored as the
 * row's tag. updateData appends a page of orders and replaceData swaps in a new list; both notify
 * the list and return the new row count.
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

public class ShopSellOrderManagerAdapter extends PagingListAdapter{

	private Context con;
	
	public static class ViewHolder {
		public ImageView delete;
		public TextView status;
		public TextView orderNo;
		public LinearLayout root;
		public TextView userName;
		public TextView totalPrice;
		public LinearLayout hs;	
		public String id;
	}
	
	
	public ShopSellOrderManagerAdapter(Context con,List<JSONObject> data)
	{
		this.con = con;
		// The inflater is created once from the given context and reused for both rows and
		// thumbnails.
		mInflater = LayoutInflater.from(con);
		this.data = data;
	}
	
	private List<JSONObject> data;
	private LayoutInflater mInflater;
	
	
	public JSONObject getItemData(int index){
		return data.get(index);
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
		final JSONObject json = data.get(position);

		ViewHolder viewHolder;
		if (convertView == null) {
			// 获得容器
			viewHolder = new ViewHolder();
			// 获得组件，实例化组件
			convertView = mInflater.inflate(R.layout.shop_order_manager_item, null);
			viewHolder.status = (TextView) convertView.findViewById(R.id.shop_order_manager_item_status);
			viewHolder.orderNo = (TextView) convertView.findViewById(R.id.shop_order_manager_item_orderid);
			viewHolder.delete = (ImageView) convertView.findViewById(R.id.shop_order_manager_item_delete);
			viewHolder.userName = (TextView) convertView.findViewById(R.id.shop_order_manager_item_name);
			viewHolder.totalPrice = (TextView) convertView.findViewById(R.id.shop_order_manager_item_price);
			viewHolder.hs = (LinearLayout) convertView.findViewById(R.id.shop_order_manager_item_gallery);

			
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// A reused row still holds the thumbnails of the order it showed before, so they are
		// cleared before this order's children are added.
		viewHolder.hs.removeAllViewsInLayout();

		JSONArray ja = json.optJSONArray("children");
		for(int i = 0;i < ja.length();i++){
			JSONObject j = ja.optJSONObject(i);
			View view = mInflater.inflate(R.layout.order_manager_image_item, null);
			ImageView image = (ImageView) view.findViewById(R.id.order_manager_image_item_image);
			// The default picture stays visible until the loader replaces it.
			image.setBackgroundResource(R.drawable.image_default_250_250);
			Sculptor sculptor = Sculptor.summonSculptor(con);
			Communication ifif = sculptor.getCommunication("loadImageByUrl");
			// Passes the base url of the "loadImageByUrl" communication together with the child's
			// "minurl", and shows the loading drawable meanwhile.
			PictureLoader.loadImageFromUrl(con, ifif.getUrl(), j.optString("minurl"),image,R.drawable.loading);
			viewHolder.hs.addView(view);
		}

		// The state code indexes the names array directly, so state 5 shows "完成". optInt gives 0
		// when the key is missing, which shows the first name. Valid codes are 0 through 7.
		viewHolder.status.setText(ShopSellServiceOrderManager.sellOrderstatesName[json.optInt("state")]);
		viewHolder.totalPrice.setText(PriceHelper.getYuanFromCloud(json.optDouble("saleamt"))+"元 ");
		viewHolder.orderNo.setText(json.optString("no")+"");
		viewHolder.userName.setText("用户名称："+json.optString("personname"));
		// The tag is set on every bind, fresh rows included, so a recycled row always returns its
		// holder.
		convertView.setTag(viewHolder);

		return convertView;
	}

    @Override
    public int updateData(JSONArray jlist) {
		// An empty page leaves the data as it is, but the list is still notified and the size is
		// still returned.
		if(jlist.length() > 0){
			for(int i = 0;i < jlist.length();i++){
				data.add(jlist.optJSONObject(i));
			}
		}
		notifyDataSetChanged();
        return data.size();
    }
    @Override
    public int replaceData(JSONArray jlist) {
		// A new list is built instead of clearing the old one, so the list given to the
		// constructor is no longer touched after this.
		List<JSONObject> list = new LinkedList<>();
		for(int i = 0;i < jlist.length();i++){
			list.add(jlist.optJSONObject(i));
		}
		data = list;
		notifyDataSetChanged();
		return data.size();
    }
}
