/*
 * Shows two tabs of nearby results, shops and discussions, each with its own list view and
 * adapter; only one tab is visible at a time. setFindShop and setFindDiscuss swap the inherited
 * list, adapter and paging counters between the tabs, so every refresh, load-more or item click
 * acts on the visible tab. load starts a Baidu location request, and the first accepted fix stores
 * the coordinates, stops locating and refreshes the visible tab. Each request sends the last known
 * longitude and latitude through pagingLoad, with a paging type of 0 for a refresh and 1 for
 * loading more.
 */
package com.dalberel.yunmei.find;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;

import com.lanritor.android.application.support.model.Communication;
import com.lanritor.android.application.support.views.xlist.CustomListView;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.LoginDialog;
import com.dalberel.yunmei.base.MessageFragment;
import com.dalberel.yunmei.base.PagingListAdapter;
import com.dalberel.yunmei.find.shop.ShopShow;
import com.dalberel.yunmei.main.MainActivity;
import com.dalberel.yunmei.messagecenter.MessageCenter;
import com.dalberel.yunmei.plaza.service.ServiceDiscussAdapter;
import com.dalberel.yunmei.plaza.service.ServiceShow;

import java.util.LinkedList;

import org.json.JSONObject;

public class NewFindFragment extends MessageFragment {
	/**
	 * True while the shop tab shows. It picks the request name in RefreshData and GetMoreData and
	 * keeps both tab buttons from reselecting the current tab.
	 */
	private boolean isFindShop;
	/**
	 * Holds the last accepted fix. Both coordinates stay 0.0 until a fix arrives, and requests
	 * sent before then carry those zeros.
	 */
	private double mCurrentLantitude;
	private double mCurrentLongitude;
	// 定位相关
	public LocationClient mLocationClient;
	public BDLocationListener myListener;

	// 定位结果类型：GPS 定位与网络定位
	public final static int GPS = 61;
	public final static int NET = 161;

	/**
	 * The discussion tab refreshes on its first selection only. This is set true when the view is
	 * created and cleared after that refresh.
	 */
	private boolean isFirstFindDiscuss;
	/** A fix came while the discussion tab showed: the shop tab loads on its next selection. */
	private boolean isFirstFindShop;
	/**
	 * Set when a location request starts and cleared on an accepted fix, so onStart restarts the
	 * client only while a fix is still pending.
	 */
	private boolean isLocationing;

