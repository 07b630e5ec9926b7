/*
 * Shows the shop categories in a grid so ShopInfoShow can pick one. load() requests "getShopType"
 * and puts each element of the "Rows" array into the adapter. A tap returns that row's id and
 * displayed name with result code chooseTypeResponse, then closes the screen.
 */
package com.dalberel.yunmei.usercenter.shop.shopmanage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;

import com.lanritor.android.application.support.model.Communication;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.CommunicateBackDefault;
import com.dalberel.yunmei.base.NetworkAccessActivity;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShowShopType extends NetworkAccessActivity {
	/**
	 * ShopInfoShow.onActivityResult expects exactly this request and response code pair.
	 */
	public static final int chooseTypeRrquest = 161;
	public static final int chooseTypeResponse = 616;

	private ShowShopTypeAdapter shopTypeAdapter;
	private GridView gridView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_shop_type);
		setTitle("商户类别");
		pb = (ProgressBar) findViewById(R.id.modle_progressbar);
		gridView = (GridView) findViewById(R.id.show_shop_type_gridview);
		shopTypeAdapter = new ShowShopTypeAdapter(this, new LinkedList<JSONObject>());
		gridView.setAdapter(shopTypeAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parents, View view,
					int position, long arg3) {
				// The id and name are read from the row's ViewHolder tag, so this depends on the
				// adapter tagging each row view with its holder.
				ShowShopTypeAdapter.ViewHolder vh= (ShowShopTypeAdapter.ViewHolder) view.getTag();
				Intent intent = new Intent();
				intent.putExtra("typeId", vh.id);
				intent.putExtra("typeName", vh.name.getText().toString());
				setResult(chooseTypeResponse, intent);
				finish();
			}
		});
	}

	@Override
	protected void load() {
		Communication request = getCommunication("getShopType");
		request.setWhat("正在加载...");
		request.setCbl(new CommunicateBackDefault(this) {
			@Override
			public void succeedEnshrine(Communication ci) {
				super.succeedEnshrine(ci);
				List<JSONObject> data=new LinkedList<JSONObject>();
				JSONArray jlist = ci.getResultData().optJSONArray("Rows");
				// An empty array gives an empty list, and replaceData then clears the grid.
				if (jlist.length() > 0) {
					for(int i=0;i<jlist.length();i++){
						data.add(jlist.optJSONObject(i));
					}
				}
				shopTypeAdapter.replaceData(data);
			}
		});
		httpRequest(request);
	}
}
