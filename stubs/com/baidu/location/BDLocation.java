// Stand-in (small replacement) for BDLocation of the Baidu location SDK (com.baidu.location),
// which is not available here: one fix as the stand-in LocationClient reports it. Only the getters
// the app reads. Unknown values are null (texts), 0 (numbers), or Double.MIN_VALUE (latitude and
// longitude, as the real SDK reports them without a fix).
package com.baidu.location;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BDLocation {
	public static final int TypeGpsLocation = 61;
	public static final int TypeCriteriaException = 62;
	public static final int TypeNetWorkLocation = 161;

	private String time;
	private int locType;
	private double latitude = Double.MIN_VALUE, longitude = Double.MIN_VALUE;
	private String province, city;

	BDLocation(String province, String city, String lat, String lon) {
		time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		if (city != null && !city.equals("")) {
			locType = TypeNetWorkLocation;
			this.city = city;
			this.province = province;
		} else {
			locType = TypeCriteriaException;
		}
		if (lat != null && !lat.equals("")) {
			latitude = Double.parseDouble(lat);
		}
		if (lon != null && !lon.equals("")) {
			longitude = Double.parseDouble(lon);
		}
	}

	public String getTime() {
		return time;
	}

	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getRadius() {
		return 0f;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return null;
	}

	public String getStreet() {
		return null;
	}

	public String getStreetNumber() {
		return null;
	}

	public float getSpeed() {
		return 0f;
	}

	public int getSatelliteNumber() {
		return 0;
	}

	public String getAddrStr() {
		if (city == null) {
			return null;
		}
		return (province != null ? province : "") + city;
	}

	public boolean hasPoi() {
		return false;
	}

	public String getPoi() {
		return null;
	}
}
