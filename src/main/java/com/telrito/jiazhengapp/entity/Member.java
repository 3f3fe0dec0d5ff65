/*
 * Holds one cleaning package from a merchant, with single, weekly and monthly prices kept as text.
 * Only setters are provided, so readers such as MemberAdapter use the public fields directly.
 */
package com.telrito.jiazhengapp.entity;

/**
 * 商家会员SERVICE--日常清洁会员套餐类
 */
public class Member {
	
	public String b_id;//商家id
	public String b_name;//商家名称
	public String service_type_id;//服务类型id
	public String clean_id;//服务项目id
	public String clean_name;//服务项目名称
	public String clean_img;//图标
	/**
	 * Stored here, although MemberAdapter does not show it.
	 */
	public String clean_tel;//电话
	public String price1;//单次单价
	public String price2;//周单价
	public String price3;//月单价
	/**
	 * Has no accessor and is reachable only as a public field.
	 */
	public String wuImage;
	
	public void setB_id(String b_id) {
		this.b_id = b_id;
	}
	public void setB_name(String b_name) {
		this.b_name = b_name;
	}
	public void setService_type_id(String service_type_id) {
		this.service_type_id = service_type_id;
	}
	public void setClean_id(String clean_id) {
		this.clean_id = clean_id;
	}
	public void setClean_name(String clean_name) {
		this.clean_name = clean_name;
	}
	public void setClean_img(String clean_img) {
		this.clean_img = clean_img;
	}
	public void setClean_tel(String clean_tel) {
		this.clean_tel = clean_tel;
	}
	public void setPrice1(String price1) {
		this.price1 = price1;
	}
	public void setPrice2(String price2) {
		this.price2 = price2;
	}
	public void setPrice3(String price3) {
		this.price3 = price3;
	}
	
}
