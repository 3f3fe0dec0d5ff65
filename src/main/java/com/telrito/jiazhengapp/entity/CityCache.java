/*
 * One class serves province, city and district cache rows. Each level has its own name and ID
 * fields, and pId links a row to its parent; fields that are never set stay null. error has no
 * setter, so it is written only through the public field.
 */
package com.telrito.jiazhengapp.entity;

/**
 * 省市区缓存数据类（省、市、区共用一个类）
 */
public class CityCache {
	
	public String province;//省名称
	public String provinceID;//省ID
	public String city;//市名称
	public String cityid;//市ID
	public String area;//区名称
	public String areaid;//区ID
	public String pId;//父级ID
	public String error;//错误信息
	
	public void setProvince(String province) {
		this.province = province;
	}
	public void setProvinceID(String provinceID) {
		this.provinceID = provinceID;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public void setCityid(String cityid) {
		this.cityid = cityid;
	}
	public void setArea(String area) {
		this.area = area;
	}
	public void setAreaid(String areaid) {
		this.areaid = areaid;
	}
	public void setpId(String pId) {
		this.pId = pId;
	}
	
}
