/*
 * A list adapter for choosing tickets. It keeps two lists in step: the raw JSON rows and a Ticket
 * wrapper for each row that holds a selected flag. Tapping a row flips that ticket's flag and
 * redraws the list. updateData appends a page of rows and replaceData swaps in a new set.
 * hasChooseTicket and getDataForRequst then read the flags to find out what the user picked.
 */
package com.dalberel.yunmei.other;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.PagingListAdapter;
import com.dalberel.yunmei.base.PriceHelper;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChooseTicketAdapter extends PagingListAdapter {

	/**
	 * data and tickets are parallel lists: index i in each refers to the same row, so every method
	 * that adds rows must add to both.
	 */
	private List<JSONObject> data;
	private LayoutInflater mInflater;
	private Context con;
	
	private List<Ticket> tickets;
	
	public ChooseTicketAdapter(Context context, List<JSONObject> data) {
		this.con = context;
		this.mInflater = LayoutInflater.from(con);
		this.data = new LinkedList<JSONObject>();
		this.tickets = new LinkedList<Ticket>();
		this.initData(data);
	}
	
	/**
	 * Rows are copied into the adapter's own lists, so later changes to the caller's list are not
	 * seen. Every Ticket starts unselected, so re-initialising also clears any selection.
	 */
	private void initData(List<JSONObject> data){
		this.data.clear();
		this.tickets.clear();
		for (int i = 0; i < data.size(); i++) {
			this.data.add(data.get(i));
			Ticket ticket = new Ticket(data.get(i));
			tickets.add(ticket);
		}
	}

	public int getCount() {
		return data.size();// 返回数组的长度
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	
	public Ticket getTicket(int position){
		return tickets.get(position);
	}

	/**
	 * Redrawing after the toggle makes the check icon in getView match the new state.
	 */
	private void choose(Ticket ticket) {
		ticket.setChoose(!ticket.isChoose());
		this.notifyDataSetChanged();
	}	
	
	/**
	 * All tickets get the same state, whatever each one had before.
	 */
	public void chooseAll(boolean isChoose){		
		for (Ticket cp : tickets) {
			cp.setChoose(isChoose);
		}
		this.notifyDataSetChanged();
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		JSONObject json = data.get(position);
		ViewHolder viewHolder = null;
		// The click listener is attached only when a view is first inflated. It reads the holder
		// from the view's tag at click time, so a recycled view toggles whichever ticket was bound
		// to it last. The null check covers a click before the tag is set at the end of getView.
		if (convertView == null) {
			viewHolder = new ViewHolder();

			convertView = mInflater.inflate(R.layout.choose_ticket_item, null);

			viewHolder.content=(TextView) convertView.findViewById(R.id.choose_ticket_item_content);
			viewHolder.num=(TextView) convertView.findViewById(R.id.choose_ticket_item_num);		
			viewHolder.price=(TextView) convertView.findViewById(R.id.choose_ticket_item_price);
			viewHolder.priceLimit=(TextView) convertView.findViewById(R.id.choose_ticket_item_limit);
			viewHolder.chooseImage = (ImageView) convertView.findViewById(R.id.choose_ticket_item_choose);
			viewHolder.image = (ImageView) convertView.findViewById(R.id.choose_ticket_item_image);
			convertView.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					if(v.getTag()!=null){
						ViewHolder vh=(ViewHolder)v.getTag();
						choose(vh.ticket);
					}
				}
				
			});
		
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// The opt* getters return an empty string or 0 for missing keys, so an incomplete row
		// shows blanks instead of throwing.
		viewHolder.content.setText(json.optString("shopName")+"\n商品名称："+json.optString("productName")+"\n描述："+json.optString("remark"));
		viewHolder.num.setText("数量："+json.optInt("quantity"));
		// A missing amount defaults to 0 before PriceHelper.getBeanFromCloud converts it for
		// display.
		viewHolder.price.setText("票面金额："+PriceHelper.getBeanFromCloud(json.optDouble("amount", 0))+"金豆");
		viewHolder.priceLimit.setText("使用门槛："+PriceHelper.getBeanFromCloud(json.optDouble("amountLimit", 0))+"金豆");
		// Re-binding the holder to this position's ticket on every call is what makes a tap on a
		// recycled view toggle the right row.
		viewHolder.ticket=tickets.get(position);
		
		if (viewHolder.ticket.isChoose()){
			viewHolder.chooseImage.setImageResource(R.drawable.icon_check_alt2);
		} else {
			viewHolder.chooseImage.setImageResource(R.drawable.icon_check_alt1);
		}
		
		// The tag is set on both paths so that both the click listener and the next reuse of this
		// view can find the holder.
		convertView.setTag(viewHolder);
		
		return convertView;
	}

	/**
	 * Appends a page of rows. An empty array skips the redraw. Entries that are not objects go in
	 * as null and still get a Ticket. Returns the new total row count.
	 */
	public int updateData(JSONArray jlist){
		if (jlist.length() > 0) {
			for (int i = 0; i < jlist.length(); i++) {
				data.add(jlist.optJSONObject(i));
				Ticket ticket = new Ticket(jlist.optJSONObject(i));
				tickets.add(ticket);
			} 
			this.notifyDataSetChanged();
		}
		return data.size();
	}
	
	/**
	 * Unlike updateData, this drops all existing rows and selections and redraws even when the
	 * array is empty.
	 */
	public int replaceData(JSONArray jlist){
		List<JSONObject> list=new LinkedList<JSONObject>();
		for(int i=0;i<jlist.length();i++){
			list.add(jlist.optJSONObject(i));
		}
		initData(list);
		this.notifyDataSetChanged();
		return data.size();
	}
	
	/**
	 * True as soon as at least one ticket is selected. Null entries are skipped.
	 */
	public boolean hasChooseTicket(){
		int i=0;
		for(Ticket cp:tickets){
			if(cp!=null&&cp.isChoose())i++;
		}
		return i!=0;
	}
	
	/**
	 * Selected tickets are serialised in list order. For example, if rows 0 and 2 of three are
	 * chosen, the result is a JSON array string holding those two objects.
	 */
	public String getDataForRequst(){
		JSONArray ja=new JSONArray();
		for(Ticket cp:tickets){
			if(cp!=null&&cp.isChoose()){
				ja.put(cp.getData());
			}
		}
		
		return ja.toString();
	}
	
	/**
	 * A non-static inner class that pairs one row's JSON with its selected flag. It is created
	 * unselected.
	 */
	public class Ticket {
		private JSONObject data; // 优惠券的基本信息
		private boolean isChoose; // 是否已选
		
		public Ticket(JSONObject data){
			this.data = data;
			isChoose = false;
		}

		public JSONObject getData() {
			return data;
		}

		public void setData(JSONObject data) {
			this.data = data;
		}

		public boolean isChoose() {
			return isChoose;
		}

		public void setChoose(boolean isChoose) {
			this.isChoose = isChoose;
		}

	}
	
	public static class ViewHolder {
		public TextView content,num,price,priceLimit;
		public Ticket ticket;
		public ImageView chooseImage; // 是否已选图标
		public ImageView image;
	}
	
	public interface ChangedListener{
		void priceChanged();
		void numChanged(Ticket obj);
	}
}
