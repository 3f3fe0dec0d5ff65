/*
 * Holds one goods line of an order: IDs, image, name, category, quantity, the normal and member
 * prices, a state and package details. Every field is a public String with no checks. type_id and
 * shop_id have only setters, so they are read through the fields.
 */
package com.telrito.jiazhengapp.entity;

/**
 * 订单商品数据类
 */
public class MyIndentGoods {
	
	public String type_id;//服务类型id
	public String shop_id;//商品id
	public String shop_img;//商品图片
	public String shop_name;//商品名称
	public String cat_name;//商品分类名称
	/**
	 * Text, not a number; callers must parse it before any arithmetic.
	 */
	public String count;//商品数量
	public String shop_price;//商品价格
	/**
	 * Kept next to shop_price, so a reader must choose which price applies.
	 */
	public String shop_mem_price;//商品会员价格
	/**
	 * The state is kept as whatever text was set, and nothing here checks its values.
	 */
	public String shop_state;//商品状态
	/**
	 * Package ID and name stay null unless set.
	 */
	public String package_id;//套餐ID
	public String package_name;//套餐名称
	
	public void setType_id(String type_id) {
		this.type_id = type_id;
	}
	public void setShop_id(String shop_id) {
		this.shop_id = shop_id;
	}
	public String getShop_img() {
		return shop_img;
	}
	public void setShop_img(String shop_img) {
		this.shop_img = shop_img;
	}
	public String getShop_name() {
		return shop_name;
	}
	public void setShop_name(String shop_name) {
		this.shop_name = shop_name;
	}
	public String getCat_name() {
		return cat_name;
	}
	public void setCat_name(String cat_name) {
		this.cat_name = cat_name;
	}
	public String getCount() {
		return count;
	}
	public void setCount(String count) {
		this.count = count;
	}
	public String getShop_price() {
		return shop_price;
	}
	public void setShop_price(String shop_price) {
		this.shop_price = shop_price;
	}
	public String getShop_mem_price() {
		return shop_mem_price;
	}
	public void setShop_mem_price(String shop_mem_price) {
		this.shop_mem_price = shop_mem_price;
	}
	public String getShop_state() {
		return shop_state;
	}
	public void setShop_state(String shop_state) {
		this.shop_state = shop_state;
	}
	public String getPackage_id() {
		return package_id;
	}
	public void setPackage_id(String package_id) {
		this.package_id = package_id;
	}
	public String getPackage_name() {
		return package_name;
	}
	public void setPackage_name(String package_name) {
		this.package_name = package_name;
	}
	
}
