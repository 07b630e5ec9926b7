/*
 * Paged list of the shop's purchase records, filtered by purchase type. Four tab buttons each pick
 * one BuyType. The selected tab gets a highlight background, the previous one is reset to
 * transparent, and the list reloads. RefreshData and GetMoreData differ only in paging type. Both
 * pass through processInterfeceInfo, which adds the fixed state "-1" and the current type before
 * calling pagingLoad.
 */
package com.dalberel.yunmei.usercenter.shopplus;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.lanritor.android.application.support.model.Communication;
import com.lanritor.android.application.support.views.xlist.CustomListView;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.PagingListActivity;

import java.util.LinkedList;

public class ShopBuyAdvRecord extends PagingListActivity {

	/**
	 * The server receives each constant's ordinal as consumeType, so the declaration order here
	 * fixes the values sent. Reordering or inserting constants changes them.
	 */
	public enum BuyType {
		BUYVIP, // 购买会员
		BUYORDINARYADVERT, // 普通款广告购买
		BUYACCURATEADVERT, // 精准广告购买
		BUYREGARDFULADVERT, // 预告广告购买
		BUYTICKETADVERT, // 票推广告购买
		BUYGAMEADVERT //游戏广告购买
	}

	/**
	 * Starts on ordinary adverts. Example: BUYORDINARYADVERT has ordinal 1, so the first load
	 * sends consumeType "1".
	 */
	private int		state	= BuyType.BUYORDINARYADVERT.ordinal();

	private Button	tabBefore1;

	@Override
	protected void load() {
		RefreshData();
	}

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setContentView( R.layout.shop_buy_adv_record );
		initView();
	}

	public void function( View v ) {

		// Each tab case follows the same steps: clear the old tab, highlight this one, set state,
		// reload from the first page. The ticket tab, for example, sends consumeType "4".
		switch ( v.getId() ) {
			case R.id.shop_buy_adv_record_normal:
				if ( tabBefore1 != null ) {
					// 0x00ffffff has alpha 0, so the old tab's background becomes fully
					// transparent.
					tabBefore1.setBackgroundColor( 0x00ffffff );
				}
				tabBefore1 = (Button) v;
				tabBefore1.setBackgroundResource( R.drawable.shape_blue_bottom );
				state = BuyType.BUYORDINARYADVERT.ordinal();
				RefreshData();
				break;
			case R.id.shop_buy_adv_record_attr:
				if ( tabBefore1 != null ) {
					tabBefore1.setBackgroundColor( 0x00ffffff );
				}
				tabBefore1 = (Button) v;
				tabBefore1.setBackgroundResource( R.drawable.shape_blue_bottom );
				state = BuyType.BUYACCURATEADVERT.ordinal();
				RefreshData();
				break;
			case R.id.shop_buy_adv_record_notice:
				if ( tabBefore1 != null ) {
					tabBefore1.setBackgroundColor( 0x00ffffff );
				}
				tabBefore1 = (Button) v;
				tabBefore1.setBackgroundResource( R.drawable.shape_blue_bottom );
				state = BuyType.BUYREGARDFULADVERT.ordinal();
				RefreshData();
				break;
			case R.id.shop_buy_adv_record_ticket:
				if ( tabBefore1 != null ) {
					tabBefore1.setBackgroundColor( 0x00ffffff );
				}
				tabBefore1 = (Button) v;
				tabBefore1.setBackgroundResource( R.drawable.shape_blue_bottom );
				state = BuyType.BUYTICKETADVERT.ordinal();
				RefreshData();
				break;
		}
	}

	private void initView() {
		setTitle( "购买记录" );
		list = (CustomListView) findViewById( R.id.shop_buy_adv_record_listview );
		list.setPullLoadEnable( true );
		list.setCustomListViewListener( new CustomListView.CustomListViewListener() {

			public void onRefresh() {
				RefreshData();
			}

			public void onLoadMore() {
				GetMoreData();
			}
		} );
		adapter = new ShopBuyAdvRecordAdapter( this, new LinkedList<>(), new View.OnClickListener() {

			@Override
			public void onClick( View v ) {

			}
		} );
		list.setAdapter( adapter );
		// The ordinary tab counts as the current tab from the start, matching the initial state,
		// so the first switch clears its background.
		tabBefore1 = itisButton( R.id.shop_buy_adv_record_normal );
	}

	/**
	 * 刷新数据
	 */
	private void RefreshData() {
		Communication request = getCommunication( "getShopBuyAdvRecord" );
		request.setWhat( "" );
		// 0 starts a fresh first-page load. GetMoreData uses 1 to append the next page.
		request.setPagingType( 0 );
		processInterfeceInfo( request );
	}

	/**
	 * 获得更多数据
	 */
	private void GetMoreData() {
		Communication request = getCommunication( "getShopBuyAdvRecord" );
		request.setPagingType( 1 );
		processInterfeceInfo( request );
	}

	private void processInterfeceInfo( Communication request ) {
		// state is always "-1". Only consumeType changes with the selected tab.
		request.putValue( "state", "-1" );
		request.putValue( "consumeType", String.valueOf( state ) );
		pagingLoad( request );
	}
}
