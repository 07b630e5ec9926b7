/*
 * Backs the goods list with an in-memory list of JSON objects, one per row. getView fills each row
 * with name, category, service count and a thumbnail, reusing row views through a tagged holder.
 * The paging base class feeds server results through updateData, which appends, or replaceData,
 * which swaps in a fresh list. Both call notifyDataSetChanged and return the new size.
 */
package com.dalberel.yunmei.usercenter.shop.goods;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanritor.android.application.support.model.Communication;
import com.lanritor.android.application.support.utils.PictureLoader;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.PagingListAdapter;
import com.dalberel.yunmei.base.Sculptor;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商品列表适配器
 * @类名 GoodsManagerListAdapter
 * @描述 商品列表适配器
 */
public class GoodsManagerListAdapter
        extends PagingListAdapter
{
    private Context con;
    private List<JSONObject> data;
    private LayoutInflater mInflater;

    public GoodsManagerListAdapter(Context context, List<JSONObject> data) {
        this.con = context;
        // The caller's list is stored as-is, not copied. updateData therefore appends to that same
        // list, while replaceData swaps in a new one.
        this.data = data;
        mInflater = LayoutInflater.from(context);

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
        // The id is just the row position.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        JSONObject json = data.get(position);
        ViewHolder viewHolder;
        // A new row is inflated only when no recycled view is offered. Recycled views get their
        // holder back from the tag set before returning.
        if (convertView == null)
        {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.goods_manager_list_item,
                    null);
            viewHolder.content = (TextView) convertView
                    .findViewById(R.id.goods_manager_list_item_content);
            viewHolder.type = (TextView) convertView
                    .findViewById(R.id.goods_manager_list_item_type);
            viewHolder.name = (TextView) convertView
                    .findViewById(R.id.goods_manager_list_item_name);
            viewHolder.image = (ImageView) convertView
                    .findViewById(R.id.goods_manager_list_item_image);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        ImageView image = viewHolder.image;
        // The image base URL is fetched from the "loadImageByUrl" communication each time a row is
        // bound.
        Communication ci = Sculptor.summonSculptor(con)
                .getCommunication("loadImageByUrl");
        viewHolder.name.setText(json.optString("name"));
        viewHolder.type.setText("类别："+json.optString("typeName"));
        // optInt yields 0 when "serviceTimes" is missing, so the row shows a count of 0.
        viewHolder.content.setText("服务次数："+json.optInt("serviceTimes"));
        // The loading drawable is shown as a placeholder until the thumbnail from "minUrl"
        // arrives.
        PictureLoader.loadImageFromUrl(con, ci.getUrl(), json.optString("minUrl"), image, R.drawable.loading);
        convertView.setTag(viewHolder);
        return convertView;
    }

    @Override
	public int updateData(JSONArray jlist) {
		if (jlist.length() > 0) {
			for (int i = 0; i < jlist.length(); i++) {
				// optJSONObject returns null for entries that are not objects, and those nulls are
				// still appended.
				JSONObject ayt = jlist.optJSONObject(i);
				data.add(ayt);
			}
		}
		notifyDataSetChanged();
        return data.size();
	}

	@Override
	public int replaceData(JSONArray jlist) {
		// 删除原来的数据
		List<JSONObject> temp = new LinkedList<JSONObject>();
		for (int i = 0; i < jlist.length(); i++) {
			JSONObject ayt = jlist.optJSONObject(i);
			temp.add(ayt);
		}
		// Replaces the reference rather than clearing the old list, so any list handed to the
		// constructor is left unchanged. An empty array leaves the adapter with zero rows.
		this.data = temp;
		notifyDataSetChanged();
        return data.size();
	}

	/**
	 * Caches the four child views of a row so rebinding a recycled view skips findViewById.
	 */
	public static class ViewHolder{
        public ImageView image;
        public TextView type;
        public TextView name;
        public TextView content;
    }
}
