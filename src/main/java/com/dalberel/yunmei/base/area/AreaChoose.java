/*
 * Activity for picking a province, city and district on three linked wheels, all read from the
 * area_code.xml asset, where province elements hold City children and those hold Piecearea
 * children. Turning the province wheel rebuilds the city and district wheels, and turning the city
 * wheel rebuilds the districts. Confirm puts the chosen names and codes into the result intent
 * under areaChooseResponse and finishes. getCodeByName reads the same file on its own to map a
 * province and city name to the city code.
 */
package com.dalberel.yunmei.base.area;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanritor.android.application.support.views.wheel.OnWheelChangedListener;
import com.lanritor.android.application.support.views.wheel.WheelView;
import com.dalberel.yunmei.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class AreaChoose extends Activity implements View.OnClickListener, OnWheelChangedListener {

	/**
	 * The result is set with areaChooseResponse rather than RESULT_OK, so callers must compare
	 * resultCode against this value.
	 */
	public static final int areaChooseRequest = 2357;
	public static final int areaChooseResponse = 8958;
	private WheelView mViewProvince;
	private WheelView mViewCity;
	private WheelView mViewDistrict;
	private Button mBtnConfirm;

	private List<Element> allProvinceData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_choose);
		setTitle("选择所在区域");
		initView();
		// initView must run first, because initData sets adapters on the wheels it looks up.
		initData();
	}
	public void goBack(View view){
		finish();
	}
	protected void setTitle(String title) {
		if (!"".equals(title) && title != null) {
			TextView modle_title = (TextView) findViewById(R.id.modle_title);
			modle_title.setText(title);
	   }
  }
	/**
	 * Initializes views
	 */
	private void initView() {
		mViewProvince = (WheelView) findViewById(R.id.id_province);
		mViewCity = (WheelView) findViewById(R.id.id_city);
		mViewDistrict = (WheelView) findViewById(R.id.id_district);
		mBtnConfirm = (Button) findViewById(R.id.btn_confirm);

		mViewProvince.addChangingListener(this);
		mViewCity.addChangingListener(this);
		mViewDistrict.addChangingListener(this);

		mBtnConfirm.setOnClickListener(this);
		
		mViewProvince.setVisibleItems(7);
		mViewCity.setVisibleItems(7);
		mViewDistrict.setVisibleItems(7);
	}

	/**
	 * Initializes data
	 */
	private void initData() {
		try {
			SAXReader saxReader = new SAXReader();

			Document doc;
			InputStream in = getAssets().open("area_code.xml");
			try {
				doc = saxReader.read(in);
			} finally {
				// Closed in finally so the stream is released even when parsing fails.
				in.close();
			}

			allProvinceData = doc.getRootElement().elements("province");

		} catch (IOException e) {
			e.printStackTrace();
		} catch (DocumentException e) {
			e.printStackTrace();
		}

		mViewProvince.setViewAdapter(new AreaAdapter(this, allProvinceData));
		updateCities();
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		if (wheel == mViewProvince) {
			updateCities();
		} else if (wheel == mViewCity) {
			updateDistrict();
		}
	}

	/**
	 * Updates the city wheel
	 */
	private void updateCities() {
		int pCurrent = mViewProvince.getCurrentItem();
		List<Element> cities = allProvinceData.get(pCurrent).elements("City");
		mViewCity.setViewAdapter(new AreaAdapter(this, cities));
		// Reset to the first city because the new province's list may be shorter than the old
		// index; updateDistrict then reads this index.
		mViewCity.setCurrentItem(0);
		updateDistrict();
	}

	/**
	 * Updates the district wheel
	 */
	private void updateDistrict() {
		int pCurrent = mViewProvince.getCurrentItem();
		List<Element> cities = allProvinceData.get(pCurrent).elements("City");
		// A province without City children gets an empty district wheel instead of an indexed
		// lookup into an empty list.
		if (cities.size() > 0) {
			int cCurrent = mViewCity.getCurrentItem();

			List<Element> districts = cities.get(cCurrent).elements("Piecearea");
			mViewDistrict.setViewAdapter(new AreaAdapter(this, districts));
			mViewDistrict.setCurrentItem(0);
		}else {
			mViewDistrict.setViewAdapter(new AreaAdapter(this, new LinkedList<Element>()));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_confirm:
			showSelectedResult();
			break;
		}
	}

	private void showSelectedResult() {
		Intent intent = new Intent();
		
		int pCurrent = mViewProvince.getCurrentItem();
		Element province = allProvinceData.get(pCurrent);
		// Extra keys are spelled as they stand, proviceName and proviceCode, and readers of the
		// result must match them.
		intent.putExtra("proviceName",province.attributeValue("name"));
		intent.putExtra("proviceCode",province.attributeValue("code"));
		
		int cCurrent = mViewCity.getCurrentItem();
		List<Element> cities = province.elements("City");
		// Missing levels are reported as an empty name and code "0": a province with no City
		// children yields cityName "", cityCode "0", districtName "" and districtCode "0".
		if (cities.size() > 0) {
			Element city = cities.get(cCurrent);
			intent.putExtra("cityName",city.attributeValue("name"));
			intent.putExtra("cityCode",city.attributeValue("code"));
			int dCurrent = mViewDistrict.getCurrentItem();
			List<Element> districts = city.elements("Piecearea");
			if (districts.size() > 0) {
				Element district = districts.get(dCurrent);
				intent.putExtra("districtName",district.attributeValue("name"));
				intent.putExtra("districtCode",district.attributeValue("code"));
			}else {
				intent.putExtra("districtName","");
				intent.putExtra("districtCode","0");
			}
		}else {
			intent.putExtra("cityName","");
			intent.putExtra("cityCode","0");
			intent.putExtra("districtName","");
			intent.putExtra("districtCode","0");
		}
		this.setResult(areaChooseResponse,intent);
		finish();
	}
	
	/**
	 * 根据省名和市名获得城市编码
	 * @param provinceName
	 * @param cityName
	 * @return 城市编码，找不到时返回null
	 */
	public static String getCodeByName(Context con, String provinceName, String cityName){
		// Null names return null at once, before the asset is opened.
		if(provinceName == null || cityName == null){
			return null;
		}
		try {
			SAXReader saxReader = new SAXReader();

			Document doc;
			InputStream in = con.getAssets().open("area_code.xml");
			try {
				doc = saxReader.read(in);
			} finally {
				in.close();
			}

			// Every province with a matching name is searched in document order and the first
			// matching City's code is returned; district codes are never consulted, and a read or
			// parse failure also ends in null.
			List<Element> provinces = doc.getRootElement().elements("province");
			for(Element p : provinces){
				if(provinceName.equals(p.attributeValue("name"))){
					for(Element c : p.elements("City")){
						if(cityName.equals(c.attributeValue("name"))){
							return c.attributeValue("code");
						}
					}
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
		} catch (DocumentException e) {
			e.printStackTrace();
		}
		return null;
	}
}
