package com.dalberel.yunmei.messagecenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanritor.android.application.support.model.Communication;
import com.lanritor.android.application.support.utils.Loder;
import com.lanritor.android.application.support.utils.Reporter;
import com.lanritor.android.application.support.utils.TimeTurner;
import com.lanritor.android.application.support.views.imageview.RoundedImageView;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.PagingListAdapter;
import com.dalberel.yunmei.base.Sculptor;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageCenterAdapter extends PagingListAdapter {
    private boolean hasNew = false;
    private Context con;
    private List<JSONObject> data;
    private View.OnClickListener listener;
    private LayoutInflater mInflater;
    private Loder pl;

    public MessageCenterAdapter(Context context, List<JSONObject> data, View.OnClickListener listener) {
        super();
        this.con = context;
        this.data = data;
        this.listener = listener;
        this.pl = Loder.summonLoder(this.con);
        this.mInflater = LayoutInflater.from(context);
    }

    public boolean hasNewMessage() {
        return hasNew;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        final JSONObject json = data.get(position);
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.talking_session_item, null);
            viewHolder.content = (TextView) convertView.findViewById(R.id.message_center_item_content);
            viewHolder.name = (TextView) convertView.findViewById(R.id.message_center_item_name);
            viewHolder.lastTime = (TextView) convertView.findViewById(R.id.message_center_item_time);
            viewHolder.notRead = (TextView) convertView.findViewById(R.id.message_center_item_unread_text);
            viewHolder.delete = (Button) convertView.findViewById(R.id.message_center_item_delete);
            viewHolder.head = (RoundedImageView) convertView.findViewById(R.id.message_center_item_unread_head);
            viewHolder.delete.setOnClickListener(listener);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        ImageView image = viewHolder.head;
        String headUrl = json.optString("portraiturl");
        if (headUrl != null && !"".equals(headUrl)) {
            Communication communication = Sculptor.summonSculptor(con).getCommunication("loadImageByUrl");
            communication.putValue("url", headUrl);
            communication.putValue("uniqueCode", headUrl);
            image.setTag(headUrl);
            pl.loadImage(communication, image);
        } else {
            image.setImageResource(R.drawable.head_default);
        }
        switch (MessageManager.MessageType.values()[json.optInt("contenttype")]) {
            case TEXT:
                viewHolder.content.setText(json.optString("content"));
                break;
            case IMAGE:
                viewHolder.content.setText("图片");
                break;
            case AUDIO:
                viewHolder.content.setText("语音");
                break;
            case VIDEO:
                viewHolder.content.setText("视频");
                break;
            case DOCUMENT:
                viewHolder.content.setText("文件");
                break;
        }
        viewHolder.name.setText(json.optString("name"));
        viewHolder.lastTime.setText(TimeTurner.longPaseTime(json.optLong("createtime")));
        int i = json.optInt("unreadcount");
        if (i > 0) {
            hasNew = true;
            viewHolder.notRead.setVisibility(View.VISIBLE);
            viewHolder.notRead.setText(String.valueOf(i));
        } else {
            viewHolder.notRead.setVisibility(View.GONE);
        }
        viewHolder.delete.setTag(String.valueOf(json.optLong("chatid")) + "_" + String.valueOf(json.optInt("type")));
        convertView.setTag(viewHolder);
        return convertView;
    }

    public static class ViewHolder {
        public TextView content;
        public TextView name;
        public TextView lastTime;
        public TextView notRead;
        public Button delete;
        public RoundedImageView head;
    }

    public void changeData(JSONObject message) {
        hasNew = false;
        try {
            long l = message.optLong("senderid");
            for (JSONObject json : data) {
                if (json.optLong("chatid") == l) {
                    json.put("unreadcount", json.optInt("unreadcount") + 1);
                    json.put("content", message.optString("content"));
                    json.put("contenttype", message.optInt("contenttype"));
                    json.put("sendtime", message.optLong("sendtime"));
                }
            }
        } catch (Exception e) {
            Reporter.e("changeData(JSONObject message)", e);
        }
        notifyDataSetChanged();
    }

    @Override
    public int updateData(JSONArray jlist) {
        hasNew = false;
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
        hasNew = false;
        List<JSONObject> list = new LinkedList<JSONObject>();
        for (int i = 0; i < jlist.length(); i++) {
            list.add(jlist.optJSONObject(i));
        }
        data = list;
        notifyDataSetChanged();
        return data.size();
    }
}
