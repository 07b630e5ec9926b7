/*
 * Shows one shop's ticket ads in a two-column staggered grid, with pages fetched through the
 * inherited paging loader. Pull-to-refresh, load-more and the base load hook all send the same
 * "getAllTicketAdvByShop" request with the shop id from the launching intent, differing only in
 * paging type. Tapping an ad opens ReadAdv for it, and a 5479 result on return reloads the list.
 */
package com.dalberel.yunmei.find.shop;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lanritor.android.application.support.model.Communication;
import com.lanritor.android.application.support.views.refrechview.PullLoadMoreRecyclerView;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.PagingFallActivity;
import com.dalberel.yunmei.plaza.readadv.ReadAdv;
import com.dalberel.yunmei.plaza.readadv.ReadAdvListAdapter;

import java.util.LinkedList;

import org.json.JSONObject;

/**
 * 广告墙
 */
public class ShopTicketAdvShow extends PagingFallActivity {

	/**
	 * Request code for opening ReadAdv; onActivityResult matches it to decide whether to reload.
	 */
	public static final int requestCode = 13942;
	
	private String shopId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.shop_ticket_adv_show);

		initView();
	}

	private void initView() {
		setTitle("优惠券广告");
		
		// getStringExtra gives null when the launcher passed no "shopId" extra, and every request
		// then carries that null as is.
		shopId = getIntent().getStringExtra("shopId");
		
		list = (PullLoadMoreRecyclerView) findViewById(R.id.shop_ticket_adv_show_list);
		list.setStaggeredGridLayout(2);
		list.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.PullLoadMoreListener() {

			@Override
			public void onRefresh() {
				Refresh();
			}

			@Override
			public void onLoadMore() {
				LoadMore();
			}
		});

		// The adapter starts empty; rows arrive only through later paging loads.
		adapter = new ReadAdvListAdapter(this, new LinkedList<JSONObject>());
		adapter.setOnItemClickListener(new PullLoadMoreRecyclerView.OnItemClickListener() {

			@Override
			public void onItemClick(View view, int position) {
				// optString yields "" when the row has no "id", so ReadAdv is still started.
				JSONObject json = (JSONObject) adapter.getData(position);
				Intent intent = new Intent(ShopTicketAdvShow.this, ReadAdv.class);
				intent.putExtra("advId", json.optString("id"));
				intent.putExtra("type", 3);
				startActivityForResult(intent, ShopTicketAdvShow.requestCode);
			}
		});
		list.setAdapter(adapter);
	}

	private void Refresh() {
		Communication ci = getCommunication("getAllTicketAdvByShop");
		ci.setWhat("");
		// Paging type 0 is used for refresh and 1 for load more; the two requests are otherwise
		// identical.
		ci.setPagingType(0);
		processInterfeceInfo(ci);
	}

	private void LoadMore() {
		Communication ci = getCommunication("getAllTicketAdvByShop");
		ci.setWhat("");
		ci.setPagingType(1);
		processInterfeceInfo(ci);
	}

	private void processInterfeceInfo(Communication ifif) {
		ifif.putValue("shopId", shopId);
		pagingLoad(ifif);
	}

	@Override
	protected void load() {
		Refresh();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The parameter shadows the static field, so the field is named through the class.
		if (requestCode == ShopTicketAdvShow.requestCode && resultCode == 5479) {
			// 刷新
			Refresh();
		}
	}
}
