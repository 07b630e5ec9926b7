/*
 * Shows the user's shopping cart as a paged, pull-to-refresh list, where items can be selected,
 * their quantities changed, the selection deleted, or the selection sent on to order confirmation.
 * Queries go through the inherited pagingLoad with "shopCarQuery". pagingType 0 reloads from the
 * first page and 1 asks for the next page. The hook callback then refreshes the total and switches
 * between the data and empty layouts. Visitors never query and only see the empty layout.
 * ShopCarAdapter keeps selection and quantity state, and its ChangedListener callbacks keep the
 * total label and the server in step.
 */
package com.dalberel.yunmei.shopcar;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lanritor.android.application.support.model.Communication;
import com.lanritor.android.application.support.views.xlist.CustomListView;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.CommunicateBackDefault;
import com.dalberel.yunmei.base.LoginDialog;
import com.dalberel.yunmei.base.PagingListActivity;
import com.dalberel.yunmei.base.PriceHelper;
import com.dalberel.yunmei.find.shop.ShopShow;
import com.dalberel.yunmei.messagecenter.MessageCenter;
import com.dalberel.yunmei.order.SellOrderConfirm;
import com.dalberel.yunmei.plaza.service.ServiceShow;

import java.util.LinkedList;

/**
 * 购物车页面
 * 
 */
public class ShopCarActivity extends PagingListActivity {

