/*
 * Activity base for CustomListView lists loaded page by page from JSON responses, ten rows per
 * page by default. pagingLoad puts page and pagesize on the Communication and installs a callback.
 * It advances page and then sends through httpRequest. The callback replaces rows for paging type
 * 0 and appends rows for type 1. It signals noMore on an empty page and stops the refresh and
 * load-more indicators. A failure or an empty next page returns page to beforPage.
 */
package com.dalberel.yunmei.base;

import android.os.Message;

import com.lanritor.android.application.support.model.Communication;
import com.lanritor.android.application.support.views.xlist.CustomListView;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class PagingListActivity extends NetworkAccessActivity
{

	protected CustomListView list;

	protected PagingListAdapter adapter;

	protected int page = 1;
	protected int beforPage = 1;
	protected int maxLoding = 10;
	protected int totalSize;
	protected boolean hasMore = true;
	protected boolean isSearch = false;

	/**
	 * Both onLoad and notLoad stop refreshing and loading more, and both do nothing for a null
	 * list.
	 */
	protected void onLoad(CustomListView list) {
		if (list != null) {
			list.stopRefresh();
			list.stopLoadMore();
		}
	}

	protected void notLoad(CustomListView list) {
		if (list != null) {
			list.stopRefresh();
			list.stopLoadMore();
		}
	}

	public void pagingLoad(final Communication cf) {
		if (cf.getPagingType() == 0) {
			page = 1;
		}
		cf.putValue("page", String.valueOf(page));
		cf.putValue("pagesize", String.valueOf(maxLoding));
		cf.setCbl(new CommunicateBackDefault(this) {

			@Override
			public void succeedEnshrine(Communication ci) {
				super.succeedEnshrine(ci);
				JSONObject json = ci.getResultData();
				JSONArray ja;
				switch (ci.getPagingType()) {
				case 0:
					ja = json.optJSONArray("Rows");
					if(ja == null){
                        ja = json.optJSONArray("data");
                    }
					adapter.replaceData(ja);
					// An empty first page marks the list as exhausted at once, so no load-more
					// follows.
					if (ja.length() <= 0) {
						// 没有剩余的行
						list.noMore();
					}
					break;
				case 1:
					ja = json.optJSONArray("Rows");
					if(ja == null){
                        ja = json.optJSONArray("data");
                    }
					if (ja.length() > 0) {
						adapter.updateData(ja);
					} else {
						// 自增后没有数据，重设page
						page = beforPage;
						list.noMore();
					}
					break;
				}
				hook(ci);
				onLoad(list);
			}

			@Override
			public void failureEnshrine(Communication ci) {
				super.failureEnshrine(ci);
				// 失败，重设page
				page = beforPage;
				notLoad(list);
                list.noMore("数据获取失败");
			}

		});
		beforPage = page;
		page++;
		httpRequest(cf);
	}

    @Override
    protected void transmit(Message msg) {
        // Every message reaching transmit also stops both indicators once the parent has handled
        // it.
        super.transmit(msg);
        notLoad(list);
    }


    protected void hook(Communication cf) {
	}

}
