/*
 * Shows the reviews of one product in a pageable list, the product id coming from the intent's
 * "id" extra. Pull-to-refresh and load-more each build a getDiscussByProduct request with that id.
 * Tapping a review without a reply opens Reply for it. This happens only when the merchant info
 * saved in user data has a shop id equal to the review's shopid.
 */
package com.dalberel.yunmei.plaza.service;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import com.lanritor.android.application.support.model.Communication;
import com.lanritor.android.application.support.utils.Reporter;
import com.lanritor.android.application.support.views.xlist.CustomListView;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.PagingListActivity;
import com.dalberel.yunmei.discuss.Reply;

import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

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
        productId = getIntent().getStringExtra("id");
        setContentView(R.layout.service_discuss);
        initView();
    }

    /**
     * 界面配置逻辑
     */
    @Override
    protected void load() {
        reFreshData();
    }

    private void initView() {
        setTitle("评价");
        pb = (ProgressBar) findViewById(R.id.service_discuss_progressbar);
        list = (CustomListView) findViewById(R.id.service_discuss_listview);

        // Load-more is turned on so reLoadData can be reached from the list.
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
        // 商户看自家商品的评价：点还没回复的一条去回复
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONObject review = (JSONObject) parent.getItemAtPosition(position);
                try {
                    // With nothing saved, the default "{}" has no id, so the tap does nothing; a
                    // saved string that is not valid JSON throws and is reported instead.
                    JSONObject shop = new JSONObject(loadUserData("commercialUserInfo", "{}"));
                    // A missing shopid reads as 0, and a missing isreply counts as not replied.
                    if (review != null && !review.optBoolean("isreply") && shop.has("id")
                            && review.optLong("shopid") == shop.optLong("id")) {
                        startActivity(new Intent(ServiceDiscuss.this, Reply.class).putExtra("id", review.optString("id")));
                    }
                } catch (JSONException e) {
                    Reporter.e("onItemClick()", e);
                }
            }
        });
    }

    private void reFreshData() {
        Communication ci = getCommunication("getDiscussByProduct");
        // Only the refresh request clears what; paging type 0 here and 1 in reLoadData tell the
        // two calls apart.
        ci.setWhat("");
        ci.setPagingType(0);
        ci.putValue("productId", productId);
        pagingLoad(ci);
    }

    /**
     * This is the same request as reFreshData but with paging type 1 and no setWhat call.
     */
    private void reLoadData() {
        Communication ci = getCommunication("getDiscussByProduct");
        ci.setPagingType(1);
        ci.putValue("productId", productId);
        pagingLoad(ci);
    }

}
