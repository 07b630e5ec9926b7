/*
 * Shows one feedback entry read-only with its reply, or lets the user write and submit a new one.
 * onCreate reads the "add" flag and the optional "data" JSON before building views, so initView
 * and load find json, add and has already set. In add mode the submit button checks the text with
 * Prophet.checkIsLegal and posts "createFeedback" under a progress dialog. On success it asks for
 * Feedback to be reloaded and closes. In view mode the input is locked, and load fetches the reply
 * only when the entry's state is 1.
 */
package com.dalberel.yunmei.usercenter.feedback;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanritor.android.application.support.model.Communication;
import com.lanritor.android.application.support.utils.Reporter;
import com.lanritor.android.application.support.utils.TimeTurner;
import com.lanritor.android.application.support.views.dialog.CustomProgressDialog;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.CommunicateBackDefault;
import com.dalberel.yunmei.base.NetworkAccessActivity;
import com.dalberel.yunmei.base.Prophet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 反馈内容展示与新增
 */
public class FeedbackInfo extends NetworkAccessActivity{
    
    private EditText content;
    private TextView back;
    private LinearLayout backLayout;
    private Button commit;
    
    private JSONObject json;
    /**
     * True only when the entry's "state" is 1; load uses it to choose between requesting the reply
     * and hiding the reply area.
     */
    private boolean has=false;
    private boolean add=false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        add = getIntent().getBooleanExtra("add", false);//判断当前是否是添加
        try {
            String s = getIntent().getStringExtra("data");
            if(s!=null){
                json = new JSONObject(s);
                // State 0 and any unknown value leave has false, so the reply area is hidden; only
                // 1 triggers the reply request.
                switch (json.optInt("state")) {
                    case 0:
                        has =false;
                        break;
                    case 1:
                        has =true;
                        break;
                    default:
                        break;
                }
            }
        } catch (JSONException e) {
            // A malformed "data" string is only logged, and json then stays null.
            Reporter.e("getData()", e);
        }
        setContentView(R.layout.feed_back_create_or_show);
        initView();
    }

    
    private void initView() {
        setTitle("详情");
        content = itisEditText(R.id.feed_back_create_or_show_content);
        back = itisTextView(R.id.feed_back_create_or_show_replywords);
        backLayout = (LinearLayout) findViewById(R.id.feed_back_create_or_show_replywords_layout);
        commit = itisButton(R.id.feed_back_create_or_show_commit);
        /**
         * 点击提交事件，先校验内容是否合法，再组装CI提交
         */
        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Prophet.checkIsLegal(content.getText().toString())) {
                    Toast.makeText(getApplicationContext(), "反馈信息输入不正确", Toast.LENGTH_SHORT).show();
                }else {
                    Communication ci = getCommunication("createFeedback");
                    ci.putValue("content",content.getText().toString());
                    ci.setCbl(new CommunicateBackDefault(FeedbackInfo.this){
                        @Override
                        public void succeedEnshrine(Communication ci) {
                            super.succeedEnshrine(ci);
                            JSONObject json = ci.getResultData();
                            Toast.makeText(getBaseContext(),json.optString("message") , Toast.LENGTH_SHORT).show();
                            // Asks for the Feedback list to be reloaded before this screen closes.
                            needReload(Feedback.class);
                            finish();
                        }
                    });
                    pd = CustomProgressDialog.show(FeedbackInfo.this, "正在提交...", false, null);
                    httpRequest(ci);
                }
            }
        });
        // View mode reads json, so it needs the "data" extra to have parsed; add mode does not
        // touch json here.
        if(!add){
            // 输入框禁用
            content.setFocusable(false);
            content.setText(json.optString("content"));
            // 提交按钮隐藏
            commit.setVisibility(View.GONE);
        }
    }
    
    /**
     * 有回复时加载回复内容，否则隐藏回复区域
     */
    @Override
    protected void load() {
        if(has){
            Communication ci = getCommunication("getFeedbackReply");
            // The reply is looked up by the entry's "id", sent as "feedbackId".
            ci.putValue("feedbackId", json.optString("id"));
            ci.setWhat("正在获取反馈信息...");
            ci.setCbl(new CommunicateBackDefault(this){
                @Override
                public void succeedEnshrine(final Communication ci) {
                    super.succeedEnshrine(ci);
                    JSONObject resultData = ci.getResultData();
                    JSONObject j = resultData.optJSONObject("data");
                    // Reply text, replier name and creation time (a long converted by
                    // TimeTurner.longPaseTime) are shown on three lines of one TextView.
                    back.setText(j.optString("content")+"\n"+"回复人："+j.optString("userName")+"\n"+TimeTurner.longPaseTime(j.optLong("createTime")));
                }
            });
            httpRequest(ci);
        }else{
            backLayout.setVisibility(View.GONE);
        }
    }
}
