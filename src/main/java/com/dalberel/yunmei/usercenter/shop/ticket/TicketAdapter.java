/*
 * Binds coupon JSON objects to list rows that show the product, validity window, remark, threshold
 * and face amount, each row with edit and delete buttons. The two click listeners come from the
 * caller and are shared by every row. A row identifies itself to them through button tags: the
 * whole coupon JSON on the edit button and the coupon id on the delete button. updateData appends
 * a page and replaceData swaps in a fresh list, and both return the resulting row count.
 */
package com.dalberel.yunmei.usercenter.shop.ticket;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lanritor.android.application.support.utils.TimeTurner;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.PagingListAdapter;
import com.dalberel.yunmei.base.PriceHelper;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TicketAdapter extends PagingListAdapter {
	/**
	 * replaceData swaps this list out, so the list passed to the constructor is held only until
	 * the first replace.
	 */
	private List<JSONObject> data;
	private LayoutInflater mInflater;
	private Context con;
	private View.OnClickListener deleteListener;
	private View.OnClickListener updateListener;

	public TicketAdapter(Context context, List<JSONObject> data, View.OnClickListener deleteListener, View.OnClickListener updateListener) {
		this.con = context;
		//优惠券数据
		this.data = data;
		this.mInflater = LayoutInflater.from(con);
		this.deleteListener = deleteListener;
		this.updateListener = updateListener;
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
		// The row position serves as the item id.
		return i;
	}

	@SuppressLint({ "ViewHolder", "InflateParams" })
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		/*
		 * 主要思想是View的显示实际横向和纵向是不够全部显示的，因此显示时会有一个上下滑动效果
		 *  隐藏了的视图并没有消失，为节约内存提供一种机制 
		 */
		JSONObject json = data.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated without a parent; the holder is attached as the tag at the end of getView
			// and read back when the view is recycled.
			convertView = mInflater.inflate(R.layout.ticket_manager_item, null);
			/**控件对应**/
			holder.update = (Button) convertView.findViewById(R.id.ticket_manager_item_updata);// 修改按钮
			holder.delete = (Button) convertView.findViewById(R.id.ticket_manager_item_delete);// 删除按钮
			/**文字对应**/
			holder.content = (TextView) convertView.findViewById(R.id.ticket_manager_item_content);// 优惠券商品信息
			holder.amountLimit = (TextView) convertView.findViewById(R.id.ticket_manager_item_amountLimit);// 使用门槛
			holder.amount = (TextView) convertView.findViewById(R.id.ticket_manager_item_amount);// 优惠券面额
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		/**控件监听**/
		holder.update.setTag(json.toString());//修改按钮tag
		holder.update.setOnClickListener(updateListener);//修改按钮设置监听
		holder.delete.setTag(json.optString("id"));//删除按钮tag
		holder.delete.setOnClickListener(deleteListener);//删除按钮设置监听
		/**文字对应**/
		holder.content.setText("商品名称："+ json.optString("productName") + "\n"+"开始时间："+
				TimeTurner .longPaseTime((json.optLong("validDateBegin")))+ "\n"	+
				"结束时间：" +TimeTurner.longPaseTime((json.optLong("validDateEnd")))+ 
				"\n\n备注：" + json.optString("remark"));
		// optDouble gives NaN for a missing value, which is passed to PriceHelper unchanged.
		holder.amountLimit.setText("使用门槛："+PriceHelper.getBeanFromBean(json.optDouble("amountLimit"))+"云币");
		holder.amount.setText("票面金额："+PriceHelper.getBeanFromBean(json.optDouble("amount"))+"云币");
		/**保存数据**/
		holder.id = json.optString("id");
		convertView.setTag(holder);
		return convertView;
	}

	@Override
	public int updateData(JSONArray jlist) {
		// An empty page adds nothing but still notifies and returns the unchanged size.
		if (jlist.length() > 0) {
			for (int i = 0; i < jlist.length(); i++) {
				data.add(jlist.optJSONObject(i));
			}
		}
		notifyDataSetChanged();
		return data.size();
	}

	@Override
	public int replaceData(JSONArray jlist) {
		// Builds a new list instead of clearing the old one, so any earlier reference the caller
		// holds no longer sees the adapter's rows.
		List<JSONObject> list = new LinkedList<JSONObject>();
		for (int i = 0; i < jlist.length(); i++) {
			list.add(jlist.optJSONObject(i));
		}
		this.data = list;
		notifyDataSetChanged();
		return data.size();
	}

	public static class ViewHolder {
		public Button update, delete;
		public TextView content, amountLimit, amount;
		public String id;
	}
}
