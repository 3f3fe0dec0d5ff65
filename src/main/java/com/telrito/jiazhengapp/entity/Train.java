package com.telrito.jiazhengapp.entity;

public class Train {
	
	public String b_id;//商家id
	public String b_name;//商家名称
	public String service_type_id;//服务类型id
	public String train_type;//培训类型ID
	public String train_id;//培训ID
	public String train_name;//培训名称
	public String train_img;//图标
	public String train_tel;//电话
	public String train_price;//价格
	public String remark;//服务项目描述
	public String goodsID;//产品id
	/**
	 * ImageUrl is an Integer and imageUrl a String; they differ only in case and are separate
	 * fields.
	 */
	public Integer ImageUrl;//需要显示的图标
	public String introDuce;//说明文字
	public String servicePhone;//客服电话
	public String designAtion;//指定说明
	public String price;
	public int checkNum;
	public String imageUrl;

	public String movehouse_tel;//联系方式
	
}
