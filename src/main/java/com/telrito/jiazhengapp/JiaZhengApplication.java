package com.telrito.jiazhengapp;

import android.app.Application;

/**
 * Process-wide holder of session state. All fields are public and mutable, and screens reach it
 * through getApplication(). Nothing here saves the values, so they live only as long as the
 * process.
 */
public class JiaZhengApplication extends Application{
	
	//线上
	public String url = "https://www.service.example/app/";
	
	//清空用户key时使用的空值
	public String clear = "";
	//用户id key
	public String user_key;
	//用户电话号码
	public String user_phone;
	//用户头像地址
	public String user_img;
	//QQID号码
	public String qq_key;
	//QQ用户名称
	public String qq_userName;
	//QQ头像地址
	public String qq_img;
	//QQ绑定用户名()
	public String qq_name;
	//用户等级
	public String user_vip;
	//连续签到
	public String continue_day;
	//累加签到
	public String alone_day;
	//积分
	public String integral;
	
	@Override
	public void onCreate() {
		super.onCreate();
		//设置 jiazheng.url 时连接该地址的服务
		url = System.getProperty("jiazheng.url", url);
	}
	
	/**
	 * 获取用户等级
	 * @return
	 */
	public String getUser_vip() {
		return user_vip;
	}

	/**
	 * 设置用户等级
	 */
	public void setUser_vip(String user_vip) {
		this.user_vip = user_vip;
	}

	/**
	 * 获取服务器地址
	 * @return
	 */
	public String getURLport() {
		return url;
	}
	
	/**
	 * 获取用户key主键
	 * @return
	 */
	public String getUser_key() {
		return user_key;
	}
	
	/**
	 * 设置用户key主键
	 *
	 */
	public void setUser_key(String user_key) {
		this.user_key = user_key;
	}

	/**
	 * 设置USER_KEY变量
	 * @param clear
	 */
	public void setUserKeyClear(String clear){
		this.user_key = clear;
	}
	
	/**
	 * 获取qqkey主键
	 * @return
	 */
	public String getQq_key() {
		return qq_key;
	}

	/**
	 * 设置QQkey值
	 * @param qq_key
	 */
	public void setQq_key(String qq_key) {
		this.qq_key = qq_key;
	}

	/**
	 * 获取QQ姓名
	 * @return
	 */
	public String getQq_userName() {
		return qq_userName;
	}

	/**
	 * 设置QQ姓名
	 * @param qq_userName
	 */
	public void setQq_userName(String qq_userName) {
		this.qq_userName = qq_userName;
	}
	/**
	 * 获取qq图片
	 * @return
	 */
	public String getQq_img(){
		return this.qq_img;
	}
	
	/**
	 * 设置QQ头像
	 */
	public void setQq_img(String qq_img){
		this.qq_img=qq_img;
	}
	
	/**
	 * 获取用户电话
	 * @return
	 */
	public String getUser_phone() {
		return user_phone;
	}
	
	/**
	 * 设置用户电话
	 * @param user_phone
	 */
	public void setUser_phone(String user_phone) {
		this.user_phone = user_phone;
	}
	
	/**
	 * 获取用户头像
	 * @return
	 */
	public String getUser_img(){
		return this.user_img;
	}
	
	/**
	 * 设置用户头像
	 */
	public void setUser_img(String user_img){
		this.user_img=user_img;
	}
	
	/**
	 * 获取QQ名称
	 * @return
	 */
	public String getQq_name(){
		return this.qq_name;
	}
	/**
	 * 设置QQ名称
	 */
	public void setQq_name(String qq_name){
		this.qq_name=qq_name;
	}
	
	/**
	 * 获取用户积分
	 * @return
	 */
	public String getIntegral() {
		return integral;
	}

	/**
	 * 设置用户积分
	 * @param integral
	 */
	public void setIntegral(String integral) {
		this.integral = integral;
	}

	/**
	 * 获取用户连续签到天数
	 * @return
	 */
	public String getContinue_day() {
		return continue_day;
	}

	/**
	 * 设置用户连续签到天数
	 * @param continue_day
	 */
	public void setContinue_day(String continue_day) {
		this.continue_day = continue_day;
	}

	/**
	 * 获取用户累加签到天数
	 * @return
	 */
	public String getAlone_day() {
		return alone_day;
	}

	/**
	 * 设置用户累加签到
	 * @param alone_day
	 */
	public void setAlone_day(String alone_day) {
		this.alone_day = alone_day;
	}
	
}