	private Button tabButton1, tabButton2;
	private CustomListView shopList, discussList;
	private PagingListAdapter findShopAdapter, findDiscussAdapter;
	/**
	 * Saved page and beforPage of the hidden tab. The visible tab's counters live in the inherited
	 * page and beforPage fields.
	 */
	private int shoppage = 1, shopbeforPage = 1, discusspage = 1,
			discussbeforPage = 1;
	private String areaInfo;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.find, container, false);
		mLocationClient = new LocationClient(home);
		myListener = new MyLocationListener();
		isFirstFindDiscuss = true;
		isLocationing = false;
		initView();
		return root;
	}

	private void initView() {
		tabButton1 = itisButton(R.id.find_tab1);
		tabButton2 = itisButton(R.id.find_tab2);
		shopList = (CustomListView) root.findViewById(R.id.find_shop_list);
		discussList = (CustomListView) root
				.findViewById(R.id.find_discuss_list);
		shopList = (CustomListView) root.findViewById(R.id.find_shop_list);
		findShopAdapter = new FindShopAdapter(home,
				new LinkedList<JSONObject>());
		findDiscussAdapter = new ServiceDiscussAdapter(home,
				new LinkedList<JSONObject>());
		shopList.setPullLoadEnable(true);
		shopList.setCustomListViewListener(new CustomListView.CustomListViewListener() {

			@Override
			public void onRefresh() {
				RefreshData();
			}

			@Override
			public void onLoadMore() {
				GetMoreData();
			}
		});
		discussList.setPullLoadEnable(true);
		discussList.setCustomListViewListener(new CustomListView.CustomListViewListener() {

			@Override
			public void onRefresh() {
				RefreshData();
			}

			@Override
			public void onLoadMore() {
				GetMoreData();
			}
		});

		shopList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parents, View view,
					int position, long id) {
				// List positions run one ahead of adapter indices, so position 0 and any position
				// past the data are ignored.
				int index = position - 1;
				if (index < 0 || index >= adapter.getCount()) {
					return;
				}
				Intent i = new Intent(home, ShopShow.class);
				i.putExtra("shopId",
						String.valueOf(((JSONObject) adapter.getItem(index))
								.optLong("id")));
				i.putExtra("isByShop", true);
				startActivity(i);
			}
		});
		discussList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parents, View view,
					int position, long id) {
				int index = position - 1;
				if (index < 0 || index >= adapter.getCount()) {
					return;
				}
				Intent i = new Intent(home, ServiceShow.class);
				i.putExtra("id",
						String.valueOf(((JSONObject) adapter.getItem(index))
								.optLong("productid")));
				startActivity(i);
			}
		});
		shopList.setAdapter(findShopAdapter);
		discussList.setAdapter(findDiscussAdapter);
		tabButton1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isFindShop) {
					tabButton1.setBackgroundResource(R.drawable.tab_press_left);
					tabButton1.setTextColor(Color.parseColor("#ffffff"));
					tabButton2
							.setBackgroundResource(R.drawable.tab_normal_right);
					tabButton2.setTextColor(home.getResources().getColor(
							R.color.public_head_color));
					setFindShop();
					// isFirstFindShop is set only by a fix that arrived while the discussion tab
					// showed, so on this return the shop list is refreshed with those coordinates.
					if (isFirstFindShop) {
						RefreshData();
						isFirstFindShop = false;
					}
				}
			}
		});
		tabButton2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isFindShop) {
					tabButton2
							.setBackgroundResource(R.drawable.tab_press_right);
					tabButton2.setTextColor(Color.parseColor("#ffffff"));
					tabButton1
							.setBackgroundResource(R.drawable.tab_normal_left);
					tabButton1.setTextColor(home.getResources().getColor(
							R.color.public_head_color));
					setFindDiscuss();
					if (isFirstFindDiscuss) {
						RefreshData();
						isFirstFindDiscuss = false;
					}

				}
			}
		});
		// The shop tab is shown first. This first swap copies whatever page and beforPage hold at
		// this point into the discussion counters.
		setFindShop();

		((MainActivity) home)
				.setOnClickListener(new MainActivity.FragmentOnClickListener() {

					@Override
					public boolean function(View view) {
						boolean res = true;
						switch (view.getId()) {
						case R.id.messagecenter:
							view.setClickable(false);
							// Visitors get the login dialog instead of the message center.
							if (isVisitor()) {
								LoginDialog.ShowDialog(home);
							} else {
								startActivity(new Intent(home,
										MessageCenter.class));
							}
							view.setClickable(true);
							break;
						default:

							res = false;
							break;
						}
						return res;
					}
				});
	}

	/**
	 * Saves the current counters into the discussion pair before loading the shop pair, so it must
	 * run only while the discussion tab is current. Otherwise it would overwrite the discussion
	 * counters with the shop ones, which is why the tab button checks isFindShop first.
	 */
	private void setFindShop() {
		discusspage = page;
		discussbeforPage = beforPage;
		page = shoppage;
		beforPage = shopbeforPage;

		isFindShop = true;
		list = shopList;
		adapter = findShopAdapter;
		shopList.setVisibility(View.VISIBLE);
		discussList.setVisibility(View.GONE);
	}

	/**
	 * Mirror of setFindShop: stores the shop counters, then loads the discussion ones. Calling it
	 * while the discussion tab is current would likewise overwrite the shop counters.
	 */
	private void setFindDiscuss() {
		shoppage = page;
		shopbeforPage = beforPage;
		page = discusspage;
		beforPage = discussbeforPage;

		isFindShop = false;
		list = discussList;
		adapter = findDiscussAdapter;
		discussList.setVisibility(View.VISIBLE);
		shopList.setVisibility(View.GONE);
	}

	@Override
	protected void load() {
		getLocation();
	}

	private void getLocation() {
		isLocationing = true;
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		// Asks for a fix every 5000 ms in bd09ll coordinates, with the address. The listener stops
		// the client after the first accepted fix, which ends the repeats.
		option.setScanSpan(5000);
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);
		mLocationClient.registerLocationListener(myListener);
		mLocationClient.start();
	}

	private void RefreshData() {
		Communication c = null;
		if (isFindShop) {
			c = getCommunication("showShopNearby");
		} else {
			c = getCommunication("showDiscussNearby");
		}
		// Type 0 marks a refresh; GetMoreData uses 1 for the next page.
		c.setPagingType(0);
		processInterfeceInfo(c);

	}

	private void GetMoreData() {
		Communication c = null;
		if (isFindShop) {
			c = getCommunication("showShopNearby");
		} else {
			c = getCommunication("showDiscussNearby");
		}
		c.setPagingType(1);
		processInterfeceInfo(c);
	}

	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Only the GPS (61) and network (161) result types are accepted. Any other result is
			// ignored and the client keeps running.
			if (location != null && (location.getLocType() == GPS
					|| location.getLocType() == NET)) {
				mCurrentLantitude = location.getLatitude();
				mCurrentLongitude = location.getLongitude();
				// Saved as latitude;longitude, the reverse of the order that requests send, e.g.
				// "30.5;114.3".
				saveFunctionData("areaInfo", mCurrentLantitude + ";"
						+ mCurrentLongitude);
				Log.e("位置信息：", location.getCity() + ":"
						+ location.getCityCode());

				isLocationing = false;
				mLocationClient.stop();

				// The fix refreshes the tab that shows; the shop tab, when not showing, on its
				// next opening.
				isFirstFindShop = !isFindShop;
				RefreshData();
			}

		}
	}

	private void processInterfeceInfo(Communication c) {
		// Coordinates go as decimal strings, e.g. 114.3 becomes "114.3"; before any fix both are
		// "0.0".
		c.putValue("longitude", String.valueOf(mCurrentLongitude));
		c.putValue("latitude", String.valueOf(mCurrentLantitude));
		pagingLoad(c);
	}

	@Override
	public void onStart() {
		// onStop always stops the client, so a request still waiting for a fix is resumed here
		// when the fragment starts again.
		if (isLocationing && !mLocationClient.isStarted()) {
			mLocationClient.start();
		}
		super.onStart();
	}

	@Override
	public void onStop() {
		mLocationClient.stop();
		super.onStop();
	}

	@Override
	public int getFragmentIco() {
		return R.drawable._find;
	}

	@Override
	public int getFragmentPassIco() {
		return R.drawable.find;
	}

	@Override
	public int getFragmentName() {
		return R.string.main_modle2;
	}

	@Override
	protected void initMessage() {
		// Built once; later calls keep the list holding the single message-center button.
		if (messageBoxes == null) {
			messageBoxes = new LinkedList<ImageButton>();
			ImageButton msgBox = (ImageButton) root
					.findViewById(R.id.messagecenter);
			messageBoxes.add(msgBox);
		}
	}

}
