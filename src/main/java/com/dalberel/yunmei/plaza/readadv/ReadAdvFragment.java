/*
 * Shows one category's ads in a two-column staggered grid and opens the detail screen for a tapped
 * ad. When its view is created it takes its index and category id from ReadAdvChoose's static
 * lists, so the activity must fill those lists first. Refresh, reached from load and from
 * pull-to-refresh, requests ads of that type for the stored location code through the base class's
 * pagingLoad. A tap starts ReadAdv for result with the fragment's index as the request code. A
 * matching result with code 5479 triggers a refresh.
 */
package com.dalberel.yunmei.plaza.readadv;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanritor.android.application.support.model.Communication;
import com.lanritor.android.application.support.utils.PictureLoader;
import com.lanritor.android.application.support.views.refrechview.PullLoadMoreRecyclerView;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.CommunicateBackDefault;
import com.dalberel.yunmei.base.PagingFallFragment;

import java.util.LinkedList;

import org.json.JSONObject;

public class ReadAdvFragment extends PagingFallFragment {
	private String type;
	private String advId;
	private ImageView image;
	private int index;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The position in the shared list gives both index and type, so the third fragment gets
		// index 2 and type "2".
		index = ReadAdvChoose.advFragments.indexOf(this);
		type = ReadAdvChoose.advTypeIds.get(index);
		root = inflater.inflate(R.layout.read_adv_choose_fragment, container,
				false);
		maxLoding = 8;
		initView();
		return root;
	}

	private void initView() {
		list = (PullLoadMoreRecyclerView) root
				.findViewById(R.id.read_adv_choose_listview);
		list.setHasMore(false);
		list.setStaggeredGridLayout(2);
		list.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.PullLoadMoreListener() {

			@Override
			public void onRefresh() {
				Refresh();
			}

			// Load-more is switched off and this callback is empty, so data arrives only through
			// refresh.
			@Override
			public void onLoadMore() {

			}
		});
		adapter = new ReadAdvListAdapter(home, new LinkedList<JSONObject>());
		adapter.setOnItemClickListener(new PullLoadMoreRecyclerView.OnItemClickListener() {

			@Override
			public void onItemClick(View view, int position) {
				JSONObject json = (JSONObject) adapter.getData(position);
				Intent intent = new Intent(home, ReadAdv.class);
				intent.putExtra("advId", json.optString("id"));
				// type holds one of the numeric strings "0" to "3", which parse to the int passed
				// on.
				intent.putExtra("type", Integer.valueOf(type));
				Log.i("看广告index", index + "");
				// Started from the host activity, so the result lands in
				// ReadAdvChoose.onActivityResult, which forwards it by this index.
				home.startActivityForResult(intent, index);
			}
		});
		list.setAdapter(adapter);
	}

	protected void Refresh() {
		Communication ci = getCommunication("getAdvByType");
		ci.putValue("type", type);
		// Falls back to "0" when no location code has been stored.
		ci.putValue("cityId", loadUserData("locationCode", "0"));
		ci.setCbl(new CommunicateBackDefault(this) {
			@Override
			public void succeedEnshrine(Communication ci) {
				super.succeedEnshrine(ci);
				// Only the first row is read here, and an empty "Rows" array yields null, which
				// selects the default picture.
				JSONObject data = ci.getResultData().optJSONArray("Rows")
						.optJSONObject(0);
				if (data == null)
					image.setImageResource(R.drawable.image_default_500_500);
				else {
					Communication cf = getCommunication("loadImageById");
					advId = data.optString("id");
					PictureLoader.loadImageFromId(home, cf.getUrl(),
							data.optString("maxfileid"), image, R.drawable.loading);
				}
			}

			@Override
			public void failureEnshrine(Communication ci) {
				super.failureEnshrine(ci);
			}
		});
		pagingLoad(ci);
	}

	@Override
	protected void load() {
		Refresh();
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
	public int getFragmentName() {
		return 0;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both conditions must hold: the result must carry this fragment's own index and result
		// code 5479.
		if (requestCode == index && resultCode == 5479)
			Refresh();
	}
}
