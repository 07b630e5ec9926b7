/*
 * Shows a list of orders in which each order row is followed by its product rows. The order
 * objects are flattened into one list in `data`, and each order comes just before the entries of
 * its "children" array. `getView` picks the layout from the row's JSON: a row with a "children"
 * key gets the head layout, which shows the buyer name and a contact-buyer button that opens
 * `MessageChat`. Any other row gets the body layout, which shows the image, name, price and
 * quantity. `updateData` adds pages to the end of the list, and `replaceData` rebuilds it from
 * scratch.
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

public class ShopSellOrderInfoAdapter extends PagingListAdapter {
    private LayoutInflater mInflater;
    /**
     * Flattened rows shown by the list: each order object followed by its child product objects.
     */
    private List<JSONObject> data;
    /**
     * Used both to load images and to start `MessageChat`, so it may not be an Activity context.
     */
    private Context con;

    public ShopSellOrderInfoAdapter(Context context, List<JSONObject> list) {
        con = context;
        mInflater = LayoutInflater.from(context);
        data = new LinkedList<>();
        initData(list);
    }

    /**
     * Clears `data` and then, for each order, adds the order and then each entry of its "children"
     * array. For example, orders A with 2 children and B with 1 child give 5 rows: A, A1, A2, B,
     * B1. Each order must carry a "children" array, because `length()` is called on it.
     */
    private void initData(List<JSONObject> list) {
        data.clear();
        JSONArray ja;
        for (int i = 0; i < list.size(); i++) {
            ja = list.get(i).optJSONArray("children");
            data.add(list.get(i));
            for (int j = 0; j < ja.length(); j++) {
                data.add(ja.optJSONObject(j));
            }
        }
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row position in the flattened list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        JSONObject json = data.get(position);
        ViewHolder viewHolder = null;
        ChildrenHolder ch = null;
        // A row counts as a head only if its JSON has a "children" key. A recycled view is reused
        // only when its tag holds the matching holder type; otherwise a new view of the right kind
        // is inflated.
        if (convertView == null) {
            if (json.has("children")) {
                convertView = getHeadView();
                viewHolder = (ViewHolder) convertView.getTag();
            } else {
                convertView = getBodyView();
                ch = (ChildrenHolder) convertView.getTag();
            }
        } else {
            if (json.has("children")) {
                if (convertView.getTag() instanceof ViewHolder) {
                    viewHolder = (ViewHolder) convertView.getTag();
                } else {
                    convertView = getHeadView();
                    viewHolder = (ViewHolder) convertView.getTag();
                }
            } else {
                if (convertView.getTag() instanceof ChildrenHolder) {
                    ch = (ChildrenHolder) convertView.getTag();
                } else {
                    convertView = getBodyView();
                    ch = (ChildrenHolder) convertView.getTag();
                }
            }
        }

        if (ch != null) {
            // The image path in "minurl" is loaded against the URL from the "loadImageByUrl"
            // communication, and a loading drawable is shown until the image arrives.
            Communication communication = Sculptor.summonSculptor(con)
                    .getCommunication("loadImageByUrl");
            PictureLoader.loadImageFromUrl(con, communication.getUrl(),
                    json.optString("minurl"), ch.image, R.drawable.loading);
            ch.content.setText(json.optString("productname"));
            // The same "saleprice" value is passed through two helpers and shown as a 元 amount
            // followed by a 云币 amount.
            ch.trucePrice
                    .setText(PriceHelper.getYuanFromCloud(json.optDouble("saleprice")) + "元 "
                            + PriceHelper.getBeanFromBean(json.optDouble("saleprice")) + "云币");
            // `optInt` gives 0 when "productnum" is missing.
            ch.num.setText(String.valueOf(json.optInt("productnum")));
        }
        if (viewHolder != null) {
            // The order JSON is stored on the button on every bind, because views are recycled.
            // The shared click listener from `getHeadView` reads it back to know which buyer to
            // contact.
            viewHolder.translate.setTag(json);
            viewHolder.name.setText(json.optString("personname"));
            viewHolder.translate.setText("联系买家");
        }

        return convertView;
    }

    private View getHeadView() {
        ViewHolder viewHolder = new ViewHolder();
        View convertView = mInflater.inflate(R.layout.order_confirm_and_info_item_head, null);
        viewHolder.name = (TextView) convertView
                .findViewById(R.id.order_confirm_and_info_head_name);
        viewHolder.translate = (TextView) convertView
                .findViewById(R.id.order_confirm_and_info_head_translate);
        viewHolder.id = (TextView) convertView.findViewById(R.id.order_confirm_and_info_head_orderid);

        // The listener is created once per inflated head view and takes the order from the view
        // tag, not from a captured row.
        viewHolder.translate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject j = (JSONObject) v.getTag();
                Intent intent = new Intent(con, MessageChat.class);
                // The buyer's numeric "personid" is passed as a string, together with the portrait
                // URL and a fixed type of 2.
                intent.putExtra("anotherId", String.valueOf(j.optLong("personid")));
                intent.putExtra("anotherUrl", j.optString("portraiturl"));
                intent.putExtra("type", 2);
                // `FLAG_ACTIVITY_NEW_TASK` is needed because starting an activity from a
                // non-Activity context requires it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                con.startActivity(intent);
            }
        });
        // `getView` checks this holder's type to decide whether a recycled view can serve as a
        // head row.
        convertView.setTag(viewHolder);
        return convertView;
    }

    private View getBodyView() {
        ChildrenHolder ch = new ChildrenHolder();
        View convertView = mInflater.inflate(R.layout.order_confirm_and_info_item_body, null);
        ch.image = (ImageView) convertView.findViewById(R.id.order_confirm_and_info_body_image);
        ch.content = (TextView) convertView.findViewById(R.id.order_confirm_and_info_body_content);
        ch.trucePrice = (TextView) convertView
                .findViewById(R.id.order_confirm_and_info_body_price);
        ch.num = (TextView) convertView.findViewById(R.id.order_confirm_and_info_body_num);
        convertView.setTag(ch);
        return convertView;
    }

    public static class ViewHolder {
        public TextView id;
        public TextView name;
        public TextView translate;
    }

    /**
     * Holds the views of a product (body) row.
     */
    public static class ChildrenHolder {
        public ImageView image;
        public TextView content;
        public TextView price;
        public TextView trucePrice;
        public TextView num;
    }

    @Override
    public int updateData(JSONArray jlist) {
        if (jlist.length() > 0) {
            JSONArray ja;
            for (int i = 0; i < jlist.length(); i++) {
                ja = jlist.optJSONObject(i).optJSONArray("children");
                data.add(jlist.optJSONObject(i));
                for (int j = 0; j < ja.length(); j++) {
                    data.add(ja.optJSONObject(j));
                }
            }
            notifyDataSetChanged();
        }
        return data.size();
    }

    @Override
    public int replaceData(JSONArray jlist) {
        List<JSONObject> list = new LinkedList<JSONObject>();
        for (int i = 0; i < jlist.length(); i++) {
            list.add(jlist.optJSONObject(i));
        }
        initData(list);
        notifyDataSetChanged();
        return data.size();
    }

}
