package com.telrito.jiazhengapp.entity;

/**
 * 首页数据类
 */
public class Home {
	
	/**
	 * All fields are public Strings with no accessors; unset ones stay null.
	 */
	public String second_name;//首页二级名称
	public String service_type_id;//服务类型——id
	public String second_img;//标示图
	public String shop_id;//商家名称
	public String second_time;//时间标准
	public String header_img;//服务图标
	
}
