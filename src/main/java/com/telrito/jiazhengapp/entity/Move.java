package com.telrito.jiazhengapp.entity;

/**
 * 商家标准SERVICE--上门迁居服务类
 */
public class Move {
	public String b_id;//商家id
	public String b_name;//商家名称
	public String service_type_id;//服务类型id
	public String movehouse_cat_name;//服务类别
	public String movehouse_id;//服务项目id
	public String movehouse_name;//服务项目名称
	/**
	 * movehouse_tel is a String, so leading zeros and separators in a number are kept as given.
	 */
	public String movehouse_tel;//联系方式
	public String movehouse_price;//价格
	public String movehouse_img;//图标
	public String remark;//备注
	public String movehouse_ad_id;//商家广告id
	public String movehouse_ad_img;//商家广告图片
	
}
