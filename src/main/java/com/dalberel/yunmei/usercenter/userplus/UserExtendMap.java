/*
 * Shows the user's referral tree as an expandable list. The first load and each pull-to-refresh
 * request "getUserExtendMap", and on success a new UserExtendMapAdapter is built from the "data"
 * array and installed. Tapping a node that has children asks the adapter to expand or collapse it.
 */
package com.dalberel.yunmei.usercenter.userplus;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.lanritor.android.application.support.model.Communication;
import com.lanritor.android.application.support.views.xlist.CustomListView;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.CommunicateBackDefault;
import com.dalberel.yunmei.base.NetworkAccessActivity;

/** 用于显示用户推广图谱
 */
public class UserExtendMap extends NetworkAccessActivity {

	private CustomListView list;
	private UserExtendMapAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.extend_map);
		initView();
	}

	private void initView() {
		setTitle("推荐图谱");

		list = (CustomListView) findViewById(R.id.extend_map_listview);
		// Load-more is disabled and its callback is empty, because the whole tree comes from a
		// single response.
		list.setPullLoadEnable(false);
		list.setPullRefreshEnable(true);
		list.setCustomListViewListener(new CustomListView.CustomListViewListener() {
			public void onRefresh() {
				RefreshData();
			}

			public void onLoadMore() {
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> a, View arg1, int position,
					long arg3) {
				// Positions run one ahead of adapter indices, so position 1 is item 0, and taps on
				// leaf nodes do nothing.
				int index = position - 1;
				if ((index >= 0) && (index < adapter.getCount())) {
					ExtendMapNode node = (ExtendMapNode) adapter.getItem(index);
					if (node.isParent()) {
						adapter.ExpandOrCollapse(index);
					}
				}
			}
		});
	}

	@Override
	protected void load() {
		RefreshData();
	}

	private void RefreshData() {
		Communication communication = getCommunication("getUserExtendMap");
		communication.setWhat("");
		communication.setCbl(new CommunicateBackDefault(UserExtendMap.this) {
			@Override
			public void succeedEnshrine(Communication ci) {
				super.succeedEnshrine(ci);
				// Each refresh builds a new adapter from the response and replaces the previous
				// one, and stopRefresh then ends the pull indicator.
				adapter = new UserExtendMapAdapter(UserExtendMap.this, ci
						.getResultData().optJSONArray("data"));
				list.setAdapter(adapter);
				list.stopRefresh();
			}
		});
		httpRequest(communication);
	}
}
