package com.telrito.jiazhengapp.entity;

/**
 * 商家标准SERVICE--果品配送类
 */
public class Fruit {
	/**
	 * Fields are public and unchecked; any field never assigned stays null.
	 */
	public String b_id;//商家id
	public String b_name;//商家名称
	public String service_type_id;//服务类型id
	public String fruit_cat_name;//分类id
	public String fruit_id;//服务项目id
	public String fruit_name;//服务项目名称
	public String fruit_price;//价格
	public String fruit_img;//图标
	public String fruit_ad_id;//图片广告id
	public String fruit_ad_img;//广告图片
	
}
