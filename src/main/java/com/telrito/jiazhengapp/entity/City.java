/*
 * Holds one city: its name, its ID and the ID of its province. toString returns only the name, so
 * anything that renders items by toString shows just the name.
 */
package com.telrito.jiazhengapp.entity;

/**
 * 市数据类
 */
public class City {
	
	public String city;//市名称
	public String cityid;//市ID
	public String pId;//所属省ID
	
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getCityid() {
		return cityid;
	}
	public void setCityid(String cityid) {
		this.cityid = cityid;
	}
	public String getpId() {
		return pId;
	}
	public void setpId(String pId) {
		this.pId = pId;
	}
	
	//下拉框显示名称
	@Override
	public String toString() {
		return city;
	}
	
}
