/*
 * Renders each review row: reviewer avatar, name with review time, a five-star display, the review
 * text, a strip of photo thumbnails and, when present, the merchant reply with its time. Rows come
 * from a list of JSONObjects that updateData appends to and replaceData swaps out, each call
 * refreshing the list and returning the new size. Inflated rows are reused through a ViewHolder
 * stored in the view tag.
 */
package com.dalberel.yunmei.plaza.service;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lanritor.android.application.support.model.Communication;
import com.lanritor.android.application.support.utils.DensityTurner;
import com.lanritor.android.application.support.utils.PictureLoader;
import com.lanritor.android.application.support.utils.ScreenHelper;
import com.lanritor.android.application.support.utils.TimeTurner;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.PagingListAdapter;
import com.dalberel.yunmei.base.Sculptor;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceDiscussAdapter extends PagingListAdapter {

    private LayoutInflater mInflater;
    private List<JSONObject> data;
    private Context con;
    private int width;

    public ServiceDiscussAdapter(Context context, List<JSONObject> d) {
        con = context;
        mInflater = LayoutInflater.from(context);
        data = d;
        // The thumbnail side is a quarter of the screen width minus 50dp; e.g. a 1080 px screen at
        // density 3 gives (1080-150)/4 = 232 px.
        width = (ScreenHelper.getScreenWidth(context) - DensityTurner.dp2px(context, 50)) / 4;
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        return data.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        JSONObject json = data.get(position);
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.service_discuss_item, null);
            viewHolder.image = (ImageView) convertView.findViewById(R.id.service_discuss_item_image);
            viewHolder.name = (TextView) convertView.findViewById(R.id.service_discuss_item_content);
            viewHolder.content = (TextView) convertView.findViewById(R.id.service_discuss_item_discusscontent);
            viewHolder.backContent = (TextView) convertView.findViewById(R.id.service_discuss_item_backcontent);
            viewHolder.star = (RatingBar) convertView.findViewById(R.id.service_discuss_item_star);
            viewHolder.images = (LinearLayout) convertView.findViewById(R.id.service_discuss_item_images);

            // The rating bar is set up only when a row is inflated: five whole stars that the user
            // cannot change.
            viewHolder.star.setMax(5);
            viewHolder.star.setNumStars(5);
            viewHolder.star.setStepSize(1);
            viewHolder.star.setIsIndicator(true);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // A missing evaluatelevel reads as 0 stars.
        viewHolder.star.setRating(Float.valueOf(json.optInt("evaluatelevel")));
        viewHolder.name.setText(json.optString("personname") + "\n评价时间：" +
                TimeTurner.longPaseTime(json.optLong("createtime")));
        viewHolder.content.setText(json.optString("evaluatecontent"));
        ImageView image = viewHolder.image;
        // The base URL of the loadImageByUrl communication is passed with each picture address to
        // PictureLoader.
        Communication ifif = Sculptor.summonSculptor(con).getCommunication("loadImageByUrl");
        String url = json.optString("portraiturl");
        // optString gives an empty string for a missing key, so reviews without a portrait show
        // the default head.
        if (url != null && !"".equals(url)) {
            PictureLoader.loadImageFromUrl(con, ifif.getUrl(), url, image, R.drawable.head_default);
        } else {
            image.setImageResource(R.drawable.head_default);
        }

        url = json.optString("urls");
        if (url != null && !"".equals(url)) {
            viewHolder.images.setVisibility(View.VISIBLE);
            // Photos are a comma-separated list; each child ImageView of the strip takes the url
            // at its index, e.g. "a,b" fills the first two children and hides the rest.
            String[] urls = url.split(",");
            for (int i = 0; i < viewHolder.images.getChildCount(); ++i) {
                image = (ImageView) viewHolder.images.getChildAt(i);
                LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) image.getLayoutParams();
                // Every child is resized to the square side, shown or not.
                ll.height = width;
                ll.width = width;
                image.setLayoutParams(ll);
                if (urls != null && i < urls.length) {
                    image.setVisibility(View.VISIBLE);
                    PictureLoader.loadImageFromUrl(con, ifif.getUrl(), urls[i],
                            image, R.drawable.loading);
                } else {
                    // Clearing the image keeps a recycled row from showing an earlier review's
                    // photo.
                    image.setImageResource(0);
                    image.setVisibility(View.GONE);
                }
            }
        } else {
            viewHolder.images.setVisibility(View.GONE);
        }

        // The reply block shows whenever the key exists, even if its text is empty.
        if (json.has("replycontent")) {
            viewHolder.backContent.setVisibility(View.VISIBLE);
            viewHolder.backContent.setText("回复：" + json.optString("replycontent") +
                    "\n回复时间：" + TimeTurner.longPaseTime(json.optLong("replytime")));
        } else {
            viewHolder.backContent.setVisibility(View.GONE);
        }

        // The tag is set on every call, which also stores the holder of a newly inflated row.
        convertView.setTag(viewHolder);
        return convertView;
    }

    /**
     * 更新继续查看的数据
     *
     * @param jlist
     * @return 更新后数据总量
     */
    public int updateData(JSONArray jlist) {
        // Entries are appended in order; an empty array still notifies and returns the unchanged
        // size.
        if (jlist.length() > 0) {
            for (int i = 0; i < jlist.length(); ++i) {
                data.add(jlist.optJSONObject(i));
            }
        }
        notifyDataSetChanged();
        return data.size();
    }

    /**
     * 替换数据（用于刷新）
     *
     * @param jlist
     * @return 新的数据总量
     */
    public int replaceData(JSONArray jlist) {
        // A new list replaces the field, so the list given to the constructor is no longer touched
        // after a refresh.
        List<JSONObject> nData = new LinkedList<>();
        for (int i = 0; i < jlist.length(); ++i) {
            nData.add(jlist.optJSONObject(i));
        }
        data = nData;
        notifyDataSetChanged();
        return data.size();
    }

    /**
     * 重用控件的类
     */
    public static class ViewHolder {
        public ImageView image;
        public TextView name;
        public TextView content;
        public TextView backContent;
        public RatingBar star;
        public LinearLayout images;
    }

}
