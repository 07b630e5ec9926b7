/*
 * Binds a list of shop JSON objects to rows that show a star rating, name, type, rounded distance,
 * logo and a map button. getView fills a reused row through a ViewHolder kept in the view's tag.
 * The map button carries the row's coordinates as its own tag, and one shared listener turns that
 * tag into an intent for ShowLocationInMap. updateData appends a page of results and replaceData
 * swaps in a new list; both notify the list to redraw and return the new count.
 */
package com.dalberel.yunmei.find;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lanritor.android.application.support.model.Communication;
import com.lanritor.android.application.support.utils.PictureLoader;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.PagingListAdapter;
import com.dalberel.yunmei.base.Sculptor;
import com.dalberel.yunmei.other.ShowLocationInMap;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FindShopAdapter extends PagingListAdapter{

    /**
     * Backing rows. updateData adds to this list in place, while replaceData points it at a new
     * list, so the list given to the constructor stops being used after a replace.
     */
    private List<JSONObject> data;
    private LayoutInflater mInflater;

    public static class ViewHolder{
        public RatingBar star;
        public TextView content,name,distance;
        public ImageView image;
        public Button gps;
    }

    private Context con;

    public FindShopAdapter(Context con, List<JSONObject> data) {
        this.con = con;
        this.data = data;
        mInflater = LayoutInflater.from(con);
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
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        JSONObject json = data.get(i);
        // A recycled row already holds its ViewHolder in the tag. Only a fresh inflate looks up
        // the child views and applies the fixed star and button settings.
        if (view != null) {
            holder = (ViewHolder) view.getTag();
        } else {
            holder = new ViewHolder();
            view = mInflater.inflate(R.layout.find_shop_item, null);
            holder.star = (RatingBar) view.findViewById(R.id.find_shop_item_star);
            holder.star.setMax(5);
            holder.star.setNumStars(5);
            holder.star.setStepSize(1);
            holder.star.setIsIndicator(true);
            holder.content = (TextView) view.findViewById(R.id.find_shop_item_content);
            holder.name = (TextView) view.findViewById(R.id.find_shop_item_name);
            holder.image = (ImageView) view.findViewById(R.id.find_shop_item_image);
            holder.gps = (Button) view.findViewById(R.id.find_shop_item_shopgps);
            holder.gps.setVisibility(View.VISIBLE);
            holder.distance = (TextView) view.findViewById(R.id.find_shop_item_distance);
            // One listener serves every row, so it reads the coordinates from the clicked button's
            // tag rather than from a captured item.
            holder.gps.setOnClickListener(clickListener);
        }
        ImageView im = holder.image;
        // optInt yields 0 when credit is absent, which shows no stars.
        holder.star.setRating(Float.valueOf(json.optInt("credit")));
        holder.name.setText(json.optString("name"));
        holder.content.setText(json.optString("typename"));
        // Adds 5, truncates, adds 5 again and cuts to a multiple of ten: 123.4 gives 128, then
        // 133, shown as 130 metres, and 0 gives 10.
        holder.distance.setText("距离："+((int)(json.optDouble("distance")+5)+5)/10*10+"米");
        // Stored as longitude then latitude, the order onClick splits it in and passes on as lo
        // and la.
        holder.gps.setTag(json.optDouble("longitude") + "," + json.optDouble("latitude"));

        Communication com = Sculptor.summonSculptor(con).getCommunication("loadImageByUrl");
        PictureLoader.loadImageFromUrl(con, com.getUrl(), json.optString("logourl"), im,R.drawable.head_default);

        view.setTag(holder);
        return view;
    }

    private View.OnClickListener clickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String t = (String) v.getTag();
            if(t==null){
                return;
            }
            String[] lonlat = t.split(",");
            if (lonlat[0] != null && lonlat[1] != null) {
                Intent intent = new Intent(con, ShowLocationInMap.class);
                intent.putExtra("lo", Double.valueOf(lonlat[0]));
                intent.putExtra("la", Double.valueOf(lonlat[1]));
                con.startActivity(intent);
            }
        }
    };

    @Override
    public int updateData(JSONArray j) {
        if(j.length()>0){
            for(int i=0;i<j.length();i++){
                data.add(j.optJSONObject(i));
            }
        }
        notifyDataSetChanged();
        // Returns the total count after appending, not the number of rows added.
        return data.size();
    }

    @Override
    public int replaceData(JSONArray j) {
        List<JSONObject> temp=new LinkedList<JSONObject>();
        for(int i=0;i<j.length();i++){
            temp.add(j.optJSONObject(i));
        }
        data=temp;
        notifyDataSetChanged();
        return data.size();
    }
}
