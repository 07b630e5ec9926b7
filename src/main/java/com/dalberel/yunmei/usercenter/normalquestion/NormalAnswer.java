/*
 * Shows one common question and its answer, both taken from the JSON passed in the "data" extra.
 */
package com.dalberel.yunmei.usercenter.normalquestion;

import android.os.Bundle;
import android.widget.TextView;

import com.lanritor.android.application.support.utils.Reporter;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class NormalAnswer extends BaseActivity {

    private TextView ask,answer;
    private JSONObject json;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // A parse failure is only logged, which leaves json null for initView.
            json=new JSONObject(getIntent().getStringExtra("data"));
        } catch (JSONException e) {
            Reporter.e("getData()", e);
        }
        setContentView(R.layout.normal_answer);
        initView();
    }

    private void initView() {
        setTitle("常见问题");
        ask=itisTextView(R.id.normal_question_ask);
        answer=itisTextView(R.id.normal_question_answer);
        // The question comes from the "name" field and the answer from "answer"; optString yields
        // an empty string for a missing field.
        ask.setText(json.optString("name"));
        answer.setText(json.optString("answer"));
    }
}
