/*
 * Lists activities that the caller passes in rather than fetching them. load() parses the
 * "activeList" intent extra as a JSON array and replaces the adapter's data with it.
 * Pull-to-refresh and load-more are both turned off because nothing is requested from the network.
 * Tapping a row whose object has an "id" opens Active with that whole object serialized into the
 * "active" extra.
 */
package com.dalberel.yunmei.plaza.active;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.lanritor.android.application.support.utils.Reporter;
import com.lanritor.android.application.support.views.xlist.CustomListView;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.PagingListActivity;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动列表页面显示
 */
public class ActiveList extends PagingListActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.active_list);
		initView();
	}

	private void initView() {
		setTitle("活动专区");
		list = (CustomListView) findViewById(R.id.active_list);
		adapter = new ActiveListAdapter(this, new LinkedList<JSONObject>());
		list.setAdapter(adapter);
		list.setPullLoadEnable(false);
		list.setPullRefreshEnable(false);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 列表头占用第一个位置
				position -= 1;
				// This guards against taps on the header (raw position 0, now -1) and on rows past
				// the data. For example, with 3 items a raw position of 4 becomes 3 and is
				// ignored.
				if (position >= 0 && position < adapter.getCount()) {
					final JSONObject json = (JSONObject) adapter
							.getItem(position);
					if (json != null) {
						if (json.has("id")) {
							startActivity(new Intent(ActiveList.this,
									Active.class).putExtra("active",
									json.toString()));
						}
					}
				}
			}
		});
	}

	@Override
	protected void load() {
		String activeList = getIntent().getStringExtra("activeList");
		// If the extra is absent, the list stays empty. If the JSON is malformed, the error is
		// reported and the list is left unchanged.
		if (activeList != null) {
			try {
				adapter.replaceData(new JSONArray(activeList));
			} catch (JSONException e) {
				Reporter.e("load()", e);
			}
		}
	}
}
