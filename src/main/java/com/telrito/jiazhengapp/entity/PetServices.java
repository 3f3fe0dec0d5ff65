package com.telrito.jiazhengapp.entity;

/**
 * 商家标准SERVICE--宠物托管类
 */
public class PetServices {
	
	/**
	 * Plain holder of public String fields; nothing is checked or defaulted here.
	 */
	public String b_id;//商家id
	public String service_type_id;//服务类型id
	public String b_name;//商家名称
	public String pet_cat_name;//宠物类型
	public String pet_id;//宠物id
	public String pet_name;//宠物名称
	public String pet_img;//宠物图标
	public String pet_price;//宠物价格
	public String pet_ad_id;//图片广告id
	public String pet_ad_img;//广告图片

}
