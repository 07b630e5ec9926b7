/*
 * Shows the shop's referral tree as a list whose parent rows expand and collapse. Both load and
 * pull-to-refresh request "getShopExtendMap". The success callback builds a fresh
 * ShopExtendMapAdapter from the response's "data" array and installs it. Taps on parent rows go to
 * the adapter, which flips that node and rebuilds its visible rows.
 */
package com.dalberel.yunmei.usercenter.shopplus;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.lanritor.android.application.support.model.Communication;
import com.lanritor.android.application.support.views.xlist.CustomListView;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.CommunicateBackDefault;
import com.dalberel.yunmei.base.NetworkAccessActivity;
import com.dalberel.yunmei.usercenter.userplus.ExtendMapNode;

public class ShopExtendMap extends NetworkAccessActivity{
	
	private CustomListView list;
	private ShopExtendMapAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.extend_map);
		initView();
	}
	
	private void initView(){
		setTitle("推荐图谱");
		list = (CustomListView) findViewById(R.id.extend_map_listview);
		// Load-more is off because the whole tree is built from a single response; only
		// pull-to-refresh fetches it again.
		list.setPullLoadEnable(false);
		list.setPullRefreshEnable(true);
		list.setCustomListViewListener(new CustomListView.CustomListViewListener() {
			@Override
			public void onRefresh() {
				RefreshData();
			}
			@Override
			public void onLoadMore() {
			}
		});
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// position 0 is the list header
				int selectIndex = position-1;
				// The range check drops the header tap (selectIndex -1) and any position past the
				// last row.
				if(selectIndex>=0&&selectIndex<adapter.getCount()){
					ExtendMapNode node = (ExtendMapNode) adapter.getItem(selectIndex);
					if(node.isParent())
						adapter.ExpandOrCollapse(selectIndex);
				}
			}
		});
	}
	
	protected void load(){
		RefreshData();
	}
	
	private void RefreshData(){
		Communication cif = getCommunication("getShopExtendMap");
		cif.setWhat("");
		cif.setCbl(new CommunicateBackDefault(this){
			@Override
			public void succeedEnshrine(Communication cm) {
				super.succeedEnshrine(cm);
				// A new adapter replaces the old one on every refresh, so rows the user had opened
				// fall back to the adapter's initial expansion.
				adapter = new ShopExtendMapAdapter(ShopExtendMap.this, cm.getResultData().optJSONArray("data"));
				ShopExtendMap.this.list.setAdapter(adapter);
				ShopExtendMap.this.list.stopRefresh();
			}
		});
		httpRequest(cif);
	}
}
