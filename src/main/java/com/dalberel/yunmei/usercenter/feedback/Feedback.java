/*
 * Shows the user's feedback entries in a paging list with pull refresh, and opens FeedbackInfo
 * either for one entry or to create a new one. Refresh and load-more both build a "getFeedback"
 * request and hand it to the inherited pagingLoad, differing only in paging type. Tapping a row
 * passes that item's string form as the "data" extra, while the add button passes "add" = true
 * instead. FeedbackInfo chooses its mode from those two extras.
 */
package com.dalberel.yunmei.usercenter.feedback;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanritor.android.application.support.model.Communication;
import com.lanritor.android.application.support.views.xlist.CustomListView;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.PagingListActivity;

import java.util.LinkedList;

public class Feedback extends PagingListActivity {
    public TextView add;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feed_back);
        initView();
    }

    private void initView() {
        setTitle("投诉建议");
        pb=(ProgressBar) findViewById(R.id.feed_back_progressbar);
        list=(CustomListView) findViewById(R.id.feed_back_list);
        add=(TextView) findViewById(R.id.feed_back_modle_function);
        adapter=new FeedbackAdapter(this, new LinkedList<>());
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
            public void onItemClick(AdapterView<?> parents, View view, int position,
                    long id) {
                // List positions are one ahead of adapter indices, so position 1 maps to item 0;
                // any position outside 0..count-1 is ignored.
                int pos=position-1;
                if(pos>=0&&pos<adapter.getCount()){
                    Intent i=new Intent(Feedback.this, FeedbackInfo.class);
                    i.putExtra("data", adapter.getItem(pos).toString());
                    startActivity(i);
                }
            }
        });
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent(Feedback.this, FeedbackInfo.class);
                i.putExtra("add", true);
                startActivity(i);
            }
        });
    }
    
    @Override
    protected void load() {
        reFresh();
    }
    
    private void reFresh() {
        Communication ci = getCommunication("getFeedback");
        // Only the refresh path sets the request's message text, here to empty. Paging type 0 here
        // versus 1 in loadMore is what tells reloading apart from appending.
        ci.setWhat("");
        ci.setPagingType(0);
        pagingLoad(ci);
    }
    private void loadMore() {
        Communication ci = getCommunication("getFeedback");
        ci.setPagingType(1);
        pagingLoad(ci);
    }
}
