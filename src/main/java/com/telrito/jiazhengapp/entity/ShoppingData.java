/*
 * Holds one shopping entry as plain strings. It combines package ids and names, the merchant and
 * type ids, a dry-cleaning item's name, image and prices, and a cart id with a quantity. Each of
 * the twelve fields has a matching getter and setter over the same public field. No field is
 * checked, converted or defaulted, so an unset value reads as null.
 */
package com.telrito.jiazhengapp.entity;

public class ShoppingData {
	
	public String package_id;//套餐ID
	public String package_name;//套餐名称
	public String type_id;
	public String shop_id;
	public String flas;
	public String cat_name;//干洗名称
	public String wash_name;//干洗分类名称
	public String wash_img;//干洗分类图片
	/**
	 * wash_price and wash_mem_price keep the regular and member prices as text. Totals need both
	 * parsed by the caller.
	 */
	public String wash_price;//干洗分类价格
	public String wash_mem_price;//干洗分类会员价格
	/**
	 * car_id and count belong together: count is the quantity for that cart entry. As a String, a
	 * quantity such as "2" has to be parsed before any arithmetic.
	 */
	public String car_id;//商品id
	public String count;//商品数量
	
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
	public String getType_id() {
		return type_id;
	}
	public void setType_id(String type_id) {
		this.type_id = type_id;
	}
	public String getShop_id() {
		return shop_id;
	}
	public void setShop_id(String shop_id) {
		this.shop_id = shop_id;
	}
	public String getFlas() {
		return flas;
	}
	public void setFlas(String flas) {
		this.flas = flas;
	}
	public String getCat_name() {
		return cat_name;
	}
	public void setCat_name(String cat_name) {
		this.cat_name = cat_name;
	}
	public String getWash_name() {
		return wash_name;
	}
	public void setWash_name(String wash_name) {
		this.wash_name = wash_name;
	}
	public String getWash_img() {
		return wash_img;
	}
	public void setWash_img(String wash_img) {
		this.wash_img = wash_img;
	}
	public String getWash_price() {
		return wash_price;
	}
	public void setWash_price(String wash_price) {
		this.wash_price = wash_price;
	}
	public String getWash_mem_price() {
		return wash_mem_price;
	}
	public void setWash_mem_price(String wash_mem_price) {
		this.wash_mem_price = wash_mem_price;
	}
	public String getCar_id() {
		return car_id;
	}
	public void setCar_id(String car_id) {
		this.car_id = car_id;
	}
	public String getCount() {
		return count;
	}
	public void setCount(String count) {
		this.count = count;
	}
	
}