	private Button chooseAll, buy, delete, see;// 全选，购买,删除，去逛逛按钮
	private TextView totalPrice;// 合计价格
	private LinearLayout noneLayout, dataLayout, foot;// 无数据提示的layout、有数据的layout和底栏
	/**
	 * Flipped by each press of the select-all button. It starts false, so the first press selects
	 * everything, and it is not reset when the list reloads.
	 */
	private boolean selectAll;// 用于是否全选记录

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shopcar);
		initView();
	}

	@Override
	protected void load() {
		// Values 0 and 8 are View.VISIBLE and View.GONE, so a visitor gets the empty layout with
		// no request.
		if (isVisitor()) {
			noneLayout.setVisibility(0);
			dataLayout.setVisibility(8);
		} else
			reFreshData();
	}

	private void initView() {
		// pb, list and adapter are inherited fields, and they are assigned here before any
		// loading.
		pb = (ProgressBar) findViewById(R.id.shop_car_pb);
		dataLayout = (LinearLayout) findViewById(R.id.shop_car_data_layout);
		noneLayout = (LinearLayout) findViewById(R.id.shop_car_none_layout);
		foot = (LinearLayout) findViewById(R.id.shopcar_foot);
		chooseAll = (Button) findViewById(R.id.shopcar_chooseall);
		buy = itisButton(R.id.shopcar_product_buy);
		delete = itisButton(R.id.shopcar_product_delete);
		totalPrice = itisTextView(R.id.shopcar_product_truceprice);
		see = itisButton(R.id.shop_car_go_see);
		see.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		chooseAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The flag is flipped before it is passed to the adapter, and the total is then
				// read back from the adapter, so the label matches the new selection.
				selectAll = !selectAll;
				((ShopCarAdapter) adapter).chooseAll(selectAll);
				totalPrice.setText("合计："
						+ PriceHelper.getYuanFromBean(((ShopCarAdapter) adapter)
								.getTotalPrice())
						+ "元 "
						+ PriceHelper.getBeanFromBean(((ShopCarAdapter) adapter)
								.getTotalPrice()) + "金豆");
			}
		});
		buy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Order confirmation only opens once at least one item is checked.
				if (!((ShopCarAdapter) adapter).hasChooseProduct()) {
					Toast.makeText(ShopCarActivity.this, "请选择商品！", Toast.LENGTH_SHORT).show();
					return;
				}
				Intent intent = new Intent(ShopCarActivity.this,
						SellOrderConfirm.class);
				// The confirm screen gets the isService flag set true, plus the selected items
				// both as display data and as a request string.
				intent.putExtra("isService", true);
				intent.putExtra("data", ((ShopCarAdapter) adapter)
						.getDataForShow());
				intent.putExtra("requestString", ((ShopCarAdapter) adapter)
						.getDataForRequst());
				startActivity(intent);
			}
		});
		delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!((ShopCarAdapter) adapter).hasChooseProduct()) {
					Toast.makeText(ShopCarActivity.this, "请选择商品！", Toast.LENGTH_SHORT).show();
					return;
				}
				// Deletes every checked item in one request using the adapter's ids. On success
				// the list reloads from the first page, so removed rows vanish and the empty
				// layout can appear.
				Communication ci = getCommunication("shopCarDelete");
				ci.setWhat("正在删除...");
				ci.putValue("trolleyIds", ((ShopCarAdapter) adapter).getIds());
				ci.setCbl(new CommunicateBackDefault(ShopCarActivity.this) {

					@Override
					public void succeedEnshrine(Communication ci) {
						super.succeedEnshrine(ci);
						reFreshData();
					}
				});
				httpRequest(ci);
			}
		});
		list = (CustomListView) findViewById(R.id.shopcar_data);
		list.setPullLoadEnable(true);
		// Pull-down refresh restarts from the first page, and pull-up loads the next page.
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
		// The adapter starts with an empty list.
		adapter = new ShopCarAdapter(this, new LinkedList<org.json.JSONObject>(),
				new ShopCarAdapter.ChangedListener() {

					@Override
					public void priceChanged() {
						totalPrice.setText("合计："
								+ PriceHelper
										.getYuanFromBean(((ShopCarAdapter) adapter)
												.getTotalPrice())
								+ "元 "
								+ PriceHelper
										.getBeanFromBean(((ShopCarAdapter) adapter)
												.getTotalPrice()) + "金豆");
					}

					@Override
					public void numChanged(ShopCarAdapter.BuyProduct buyProduct) {
						// Sends the item's new quantity for its trolley id. The total label is
						// redrawn only after the server reports success.
						Communication communication = getCommunication("shopCarUpdate");
						communication.setWhat("正在修改...");
						communication.putValue("trolleyId",
								buyProduct.getTrolleyId());
						communication.putValue("productNum",
								String.valueOf(buyProduct.getChooseNum()));
						communication
								.setCbl(new CommunicateBackDefault(
										ShopCarActivity.this) {

									@Override
									public void succeedEnshrine(
											Communication ci) {
										super.succeedEnshrine(ci);
										changeBottom();
									}
								});
						httpRequest(communication);
					}
				});
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 列表首行为头部，故位置减一
				int i = position - 1;
				// Position 0 gives -1 and is ignored, as is any position past the adapter's count.
				// For example, position 1 maps to item 0.
				if (i < 0 || i >= adapter.getCount())
					return;
				ShopCarAdapter.BuyProduct bp = ((ShopCarAdapter) adapter).getBuyProduct(i);
				// Product rows open ServiceShow by product id, and other rows open ShopShow by
				// shop id.
				if (bp.isProduct()) {
					Intent intent = new Intent(ShopCarActivity.this,
							ServiceShow.class);
					intent.putExtra("id", bp.getProductId());
					startActivity(intent);
				} else {
					Intent intent = new Intent(ShopCarActivity.this,
							ShopShow.class);
					intent.putExtra("shopId", bp.getShopId());
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * Click handler that acts only on the message-center view. A visitor gets the login dialog,
	 * and anyone else opens MessageCenter. The view is made unclickable while this runs and is
	 * made clickable again right after.
	 */
	public void function(View view) {
		switch (view.getId()) {
		case R.id.messagecenter:
			view.setClickable(false);
			if (isVisitor())
				LoginDialog.ShowDialog(ShopCarActivity.this);
			else
				startActivity(new Intent(ShopCarActivity.this,
						MessageCenter.class));
			view.setClickable(true);
			break;
		}
	}

	private void reFreshData() {
		Communication communication = getCommunication("shopCarQuery");
		communication.setWhat("");
		// Type 0 asks for the first page and replaces the current rows, while loadMoreData uses 1
		// for the next page.
		communication.setPagingType(0);
		pagingLoad(communication);
	}

	private void loadMoreData() {
		Communication communication = getCommunication("shopCarQuery");
		communication.setPagingType(1);
		pagingLoad(communication);
	}

	/**
	 * Builds the total label from the adapter's total, which PriceHelper splits into a yuan part
	 * and a bean part.
	 */
	private void changeBottom() {
		totalPrice.setText("合计："
				+ PriceHelper.getYuanFromBean(((ShopCarAdapter) adapter)
						.getTotalPrice())
				+ "元 "
				+ PriceHelper.getBeanFromBean(((ShopCarAdapter) adapter)
						.getTotalPrice()) + "金豆");
	}

	@Override
	protected void hook(Communication cf) {
		changeBottom();
		if (cf.getPagingType() == 0
				&& cf.getResultData().optJSONArray("Rows").length() == 0) {
			noneLayout.setVisibility(0);
			dataLayout.setVisibility(8);
			foot.setVisibility(8);
		} else {
			dataLayout.setVisibility(0);
			foot.setVisibility(0);
			noneLayout.setVisibility(8);
		}
	}
}
