/*
 * Holds the data of one order-confirmation line in public String fields: quantity, prices, points,
 * IDs, package and order details, all kept as text with no parsing or checks. The accessors only
 * read or write the fields. car_id, user_id, goods_pay_method, order_time and order_number have
 * only setters, so they can be read only through the public fields.
 */
package com.telrito.jiazhengapp.entity;

/**
 * 确认订单数据类
 */
public class BuyStep {
	
	public String pay_method;//支付方式
	/**
	 * Kept as text, so any arithmetic with count or the prices needs the caller to parse them
	 * first.
	 */
	public String count;//商品数量
	/**
	 * Stored exactly as given; nothing here works it out from count and the unit prices.
	 */
	public String total_price;//总价
	/**
	 * The point balance and the exchange rate are both strings, so any point-to-money conversion
	 * happens outside this class.
	 */
	public String integral_total;//用户积分
	public String integral_rate;//积分兑换比例
	public String car_id;//购物车id
	public String user_id;//用户id
	public String type_id;//服务类型id
	public String shop_id;//商品id
	public String cat_name;//商品分类名称
	public String shop_name;//商品名称
	public String shop_price;//商品价格
	/**
	 * Stored next to shop_price, so a reader must pick which of the two prices applies.
	 */
	public String shop_mem_price;//商品会员价格
	public String shop_img;//商品图片
	public String goods_pay_method;//商品支付方式
	public String order_time;//下单时间
	public String order_number;//订单号
	/**
	 * Stays null unless set, for example for goods that are not bought as a package.
	 */
	public String package_id;//套餐ID
	public String package_name;//套餐名称
	
	public String getPay_method() {
		return pay_method;
	}
	public void setPay_method(String pay_method) {
		this.pay_method = pay_method;
	}
	public String getCount() {
		return count;
	}
	public void setCount(String count) {
		this.count = count;
	}
	public String getTotal_price() {
		return total_price;
	}
	public void setTotal_price(String total_price) {
		this.total_price = total_price;
	}
	public String getIntegral_total() {
		return integral_total;
	}
	public void setIntegral_total(String integral_total) {
		this.integral_total = integral_total;
	}
	public String getIntegral_rate() {
		return integral_rate;
	}
	public void setIntegral_rate(String integral_rate) {
		this.integral_rate = integral_rate;
	}
	public void setCar_id(String car_id) {
		this.car_id = car_id;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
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
	public String getCat_name() {
		return cat_name;
	}
	public void setCat_name(String cat_name) {
		this.cat_name = cat_name;
	}
	public String getShop_name() {
		return shop_name;
	}
	public void setShop_name(String shop_name) {
		this.shop_name = shop_name;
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
	public String getShop_img() {
		return shop_img;
	}
	public void setShop_img(String shop_img) {
		this.shop_img = shop_img;
	}
	public void setGoods_pay_method(String goods_pay_method) {
		this.goods_pay_method = goods_pay_method;
	}
	public void setOrder_time(String order_time) {
		this.order_time = order_time;
	}
	public void setOrder_number(String order_number) {
		this.order_number = order_number;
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
