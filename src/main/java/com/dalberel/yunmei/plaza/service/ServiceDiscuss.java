package com.dalberel.yunmei.plaza.service;

import android.os.Bundle;
import android.widget.ProgressBar;

import com.lanritor.android.application.support.model.Communication;
import com.lanritor.android.application.support.views.xlist.CustomListView;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.PagingListActivity;

import java.util.LinkedList;

/**
 * Shows paged product reviews for the id passed in the intent.
 */
public class ServiceDiscuss extends PagingListActivity {
    /**
     * 该类为商品评论的查看界面
     */

    private String productId;
    /**
     * 项目 初始化
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // productId must be read before load runs, because every request sends it.
        productId = getIntent().getStringExtra("id");
        setContentView(R.layout.service_discuss);
        initView();
    }

    /**
     * 界面配置逻辑
     */
    @Override
    protected void load() {
        // The first load is a full refresh with paging type 0. Scrolling down later uses type 1 to
        // append.
        reFreshData();
    }

    private void initView() {
        setTitle("评价");
        pb = (ProgressBar) findViewById(R.id.service_discuss_progressbar);
        list = (CustomListView) findViewById(R.id.service_discuss_listview);

        // Enables pull-up loading, which calls reLoadData for the next page of the same product.
        list.setPullLoadEnable(true);
        list.setCustomListViewListener(new CustomListView.CustomListViewListener() {
            @Override
            public void onRefresh() {
                reFreshData();
            }

            @Override
            public void onLoadMore() {
                reLoadData();
            }
        });
        adapter = new ServiceDiscussAdapter(this, new LinkedList<>());
        list.setAdapter(adapter);

    }

    private void reFreshData() {
        Communication ci = getCommunication("getDiscussByProduct");
        ci.setWhat("");
        ci.setPagingType(0);
        ci.putValue("productId", productId);
        pagingLoad(ci);
    }

    private void reLoadData() {
        Communication ci = getCommunication("getDiscussByProduct");
        ci.setPagingType(1);
        ci.putValue("productId", productId);
        pagingLoad(ci);
    }

}
