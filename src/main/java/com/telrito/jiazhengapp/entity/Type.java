package com.telrito.jiazhengapp.entity;

/**
 * 类型数据类
 */
public class Type {
	
	/**
	 * Public String fields only; any unset field is null.
	 */
	public String typeName;//类型名称
	public String typeID;//类型ID
	public String pp_id;//服务项目ID
	public String pp_name;//服务项目名称
	
}
