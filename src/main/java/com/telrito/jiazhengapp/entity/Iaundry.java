package com.telrito.jiazhengapp.entity;

/**
 * 商家标准SERVICE--干洗件类
 */
public class Iaundry {
	
	/**
	 * Public String fields with no accessors; any field not assigned stays null.
	 */
	public String b_id;//商家id
	public String b_name;//商家名称
	public String service_type_id;//服务类型id
	public String wash_cat_name;//洗涤类型id
	public String wash_id;//洗涤项目id
	public String wash_name;//洗涤项目名称
	public String wash_img;//图标
	public String wash_price;//洗涤项目价格
	public String wash_ad_id;//图片广告id
	public String wash_ad_img;//广告图片

}
