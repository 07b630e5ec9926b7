/*
 * Shows the user's chat sessions from a MessageManager in a pull-to-refresh list, opens a
 * MessageChat for a tapped row and deletes a session from a row's delete control. The manager
 * answers through sListener, which is attached only between onResume and onPause. A full session
 * list is cached under messageSessionInfo before the adapter is refreshed. On finish, whether the
 * adapter holds new messages is stored through spa.
 */
package com.dalberel.yunmei.messagecenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.lanritor.android.application.support.views.dialog.CustomProgressDialog;
import com.lanritor.android.application.support.views.xlist.CustomListView;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.NetworkAccessActivity;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageCenter extends NetworkAccessActivity {
    private CustomListView list;
    private MessageCenterAdapter adapter;
    private MessageManager mm;
    private MessageManager.SessionsListener sListener = new MessageManager.SessionsListener() {
        @Override
        public void sessionList(JSONArray sessions) {
            // Even a null list still closes the dialog and ends the refresh.
            if (sessions == null) {
                onLoad();
            } else {
                saveUserData("messageSessionInfo", sessions.toString());
                adapter.replaceData(sessions);
                onLoad();
            }
        }

        @Override
        public void sessionChanged(JSONObject message) {
            if (message != null) {
                // Only the message's "data" object reaches the adapter.
                adapter.changeData(message.optJSONObject("data"));
            }
        }

        @Override
        public void deleteSession(JSONObject json) {
            if (pd != null && pd.isShowing()) pd.dismiss();
            if (json == null) {
                Toast.makeText(MessageCenter.this, "删除失败！", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(MessageCenter.this, json.optString("message"), Toast.LENGTH_SHORT).show();
                // After a successful delete, the list is fetched again to show the change.
                mm.getSessions();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_center);
        initView();
    }

    @Override
    protected void onResume() {
        // mm is set in initView during onCreate, so it already exists here.
        mm.setSlistener(sListener);
        super.onResume();
    }

    @Override
    protected void onPause() {
        mm.setSlistener(null);
        super.onPause();
    }

    /**
     * 初始化试图
     */
    private void initView() {
        mm = MessageManager.summonMessageManager(this);
        setTitle("消息中心");

        list = (CustomListView) findViewById(R.id.message_center_list);
        adapter = new MessageCenterAdapter(this, new LinkedList<JSONObject>(), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag is "<id>_<number>": "42_1" clears the cached chat user_message_chat_42
                // and calls deleteSession("42", 1). The cache is removed before the server
                // answers.
                String[] s = String.valueOf(view.getTag()).split("_");
                deleteUserData("user_message_chat_" + s[0]);
                pd = CustomProgressDialog.show(MessageCenter.this, "正在删除...", true, null);
                mm.deleteSession(s[0], Integer.valueOf(s[1]));
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions are offset by one, so position 1 is adapter item 0; positions outside
                // the adapter, such as 0, are ignored.
                int i = position - 1;
                if (i >= 0 && i < adapter.getCount()) {
                    JSONObject json = (JSONObject) adapter.getItem(i);
                    Intent intent = new Intent(MessageCenter.this, MessageChat.class);
                    intent.putExtra("anotherId", String.valueOf(json.optLong("chatid")));
                    intent.putExtra("anotherUrl", json.optString("portraiturl"));
                    intent.putExtra("type", json.optInt("type"));
                    startActivity(intent);
                }
            }
        });
        // Only pull-to-refresh is used; onLoadMore stays empty.
        list.setPullLoadEnable(false);
        list.setCustomListViewListener(new CustomListView.CustomListViewListener() {
            @Override
            public void onRefresh() {
                mm.getSessions();
            }

            @Override
            public void onLoadMore() {
            }
        });
        list.setAdapter(adapter);
    }

    @Override
    protected void load() {
        // The dialog is closed by onLoad once sListener receives the sessions.
        pd = CustomProgressDialog.show(this, "正在加载会话列表...", true, null);
        mm.getSessions();
    }

    /**
     * 加载完成
     */
    private void onLoad() {
        if (pd != null && pd.isShowing()) pd.dismiss();
        list.stopRefresh();
        list.stopLoadMore();
    }

    @Override
    public void finish() {
        spa.putValue("com_dalberel_yunmei_message_data", "has_new_message", String.valueOf(adapter.hasNewMessage()));
        super.finish();
    }
}
