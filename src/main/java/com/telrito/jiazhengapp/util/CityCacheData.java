package com.telrito.jiazhengapp.util;

import com.telrito.jiazhengapp.entity.CityCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 将连接网络获得的结果存储在缓存中（方便下次显示时使用）
 * 
 */
public class CityCacheData {

	/**
	 * Parsed results live in static lists shared by every caller, and the returned map is this
	 * same static instance. A map obtained earlier is therefore emptied and refilled by the next
	 * call to getJsonShengData.
	 */
	private static List<CityCache> provinceList = new ArrayList<CityCache>();
	private static List<CityCache> cityList = new ArrayList<CityCache>();
	private static List<CityCache> areaList = new ArrayList<CityCache>();
	private static Map<String, List<CityCache>> map = new HashMap<String, List<CityCache>>();

	/**
	 * 获得网络响应的JSON数据
	 * 
	 * @param response
	 * @return
	 */
	public static Map<String, List<CityCache>> getJsonShengData(String response) {
		// All four containers are cleared first so that a new response fully replaces the previous
		// one. Sections absent from the new response do not survive.
		provinceList.clear();
		cityList.clear();
		areaList.clear();
		map.clear();
		try {
			if (response != null) {
				JSONObject shengObject = new JSONObject(response);
				/* { 
				"province":[
					{"provinceName":%CHAR%,
					"provinceId":%CHAR%},...
				],
				"city":[
					{"pId":%INT%,
					"cityName":%CHAR%,
					"cityId":%INT%},...
				],
				"area":[
					{"pId":%INT%,
					"areaName":%CHAR%,
					"areaId":%INT%},...
				]
				} */

				if (!shengObject.isNull("province")) {
					JSONArray shengArray = shengObject.getJSONArray("province");
					if (shengArray.length() > 0) {
						for (int i = 0; i < shengArray.length(); i++) {
							JSONObject object = shengArray.getJSONObject(i);
							CityCache city = new CityCache();
							city.setProvinceID(object.getString("provinceId"));
							city.setProvince(object.getString("provinceName"));
							provinceList.add(city);
						}
						// A key is added only when its array is non-empty. A missing, null or
						// empty section leaves the key absent, and getCityID then takes its
						// fallback branch.
						map.put("province", provinceList);
					}
				}
				if (!shengObject.isNull("city")) {
					JSONArray shengArray = shengObject.getJSONArray("city");
					if (shengArray.length() > 0) {
						for (int i = 0; i < shengArray.length(); i++) {
							JSONObject object = shengArray.getJSONObject(i);
							CityCache city = new CityCache();
							city.setCityid(object.getString("cityId"));
							city.setCity(object.getString("cityName"));
							city.setpId(object.getString("pId"));
							cityList.add(city);
						}
						map.put("city", cityList);
					}
				}
				if (!shengObject.isNull("area")) {
					JSONArray shengArray = shengObject.getJSONArray("area");
					if (shengArray.length() > 0) {
						for (int i = 0; i < shengArray.length(); i++) {
							JSONObject object = shengArray.getJSONObject(i);
							CityCache city = new CityCache();
							city.setAreaid(object.getString("areaId"));
							city.setArea(object.getString("areaName"));
							city.setpId(object.getString("pId"));
							areaList.add(city);
						}
						map.put("area", areaList);
					}
				}
			}else{
				// A null response yields a map whose only key is "null", holding a single entry
				// with the error text set.
				List<CityCache> list = new ArrayList<CityCache>();
				CityCache cityCache = new CityCache();
				cityCache.error="数据错误";
				list.add(cityCache);
				map.put("null", list);
			}

		} catch (JSONException e) {
			// If the JSON is malformed partway through, the map still holds every section parsed
			// before the failure.
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * level is "province", "city" or "area". The id of the last
	 * entry whose name equals selectCity is returned. The result is "" when nothing matches or the
	 * level is unknown.
	 */
	public static String getCityID(Map<String, List<CityCache>> map, String level, String selectCity) {
		String cityID = "";
		if (level.equals("province")) {
			List<CityCache> list = map.get(level);
			if (list != null && !list.isEmpty()) {
				for (int i = 0; i < list.size(); i++) {
					if (selectCity.equals(list.get(i).province)) {
						cityID = list.get(i).provinceID;
					}
				}
			} else {
				cityID = "";
			}
		} else if (level.equals("city")) {
			List<CityCache> cityList = map.get(level);
			if (cityList != null && !cityList.isEmpty()) {
				for (int i = 0; i < cityList.size(); i++) {
					if (selectCity.equals(cityList.get(i).city)) {
						cityID = cityList.get(i).cityid;
					}
				}
			} else {
				// When no city list is present, this level returns the fixed id "520100" instead
				// of "".
				cityID = "520100";
			}
		} else if (level.equals("area")) {
			List<CityCache> areaList = map.get(level);
			if (areaList != null && !areaList.isEmpty()) {
				for (int i = 0; i < areaList.size(); i++) {
					if (selectCity.equals(areaList.get(i).area)) {
						cityID = areaList.get(i).areaid;
					}
				}
			} else {
				cityID = "";
			}
		}
		return cityID;
	}

	/**
	 * 验证手机号码
	 * 
	 * @param inputStr
	 * @return
	 */
	public static boolean isPhoneNumberValid(String inputStr) {
		// This pattern accepts 11-digit numbers starting with 13, 15 or 18. For example,
		// 13812345678 matches, while a 15 prefix followed by 4 is rejected.
		Pattern p = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");
		Matcher m = p.matcher(inputStr);
		return m.matches();
	}
}
