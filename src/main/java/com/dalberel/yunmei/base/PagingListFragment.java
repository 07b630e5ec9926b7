/*
 * Fragment base that fills a CustomListView page by page from JSON requests. pagingLoad sets page
 * and pagesize, installs a result callback and advances page before sending through httpRequest. A
 * type 0 result replaces the adapter's rows and a type 1 result appends them. Both call noMore
 * when nothing came back, then hook, then stop the list indicators. Subclasses assign list and
 * adapter and supply load().
 */
package com.dalberel.yunmei.base;

import android.os.Message;

import com.lanritor.android.application.support.model.Communication;
import com.lanritor.android.application.support.views.xlist.CustomListView;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class PagingListFragment extends NetworkAccessFragment
{

	protected CustomListView list;

	protected PagingListAdapter adapter;

	protected int page = 1;
	protected int beforPage = 1;
	/**
	 * Ten rows per request by default; a subclass may change it before calling pagingLoad.
	 */
	protected int maxLoding = 10;
	protected int totalSize;
    protected boolean hasMore = true;
    protected boolean isSearch = false;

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

	/**
	 * Type 0 reloads from page 1; type 1 requests the next page. An empty next page or a failure
	 * restores page from beforPage.
	 */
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
					// replaceData runs before the length check, so an empty first page still
					// clears rows already shown.
					adapter.replaceData(ja);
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
				// This callback restores page only; it does not stop the list indicators itself.
				super.failureEnshrine(ci);
				// 失败，重设page
				page = beforPage;
			}

		});
		// Example: a refresh sends page 1 and leaves page 2; an empty type 1 reply then sets page
		// back to 1.
		beforPage = page;
		page++;
		httpRequest(cf);
	}

    @Override
    protected void transmit(Message msg) {
        super.transmit(msg);
        // Whatever message arrives, the indicators are stopped after the parent has processed it.
        notLoad(list);
    }

	protected void hook(Communication cf) {
	}

}
