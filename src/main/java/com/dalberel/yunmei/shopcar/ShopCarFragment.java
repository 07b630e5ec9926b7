/*
 * Shows the signed-in user's shopping cart as a paged pull-to-refresh list, with select-all,
 * checkout, delete and a running total. The fragment's base class runs load(), which either shows
 * the empty view for visitors or starts a first-page query. ShopCarAdapter owns the rows and
 * selection state, and calls back on price or quantity changes. Those callbacks, plus the delete
 * and update requests, feed back into the total shown at the bottom. hook() runs after each paged
 * query and switches between the data, empty and footer layouts.
 */
package com.dalberel.yunmei.shopcar;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lanritor.android.application.support.model.Communication;
import com.lanritor.android.application.support.views.xlist.CustomListView;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.CommunicateBackDefault;
import com.dalberel.yunmei.base.LoginDialog;
import com.dalberel.yunmei.base.MessageFragment;
import com.dalberel.yunmei.base.PriceHelper;
import com.dalberel.yunmei.find.shop.ShopShow;
import com.dalberel.yunmei.main.MainActivity;
import com.dalberel.yunmei.messagecenter.MessageCenter;
import com.dalberel.yunmei.order.SellOrderConfirm;
import com.dalberel.yunmei.plaza.service.ServiceShow;

import java.util.LinkedList;

public class ShopCarFragment extends MessageFragment{

