// Stand-in for the Baidu location SDK (not the real SDK): a GPS fix (type 61) at the position set by system properties location.* (default 深圳市).
package com.baidu.location;

public class BDLocation {
	private final double latitude = Double.parseDouble(System.getProperty("location.latitude", "22.543"));
	private final double longitude = Double.parseDouble(System.getProperty("location.longitude", "114.058"));
	private final String province = System.getProperty("location.province", "广东省");
	private final String city = System.getProperty("location.city", "深圳市");
	private final String cityCode = System.getProperty("location.cityCode", "440300");

	BDLocation() {
	}

	public int getLocType() {
		return 61;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getRadius() {
		return 30f;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getCityCode() {
		return cityCode;
	}
}
