/*
 * Holds one district: its name, its ID and the ID of the city it belongs to. toString returns only
 * the name, so any list that renders items by toString shows just that.
 */
package com.telrito.jiazhengapp.entity;

/**
 * 区数据类
 */
public class Area {
	
	public String area;//区名称
	public String areaid;//区ID
	public String pId;//所属市ID
	
	public String getArea() {
		return area;
	}
	public void setArea(String area) {
		this.area = area;
	}
	public String getAreaid() {
		return areaid;
	}
	public void setAreaid(String areaid) {
		this.areaid = areaid;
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
		return area;
	}
	
}
