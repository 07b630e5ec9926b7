/*
 * Renders return orders as rows showing order number, state label, buyer name, total amount and a
 * strip of product thumbnails. Rows are order JSON objects held in one list. updateData appends a
 * page to that list, while replaceData swaps in a new list; both notify the list view and return
 * the new row count. The state label is looked up in ShopReturnOrderManager.returnOrderstatesName
 * by the order's state field.
 */
package com.dalberel.yunmei.usercenter.shop.order.returnorder;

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

/**
 * 说明：退货管理的  adapter
 */

public class ShopReturnOrderManagerAdapter extends PagingListAdapter {
    /**
     * Backing rows: the constructor's list until the first replaceData, and after that a fresh
     * LinkedList.
     */
    private List<JSONObject> data;
    private LayoutInflater mInflater;
    private Context context;

    public ShopReturnOrderManagerAdapter(Context context, List<JSONObject> data) {
        this.context = context;
        this.data = data;
        mInflater = LayoutInflater.from(context);
    }

    public JSONObject getItemData(int position) {
        return data.get(position);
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
    public View getView(final int position, View view, ViewGroup viewGroup) {
        JSONObject json = data.get(position);
        ViewHolder viewHolder;
        // A new row is inflated and its views are looked up once into a ViewHolder, which is
        // stored as the tag at the end of getView; a recycled row reuses that holder.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = mInflater.inflate(R.layout.shop_order_manager_item, null);
            viewHolder.status = (TextView) view.findViewById(R.id.shop_order_manager_item_status);
            viewHolder.orderNo = (TextView) view.findViewById(R.id.shop_order_manager_item_orderid);
            viewHolder.delete = (ImageView) view.findViewById(R.id.shop_order_manager_item_delete);
            viewHolder.userName = (TextView) view.findViewById(R.id.shop_order_manager_item_name);
            viewHolder.totalPrice = (TextView) view.findViewById(R.id.shop_order_manager_item_price);
            viewHolder.hs = (LinearLayout) view.findViewById(R.id.shop_order_manager_item_gallery);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // A recycled row still holds the previous order's thumbnails, so they are cleared before
        // this order's children are added.
        viewHolder.hs.removeAllViewsInLayout();
        JSONArray children = json.optJSONArray("children");
        // A missing children array gives no thumbnails. Otherwise each child's minurl is loaded
        // against the loadImageByUrl base url, with the default image as placeholder.
        for (int i = 0; children != null && i < children.length(); i++) {
            JSONObject child = children.optJSONObject(i);
            View itemview = mInflater.inflate(R.layout.order_manager_image_item, null);
            ImageView price_img = (ImageView) itemview.findViewById(R.id.order_manager_image_item_image);
            Communication communication = Sculptor.summonSculptor(context).getCommunication("loadImageByUrl");
            PictureLoader.loadImageFromUrl(context, communication.getUrl(), child.optString("minurl"), price_img, R.drawable.image_default_250_250);
            viewHolder.hs.addView(itemview);
        }
        // optInt gives 0 when state is absent, so such an order shows the first label; a state
        // outside 0 to 7 has no entry in the array.
        viewHolder.status.setText(ShopReturnOrderManager.returnOrderstatesName[json.optInt("state")]);
        viewHolder.totalPrice.setText(PriceHelper.getBeanFromBean(json.optDouble("amt")));
        viewHolder.orderNo.setText(json.optString("no") + "");
        viewHolder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        viewHolder.userName.setText("用户名称：" + json.optString("personname"));
        view.setTag(viewHolder);
        return view;
    }


    public static class ViewHolder {
        public TextView status;
        public TextView orderNo;
        public ImageView delete;
        public LinearLayout root;
        public String id;
        public TextView userName;
        public TextView totalPrice;
        public LinearLayout hs;
    }


    @Override
    public int updateData(JSONArray jlist) {
        // An empty page only notifies. Otherwise rows are appended, e.g. 10 loaded rows plus a
        // page of 10 returns 20.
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
        // A new list is built rather than clearing the old one in place, so an empty array leaves
        // zero rows and returns 0.
        List<JSONObject> newlist = new LinkedList<>();
        for (int i = 0; i < jlist.length(); i++) {
            newlist.add(jlist.optJSONObject(i));
        }
        data = newlist;
        notifyDataSetChanged();
        return data.size();
    }
}
