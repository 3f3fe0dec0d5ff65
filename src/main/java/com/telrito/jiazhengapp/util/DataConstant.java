package com.telrito.jiazhengapp.util;

/**
 * These are endpoint names appended to application.getURLport() to form request URLs. Names ending
 * in "?" expect query parameters to be concatenated directly. The fields are public static and not
 * final, so any code can reassign them.
 */
public class DataConstant {


	/****************************************** 账号 **************************************/

	/**
	 * 密码找回
	 */
	public static String BACKPWD="backPwd.php?";

	/**
	 * 忘记密码提交判断
	 */
	public static String FIND_PWD_ACTION="findPwdAction.php?";

	/**
	 * 忘记密码修改
	 */
	public static String FIND_PWD_MESSAGE="findPwdMessage.php?";

	/**
	 * 登录请求
	 */
	public static String USERLOGIN="userLogin.php?";

	/**
	 * 登出请求
	 */
	public static String USERLOGOUT="userLogout.php?";

	/**
	 * 获取验证码信息
	 */
	public static String MESSAGE="getMessage.php?";

	/**
	 * 注册请求
	 */
	public static String USERREGISTER="userRegister.php?";

	/******************************************* 商家 **********************************/
	/**
	 * 获取商家列表数据
	 */
	public static String GOODSLISTDATA="getListDatas.php?";

	/**
	 * 获取首页广告
	 */
	public static String HEADERAD="headerAd.php?";

	/****************************************** 订单 **************************************/

	/**
	 * 查看订单
	 */
	public static String CHECK_ORDER="check_order.php";

	/**
	 * 删除订单
	 */
	public static String DEL_ORDER="del_order.php";

	/**
	 * 撤销订单
	 */
	public static String CANCEL_ORDER="cancel_order.php";

	/**
	 * 生成订单
	 */
	public static String CREATE_ORDER="create_order.php";

	/**
	 * 确定订单
	 */
	public static String CONFIRM_ORDER="confirm_order.php";

	/**
	 * 提交订单评价
	 */
	public static String ACTION_ORDER="action_order.php";

	/************************************************ 商品 *******************************/

	/**
	 * 查看购物车
	 */
	public static String CHECK_CAR="check_car.php";

	/**
	 * 删除购物车
	 */
	public static String DEL_CAR="del_car.php";

	/**
	 * 购物车
	 */
	public static String SHOP_CAR="shop_car.php";

	/**
	 * 详细Url
	 */
	public static String DETAILDATAS="detailDatas.php?";

	/**
	 * 积分
	 */
	public static String USER_INTEGRAL="user_integral.php?";

	/**
	 * 省市区数据
	 */
	public static String GETPCA="getPCA.php";
	
	/**
	 * 交易成功
	 */
	public static String TRADE_SUCCESS="trade_success.php";
}
