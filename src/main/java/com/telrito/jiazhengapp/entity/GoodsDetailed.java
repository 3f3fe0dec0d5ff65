/*
 * Holds one product's detail record for a merchant's standard service: names, prices, counts,
 * contact text, merchant ids and a success flag, all as public fields. Every field except wuImage
 * and img_med also has a getter and setter. These read and write the same public field, so direct
 * access and the accessors stay in step. Prices and counts are kept as text exactly as given, and
 * nothing here parses or checks them.
 */
package com.telrito.jiazhengapp.entity;

/**
 * 商家标准SERVICE--详细数据类
 */
public class GoodsDetailed {
	
	/**
	 * Message text for a failed request. It is meant to be read together with goodsBool, which
	 * records whether the request succeeded.
	 */
	public String error_info;//错误信息
	public String goods_id;//产品id
	public String goods_cat_name;//分类名称
	public String goods_name;//产品名称
	/**
	 * goods_price and goods_mem_price are strings. A caller that compares or adds them must parse
	 * them first and handle empty or non-numeric text itself.
	 */
	public String goods_price;//产品价格
	public String goods_mem_price;//会员价格
	/**
	 * Kept as a string like the prices, so a count such as "10" must be parsed before use.
	 */
	public String goods_count;//产品多少次
	public String server_tel;//联系方式
	public String goods_remark;//产品注释
	public String goods_particular;//产品细则
	public String b_id;//商家id
	public String b_name;//商家名称
	public String service_type_id;//服务类型id
	/**
	 * Reachable only as a public field, because no accessor pair is declared for it.
	 */
	public String wuImage;//缺省图
	/**
	 * A primitive boolean, so it reads false until setGoodsBool(true) is called. A fresh object
	 * therefore looks like a failed request.
	 */
	public boolean goodsBool;//判断是否请求成功
	public String goodsTypeInfo;//商品简介
	/**
	 * price1, price2 and price3 hold the single, weekly and monthly unit prices side by side.
	 * Which one applies is left to the caller.
	 */
	public String price1;//单次单价
	public String price2;//周单价
	public String price3;//月单价
	public String typeInfo;//类型简介
	/**
	 * Like wuImage, this field has no getter or setter.
	 */
	public String img_med;//产品的大图
	
	public String getTypeInfo() {
		return typeInfo;
	}
	public void setTypeInfo(String typeInfo) {
		this.typeInfo = typeInfo;
	}
	public String getPrice1() {
		return price1;
	}
	public void setPrice1(String price1) {
		this.price1 = price1;
	}
	public String getPrice2() {
		return price2;
	}
	public void setPrice2(String price2) {
		this.price2 = price2;
	}
	public String getPrice3() {
		return price3;
	}
	public void setPrice3(String price3) {
		this.price3 = price3;
	}
	public String getGoodsTypeInfo() {
		return goodsTypeInfo;
	}
	public void setGoodsTypeInfo(String goodsTypeInfo) {
		this.goodsTypeInfo = goodsTypeInfo;
	}
	public boolean isGoodsBool() {
		return goodsBool;
	}
	public void setGoodsBool(boolean goodsBool) {
		this.goodsBool = goodsBool;
	}
	public String getError_info() {
		return error_info;
	}
	public void setError_info(String error_info) {
		this.error_info = error_info;
	}
	public String getGoods_id() {
		return goods_id;
	}
	public void setGoods_id(String goods_id) {
		this.goods_id = goods_id;
	}
	public String getGoods_cat_name() {
		return goods_cat_name;
	}
	public void setGoods_cat_name(String goods_cat_name) {
		this.goods_cat_name = goods_cat_name;
	}
	public String getGoods_name() {
		return goods_name;
	}
	public void setGoods_name(String goods_name) {
		this.goods_name = goods_name;
	}
	public String getGoods_price() {
		return goods_price;
	}
	public void setGoods_price(String goods_price) {
		this.goods_price = goods_price;
	}
	public String getGoods_mem_price() {
		return goods_mem_price;
	}
	public void setGoods_mem_price(String goods_mem_price) {
		this.goods_mem_price = goods_mem_price;
	}
	public String getGoods_count() {
		return goods_count;
	}
	public void setGoods_count(String goods_count) {
		this.goods_count = goods_count;
	}
	public String getServer_tel() {
		return server_tel;
	}
	public void setServer_tel(String server_tel) {
		this.server_tel = server_tel;
	}
	public String getGoods_remark() {
		return goods_remark;
	}
	public void setGoods_remark(String goods_remark) {
		this.goods_remark = goods_remark;
	}
	public String getGoods_particular() {
		return goods_particular;
	}
	public void setGoods_particular(String goods_particular) {
		this.goods_particular = goods_particular;
	}
	public String getB_id() {
		return b_id;
	}
	public void setB_id(String b_id) {
		this.b_id = b_id;
	}
	public String getB_name() {
		return b_name;
	}
	public void setB_name(String b_name) {
		this.b_name = b_name;
	}
	public String getService_type_id() {
		return service_type_id;
	}
	public void setService_type_id(String service_type_id) {
		this.service_type_id = service_type_id;
	}
	
}
