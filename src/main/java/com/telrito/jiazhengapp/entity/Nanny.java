package com.telrito.jiazhengapp.entity;

/**
 * Public String fields only; unassigned ones are null rather than empty.
 */
public class Nanny {
	
	public String b_id;//商家id
	public String b_name;//商家名称
	public String service_type_id;//服务类型id
	public String nanny_type;//工种ID
	public String nanny_id;//工种ID
	public String nanny_name;//工种名称
	public String nanny_img;//图标
	public String nanny_tel;//电话
	public String nanny_price;//价格
	public String nanny_remark;//服务项目描述

}