	private Button chooseAll,buy,delete,see;
	private TextView totalPrice;
	private LinearLayout dataLayout,noneLayout,foot;
	/**
	 * Select-all state kept across clicks; it starts false, so the first press selects every row
	 * and the next clears them.
	 */
	private boolean selectAll;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.shopcar, container,false);
		initView(root);
		return root;
	}

	@Override
	protected void load() {
		// Visitors have no cart, so no request is sent and only the empty view is shown.
		if(isVisitor()){
			noneLayout.setVisibility(View.VISIBLE);
			dataLayout.setVisibility(View.GONE);
		}else{
			reFreshData();
		}
	}
	
	private void initView(View view){
		pb = (ProgressBar) view.findViewById(R.id.shop_car_pb);
		dataLayout=(LinearLayout) view.findViewById(R.id.shop_car_data_layout);
		noneLayout=(LinearLayout) view.findViewById(R.id.shop_car_none_layout);
		foot=(LinearLayout) view.findViewById(R.id.shopcar_foot);
		chooseAll=(Button) view.findViewById(R.id.shopcar_chooseall);
		buy=itisButton(R.id.shopcar_product_buy);
		delete=itisButton(R.id.shopcar_product_delete);
		totalPrice=itisTextView(R.id.shopcar_product_truceprice);
		see=itisButton(R.id.shop_car_go_see);
		see.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((MainActivity)getActivity()).goTo(0);
			}
		});
		chooseAll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Flip the stored state first so the adapter and the total both use the new value.
				selectAll=!selectAll;
				((ShopCarAdapter)adapter).chooseAll(selectAll);
				// The adapter's total is passed twice to PriceHelper, once for the yuan part and
				// once for the gold-bean part of the label.
				totalPrice.setText("合计："+PriceHelper.getYuanFromBean(((ShopCarAdapter)adapter).getTotalPrice())+"元 "+PriceHelper.getBeanFromBean(((ShopCarAdapter)adapter).getTotalPrice())+"金豆");
			}
		});
		buy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Checkout and delete both refuse to run with nothing selected and show a toast
				// instead.
				if(!((ShopCarAdapter)adapter).hasChooseProduct()){
					Toast.makeText(getActivity(), "请选择商品！", Toast.LENGTH_SHORT).show();
				}else{
					Intent intent = new Intent(home,SellOrderConfirm.class);
					// The adapter supplies two forms of the selection: one for display on the
					// confirm screen and one as the request string.
					intent.putExtra("isService", true);
					intent.putExtra("data",((ShopCarAdapter)adapter).getDataForShow());
					intent.putExtra("requestString",((ShopCarAdapter)adapter).getDataForRequst());
					startActivity(intent);
				}
			}
		});
		delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!((ShopCarAdapter)adapter).hasChooseProduct()){
					Toast.makeText(getActivity(), "请选择商品！", Toast.LENGTH_SHORT).show();
				}else{
					// The selected cart ids go out in one request; only on success is the list
					// reloaded from page one so deleted rows disappear.
					Communication ci =  getCommunication("shopCarDelete");
					ci.setWhat("正在删除...");
					ci.putValue("trolleyIds", ((ShopCarAdapter)adapter).getIds());
					ci.setCbl(new CommunicateBackDefault(ShopCarFragment.this){
						@Override
						public void succeedEnshrine(Communication ci) {
							super.succeedEnshrine(ci);
							reFreshData();
						}
					});
					httpRequest(ci);	
				}
			}
		});
		list = (CustomListView) view.findViewById(R.id.shopcar_data);
		// Paging is enabled so that scrolling to the end triggers onLoadMore and fetches the next
		// page.
		list.setPullLoadEnable(true);
		list.setCustomListViewListener(new CustomListView.CustomListViewListener() {

			@Override
			public void onRefresh() {
				reFreshData();
			}

			@Override
			public void onLoadMore() {
				loadMoreData();
			}
		});
		// The adapter starts empty; paged queries fill it later.
		adapter=new ShopCarAdapter(getActivity(),new LinkedList<org.json.JSONObject>(),new ShopCarAdapter.ChangedListener() {
			
			@Override
			public void priceChanged() {
				totalPrice.setText("合计："+PriceHelper.getYuanFromBean(((ShopCarAdapter)adapter).getTotalPrice())+"元 "+PriceHelper.getBeanFromBean(((ShopCarAdapter)adapter).getTotalPrice())+"金豆");
			}

			// A quantity change is sent to the server at once with the row's cart id and new
			// count; the total is recomputed only after the update succeeds.
			@Override
			public void numChanged(ShopCarAdapter.BuyProduct buyProduct) {
				Communication ci = getCommunication("shopCarUpdate");
				ci.setWhat("正在修改...");
				ci.putValue("trolleyId", buyProduct.getTrolleyId());
				ci.putValue("productNum", String.valueOf(buyProduct.getChooseNum()));
				ci.setCbl(new CommunicateBackDefault(ShopCarFragment.this){
					@Override
					public void succeedEnshrine(Communication ci) {
						super.succeedEnshrine(ci);
						changeBottom();
					}
				});
				httpRequest(ci);	
			}
		});
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// the list's first position is taken by its header
				int index = position - 1;
				// Bounds check drops taps on the header and on any footer row beyond the adapter's
				// items.
				if (index >= 0 && index < adapter.getCount()) {
					ShopCarAdapter.BuyProduct bp = ((ShopCarAdapter)adapter).getBuyProduct(index);
					// Product rows open the service detail by product id; other rows open the shop
					// page by shop id.
					if(bp.isProduct()){
						Intent intent = new Intent(home, ServiceShow.class);
						intent.putExtra("id", bp.getProductId());
						startActivity(intent);
					}else{
						Intent intent = new Intent(home,ShopShow.class);
						intent.putExtra("shopId", bp.getShopId());
						intent.putExtra("isByShop",true);
						startActivity(intent);
					}
				}
			}
		});
		((MainActivity)home).setOnClickListener(new MainActivity.FragmentOnClickListener() {
			
			@Override
			public boolean function(View view) {
				boolean is = true;
				switch (view.getId()) {
				case R.id.messagecenter:
					// The button is disabled while the handler runs so the same tap can't start
					// two actions.
					view.setClickable(false);
					if(isVisitor()){
						LoginDialog.ShowDialog(home);
					}else{
						startActivity(new Intent(home,MessageCenter.class));						
					}
					view.setClickable(true);
					break;
				// Returning false for other ids tells the caller this fragment did not handle the
				// click.
				default:
					is = false;
					break;
				}
				return is;
			}
		});
	}
	
	private void reFreshData(){
		Communication ci = getCommunication("shopCarQuery");
		// Paging type 0 asks for the first page (refresh); loadMoreData uses 1 to append the next
		// page.
		ci.setPagingType(0);
		pagingLoad(ci);
	}
	
	private void loadMoreData(){
		Communication ci = getCommunication("shopCarQuery");
		ci.setPagingType(1);
		pagingLoad(ci);
	}
	
	private void changeBottom(){
		totalPrice.setText("合计："+PriceHelper.getYuanFromBean(((ShopCarAdapter)adapter).getTotalPrice())+"元 "+PriceHelper.getBeanFromBean(((ShopCarAdapter)adapter).getTotalPrice())+"金豆");
	}

	/**
	 * Runs after each paged query returns; the total is refreshed first because the rows may have
	 * changed.
	 */
	@Override
	protected void hook(Communication communication) {
		changeBottom();
		// The empty view appears only when a first-page refresh returns no Rows. An empty
		// load-more page leaves the existing data visible.
		if(0 == communication.getPagingType() && communication.getResultData().optJSONArray("Rows").length() == 0){
			noneLayout.setVisibility(View.VISIBLE);
			dataLayout.setVisibility(View.GONE);
			foot.setVisibility(View.GONE);
		}else{
			dataLayout.setVisibility(View.VISIBLE);
			foot.setVisibility(View.VISIBLE);
			noneLayout.setVisibility(View.GONE);
		}
	}
	
	@Override
	public int getFragmentIco() {
		return R.drawable._shopcar;
	}

	@Override
	public int getFragmentPassIco() {
		return R.drawable.shopcar;
	}

	@Override
	public int getFragmentName() {
		return R.string.main_modle3;
	}

	@Override
	protected void initMessage() {
		// The null check builds the list only once, so repeated calls don't add the message-center
		// button twice.
		if(messageBoxes == null){
			messageBoxes = new LinkedList<ImageButton>();
			messageBoxes.add((ImageButton) root.findViewById(R.id.messagecenter));
		}
	}
}
