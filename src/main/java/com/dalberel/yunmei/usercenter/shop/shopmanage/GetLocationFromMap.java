/*
 * Shows a Baidu map with the device's position and returns one coordinate to the calling screen
 * through setResult with getGPSResponse. A LocationClient fixes the position every 5000 ms and
 * feeds MyLocationListener, which stores the latest latitude, longitude and accuracy and redraws
 * the position marker. The orientation listener redraws the same marker from those stored values
 * with the newest heading. The user either sends back the current fix with "use", or enters choose
 * mode, taps the map to drop a marker and confirms it. SDKInitializer runs before setContentView,
 * so the SDK is set up before the layout holding the MapView is inflated.
 */
package com.dalberel.yunmei.usercenter.shop.shopmanage;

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
import com.baidu.mapapi.map.MapPoi;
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

public class GetLocationFromMap extends BaseActivity {

	private MapView mapView;
	private LinearLayout askLayout;

	private BaiduMap map;

	/**
	 * Latitude of the latest fix; it stays 0.0 until the first fix arrives, and the orientation
	 * callback, "to_location" and "use" all read it.
	 */
	private double mCurrentLantitude;
// 经度
	private double mCurrentLongitude;
// 精度
	private float mCurrentAccracy;
	// 方向传感器监听
	private MyOrientationListener myOrientationListener;
	/**
	 * Heading in whole degrees; the cast truncates the sensor value, so 123.9 becomes 123.
	 */
	private int mXDirection;
	private CustomProgressDialog locationPd;
	/**
	 * True until the first fix; MyLocationListener uses it to dismiss the progress dialog and
	 * centre the map only once.
	 */
	private boolean isFristLocation;

	// 自定义的定位监听类
	public BDLocationListener myListener;
	// 定位客户端
	public LocationClient mLocationClient;

	private LinearLayout chooseLayout;

	/**
	 * True while in choose mode; map taps are ignored when it is false.
	 */
	private boolean isChoose;

	private double chooselongitude;

	private double chooselatitude;

	/**
	 * Set by a map tap in choose mode and cleared by "choose_no"; "choose_yes" does nothing until
	 * it is true.
	 */
	private boolean hasChosen;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		SDKInitializer.initialize(getApplicationContext());

		super.onCreate(savedInstanceState);
		setContentView(R.layout.get_gps_from_map);

