/*
 * Binds collected-product JSON objects to rows showing name, price, favorite time, a thumbnail and
 * a delete button. It holds the backing list, which updateData grows and replaceData swaps out.
 * Row views are reused through a ViewHolder kept in each view's tag. One click listener from the
 * fragment serves every delete button and tells rows apart by the tag set during binding.
 */
package com.dalberel.yunmei.usercenter.user.collect;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanritor.android.application.support.model.Communication;
import com.lanritor.android.application.support.utils.PictureLoader;
import com.lanritor.android.application.support.utils.TimeTurner;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.PagingListAdapter;
import com.dalberel.yunmei.base.PriceHelper;
import com.dalberel.yunmei.base.Sculptor;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ColletProductAdapter extends PagingListAdapter {

    private Context con;
    private List<JSONObject> data;
    private View.OnClickListener listener;
    private LayoutInflater mInflater;

    public ColletProductAdapter(Context context, List<JSONObject> data, View.OnClickListener listener) {
        this.con = context;
        this.data = data;
        this.listener = listener;
        this.mInflater = LayoutInflater.from(context);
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
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;

        JSONObject json = data.get(position);
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.collet_product_item, null);
            viewHolder.content = (TextView) convertView.findViewById(R.id.collet_item_content);
            viewHolder.price = (TextView) convertView.findViewById(R.id.collet_item_price);
            viewHolder.time = (TextView) convertView.findViewById(R.id.collet_item_time);
            viewHolder.image = (ImageView) convertView.findViewById(R.id.collet_item_image);
            viewHolder.delete = (ImageView) convertView.findViewById(R.id.collet_item_delete);

            // 删除点击逻辑
            viewHolder.delete.setOnClickListener(listener);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        ImageView image = viewHolder.image;
        // The tag is reset on each bind, so a recycled row's delete button carries the "productid"
        // of the item now shown.
        viewHolder.delete.setTag(String.valueOf(json.optString("productid")));

        viewHolder.content.setText(json.optString("name"));
        // Both parts of the price text come from the same "beandiscountprice" value through
        // PriceHelper, the yuan amount first and then the bean amount. optDouble gives NaN when
        // the key is absent.
        viewHolder.price.setText(new StringBuilder().append(PriceHelper.getYuanFromBean(Double.valueOf(json.optDouble("beandiscountprice")))).append("元 ").append(PriceHelper.getBeanFromBean(Double.valueOf(json.optDouble("beandiscountprice")))).append("金豆").toString());
        // The favorite time is formatted by TimeTurner; a missing key gives 0.
        viewHolder.time.setText(TimeTurner.longPaseTime(json.optLong("favoritecreatetime")));

        // The image endpoint URL comes from the "loadImageByUrl" request. The row's "minurl" names
        // the picture, and R.drawable.loading shows until it arrives.
        Communication communication = Sculptor.summonSculptor(con).getCommunication("loadImageByUrl");

        PictureLoader.loadImageFromUrl(con, communication.getUrl(), json.optString("minurl"), image, R.drawable.loading);
        
        convertView.setTag(viewHolder);

        return convertView;
    }

    @Override
    public int updateData(JSONArray jlist) {
        // Appends in order. An empty array adds nothing but still notifies. Example: 20 rows plus
        // an 8-item page returns 28.
        if (jlist.length() > 0) {
            // 追加数据
            for (int i = 0; i < jlist.length(); i++) {
                data.add(jlist.optJSONObject(i));
            }
        }
        notifyDataSetChanged();
        return data.size();
    }

    @Override
    public int replaceData(JSONArray jlist) {
        // Builds a new list and swaps the reference, so the constructor's list is dropped. An
        // empty array leaves the adapter with 0 rows.
        List<JSONObject> list = new LinkedList<JSONObject>();
        for (int i = 0; i < jlist.length(); i++) {
            list.add(jlist.optJSONObject(i));
        }
        this.data = list;
        notifyDataSetChanged();
        return data.size();
    }

    public static class ViewHolder {
        public TextView content;
        public TextView price;
        public TextView time;
        public ImageView image;
        public ImageView delete;
    }

}
