/*
 * Lists common questions in a paging list with pull refresh, filtered by a category read from the
 * "type" extra, and opens NormalAnswer for a tapped row. Refresh and load-more each build a
 * "getExplain" request that carries the category as a string. Both hand the request to the
 * inherited pagingLoad and differ only in paging type.
 */
package com.dalberel.yunmei.usercenter.normalquestion;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import com.lanritor.android.application.support.model.Communication;
import com.lanritor.android.application.support.views.xlist.CustomListView;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.PagingListActivity;

import java.util.LinkedList;

/**
 * 常见问题
 */
public class NormalQuestion extends PagingListActivity {

    /**
     * Category from the "type" int extra, 0 when absent; it is sent with every request.
     */
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.normal_question);

        initView();
    }

    private void initView() {
        setTitle("常见问题");
        type = getIntent().getIntExtra("type", 0);
        pb = (ProgressBar) findViewById(R.id.normal_question_progressbar);
        list = (CustomListView) findViewById(R.id.normal_question_list);
        adapter = new NormalQuestionAdapter(this, new LinkedList<>());
        list.setAdapter(adapter);
        list.setPullLoadEnable(true);
        list.setPullRefreshEnable(true);
        list.setCustomListViewListener(new CustomListView.CustomListViewListener() {

            @Override
            public void onRefresh() {
                reFresh();
            }

            @Override
            public void onLoadMore() {
                loadMore();
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions are offset by one from adapter indices, so position 1 opens item 0;
                // anything outside the adapter's range is ignored.
                int pos = position - 1;
                if (pos >= 0 && pos < adapter.getCount()) {
                    Intent i = new Intent(NormalQuestion.this, NormalAnswer.class);
                    i.putExtra("data", adapter.getItem(pos).toString());
                    startActivity(i);
                }
            }
        });
    }

    @Override
    protected void load() {
        reFresh();
    }

    private void reFresh() {
        Communication ci = getCommunication("getExplain");
        // Paging type 0 is the refresh path, and loadMore uses 1 with the same category; for
        // example, type 1 is sent as "1".
        ci.setPagingType(0);
        ci.putValue("type", String.valueOf(type));
        pagingLoad(ci);
    }

    private void loadMore() {
        Communication ci = getCommunication("getExplain");
        ci.setPagingType(1);
        ci.putValue("type", String.valueOf(type));
        pagingLoad(ci);
    }

    /**
     * Two categories with ordinals PERSON = 0 and SHOP = 1.
     */
    public enum QuestionType {
        PERSON, SHOP
    }
}
