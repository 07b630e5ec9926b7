/*
 * Shows a pull-to-refresh, paged list of shops fetched with the "getShopPlazaShop" request,
 * filtered by a shop name and a type id. Pull-down and load-more both build that request, add the
 * filters in processInterfeceInfo and hand it to pagingLoad. load() takes the filters from the
 * launching intent. A matching activity result replaces the name and reloads. Tapping a row opens
 * ShopShow for that shop's id.
 */
package com.dalberel.yunmei.find.shop;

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

import org.json.JSONObject;

/**
 * 商城查询
 */
public class Shop extends PagingListActivity {

	private boolean isSearch;
	private String name;
	private String typeId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.isSearch = true;
		setContentView(R.layout.shop_list);
		initView();
	}

	private void initView() {
		this.setTitle("商城");

		pb = (ProgressBar) findViewById(R.id.shop_pb);
		list = (CustomListView) findViewById(R.id.shop_listview);
		list.setPullLoadEnable(true);
		list.setCustomListViewListener(new CustomListView.CustomListViewListener() {
			@Override
			public void onRefresh() {
				Refresh();

			}

			@Override
			public void onLoadMore() {
				LoadMore();

			}
		});
		adapter = new ShopAdapter(this, new LinkedList<JSONObject>());
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parents, View view, int position, long id) {
				// Click positions run one ahead of adapter indexes, so the index is shifted down
				// by one; the bounds check then drops the leading row (index -1) and any row past
				// the last item.
				position--;
				if (position >= 0 && position < adapter.getCount()) {
					Intent intent = new Intent(Shop.this, ShopShow.class);
					// The numeric "id" is sent as a string extra; a missing id gives "0".
					intent.putExtra("shopId", String.valueOf(((JSONObject) adapter.getItem(position)).optLong("id")));
					intent.putExtra("isByShop", true);
					startActivity(intent);
				}
			}
		});
		list.setAdapter(adapter);
	}

	private void Refresh() {
		Communication ifif = getCommunication("getShopPlazaShop");
		// Refresh and LoadMore differ only in this paging type: 0 here, 1 in LoadMore.
		ifif.setPagingType(0);
		this.processInterfeceInfo(ifif);
	}

	private void LoadMore() {
		Communication ifif = getCommunication("getShopPlazaShop");
		ifif.setPagingType(1);
		this.processInterfeceInfo(ifif);
	}

	@Override
	protected void load() {
		name = this.getIntent().getStringExtra("shopName");
		typeId = this.getIntent().getStringExtra("typeId");
		this.setTitle(name);
		Refresh();
	}

	private void processInterfeceInfo(Communication ifif) {
		// The name filter goes out only while isSearch is set, but typeId is always added, even as
		// null when the intent had no "typeId".
		if (isSearch)
			ifif.putValue("shopName", name);
		ifif.putValue("typeId", typeId);
		this.pagingLoad(ifif);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only this request/result code pair is handled; the returned "content" becomes the new
		// name filter and title, and the list reloads from its first page.
		if (requestCode == 4451 && resultCode == 4389) {
			isSearch = true;
			name = intent.getStringExtra("content");
			this.setTitle(name);
			Refresh();
		}
	}

}
