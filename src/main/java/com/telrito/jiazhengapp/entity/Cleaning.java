package com.telrito.jiazhengapp.entity;

/**
 * 商家标准SERVICE--日常清洁类
 */
public class Cleaning {
	
	/**
	 * Every field is a String, so prices stay as text and nothing here parses them.
	 */
	public String b_id;//商家id
	public String b_name;//商家名称
	public String service_type_id;//服务类型id
	public String clean_type;//清洁类型id
	public String clean_id;//服务项目id
	public String clean_name;//服务项目名称
	public String clean_img;//图标
	public String clean_tel;//电话
	public String clean_price;//价格
	public String price1;//单次单价
	public String price2;//周单价
	public String price3;//月单价
	public String clean_remark;//服务项目描述
	public String wuImage;
	
}
