package com.telrito.jiazhengapp.entity;

/**
 * 套餐详情数据实体类
 */
public class PackageContent {
	
	public String pp_id;//服务项目ID
	public String pet_id;//服务类型ID
	public String pet_name;//服务类型名称
	public String pp_name;//服务项目名称
	/**
	 * pp_count and the prices are strings and must be parsed before counting or summing.
	 */
	public String pp_count;//次数
	public String pp_price;//价格
	public String pp_mem_price;//会员价格
	public String pp_com;//备注
	public String pp_con;//文字描述
	public String remark;//备注
	
}
