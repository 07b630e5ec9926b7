/*
 * Extends the area picker so that its confirm button hands the chosen province, city and district
 * back to the caller, and passes every other click to the parent. On confirm it parses the bundled
 * area XML again and walks down the tree by the selected index of each wheel. It then sets a
 * result under code 8954 and finishes. The lookup only picks the names shown if the wheels list
 * their items in the same order as the XML elements.
 */
package com.dalberel.yunmei.base;

import android.content.Intent;
import android.view.View;

import com.lanritor.android.application.support.views.wheel.WheelView;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.area.AreaChoose;

import java.io.InputStream;
import java.util.List;

import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * 收货地址的省市区选择：与AreaChoose相同的滚轮和area_code.xml数据，
 * 但以8954返回，键为mCurrentProviceName、mCurrentCityName、mCurrentDistrictName和mCurrentZipCode。
 * area_code.xml没有邮政编码，mCurrentZipCode给出所选最末一级的地区编码。
 */
public class AddressChoose extends AreaChoose {

	/**
	 * Result code the caller compares in onActivityResult.
	 */
	public static final int addressChooseResponse = 8954;

	@Override
	public void onClick(View v) {
		if (v.getId() != R.id.btn_confirm) {
			super.onClick(v);
			return;
		}
		// These defaults stay when a level has no children. With no City elements, city and
		// district stay empty and code is the province code.
		String province = "", city = "", district = "", code = "0";
		try {
			List<Element> provinces;
			// The whole file is parsed on every confirm, and the stream is closed even if parsing
			// throws.
			InputStream in = getAssets().open("area_code.xml");
			try {
				provinces = new SAXReader().read(in).getRootElement().elements("province");
			} finally {
				in.close();
			}
			// code is overwritten at each deeper level, so it ends as the code of the deepest
			// level that exists.
			Element p = provinces.get(current(R.id.id_province));
			province = p.attributeValue("name");
			code = p.attributeValue("code");
			List<Element> cities = p.elements("City");
			if (cities.size() > 0) {
				Element c = cities.get(current(R.id.id_city));
				city = c.attributeValue("name");
				code = c.attributeValue("code");
				List<Element> districts = c.elements("Piecearea");
				if (districts.size() > 0) {
					Element d = districts.get(current(R.id.id_district));
					district = d.attributeValue("name");
					code = d.attributeValue("code");
				}
			}
		} catch (Exception e) {
			// On any parse or index failure no result is set and the screen stays open.
			e.printStackTrace();
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("mCurrentProviceName", province);
		intent.putExtra("mCurrentCityName", city);
		intent.putExtra("mCurrentDistrictName", district);
		intent.putExtra("mCurrentZipCode", code);
		setResult(addressChooseResponse, intent);
		finish();
	}

	/**
	 * Reads the selected index of the wheel with this id, which must be a WheelView for the cast
	 * to succeed.
	 */
	private int current(int wheelId) {
		return ((WheelView) findViewById(wheelId)).getCurrentItem();
	}
}
