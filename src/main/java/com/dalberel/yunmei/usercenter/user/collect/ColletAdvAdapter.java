/*
 * Binds collected-ad JSON objects to rows that show text, a thumbnail and a delete button. It
 * holds the backing list, which updateData grows and replaceData swaps out. Row views are reused
 * through a ViewHolder kept in each view's tag. The single click listener from the fragment is
 * shared by every delete button.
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
import com.dalberel.yunmei.base.Sculptor;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ColletAdvAdapter extends PagingListAdapter {

    private Context con;
    private List<JSONObject> data;
    private View.OnClickListener listener;
    private LayoutInflater mInflater;

    public ColletAdvAdapter(Context context, List<JSONObject> data, View.OnClickListener listener) {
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
        // The id is just the position, so it does not follow an item across a replace.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;

        JSONObject json = data.get(position);
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.collet_adv_item, null);
            viewHolder.content = (TextView) convertView.findViewById(R.id.collet_item_content);
            viewHolder.image = (ImageView) convertView.findViewById(R.id.collet_item_image);
            viewHolder.delete = (ImageView) convertView.findViewById(R.id.collet_item_delete);

            // 删除点击逻辑
            viewHolder.delete.setOnClickListener(listener);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        ImageView image = viewHolder.image;
        // The tag is rewritten on each bind, so a recycled row's button carries the id of the item
        // it now shows. The fragment's delete handler reads that id back.
        viewHolder.delete.setTag(String.valueOf(json.optString("advertid")));

        // Builds three lines: name, slogan and the formatted favorite time. A missing key gives an
        // empty string or 0.
        viewHolder.content.setText(new StringBuilder().append(json.optString("name")).append("\n").append(json.optString("slogan")).append("\n").append(TimeTurner.longPaseTime(json.optLong("favoritecreatetime"))).toString());
        // The image endpoint URL comes from the "loadImageById" request. The row's "minfileid"
        // selects the picture, and R.drawable.loading is shown in the meantime.
        Communication cf = Sculptor.summonSculptor(con).getCommunication("loadImageById");
        
        PictureLoader.loadImageFromId(con, cf.getUrl(), json.optString("minfileid"), image, R.drawable.loading);

        convertView.setTag(viewHolder);

        return convertView;
    }

    @Override
    public int updateData(JSONArray jlist) {
        // Appends in order. An empty array adds nothing but still notifies. Example: 10 rows plus
        // a 5-item page returns 15.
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
        // Builds a fresh list and replaces the reference, so the list given to the constructor is
        // no longer used. An empty array leaves 0 rows.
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
        public ImageView image;
        public ImageView delete;
    }

}
