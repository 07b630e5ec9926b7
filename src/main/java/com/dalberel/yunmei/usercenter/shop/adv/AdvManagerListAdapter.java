/*
 * Backs the advertisement management list with a list of JSON objects and turns each one into a
 * row whose wording depends on the stage given at construction. getView reuses rows through a
 * ViewHolder kept as the view's tag. It loads each thumbnail by file id through the URL of the
 * "loadImageById" request. updateData appends a page of results, and replaceData swaps in a fresh
 * list. Both notify the list and return the new item count.
 */
package com.dalberel.yunmei.usercenter.shop.adv;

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

public class AdvManagerListAdapter extends PagingListAdapter {

    private Context con;
    private List<JSONObject> data;
    private AdvManagerList.ADVPROCESS advProcess;
    private LayoutInflater mInflater;

    public AdvManagerListAdapter(Context mcontext, List<JSONObject> mdata, AdvManagerList.ADVPROCESS advProcess) {
        super();
        con = mcontext;
        // The caller's list is used directly until replaceData replaces the reference.
        data = mdata;
        this.advProcess = advProcess;
        mInflater = LayoutInflater.from(mcontext);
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
        // The row position doubles as its id.
        return i;
    }

    public static class ViewHolder {
        public TextView num;
        public TextView name, state;
        public TextView time;
        public TextView type;
        public ImageView image;
    }
    /**
     * Indexed by the ad's "type" field, so types must be 0 to 3.
     */
    private String [] typeNames={"标准广告","精准广告","关注广告","优惠券广告"};

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        JSONObject json = data.get(position);
        ViewHolder viewHold;
        if (convertView == null) {
            viewHold = new ViewHolder();
            convertView = mInflater.inflate(R.layout.adv_manager_list_item, null);
            viewHold.num = (TextView) convertView.findViewById(R.id.adv_manager_list_item_num);
            viewHold.type = (TextView) convertView.findViewById(R.id.adv_manager_list_item_type);
            viewHold.name = (TextView) convertView.findViewById(R.id.adv_manager_list_item_name);
            viewHold.time = (TextView) convertView.findViewById(R.id.adv_manager_list_item_time);
            viewHold.image = (ImageView) convertView.findViewById(R.id.adv_manager_list_item_image);
            viewHold.state = (TextView) convertView.findViewById(R.id.adv_manager_list_item_state);
        } else {
            // The holder is stored with setTag at the end of getView, so a recycled view always
            // carries one.
            viewHold = (ViewHolder) convertView.getTag();
        }
        //有审核时间时显示状态
        ImageView image = viewHold.image;
        if (json.has("checktime")) {
            viewHold.state.setVisibility(View.VISIBLE);
        } else {
            viewHold.state.setVisibility(View.GONE);
        }
        int advNum = json.optInt("num");
        // Clicks are the total count minus the remaining count; for example, num 100 and remainnum
        // 40 give 60.
        int clickNum = advNum - json.optInt("remainnum");
        // Stages SAVE and CONFIRM show only the count, and every other stage also shows clicks.
        switch (advProcess) {
            case SAVE:
                viewHold.num.setText("广告数量：" + advNum);
                break;
            case CONFIRM:
                viewHold.num.setText("广告数量：" + advNum);
                break;
            default:
                viewHold.num.setText("广告数量：" + advNum+"，点击数："+clickNum);
                break;
        }
        viewHold.type.setText(typeNames[json.optInt("type")]);
        viewHold.name.setText(json.optString("name"));
        // A start time wins over an end time when both fields exist; both are longs formatted by
        // TimeTurner.longPaseTime.
        if (json.has("createtime")) {
            viewHold.time.setText("开始时间：" + TimeTurner.longPaseTime(json.optLong("createtime")));
        } else if(json.has("endtime")){
            viewHold.time.setText("结束时间：" + TimeTurner.longPaseTime(json.optLong("endtime")));
        }
        Communication ci = Sculptor.summonSculptor(con).getCommunication("loadImageById");
        PictureLoader.loadImageFromId(con, ci.getUrl(), json.optString("minfileid"), image, R.drawable.loading);
        convertView.setTag(viewHold);
        return convertView;
    }

    @Override
    public int updateData(JSONArray jlist) {
        // An empty page adds nothing but still notifies and returns the current size.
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
        // Building a new list leaves the caller's original list untouched, and an empty array
        // empties the adapter.
        List<JSONObject> list = new LinkedList<>();
        for (int i = 0; i < jlist.length(); i++) {
            list.add(jlist.optJSONObject(i));
        }
        data = list;
        notifyDataSetChanged();
        return data.size();
    }

}
