/*
 * Holds one province's name and ID. toString returns only the name, so the name is what shows when
 * items are rendered as text.
 */
package com.telrito.jiazhengapp.entity;

/**
 * 省数据类
 */
public class Province {
	
	public String province;//省名称
	public String provinceID;//省ID
	
	public String getProvince() {
		return province;
	}
	public void setProvince(String province) {
		this.province = province;
	}
	public String getProvinceID() {
		return provinceID;
	}
	public void setProvinceID(String provinceID) {
		this.provinceID = provinceID;
	}
	
	//下拉框显示名称
	@Override
	public String toString() {
		return province;
	}
	
}
