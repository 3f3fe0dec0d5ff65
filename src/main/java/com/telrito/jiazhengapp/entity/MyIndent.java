/*
 * Holds one row of the user's order list. MyIndentFragment fills it from each element of the
 * response's list_order array through the setters, and the order list adapter receives it. All
 * values are strings copied from the JSON. The fragment sets every field except integral_rate; it
 * passes the rate to the adapter on its own instead.
 */
package com.telrito.jiazhengapp.entity;

/**
 * 我的订单项目类
 */
public class MyIndent {
	
	public String order_time;//订单下单时间
	public String order_number;//订单编号
	public String total_price;//总金额
	public String order_state;//订单状态
	/**
	 * Receives the order's list_datas value as text. It is not parsed here, so whoever shows the
	 * goods must decode it.
	 */
	public String goods_data;//商品数据<数组>
	public String trade_number;
	/**
	 * The points spent on this order. It is read per order, while the rate that converts points to
	 * money comes once per response.
	 */
	public String use_integral;//使用的积分
	/**
	 * Has accessors, but the fragment's parsing never sets it, so it stays null unless other code
	 * calls setIntegral_rate.
	 */
	public String integral_rate;//取整比例
	
	public String getIntegral_rate() {
		return integral_rate;
	}
	public void setIntegral_rate(String integral_rate) {
		this.integral_rate = integral_rate;
	}
	public String getUse_integral() {
		return use_integral;
	}
	public void setUse_integral(String use_integral) {
		this.use_integral = use_integral;
	}
	public String getTrade_number() {
		return trade_number;
	}
	public void setTrade_number(String trade_number) {
		this.trade_number = trade_number;
	}
	public String getGoods_data() {
		return goods_data;
	}
	public void setGoods_data(String goods_data) {
		this.goods_data = goods_data;
	}
	public String getOrder_time() {
		return order_time;
	}
	public void setOrder_time(String order_time) {
		this.order_time = order_time;
	}
	public String getOrder_number() {
		return order_number;
	}
	public void setOrder_number(String order_number) {
		this.order_number = order_number;
	}
	public String getTotal_price() {
		return total_price;
	}
	public void setTotal_price(String total_price) {
		this.total_price = total_price;
	}
	public String getOrder_state() {
		return order_state;
	}
	public void setOrder_state(String order_state) {
		this.order_state = order_state;
	}

}