		isChoose = false;
		isFristLocation = true;
		// initView must run before startGetPosition, which reads mapView to get the map.
		initView();
		// The orientation callback uses map, which startGetPosition assigns; the sensor itself is
		// only started in onStart.
		initOritationListener();
		startGetPosition();
	}

	private void initOritationListener() {
		myOrientationListener = new MyOrientationListener(
				getApplicationContext());
		myOrientationListener
				.setOnOrientationListener(new MyOrientationListener.OnOrientationListener() {

					@Override
					public void onOrientationChanged(float x) {
						mXDirection = (int) x;
						// 构造定位数据
						MyLocationData locData = new MyLocationData.Builder()
								.accuracy(mCurrentAccracy)
								// 此处设置开发者获取到的方向信息，顺时针0-360
								.direction(mXDirection)
								.latitude(mCurrentLantitude)
								.longitude(mCurrentLongitude).build();
						// Rebuilds the location data from the last stored fix so that only the
						// heading changes on each sensor event.
						map.setMyLocationData(locData);
						// 设置自定义图标
						BitmapDescriptor mCurrentMarker = BitmapDescriptorFactory
								.fromResource(R.drawable.navi_map_gps_locked);
						MyLocationConfiguration ml = new MyLocationConfiguration(
								MyLocationConfiguration.LocationMode.NORMAL,
								true, mCurrentMarker);
						map.setMyLocationConfigeration(ml);
					}

				});
	}

	/**
	 * 开始获取位置信息
	 */
	private void startGetPosition() {
		// 定位初始化
		myListener = new MyLocationListener();
		mLocationClient = new LocationClient(this.getApplicationContext());
		mLocationClient.registerLocationListener(myListener);
		// The map obtained here is shared with the orientation callback, onStart and onStop.
		map = mapView.getMap();

		// 当前位置
		map.setMyLocationEnabled(true);
		
		map.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			
			@Override
			public boolean onMapPoiClick(MapPoi arg0) {
				return false;
			}
			
			@Override
			public void onMapClick(LatLng point) {
				if (isChoose) {
					// Clearing removes all overlays, so only the newest chosen point keeps a
					// marker.
					map.clear();
					chooselongitude = point.longitude;
					chooselatitude = point.latitude;
					hasChosen = true;
					
					// 图标Bitmap描述类  
					BitmapDescriptor bitmap = BitmapDescriptorFactory  
					    .fromResource(R.drawable.point);  
					//定义MarkerOption，用于在地图上添加Marker  
					OverlayOptions option = new MarkerOptions()  
					    .position(point)   
					    .icon(bitmap);  
					// 在地图上添加Marker，并显示  
					map.addOverlay(option);  
				}
			}
		});

		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		// bd09ll is Baidu's own latitude/longitude system, so both returned points are in that
		// system.
		option.setCoorType("bd09ll"); // 设置坐标类型
		// A 5000 ms scan span makes the client deliver repeated fixes, so onReceiveLocation runs
		// about every five seconds.
		option.setScanSpan(5000);
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);

		// The dialog is not cancelable and is dismissed by the first fix.
		locationPd = CustomProgressDialog.show(this, "正在获取位置...", false, null);
		mLocationClient.start();
	}

	private void initView() {
		setTitle("地图");

		askLayout = (LinearLayout) findViewById(R.id.get_gps_from_map_ask_layout);
		chooseLayout = (LinearLayout) findViewById(R.id.get_gps_from_map_choose_layout);

		mapView = (MapView) findViewById(R.id.get_gps_from_map_mapview);
	}

	public void function(View v) {
		switch (v.getId()) {
		case R.id.to_location:
			// Recentres the map on the stored fix without changing the zoom.
			LatLng ll = new LatLng(mCurrentLantitude, mCurrentLongitude);
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
			map.animateMapStatus(u);

			break;
		case R.id.get_gps_from_map_use:
			Intent intent = new Intent();
			// Both extras are doubles under the keys "longitude" and "latitude"; the chosen-point
			// branch uses the same keys.
			intent.putExtra("longitude", mCurrentLongitude);
			intent.putExtra("latitude", mCurrentLantitude);
			setResult(getGPSResponse, intent);
			finish();
			break;
		case R.id.get_gps_from_map_choose:
			isChoose = true;

			chooseLayout.setVisibility(View.VISIBLE);
			askLayout.setVisibility(View.GONE);
			break;
		case R.id.get_gps_from_map_choose_yes:
			// Confirming without a tapped point leaves the screen open.
			if (!hasChosen) {
				break;
			}
			Intent chooseIntent = new Intent();
			chooseIntent.putExtra("longitude", chooselongitude);
			chooseIntent.putExtra("latitude", chooselatitude);
			setResult(getGPSResponse, chooseIntent);
			finish();
			break;
		case R.id.get_gps_from_map_choose_no:
			// Leaves choose mode and removes the marker, so a later "yes" cannot return the old
			// point.
			isChoose = false;
			hasChosen = false;
			map.clear();
			askLayout.setVisibility(View.VISIBLE);
			chooseLayout.setVisibility(View.GONE);
			break;
		}
	}

	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// mapView is set to null in onDestroy, so fixes that arrive afterwards are dropped
			// here.
			if (location == null || mapView == null) {
				return;
			}
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(mXDirection).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			// Accuracy is stored so that the orientation callback can rebuild the same location
			// data.
			mCurrentAccracy = location.getRadius();
			map.setMyLocationData(locData);

			mCurrentLantitude = location.getLatitude();
			mCurrentLongitude = location.getLongitude();
			// 设置自定义图标
			BitmapDescriptor mCurrentMarker = BitmapDescriptorFactory
					.fromResource(R.drawable.navi_map_gps_locked);
			MyLocationConfiguration ml = new MyLocationConfiguration(
					MyLocationConfiguration.LocationMode.NORMAL, true,
					mCurrentMarker);
			map.setMyLocationConfigeration(ml);
			// Later fixes only move the marker and leave the map where the user has panned it.
			if (isFristLocation) {
				isFristLocation = false;

				locationPd.dismiss();
				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());

				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				map.animateMapStatus(u);
			}

		}

	}

	@Override
	protected void onStart() {
		map.setMyLocationEnabled(true);
		// onCreate has already started the client, so the first onStart does not start it a second
		// time.
		if (!mLocationClient.isStarted()) {
			mLocationClient.start();
		}
		// 开启方向传感器
		myOrientationListener.start();
		super.onStart();
	}

	@Override
	protected void onStop() {
		map.setMyLocationEnabled(false);
		mLocationClient.stop();
		// 停止方向传感器
		myOrientationListener.stop();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		// Nulling mapView is what makes the guard in MyLocationListener drop late fixes.
		mapView = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	// 发起页面返回值
	public static final int getGPSResponse = 0x55D;
	// 求往页面请求值
	public static final int getGPSRequest = 0x560;

}
