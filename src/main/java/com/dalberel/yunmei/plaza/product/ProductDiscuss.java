/*
 * Shows the reviews for one product in a list with pull-to-refresh and load-more. onCreate parses
 * the "data" intent extra as the product JSON and keeps its id before it builds the layout. load()
 * and the list's refresh both request the first page of "getDiscussByProduct", load-more requests
 * the next page, and pagingLoad fills a ProductDiscussAdapter.
 */
package com.dalberel.yunmei.plaza.product;

import android.os.Bundle;
import android.widget.ProgressBar;

import com.lanritor.android.application.support.model.Communication;
import com.lanritor.android.application.support.utils.Reporter;
import com.lanritor.android.application.support.views.xlist.CustomListView;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.PagingListActivity;

import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品评论
 */
public class ProductDiscuss extends PagingListActivity {

	private JSONObject data;
	private String productId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			data = new JSONObject(getIntent().getStringExtra("data"));
			// optLong gives 0 when "id" is missing, so productId becomes "0". If parsing fails,
			// the error is reported and productId stays null.
			productId = String.valueOf(data.optLong("id"));
		} catch (JSONException e) {
			Reporter.e("onCreate()", e);
		}
		setContentView(R.layout.product_discuss);
		initView();
	}

	@Override
	protected void load() {
		reFreshData();
	}

	private void initView() {
		setTitle("评价");
		pb = (ProgressBar) findViewById(R.id.product_discuss_progressbar);
		list = (CustomListView) findViewById(R.id.product_discuss_listview);
		list.setPullLoadEnable(true);
		// The pull gestures go straight to the two request builders below. Both use the same
		// productId and differ only in paging type.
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
		adapter = new ProductDiscussAdapter(this, new LinkedList<JSONObject>());
		list.setAdapter(adapter);
	}

	private void reFreshData() {
		Communication ci = getCommunication("getDiscussByProduct");
		// Type 0 starts the reviews again from the first page. reLoadData uses 1 to fetch the next
		// page.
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
