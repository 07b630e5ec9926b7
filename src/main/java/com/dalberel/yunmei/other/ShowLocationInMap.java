/*
 * Shows a Baidu map at zoom 15 with a marker at the "la"/"lo" position from the launching intent,
 * when both are positive, plus the device's own position. In onCreate the SDK is initialised
 * before the layout is inflated, initView obtains the map that setShopGPS and startGetPosition
 * use, and the location client is created there because onStart relies on it. The location
 * listener and the orientation callback both write the my-location layer from the shared fields
 * holding the last fix, accuracy and heading. The first fix closes the progress dialog and centres
 * the map, the to_location button recentres it, and onStart/onStop resume or halt both sources.
 */
package com.dalberel.yunmei.other;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.lanritor.android.application.support.views.dialog.CustomProgressDialog;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.BaseActivity;
import com.dalberel.yunmei.usercenter.shop.shopmanage.MyOrientationListener;

public class ShowLocationInMap extends BaseActivity
{

	public static final int getGPSRequest = 1376;
	public static final int getGPSResponse = 1373;

	public LocationClient mLocationClient;
	public BDLocationListener myListener;
	private MapView mapView;
	private BaiduMap map;
	private MyOrientationListener myOrientationListener;// 传感器监听
	/**
	 * Last heading from the orientation sensor, truncated to whole units (123.8 becomes 123).
	 */
	private int mXDirection;
	/**
	 * Last fix's coordinates; 0 until the first fix arrives.
	 */
	private double mCurrentLantitude;
	private double mCurrentLongitude;
	private float mCurrentAccracy;
	private CustomProgressDialog locationPd;
	/**
	 * True until the first fix, which dismisses the dialog and centres the map once.
	 */
	private boolean isFristLocation;
	private LinearLayout askLayout;// 提问区域

	protected void onCreate(Bundle savedInstanceState)
	{

		// Runs before setContentView so the MapView in the layout is inflated after the SDK is
		// initialised.
		SDKInitializer.initialize(getApplicationContext());

		super.onCreate(savedInstanceState);
		setContentView(R.layout.get_gps_from_map);

		this.isFristLocation = true;

		initView();

		// Must follow initView, which assigns map.
		setShopGPS();

		initOritationListener();

		// Creates mLocationClient, which onStart dereferences when it runs right after onCreate.
		startGetPosition();

	}

	private void initOritationListener()
	{
		// 初始化方向传感器
		this.myOrientationListener = new MyOrientationListener(getApplicationContext());
		this.myOrientationListener
				.setOnOrientationListener(new MyOrientationListener.OnOrientationListener()
				{
					public void onOrientationChanged(float x)
					{
						// Reuses the last fix's coordinates and accuracy; before any fix they are
						// 0, so the layer sits at 0,0 until a fix arrives.
						ShowLocationInMap.this.mXDirection = (int) x;
						// 构造定位数据
						MyLocationData locData = new MyLocationData.Builder()
								.accuracy(ShowLocationInMap.this.mCurrentAccracy)
								// 此处设置方向信息
								.direction(ShowLocationInMap.this.mXDirection)
								.latitude(ShowLocationInMap.this.mCurrentLantitude)
								.longitude(ShowLocationInMap.this.mCurrentLongitude).build();
						// 设置定位数据
						ShowLocationInMap.this.map.setMyLocationData(locData);

						BitmapDescriptor mCurrentMarker = BitmapDescriptorFactory
								.fromResource(R.drawable.navi_map_gps_locked);

						MyLocationConfiguration ml = new MyLocationConfiguration(
								MyLocationConfiguration.LocationMode.NORMAL, true, mCurrentMarker);

						ShowLocationInMap.this.map.setMyLocationConfigeration(ml);
					}
				});
	}

	private void startGetPosition()
	{

		// 定位初始化
		this.myListener = new MyLocationListener();
		this.mLocationClient = new LocationClient(getApplicationContext());
		this.mLocationClient.registerLocationListener(this.myListener);

		// 开启地图的定位图层
		this.map.setMyLocationEnabled(true);

		LocationClientOption option = new LocationClientOption();

		option.setOpenGps(true);
		// bd09ll asks for Baidu latitude/longitude, the coordinate type the map draws in.
		option.setCoorType("bd09ll");
		// Requests a repeated fix every 5000 ms rather than a single one.
		option.setScanSpan(5000);
		option.setIsNeedAddress(true);

		this.mLocationClient.setLocOption(option);

		// 第一次打开对话框
		this.locationPd = CustomProgressDialog.show(this, "正在获取位置...", false, null);
		// 开始定位
		this.mLocationClient.start();
	}

