/*
 * Fragment base for pull-to-refresh RecyclerView lists paged by JSON requests. pagingLoad sets
 * page and pagesize on the Communication and installs a result callback. It moves page forward,
 * then hands the request to httpRequest. On success, paging type 0 replaces the adapter's rows and
 * type 1 appends them. An empty appended page or a failure returns page to beforPage. list and
 * adapter must be assigned by the subclass first.
 */
package com.dalberel.yunmei.base;

import com.lanritor.android.application.support.model.Communication;
import com.lanritor.android.application.support.views.refrechview.PullLoadMoreRecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class PagingFallFragment extends NetworkAccessFragment {

	protected PullLoadMoreRecyclerView list;

	protected PagingFallAdapter adapter;

	/**
	 * With maxLoding 20, page 3 asks the server for items 41 to 60.
	 */
	protected int page = 1;
	protected int beforPage = 1;
	protected int maxLoding = 20;
	protected int totalSize;
    protected boolean hasMore = true;
    protected boolean isSearch = false;

	public void pagingLoad(final Communication cf) {
		if (cf.getPagingType() == 0) {
			page = 1;
			list.setRefreshing(true);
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
					// Falls back from the "Rows" array to the "data" array when "Rows" is missing.
					ja = json.optJSONArray("Rows");
					if(ja == null){
                        ja = json.optJSONArray("data");
                    }
					adapter.replaceData(ja);
					ja.length();
                    list.setPullLoadMoreCompleted();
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
					}
                    list.setPullLoadMoreCompleted();
					break;
				}
				hook(ci);
			}

			@Override
			public void failureEnshrine(Communication ci) {
				super.failureEnshrine(ci);
				// 失败，重设page
				page = beforPage;
                list.setPullLoadMoreCompleted();
            }

		});
		// After a refresh, page is 2 and beforPage is 1; a further type 1 load sends 2 and leaves
		// page 3, with beforPage 2 for rollback.
		beforPage = page;
		page++;
		httpRequest(cf);
	}

	protected void hook(Communication cf) {
	}

}
