/*
 * Feeds a fixed array of strings into a list, one text row per entry, and reuses inflated rows
 * through a ViewHolder kept in the view tag.
 */
package com.dalberel.yunmei.plaza.service;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalberel.yunmei.R;

public class ServiceConditionPopAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private String[] data;
    private Context con;

    /**
     * The array is kept as given, so the row count is its length.
     */
    public ServiceConditionPopAdapter(Context context, String[] d) {
        data = d;
        con = context;
        mInflater = LayoutInflater.from(con);
    }

    public int getCount() {
        return data.length;
    }

    public Object getItem(int position) {
        return data[position];
    }

    public long getItemId(int position) {
        // Row ids are simply positions.
        return position;
    }

    /**
     * A recycled row brings its holder in the tag, so only the text is set again.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        String text = data[position];
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.service_class_pop_item, null);
            viewHolder.name = (TextView) convertView.findViewById(R.id.service_class_pop_item_text);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.name.setText(text);
        // The tag is written on every call, which also covers newly inflated rows.
        convertView.setTag(viewHolder);
        return convertView;
    }

    /**
     * 重用控件的类
     */
    public static class ViewHolder {
        public TextView name;
    }

}
