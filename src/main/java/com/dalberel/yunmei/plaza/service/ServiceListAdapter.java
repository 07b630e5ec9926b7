/*
 * Shows a list of JSONObject service records as square-image cards in a RecyclerView, and takes
 * pages of data through the PagingFallAdapter methods. updateData appends a page to the current
 * list, and replaceData swaps in a new list. Both notify the view and return the new item count.
 * During binding, each card's image is loaded with Glide through a URL from Sculptor's
 * "loadImageByUrl" communication. Price, sales, ticket and insurance views are filled from fixed
 * JSON keys. A click on a card is passed to the listener with its adapter position.
 */
package com.dalberel.yunmei.plaza.service;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanritor.android.application.support.model.Communication;
import com.lanritor.android.application.support.utils.ScreenHelper;
import com.lanritor.android.application.support.views.refrechview.PullLoadMoreRecyclerView;
import com.bumptech.glide.Glide;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.PagingFallAdapter;
import com.dalberel.yunmei.base.PriceHelper;
import com.dalberel.yunmei.base.Sculptor;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceListAdapter extends PagingFallAdapter<ServiceListAdapter.ViewHolder>{

	/**
	 * Static and public, so one map is shared by every adapter and any code can read or add to it.
	 * The static block fills it once, when the class loads.
	 */
	public static Map<String, String> names = new HashMap<String, String>();
	static{
		names.put("第三方支付保险", "支付险");
		names.put("人寿", "人寿");
	}

	private Context con;
	private List<JSONObject> data;
	private LayoutInflater mInflater;
	private PullLoadMoreRecyclerView.OnItemClickListener listener;
	/**
	 * Half the screen width in pixels. Each holder uses it as both the height and the width of its
	 * image, so two square images fill a row. For example, a 1080-pixel screen gives 540.
	 */
	private int width;
	
	
	/**
	 * The list is held by reference, so updateData appends into the caller's list until
	 * replaceData swaps in a new one.
	 */
	public ServiceListAdapter(Context con,List<JSONObject> data){
		this.con = con;
		this.data = data;
		this.mInflater = LayoutInflater.from(con);
		this.width = ScreenHelper.getScreenWidth(con)/2;
	}
	
	public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
    	
		public TextView description;
		public TextView discoutPrice;
		public TextView hasBuyNum;
		public LinearLayout insurance;
		public TextView haveTicket;
		public ImageView image;
		public String name;
    	
    	public ViewHolder(View itemView) {
    		super(itemView);
			description = (TextView) itemView.findViewById(R.id.service_item_name);
			discoutPrice = (TextView) itemView.findViewById(R.id.service_item_price);
			hasBuyNum = (TextView) itemView.findViewById(R.id.service_item_num);
			insurance = (LinearLayout) itemView.findViewById(R.id.service_item_insurance);
			haveTicket = (TextView) itemView.findViewById(R.id.service_item_haveticket);
			image = (ImageView) itemView.findViewById(R.id.service_item_image);
			// The cast needs the image's parent in service_item to be a LinearLayout, or it throws
			// ClassCastException.
			LinearLayout.LayoutParams lm = (LinearLayout.LayoutParams) image.getLayoutParams();
			lm.height = width;
			lm.width = width;
			image.setLayoutParams(lm);
			itemView.setOnClickListener(this);
    	}

		@Override
		public void onClick(View v) {
			// The listener is read at click time, so setting it after holders exist still takes
			// effect. getAdapterPosition can be RecyclerView.NO_POSITION (-1) while a removal is
			// pending.
			if(listener != null){
				listener.onItemClick(v, getAdapterPosition());
			}
		}
    	
    }


	@Override
	public Object getData(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int i) {
		// The id is just the position, so it shifts whenever items are inserted before it.
		return i;
	}

	@Override
	public int updateData(JSONArray jlist) {
		// An empty page adds nothing, but the view is still notified and the unchanged size is
		// returned.
		if(jlist.length() > 0){
			for(int i=0;i< jlist.length();i++){
				data.add(jlist.optJSONObject(i));
			}
		}
		notifyDataSetChanged();
		return data.size();
	}

	@Override
	public int replaceData(JSONArray jlist) {
		List<JSONObject> list = new LinkedList<>();
		for(int i=0;i< jlist.length();i++){
			list.add(jlist.optJSONObject(i));
		}
		// From here on, data is a new LinkedList, so the caller's original list is no longer read
		// or appended to.
		data = list;
		notifyDataSetChanged();
		return data.size();
	}

	@Override
	public int getItemCount() {
		return data.size();
	}

	@Override
	public void onBindViewHolder(ViewHolder viewHolder, int position) {
		JSONObject json = data.get(position);
		String url = json.optString("minUrl");
		if(url != null){
			ImageView image = viewHolder.image;
			Communication communication = Sculptor.summonSculptor(con).getCommunication("loadImageByUrl");
			String callUrl = communication.getUrl();
			// The request URL is the communication URL plus "?url=" and the encoded minUrl. For
			// example, "a b.png" becomes "?url=a%20b.png". centerCrop fills the square image, and
			// the loading drawable shows until the image arrives.
			Glide.with(con).load(callUrl+"?url="+Uri.encode(url)).centerCrop().placeholder(R.drawable.loading).crossFade().into(image);
		}
		viewHolder.name = json.optString("name");
		viewHolder.description.setText(json.optString("name"));
		// PriceHelper splits the one beanDiscountPrice into a yuan part and a bean part. The two
		// parts are shown side by side as "X元 Y金豆".
		viewHolder.discoutPrice.setText(PriceHelper.getYuanFromBean(json.optDouble("beanDiscountPrice"))+"元 "+PriceHelper.getBeanFromBean(json.optDouble("beanDiscountPrice"))+"金豆");
		viewHolder.hasBuyNum.setText("销量："+json.optString("saleQuantity"));
		// Both branches set visibility because holders are recycled, so a card without a ticket
		// must undo an earlier VISIBLE. A missing key reads as false.
		if(json.optBoolean("isRelatedTicket")){
			viewHolder.haveTicket.setVisibility(View.VISIBLE);
		}else{
			viewHolder.haveTicket.setVisibility(View.GONE);
		}
		JSONArray allInsurance = json.optJSONArray("allInsurance");
		if(allInsurance != null && allInsurance.length() > 0){
			viewHolder.insurance.setVisibility(View.VISIBLE);
			// Fills the insurance row's child TextViews in order, one per allInsurance entry, and
			// hides any children left over. Entries beyond the child count are not shown. For
			// example, 3 children and 2 entries show two names and hide the third. Every child
			// must be a TextView for the cast to hold.
			for(int i=0;i<viewHolder.insurance.getChildCount();i++){
				TextView tv = (TextView) viewHolder.insurance.getChildAt(i);
				if(i<allInsurance.length()){
					JSONObject obj = allInsurance.optJSONObject(i);
					if(obj != null){
						tv.setVisibility(View.VISIBLE);
						tv.setText(obj.optString("name"));
					}
				}else{
					tv.setVisibility(View.GONE);
				}
			}
		}else{
			viewHolder.insurance.setVisibility(View.GONE);
		}
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		View view = mInflater.inflate(R.layout.service_item, null);
		return new ViewHolder(view);
	}

	@Override
	public void setOnItemClickListener(PullLoadMoreRecyclerView.OnItemClickListener listener) {
		this.listener = listener;
	}
}
