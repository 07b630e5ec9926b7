/*
 * Shows the user's collected ads as a paged list with pull-to-refresh and load-more, opens an ad
 * when its row is tapped, and deletes an entry from an in-row button. onCreateView inflates the
 * shared layout, and initView stores the progress bar, list and a ColletAdvAdapter in inherited
 * fields and attaches the listeners. load triggers the first refresh. Every list fetch sends the
 * "getCollectAdv" request through pagingLoad, with paging type 0 to start over and 1 to fetch the
 * next page.
 */
package com.dalberel.yunmei.usercenter.user.collect;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.lanritor.android.application.support.model.Communication;
import com.lanritor.android.application.support.views.xlist.CustomListView;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.CommunicateBackDefault;
import com.dalberel.yunmei.base.PagingListFragment;
import com.dalberel.yunmei.plaza.readadv.ReadAdv;

import java.util.LinkedList;

import org.json.JSONObject;

/**
 * 广告收藏
 */

public class ColletAdv extends PagingListFragment {

    @Override
    public int getFragmentName() {
        return 0;
    }

    @Override
    public int getFragmentIco() {
        return 0;
    }

    @Override
    public int getFragmentPassIco() {
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.collet_shop_or_adv_or_product, container, false);

        initView(root);

        return root;
    }

    private void initView(View rootView) {
        pb = (ProgressBar) rootView.findViewById(R.id.collet_shop_or_adv_pb);
        list = (CustomListView) rootView.findViewById(R.id.collet_shop_or_adv_listview);
        list.setPullLoadEnable(true);
        list.setCustomListViewListener(new CustomListView.CustomListViewListener() {
            @Override
            public void onRefresh() {
                RefreshData();
            }

            @Override
            public void onLoadMore() {
                GetMoreData();
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() { 

            @Override
            public void onItemClick(AdapterView<?> parents, View view, int position, long arg3) {
                // 列表带有头部,位置减一
                int p = position - 1;
                // Example: the first data row arrives as position 1, so p = 0. A tap on the header
                // gives p = -1, and a row past the data gives p >= getCount; both are ignored.
                if (p >= 0 && p < adapter.getCount()) {
                    JSONObject json = (JSONObject) adapter.getItem(p); 
                    
                    Intent intent = new Intent(home, ReadAdv.class);
                    // The ad id is read from "id" and passed as a string; a missing key yields "0"
                    // because optLong defaults to 0.
                    intent.putExtra("advId", String.valueOf(json.optLong("id")));
                    intent.putExtra("type", json.optInt("type"));
                    startActivity(intent); 
                }
            }
        });

        // The adapter starts empty. The one delete listener reads the ad id that the adapter
        // stored as the button's tag when it bound the row.
        adapter = new ColletAdvAdapter(home, new LinkedList<JSONObject>(), new View.OnClickListener() {

            @Override
            public void onClick(View view) { 
                Communication ifif = getCommunication("deleteCollectAdv");
                ifif.setWhat("正在删除...");
                ifif.putValue("advertId", view.getTag().toString());
                // On success the base callback runs first. The server's "message" is then shown
                // and the list is reloaded from the first page, so the deleted entry disappears.
                ifif.setCbl(new CommunicateBackDefault(ColletAdv.this){
                    @Override
                    public void succeedEnshrine(Communication ci) {
                        super.succeedEnshrine(ci);
                        Toast.makeText(home, ci.getResultData().optString("message"), Toast.LENGTH_SHORT).show();
                        RefreshData();
                    }
                });
                httpRequest(ifif);
            }
        });
        list.setAdapter(adapter);
    }

    @Override
    protected void load() {
        // 初始刷新
        RefreshData();
    }

    private void RefreshData() {
        Communication ifif = getCommunication("getCollectAdv");
        ifif.setPagingType(0);
        processInterfeceInfo(ifif);
    }

    private void GetMoreData() {
        Communication ifif = getCommunication("getCollectAdv");
        ifif.setPagingType(1);
        processInterfeceInfo(ifif);
    }

    private void processInterfeceInfo(Communication ifif) {
        pagingLoad(ifif);
    }
}
