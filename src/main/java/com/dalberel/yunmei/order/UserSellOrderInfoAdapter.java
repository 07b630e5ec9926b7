/*
 * Flattens orders into one list that mixes header rows, which are order objects with a "children"
 * key, with body rows, one for each child product. For example, orders holding 2 and 1 products
 * become five rows: order, product, product, order, product. getView picks the layout by that key
 * and reuses convertView only when its tag holds the matching holder type. A header's "联系商户" text
 * opens MessageChat for the order's shop. updateData appends a flattened page and replaceData
 * flattens a new one in place of the old.
 */
package com.dalberel.yunmei.order;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanritor.android.application.support.model.Communication;
import com.lanritor.android.application.support.utils.PictureLoader;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.PagingListAdapter;
import com.dalberel.yunmei.base.PriceHelper;
import com.dalberel.yunmei.base.Sculptor;
import com.dalberel.yunmei.messagecenter.MessageChat;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserSellOrderInfoAdapter extends PagingListAdapter{

	private Context con;

	public static class ViewHolder {
		public TextView id;
		public TextView name;
		public TextView translate;
	}

	/**
	 * Holder for a product row. The price field is never looked up, and trucePrice shows the
	 * price.
	 */
	public static class ChildrenHolder {
		public ImageView image;
		public TextView content;
		public TextView price;
		public TextView trucePrice;
		public TextView num;
	}
	
	/**
	 * The orders are copied into the adapter's own list, so the caller's list is not kept.
	 */
	public UserSellOrderInfoAdapter(Context con,List<JSONObject> data) {
		this.con = con;
		mInflater = LayoutInflater.from(con);
		this.data = new LinkedList<>();
		initData(data);
	}

	/**
	 * Each order is followed by its children in order. Clearing first lets replaceData reuse this
	 * method.
	 */
	private void initData(List<JSONObject> data){
		this.data.clear();
		for(int i = 0;i<data.size();i++){
			JSONArray ja = data.get(i).optJSONArray("children");
			this.data.add(data.get(i));
			for(int j = 0;j<ja.length();j++){
				this.data.add(ja.optJSONObject(j));
			}
		}
	}

	private List<JSONObject> data;
	private LayoutInflater mInflater;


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
		ChildrenHolder ch = null;
		// Only the "children" key decides the row type, for both fresh and recycled views.
		if (convertView == null) {
			// 获得容器
			if(json.has("children")) {
				convertView = getHeadView();
				viewHolder = (ViewHolder) convertView.getTag();
			}else{
				convertView = getBodyView();
				ch = (ChildrenHolder) convertView.getTag();
			}
		} else if(json.has("children")){
			// A recycled view may have been built for the other row type. The tag's holder class
			// shows which, and a mismatch inflates a new view.
			if(convertView.getTag() instanceof  ViewHolder){
				viewHolder = (ViewHolder) convertView.getTag();
			}else{
				convertView = getHeadView();
				viewHolder = (ViewHolder) convertView.getTag();
			}
		}else{
			if(convertView.getTag() instanceof  ChildrenHolder) {
				ch = (ChildrenHolder) convertView.getTag();
			}else {
				convertView = getBodyView();
				ch = (ChildrenHolder) convertView.getTag();
			}
		}
		// Exactly one holder is set here, depending on the row type.
		if(ch != null) {
			Sculptor sculptor = Sculptor.summonSculptor(con);
			Communication ifif = sculptor.getCommunication("loadImageByUrl");
			PictureLoader.loadImageFromUrl(con, ifif.getUrl(), json.optString("minurl"), ch.image, R.drawable.loading);
			ch.content.setText(json.optString("productname"));
			// The same saleprice is shown twice, once converted to yuan and once to 金豆, through
			// the two PriceHelper methods.
			ch.trucePrice.setText(PriceHelper.getYuanFromBean(json.optDouble("saleprice")) + "元 " + PriceHelper.getBeanFromBean(json.optDouble("saleprice")) + "金豆");
			ch.num.setText(json.optInt("productnum") + "");
		}
		if(viewHolder != null) {
			// The order is stored on the contact text so the click listener can read the shop at
			// click time.
			viewHolder.translate.setTag(json);
			viewHolder.name.setText(json.optString("shopname"));
			viewHolder.translate.setText("联系商户");
		}
		return convertView;
	}

	private View getHeadView() {
		ViewHolder viewHolder = new ViewHolder();
		View convertView;
		convertView = mInflater.inflate(R.layout.order_confirm_and_info_item_head, null);
		viewHolder.name = (TextView) convertView.findViewById(R.id.order_confirm_and_info_head_name);
		viewHolder.translate = (TextView) convertView.findViewById(R.id.order_confirm_and_info_head_translate);
		viewHolder.id = (TextView) convertView.findViewById(R.id.order_confirm_and_info_head_orderid);
		// The listener is made once for each inflated header and reads the view's tag when
		// clicked, so it follows whatever order the row was last bound to.
		viewHolder.translate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				JSONObject j = (JSONObject) v.getTag();
				Intent intent = new Intent(con, MessageChat.class);
				intent.putExtra("anotherId",String.valueOf(j.optLong("shopid")));
				intent.putExtra("anotherUrl",j.optString("logourl"));
				intent.putExtra("type",1);
				// con need not be an Activity, and Android requires this flag to start an activity
				// from a non-Activity context.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				con.startActivity(intent);
			}
		});
		convertView.setTag(viewHolder);
		return convertView;
	}
	private View getBodyView() {
		ChildrenHolder ch = new ChildrenHolder();
		View convertView;
		convertView = mInflater.inflate(R.layout.order_confirm_and_info_item_body, null);
		ch.image = (ImageView) convertView.findViewById(R.id.order_confirm_and_info_body_image);
		ch.content = (TextView) convertView.findViewById(R.id.order_confirm_and_info_body_content);
		ch.trucePrice = (TextView) convertView.findViewById(R.id.order_confirm_and_info_body_price);
		ch.num = (TextView) convertView.findViewById(R.id.order_confirm_and_info_body_num);
		// The holder's class, set as the tag, is how getView tells body views from header views.
		convertView.setTag(ch);
		return convertView;
	}

    @Override
    public int updateData(JSONArray jlist) {
		// An empty page does not notify the list, but it still returns the size.
		if(jlist.length() > 0){
			for(int i = 0;i < jlist.length();i++){
				JSONArray ja = jlist.optJSONObject(i).optJSONArray("children");
				data.add(jlist.optJSONObject(i));
				for(int j = 0;j<ja.length();j++){
					data.add(ja.optJSONObject(j));
				}
			}
			notifyDataSetChanged();
		}
        return data.size();
    }
    @Override
    public int replaceData(JSONArray jlist) {
		List<JSONObject> list = new LinkedList<>();
		for(int i = 0;i < jlist.length();i++){
			list.add(jlist.optJSONObject(i));
		}
		initData(list);
		notifyDataSetChanged();
		return data.size();
    }
}