	private void initView()
	{

		setTitle("地图");

		this.askLayout = (LinearLayout) findViewById(R.id.get_gps_from_map_ask_layout);

		// 隐藏提问区域
		this.askLayout.setVisibility(8);

		this.mapView = (MapView) findViewById(R.id.get_gps_from_map_mapview);
		this.map = this.mapView.getMap();

		// Sets only the zoom; the centre is moved later by the first fix.
		MapStatus status = new MapStatus.Builder().zoom(15f).build();

		// 设置地图初始缩放级别
		this.map.setMapStatus(MapStatusUpdateFactory.newMapStatus(status));

	}

	private void setShopGPS()
	{
		Intent it = getIntent();

		// Missing extras default to 0.0, so no marker is placed; a marker appears only when both
		// values are strictly positive.
		double la = it.getDoubleExtra("la", 0.0);
		double lo = it.getDoubleExtra("lo", 0.0);

		if (la > 0 && lo > 0)
		{
			// 每次执行删除之前添加的
			this.map.clear();

			BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.point);

			LatLng point = new LatLng(la, lo);

			OverlayOptions option = new MarkerOptions().position(point).icon(bitmap);

			this.map.addOverlay(option);
		}
	}

	/**
	 * For to_location, pans to the last fix; before any fix this is 0,0.
	 */
	public void function(View v)
	{

		switch (v.getId())
		{

		case R.id.to_location:

			LatLng ll = new LatLng(this.mCurrentLantitude, this.mCurrentLongitude);
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
			this.map.animateMapStatus(u);

			break;
		default:
			break;
		}

	}

	public class MyLocationListener implements BDLocationListener
	{

		public void onReceiveLocation(BDLocation location)
		{
			// Fixes arriving after onDestroy, which sets mapView to null, are dropped.
			if (location == null || ShowLocationInMap.this.mapView == null)
				return;

			// 构造定位数据
			MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius())
					// 此处设置方向信息
					.direction(mXDirection).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			// Stored so the orientation callback can rebuild location data with the same accuracy
			// and position.
			mCurrentAccracy = location.getRadius();
			// 设置定位数据
			map.setMyLocationData(locData);
			mCurrentLantitude = location.getLatitude();
			mCurrentLongitude = location.getLongitude();

			BitmapDescriptor mCurrentMarker = BitmapDescriptorFactory
					.fromResource(R.drawable.navi_map_gps_locked);

			MyLocationConfiguration ml = new MyLocationConfiguration(
					MyLocationConfiguration.LocationMode.NORMAL, true, mCurrentMarker);

			map.setMyLocationConfigeration(ml);

			if (isFristLocation)
			{
				isFristLocation = false;

				// The progress dialog opened in startGetPosition is dismissed only here, on the
				// first fix.
				locationPd.dismiss();
				LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				map.animateMapStatus(u);
			}
		}

	}

	protected void onStart()
	{
		map.setMyLocationEnabled(true);// 打开定位图层
		// The client was already started in onCreate, so the check avoids a second start; after
		// onStop it restarts it.
		if (!this.mLocationClient.isStarted())
		{
			this.mLocationClient.start();
		}
		this.myOrientationListener.start();

		super.onStart();
	}

	protected void onStop()
	{
		map.setMyLocationEnabled(false);// 关闭定位图层
		// Stopping the client stops location callbacks while the activity is not visible.
		mLocationClient.stop();// 停止定位
		myOrientationListener.stop();// 方向传感器
		super.onStop();
	}

	protected void onDestroy()
	{
		super.onDestroy();
		mapView.onDestroy();// 释放资源
		// Nulling mapView makes late location callbacks return early.
		mapView = null;
	}

	protected void onResume()
	{
		super.onResume();
		// The MapView follows the activity's resume and pause.
		this.mapView.onResume();
	}

	protected void onPause()
	{
		super.onPause();
		this.mapView.onPause();
	}

}
