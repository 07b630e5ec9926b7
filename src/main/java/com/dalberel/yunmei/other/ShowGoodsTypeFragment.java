/*
 * A two-level category picker: a list of top-level categories on the left and a grid of the chosen
 * one's children. load() finds this fragment's goods-type flag from its index in
 * ShowGoodsType.typeFragments and requests "getGoodsType" with that flag. It fills the list from
 * "Rows", preselects the first entry and shows that entry's children. Tapping a grid cell builds
 * an Intent with typeId, typeName and flag. Depending on ShowGoodsType.returnType, it either opens
 * Service or Product or returns the Intent to the host with chooseTypeResponse. Cell 0 stands for
 * the whole first-level category and uses firstLevelId and firstLevelName.
 */
package com.dalberel.yunmei.other;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanritor.android.application.support.model.Communication;
import com.lanritor.android.application.support.utils.ToastMaker;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.CommunicateBackDefault;
import com.dalberel.yunmei.base.NetworkAccessFragment;
import com.dalberel.yunmei.base.PagingListAdapter;
import com.dalberel.yunmei.plaza.product.Product;
import com.dalberel.yunmei.plaza.service.Service;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShowGoodsTypeFragment extends NetworkAccessFragment {

	private GridView level2;
	private ListView level1;
	
	/**
	 * Starts at 0 to match the preselection in load(), so tapping row 0 first does not reload the
	 * grid.
	 */
	private int chooseIndex;
	/**
	 * Null until the first tap; it then holds the row view to un-highlight on the next tap.
	 */
	private View chooseItem;
	
	private PagingListAdapter levle1Adapter;
	private PagingListAdapter levle2Adapter;
	
	/**
	 * One shared empty array, used to clear the grid when a category has no children.
	 */
	private JSONArray emptyData;
	
	private int flag;
	
	private String firstLevelId;
	private String firstLevelName;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.show_goods_type_fragment, container, false);
		emptyData = new JSONArray();
		initView();
		return root;
	}
	
	private void initView(){
		level1 = (ListView) root.findViewById(R.id.show_goods_type_fragment_level1);
		level2 = (GridView) root.findViewById(R.id.show_goods_type_fragment_level2); 
		levle1Adapter = new ShowGoodsTypeTextViewAdapter(home,new LinkedList<JSONObject>());
		levle2Adapter = new ShowGoodsTypeGridViewAdapter(home,new LinkedList<JSONObject>());
		level1.setAdapter(levle1Adapter);
		level2.setAdapter(levle2Adapter);
		level1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				((ShowGoodsTypeTextViewAdapter)levle1Adapter).cancel(level1);
				// Restores the previous row's colours before the tapped row is highlighted.
				if (chooseItem != null){
					chooseItem.setBackgroundColor(getResources().getColor(R.color.public_item_color));
					((TextView)chooseItem.findViewById(R.id.show_goods_type_level1_item_content)).setTextColor(getResources().getColor(R.color.public_black_color));
				}
				chooseItem = view;
				view.setBackgroundColor(getResources().getColor(R.color.public_body_color));
				((TextView)view.findViewById(R.id.show_goods_type_level1_item_content)).setTextColor(getResources().getColor(R.color.public_head_color));
				// Re-tapping the current row keeps the grid as it is; only a different row swaps
				// the children.
				if (chooseIndex != position){
					chooseIndex = position;
					JSONObject json = ((JSONObject)levle1Adapter.getItem(chooseIndex));
					// optLong gives 0 for a missing id, so firstLevelId would become "0".
					firstLevelId = String.valueOf(json.optLong("id"));
					firstLevelName = json.optString("name");
					JSONArray jlist = json.optJSONArray("children");
					if (jlist != null && jlist.length() > 0){
						levle2Adapter.replaceData(jlist);
					}else{
						levle2Adapter.replaceData(emptyData);
					}
				}
			}
		});	
		level2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Cell 0 returns the first-level category itself, not a child. In create mode it
				// is refused with a toast.
				if (position == 0){
					if (ShowGoodsType.isCreate){
						ToastMaker.showShort(home,"商品类型不能选择“全部”");
					}else{
						Intent data = new Intent();
						data.putExtra("typeId", firstLevelId);
						data.putExtra("typeName", firstLevelName);
						data.putExtra("flag", flag);
						switch (ShowGoodsType.returnType) {
						case NOT_RETURN:
							// flag is a GoodsType ordinal: 0 (SERVICE) opens Service and 1
							// (NORMAL) opens Product.
							switch (ShowGoodsType.GoodsType.values()[flag]) {
							case SERVICE:
								data.setClass(home, Service.class);
								break;
							case NORMAL:
								data.setClass(home, Product.class);
								break;
							}
							home.startActivity(data);
							break;
						case RETURN:
							// home is the hosting activity; it gets the result and closes, so the
							// caller receives the choice.
							home.setResult(ShowGoodsType.chooseTypeResponse, data);
							home.finish();
							break;
						}
					}
				}else{
					// Other cells take id and name from the ViewHolder that the grid adapter
					// stored as the view's tag.
					ShowGoodsTypeGridViewAdapter.ViewHolder vh = (ShowGoodsTypeGridViewAdapter.ViewHolder)view.getTag();
					Intent data = new Intent();
					data.putExtra("typeId", vh.id);
					data.putExtra("typeName", vh.name.getText().toString());
					data.putExtra("flag", flag);
					switch (ShowGoodsType.returnType) {
					case NOT_RETURN:
						switch (ShowGoodsType.GoodsType.values()[flag]) {
						case SERVICE:
							data.setClass(home, Service.class);
							break;
						case NORMAL:
							data.setClass(home, Product.class);
							break;
						}
						home.startActivity(data);
						break;
					case RETURN:
						home.setResult(ShowGoodsType.chooseTypeResponse, data);
						home.finish();
						break;
					}
				}
			}
		});
	}

	@Override
	protected void load() {
		Log.e("商品类别：对象", this + "");
		Log.e("商品类别：下标", ShowGoodsType.typeFragments.indexOf(this) + "");
		// The fragment must be in typeFragments, or indexOf gives -1 and get throws. For example,
		// a single IS_NORMAL page sits at index 0, and flag becomes NORMAL.ordinal() = 1.
		flag = ShowGoodsType.flag.get(ShowGoodsType.typeFragments.indexOf(this));
		Communication ci = getCommunication("getGoodsType");
		ci.setWhat("正在加载类别...");
		ci.putValue("flag", String.valueOf(flag));
		ci.setCbl(new CommunicateBackDefault(this){
			@Override
			public void succeedEnshrine(Communication ci) {
				super.succeedEnshrine(ci);
				JSONArray jlist = ci.getResultData().optJSONArray("Rows");
				// A missing or empty "Rows" leaves both adapters unchanged.
				if (jlist != null && jlist.length() > 0){
					levle1Adapter.replaceData(jlist);
					chooseIndex = 0;
					JSONObject json = ((JSONObject)levle1Adapter.getItem(chooseIndex));
					firstLevelId = String.valueOf(json.optLong("id"));
					firstLevelName = json.optString("name");
					JSONArray childdren = json.optJSONArray("children");
					// Unlike a tap, a first entry with no children does not clear the grid here.
					if (childdren != null && childdren.length() > 0){
						levle2Adapter.replaceData(childdren);
					}
				}
			}
		});
		httpRequest(ci);
	}

	/**
	 * These three return 0, so the fragment supplies no icon, pressed icon or name resource.
	 */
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
}
