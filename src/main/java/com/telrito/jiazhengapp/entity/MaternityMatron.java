package com.telrito.jiazhengapp.entity;

/**
 * 商家标准SERVICE--月嫂服务类
 */
public class MaternityMatron {
	
	public String b_id;//商家id
	public String b_name;//商家名称
	public String service_type_id;//服务类型id
	public String ma_ad_type;//月嫂类型id
	public String ma_ad_id;//月嫂id
	public String ma_ad_name;//月嫂名称
	public String ma_ad_img;//月嫂图标
	public String ma_ad_tel;//联系方式
	/**
	 * ma_ad_price is text; callers must parse it before any price arithmetic.
	 */
	public String ma_ad_price;//月嫂价格
	public String ma_ad_remark;//月嫂备注

}
