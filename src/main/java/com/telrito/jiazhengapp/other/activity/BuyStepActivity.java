/*
 * Checkout screen that loads an order preview, takes the consignee's details and any points to
 * redeem, and then submits the order. onResume reads the intent extras and, according to flas,
 * posts either a single-item preview request (flas "0") or a cart preview request (flas "1"). Each
 * reply handler fills the shared step field, decides which payment radio buttons appear, and sets
 * payMethod. The points watcher does nothing while step is null, and the single-item create
 * request reads its count from step. Submitting checks the form and posts a create-order request;
 * on success it opens MainActivity and lowers the application-wide points balance by the amount
 * redeemed.
 */
package com.telrito.jiazhengapp.other.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.telrito.jiazhengapp.JiaZhengApplication;
import com.telrito.jiazhengapp.MainActivity;
import com.telrito.jiazhengapp.R;
import com.telrito.jiazhengapp.adapter.BuyStepAdapter;
import com.telrito.jiazhengapp.entity.BuyStep;
import com.telrito.jiazhengapp.util.CityCacheData;
import com.telrito.jiazhengapp.util.DataConstant;
import com.telrito.jiazhengapp.util.FramebyFrame;
import com.telrito.jiazhengapp.util.MyListView;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 立即购买填写个人信息界面
 */
public class BuyStepActivity extends Activity{
	
	private RelativeLayout backRelative;//返回
	/**
	 * singleLayout shows the one-item summary and framebyLayout holds the loading animation; each
	 * request shows framebyLayout and each reply or error hides it again.
	 */
	private LinearLayout singleLayout,framebyLayout;//层布局
	private ImageView framebyImage,imageGoodsPic;//图片
	private TextView textGoodsCombo,textGoodsPrice,textGoodsNUM,textGoodsName,textViewGoodsFreight,
	textviewAllPrice,userNameRedeemIntegral,userNameIntegral,textGoodsType;//商品信息的文本
	private EditText mConsigneeUserName,mConsigneeAddress,mConsigneeTel,userNameIntegralImport;//用户名,地址,手机号,用于输入积分
	private RadioButton radioButtonZaiPay,radioButtonISOffPay;
	private Button buttonSendBuyStep;
	private MyListView mMyListView;
	private RequestQueue requestQueue;//得到网络访问的RequestQueue对象
	private JiaZhengApplication application;//全局变量
	/**
	 * flas picks the mode: "0" is a single item, "1" is the cart. In cart mode shopId carries the
	 * cart selection, which is sent as list_datas and later as car_id.
	 */
	private String typeId="",shopId="",goodsCount = "",packageId = "",userKey = "",flas = "",pay_method="";
	/**
	 * Written by getIntegralRedeemRatio each time the points price is recalculated; holds the
	 * amount still to pay after redemption.
	 */
	private double payableTotal = 0;
	private String total_price = "",integral_total = "",integral_rate = "",userVip = "";//总价
	private CharSequence temp;
	private FramebyFrame frame;
	/**
	 * Order summary from the latest preview reply. It stays null until that reply is parsed, so
	 * code that reads it must run after the reply.
	 */
	private BuyStep step;//对象
	private List<BuyStep> buySteps = new ArrayList<>();
	/**
	 * payMethod is the code sent as pay_method: "1" for the online button and "2" for the offline
	 * button. userImport is the points text captured at submit time (and on cart load), and the
	 * success handler uses it to reduce the local balance.
	 */
	private String payMethod = "",userImport = "",petWashId = "";//支付方式,输入的积分,宠物洗澡的ID
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buy_step1_view);
		//找ID
		mMyListView = (MyListView)findViewById(R.id.myListView);	
		singleLayout = (LinearLayout)findViewById(R.id.singleLayout);
		framebyImage = (ImageView)findViewById(R.id.framebyImage);
		framebyLayout = (LinearLayout)findViewById(R.id.framebyLayout);
		imageGoodsPic = (ImageView)findViewById(R.id.imageGoodsPic);
		textGoodsName = (TextView)findViewById(R.id.textGoodsName);
		textGoodsPrice = (TextView)findViewById(R.id.textGoodsPrice);
		textGoodsNUM = (TextView)findViewById(R.id.textGoodsNUM);
		mConsigneeUserName = (EditText)findViewById(R.id.consigneeUserName);
		mConsigneeAddress = (EditText)findViewById(R.id.consigneeAddress);
		mConsigneeTel = (EditText)findViewById(R.id.consigneeTel);
		radioButtonZaiPay = (RadioButton)findViewById(R.id.radioButtonZaiPay);
		radioButtonISOffPay = (RadioButton)findViewById(R.id.radioButtonISOffPay);
		userNameIntegral = (TextView)findViewById(R.id.userNameIntegral);
		userNameRedeemIntegral = (TextView)findViewById(R.id.userNameRedeemIntegral);
		userNameIntegralImport = (EditText)findViewById(R.id.userNameIntegralImport);
		textviewAllPrice = (TextView)findViewById(R.id.textviewAllPrice);
		buttonSendBuyStep = (Button)findViewById(R.id.buttonSendBuyStep);
		textViewGoodsFreight = (TextView)findViewById(R.id.textViewGoodsFreight);
		textGoodsType = (TextView)findViewById(R.id.textGoodsType);
		backRelative = (RelativeLayout)findViewById(R.id.backRelative);
		textGoodsCombo = (TextView)findViewById(R.id.textGoodsCombo);
		//输入的积分的监听
		userNameIntegralImport.addTextChangedListener(new EditTextIntegralImport());
		//添加单击事件
		radioButtonZaiPay.setOnClickListener(new ButtonListener());
		// One listener class handles every clickable view and tells them apart by view id.
		radioButtonISOffPay.setOnClickListener(new ButtonListener());
		buttonSendBuyStep.setOnClickListener(new ButtonListener());
		backRelative.setOnClickListener(new ButtonListener());
		singleLayout.setOnClickListener(new ButtonListener());
	}
	@Override
	protected void onResume() {
		// Loading happens here, not in onCreate, so every return to this screen (for example back
		// from the goods detail page) posts the preview request again and redraws it.
		super.onResume();
		//实例化请求消息队列
		if (requestQueue == null) {
			// The queue is created once and then reused across resumes; onDestroy stops it.
			requestQueue = Volley.newRequestQueue(this);
		}
		//实例化全局变量
		application = (JiaZhengApplication)getApplication();
		//实例化动画
		frame = new FramebyFrame(framebyImage,R.anim.framebyframe);
		//获取返回的数据
		typeId = getIntent().getStringExtra("type_id");
		shopId = getIntent().getStringExtra("shop_id");
		Log.v("111111", "" + shopId);
		goodsCount = getIntent().getStringExtra("count");
		flas = getIntent().getStringExtra("flas");
		packageId = getIntent().getStringExtra("package_id");
		//判断用户Key
		userKey = application.getUser_key();
		userVip = application.getUser_vip();
		// Any flas value other than "0" or "1", including null, leaves the screen without a
		// request or animation.
		if (flas != null && !flas.equals("") && flas.equals("0")) {
			//开启数据加载动画
			framebyLayout.setVisibility(View.VISIBLE);
			frame.start(false);
			//加载数据
			getBuyStepData();
			//显示单个商品
			singleLayout.setVisibility(View.VISIBLE);
			//隐藏购物车信息列表
			mMyListView.setVisibility(View.GONE);
		}else if (flas != null && !flas.equals("") && flas.equals("1")) {
			//开启动画
			framebyLayout.setVisibility(View.VISIBLE);
			frame.start(false);
			//加载购物车数据
			sendWebCartData();
			//隐藏单个商品
			singleLayout.setVisibility(View.GONE);
			//显示购物车信息列表
			mMyListView.setVisibility(View.VISIBLE);
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stopping the queue keeps replies from reaching views that are being destroyed.
		requestQueue.stop();
	}
	/**
	 * 创建订单 / 购物车生成订单并且支付
	 */
	private void sendWebCreateIndent(String name,String tel,String addr,String integral){
		//开启动画
		framebyLayout.setVisibility(View.VISIBLE);
		// The request is asynchronous; the animation stays up until onResponse or onErrorResponse
		// hides it.
		frame.start(false);
		//执行网络请求
		StringRequest stringRequest = new StringRequest(
				Request.Method.POST,application.getURLport()+ DataConstant.CREATE_ORDER,
				new Response.Listener<String>() {
					//执行成功后返回的内容
					@Override
					public void onResponse(String arg0) {
						try {
							if (arg0 != null) {
								JSONObject jsonObject = new JSONObject(arg0);
								// A status of "1" means success; any other value goes to the
								// error_info branch.
								if (jsonObject.getString("status").equals("1")) {
									String info = jsonObject.getString("info");
									Toast.makeText(BuyStepActivity.this,info, Toast.LENGTH_SHORT).show();
									//创建订单成功跳转到订单页
									Intent intent = new Intent(BuyStepActivity.this,MainActivity.class);
									// The flag extra "2" is passed to MainActivity, and CLEAR_TOP
									// removes the activities above it from the back stack.
									intent.putExtra("flag", "2");
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(intent);
									// finish() only schedules closing, so the points update below
									// still runs in this callback.
									finish();
									//如果积分改变用户的积分
									if (userImport != null && !userImport.equals("")) {
										// The redeemed points are taken from the cached balance,
										// e.g. a balance of 500 with 150 redeemed is stored as
										// 350.
										int remainingIntegral = Integer.valueOf(application.getIntegral()) - Integer.valueOf(userImport);
										application.setIntegral(String.valueOf(remainingIntegral));
									}
								}else{
									// If the failure reply has no error_info, the screen stays
									// open with only the animation closed.
									if (!jsonObject.isNull("error_info")) {
										String error_info = jsonObject.getString("error_info");
										Toast.makeText(BuyStepActivity.this,error_info, Toast.LENGTH_SHORT).show();
										finish();
									}
								}
								//关闭动画效果
								frame.stop();
								framebyLayout.setVisibility(View.GONE);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							//关闭动画效果
							Toast.makeText(BuyStepActivity.this,"数据出错，请退出重试", Toast.LENGTH_SHORT).show();
							frame.stop();
							framebyLayout.setVisibility(View.GONE);
						}
					}
					//执行失败
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						Toast.makeText(BuyStepActivity.this, "网络连接出错，请刷新重试", Toast.LENGTH_SHORT).show();
						frame.stop();
						framebyLayout.setVisibility(View.GONE);
					}
				}) {
			/**
			 * 向服务器发送的参数
			 */
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				// If the application has no user key, an empty parameter map is posted.
				if (application.getUser_key() != null) {
					//是不是购物车商品
					if (typeId != null && !typeId.equals("")) {
						//是不是单个商品
						if (flas != null && !flas.equals("") && flas.equals("0")) {
							map.put("type_id", typeId);
							// The count comes from the server's preview reply held in step, not
							// from the count extra, so this path needs getBuyStepJsonData to have
							// run.
							map.put("count",step.getCount());
							map.put("shop_id", shopId);
							//判断是不是套餐
							if (packageId != null && !packageId.equals("")) {
								map.put("package_id", packageId);
							}else {
								map.put("package_id", "");
							}
						}
					}else {
						//是不是购物车
						map.put("car_id", shopId);
					}
					//用户的信息
					map.put("user_key", application.getUser_key());
					// payMethod carries the pay method code, set from the server's pay_method or
					// from the radio buttons.
					map.put("pay_method", payMethod);
					map.put("name", name);
					map.put("tel", tel);
					map.put("addr", addr);
					// Points are always sent, as an empty string when none were entered.
					if (integral != null && !integral.equals("")) {
						map.put("integral", integral);
					}else {
						map.put("integral", "");
					}
				}
				return map;
			}
		};
		//添加到请求队列
		requestQueue.add(stringRequest);
	}
	/**
	 * 加载购物车商品信息
	 */
	private void sendWebCartData(){
		//执行网络请求
		StringRequest stringRequest = new StringRequest(
				Request.Method.POST,application.getURLport()+ DataConstant.CONFIRM_ORDER,
				new Response.Listener<String>() {
					//执行成功后返回的内容
					@Override
					public void onResponse(String arg0) {
						Log.v("111111", "购物车订单====>" + arg0);
						if (arg0 != null) {
							// A null body is ignored, which leaves the loading animation running.
							getCartJsonData(arg0);
						}
					}
					//执行失败
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						Toast.makeText(BuyStepActivity.this, "网络连接出错，请刷新重试", Toast.LENGTH_SHORT).show();
						frame.stop();
						framebyLayout.setVisibility(View.GONE);
					}
				}) {
			/**
			 * 向服务器发送的参数
			 */
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				if (application.getUser_key() != null) {
					map.put("user_key", application.getUser_key());
					// shopId holds the cart selection passed in by the caller, and the server
					// answers with the matching items.
					map.put("list_datas", shopId);
				}
				return map;
			}
		};
		//添加到请求队列
		requestQueue.add(stringRequest);
	}
	/*
	 * 加载数据
	 */
	private void getBuyStepData(){
		//开启动画效果
		framebyImage.setVisibility(View.VISIBLE);
		frame.start(false);
		//执行网络请求
		StringRequest stringRequest = new StringRequest(
				Request.Method.POST,application.getURLport()+ DataConstant.ACTION_ORDER,
				new Response.Listener<String>() {
					//执行成功后返回的内容
					@Override
					public void onResponse(String arg0) {
						if (arg0 != null) {
							getBuyStepJsonData(arg0);
						}
					}
					//执行失败
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						Toast.makeText(BuyStepActivity.this, "网络连接出错，请刷新重试", Toast.LENGTH_SHORT).show();
						frame.stop();
						framebyLayout.setVisibility(View.GONE);
					}
				}) {
			/**
			 * 向服务器发送的参数
			 */
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				// The request sends the extras as received, including a null count or shop_id if
				// the caller left them out.
				if (userKey != null) {
					map.put("user_key", userKey);
					map.put("type_id", typeId);
					map.put("shop_id", shopId);
					map.put("count", goodsCount);
					//判断是不是套餐
					if (packageId != null && !packageId.equals("")) {
						// package_id is left out entirely when there is no package, whereas the
						// create request sends it as an empty string.
						map.put("package_id", packageId);
					}
				}
				return map;
			}
		};
		//添加到请求队列
		requestQueue.add(stringRequest);
	}
	/*
	 * 计算积分的钱数
	 */
	private double getIntegralRedeemRatio(String points,String rate,String all_total) {
		// Points times rate gives the cash value of the redeemed points, e.g. 150 × 0.01 = 1.50.
		// It is shown with two decimals, and the rounded string is what the total is compared
		// against below. This also overwrites the field payableTotal.
		payableTotal = Double.valueOf(points) * Double.valueOf(rate);
		DecimalFormat df = new DecimalFormat("0.00");
		String price = df.format(payableTotal);
		userNameRedeemIntegral.setText("￥" + price);
		//判断有没有购买的数量（购物车的订单没有总数量，总是按总价计算）
		if (flas.equals("0") && (step.getCount() == null || step.getCount().equals("") || step.getCount().equals("0"))) {
		
		}else {
			//判断积分的价格是不是比商品价格大
			if (Double.valueOf(price) > Double.valueOf(all_total)) {
				Toast.makeText(BuyStepActivity.this, "积分兑换已超过总价，请减少积分兑换，以免消费积分", Toast.LENGTH_SHORT).show();
				payableTotal = Double.valueOf(all_total);
			}else {
				//总价减去积分的钱数
				payableTotal = Double.valueOf(all_total) - Double.valueOf(price);
			}
		}
		return payableTotal;
	}
	/*
	 * 获取单个购买商品JSON数据
	 */
	private void getBuyStepJsonData(String result){
		Log.v("111111", "" + result);
		try {
			JSONObject jsonObject = new JSONObject(result);
			if (jsonObject.getString("status").equals("1")) {
				// A new step replaces the previous one, so all later reads see only this reply's
				// data.
				step = new BuyStep();
				//提取购买用户的信息
				step.setPay_method(jsonObject.getString("pay_method"));
				step.setCount(jsonObject.getString("count"));
				step.setTotal_price(jsonObject.getString("total_price"));
				step.setIntegral_total(jsonObject.getString("integral_total"));
				step.setIntegral_rate(jsonObject.getString("integral_rate"));
				//提取购买商品的信息
				JSONObject object = jsonObject.getJSONObject("list_datas");
				step.setType_id(object.getString("type_id"));
				step.setShop_id(object.getString("shop_id"));
				step.setCat_name(object.getString("cat_name"));
				step.setShop_name(object.getString("shop_name"));
				step.setShop_price(object.getString("shop_price"));
				step.setShop_mem_price(object.getString("shop_mem_price"));
				step.setShop_img(object.getString("shop_img"));
				//判断有没有返回套餐的id
				if (!object.isNull("package_id")) {
					step.setPackage_id(object.getString("package_id"));
				}
				//判断有没有套餐商品的信息
				if (!object.isNull("package_name")) {
					textGoodsCombo.setVisibility(View.VISIBLE);
					step.setPackage_name(object.getString("package_name"));
					//判断有没有购买的数量,显示或者隐藏
					if (step.getCount() == null || step.getCount().equals("") || step.getCount().equals("0")) {
						textGoodsCombo.setVisibility(View.INVISIBLE);
					}else {
						if (step.getPackage_name().contains(",")) {
							textGoodsCombo.setText("类型：" + step.getPackage_name());
						}else {
							textGoodsCombo.setText("套餐：" + step.getPackage_name());
						}
					}
				}else {
					textGoodsCombo.setVisibility(View.GONE);
				}
				//判断付款方式
				if (step.getPay_method() != null && !step.getPay_method().equals("") && step.getPay_method().equals("0")) {
					radioButtonZaiPay.setVisibility(View.VISIBLE);
					radioButtonISOffPay.setVisibility(View.VISIBLE);
					payMethod = "1";
				}else if (step.getPay_method() != null && !step.getPay_method().equals("") && step.getPay_method().equals("1")) {
					radioButtonZaiPay.setVisibility(View.VISIBLE);
					radioButtonISOffPay.setVisibility(View.GONE);
					payMethod = step.getPay_method();
				}else if (step.getPay_method() != null && !step.getPay_method().equals("") && step.getPay_method().equals("2")) {
					radioButtonISOffPay.setChecked(true); 
					radioButtonZaiPay.setVisibility(View.GONE);
					radioButtonISOffPay.setVisibility(View.VISIBLE);
					payMethod = step.getPay_method();
				}
				//显示配送费 和用户的积分
				userNameIntegral.setText(application.getIntegral());
				// The freight field displays total_price from the reply.
				textViewGoodsFreight.setText("￥" + step.getTotal_price());
				//加载商品的缩略图
				imageGoodsPic.setScaleType(ImageView.ScaleType.FIT_XY);
				if (step.getShop_img() != null && !step.getShop_img().equals("")) {
					// Picasso shows the default image both while loading and if the load fails; an
					// empty URL skips the request and sets that image directly.
					Picasso.with(this).load(step.getShop_img())
					.placeholder(R.drawable.default_goods_image_240).error(R.drawable.default_goods_image_240)
					.into(imageGoodsPic);
				}else {
					imageGoodsPic.setImageResource(R.drawable.default_goods_image_240);
				}
				//显示商品的名称 市场价,会员价,商品的名称,数量
				textGoodsName.setText(step.getCat_name());
				//判断有没有购买的数量
				if (step.getCount() == null || step.getCount().equals("") || step.getCount().equals("0")) {
					textGoodsPrice.setText("0");
					textGoodsNUM.setText("0");
				}else {
					//判断是不是会员
					if (userVip != null && !userVip.equals("") && userVip.equals("1")) {
						textGoodsPrice.setText(step.getShop_mem_price());
					}else {
						textGoodsPrice.setText(step.getShop_price());
					}
					textGoodsNUM.setText(step.getCount());
				}
				//显示店铺名称
				textGoodsType.setText(step.getShop_name());
				//判断用户积分是什么
				String integral = userNameIntegralImport.getText().toString();
				if (integral.length() > 0) {
					//计算兑换的积分的钱数
					double payable = getIntegralRedeemRatio(integral,step.getIntegral_rate(),step.getTotal_price());
					textviewAllPrice.setText("￥" + payable);
				}else {
					textviewAllPrice.setText("￥" + step.getTotal_price());
				}
			}else {
				// A failure reply with error_info closes the screen; one without it leaves the
				// screen open and empty.
				if (!jsonObject.isNull("error_info")) {
					String error_info = jsonObject.getString("error_info");
					Toast.makeText(this,error_info, Toast.LENGTH_SHORT).show();
					finish();
				}
			}
			//关闭动画
			frame.stop();
			framebyLayout.setVisibility(View.GONE);
		} catch (JSONException e) {
			// Malformed JSON, or a missing required key, closes the screen after hiding the
			// animation.
			e.printStackTrace();
			//关闭动画
			frame.stop();
			framebyLayout.setVisibility(View.GONE);
			finish();
		}
	}
	/*
	 * 获取购物车购物的JSON数据
	 */
	private void getCartJsonData(String result){
		// Cleared first so that a reload on resume does not add the items a second time.
		buySteps.clear();
		try {
			JSONObject jsonObject = new JSONObject(result);
			if (jsonObject.getString("status").equals("1")) {
				// This field holds the cart-level totals, points limit and pay method; the loop
				// below fills its own items.
				step = new BuyStep();
				//提取购买用户的信息
				step.setPay_method(jsonObject.getString("pay_method"));
				step.setTotal_price(jsonObject.getString("total_price"));
				step.setIntegral_total(jsonObject.getString("integral_total"));
				step.setIntegral_rate(jsonObject.getString("integral_rate"));

				JSONArray jsonArray = jsonObject.getJSONArray("list_datas");
				// With an empty list no adapter is set, so the list keeps whatever it showed
				// before.
				if (jsonArray.length() > 0) {
					for (int i = 0; i < jsonArray.length(); i++) {
						//得到json数组中的数据
						JSONObject object = jsonArray.getJSONObject(i);
						// This local shadows the field for the loop body only, so after the loop
						// step again refers to the cart summary used for the pay-method check.
						BuyStep step = new BuyStep();
						//购物车ID
						step.setCar_id(object.getString("car_id"));
						step.setType_id(object.getString("type_id"));
						step.setShop_id(object.getString("shop_id"));
						step.setCount(object.getString("count"));
						step.setUser_id(object.getString("user_id"));
						step.setShop_name(object.getString("shop_name"));
						step.setShop_img(object.getString("shop_img"));
						step.setShop_price(object.getString("shop_price"));
						step.setShop_mem_price(object.getString("shop_mem_price"));
						step.setCat_name(object.getString("cat_name"));
						step.setGoods_pay_method(object.getString("pay_method"));
						step.setOrder_time(object.getString("order_time"));
						step.setOrder_number(object.getString("order_number"));
						// Unlike the single-item reply, every cart item must carry package_id and
						// package_name, or getString throws and the screen closes.
						step.setPackage_id(object.getString("package_id"));
						step.setPackage_name(object.getString("package_name"));
						buySteps.add(step);
					}
					//设置适配器
					BuyStepAdapter mBuyStepAdapter = new BuyStepAdapter(this,buySteps);
					mMyListView.setAdapter(mBuyStepAdapter);
				}
				//判断付款方式
				if (step.getPay_method() != null && !step.getPay_method().equals("") && step.getPay_method().equals("0")) {
					radioButtonZaiPay.setVisibility(View.VISIBLE);
					radioButtonISOffPay.setVisibility(View.VISIBLE);
					payMethod = "1";
				}else if (step.getPay_method() != null && !step.getPay_method().equals("") && step.getPay_method().equals("1")) {
					radioButtonZaiPay.setVisibility(View.VISIBLE);
					radioButtonISOffPay.setVisibility(View.GONE);
					payMethod = step.getPay_method();
				}else if (step.getPay_method() != null && !step.getPay_method().equals("") && step.getPay_method().equals("2")) {
					radioButtonISOffPay.setChecked(true); 
					radioButtonZaiPay.setVisibility(View.GONE);
					radioButtonISOffPay.setVisibility(View.VISIBLE);
					payMethod = step.getPay_method();
				}
				//显示配送费 和用户的积分
				userNameIntegral.setText(application.getIntegral());
				textViewGoodsFreight.setText("￥" + step.getTotal_price());
				//判断用户积分是什么
				userImport = userNameIntegralImport.getText().toString();
				if (userImport.length() > 0) {
					//计算兑换的积分的钱数
					double payable = getIntegralRedeemRatio(userImport,step.getIntegral_rate(),step.getTotal_price());
					textviewAllPrice.setText("￥" + payable);
				}else {
					textviewAllPrice.setText("￥" + step.getTotal_price());
				}
			}else {
				if (!jsonObject.isNull("error_info")) {
					String error_info = jsonObject.getString("error_info");
					Toast.makeText(this,error_info, Toast.LENGTH_SHORT).show();
					finish();
				}
			}
			//关闭动画效果
			frame.stop();
			framebyLayout.setVisibility(View.GONE);
		} catch (JSONException e) {
			e.printStackTrace();
			//关闭动画效果
			Toast.makeText(BuyStepActivity.this,"数据出错，请退出重试", Toast.LENGTH_SHORT).show();
			frame.stop();
			framebyLayout.setVisibility(View.GONE);
			finish();
		}
	}
	//按钮的监听
	class ButtonListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			//返回键
			if (v.getId() == R.id.backRelative) {
				finish();
			}
			//生成订单
			else if (v.getId() == R.id.buttonSendBuyStep) {
				String name = mConsigneeUserName.getText().toString();
				String phone = mConsigneeTel.getText().toString();
				String address = mConsigneeAddress.getText().toString();
				// The format is checked before the emptiness checks, but its result is only used
				// once the phone is known to be non-empty.
				boolean isPhone = CityCacheData.isPhoneNumberValid(phone);
				if (name != null && !name.equals("")) {
					if (phone != null && !phone.equals("")) {
						if (isPhone) {
							if (address != null && !address.equals("")) {
								//用户的积分
								userImport = userNameIntegralImport.getText().toString();
								if (userImport != null && !userImport.equals("")) {
									//判断输入的积分是不是小于用户的积分
									if (Integer.valueOf(userImport) <= Integer.valueOf(application.getIntegral())) {
										//创建订单
										sendWebCreateIndent(name, phone, address, userImport);
									}else {
										// Clearing the field fires the watcher with empty text,
										// which resets the redeemed amount and total.
										userNameIntegralImport.setText("");
										Toast.makeText(BuyStepActivity.this, "你的积分不够", Toast.LENGTH_SHORT).show();
									}
								}else {
									//创建订单
									sendWebCreateIndent(name, phone, address, userImport);
								}
							}else {
								Toast.makeText(BuyStepActivity.this, "收货人地址不能为空", Toast.LENGTH_SHORT).show();
							}
						}else {
							Toast.makeText(BuyStepActivity.this, "收货人电话格式不正确", Toast.LENGTH_SHORT).show();
						}
					}else {
						Toast.makeText(BuyStepActivity.this, "收货人电话不能为空", Toast.LENGTH_SHORT).show();
					}
				}else {
					Toast.makeText(BuyStepActivity.this, "收货人姓名不能为空", Toast.LENGTH_SHORT).show();
				}
			}
			//支付方式
			else if (v.getId() == R.id.radioButtonZaiPay) {
				// These clicks only update the code sent with the order; the displayed total does
				// not change.
				payMethod = "1";
			}
			//支付方式
			else if (v.getId() == R.id.radioButtonISOffPay) {
				payMethod = "2";
			}
			//单个商品的详情
			else if (v.getId() == R.id.singleLayout) {
				// The detail page receives the ids from the parsed reply, so this relies on step
				// having been filled.
				Intent intent = new Intent(BuyStepActivity.this,GoodsDetailedActivity.class);
				intent.putExtra("typeID", step.getType_id());
				intent.putExtra("goodsID", step.getShop_id());
				intent.putExtra("package_id", step.getPackage_id());
				startActivity(intent);
			}
		}
	}
	//输入积分的监听
	class EditTextIntegralImport implements TextWatcher{
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			temp = s;
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			String integral = userNameIntegralImport.getText().toString();
			// Nothing to price until the order's reply has filled step.
			if (step == null) {
				return;
			}
			if (integral.length() > 0) {
				// The input is checked against the order's integral_total from the reply. Going
				// over shows a toast, resets the display, and clears the field, which calls this
				// method again with empty text.
				if (Long.valueOf(integral) <= Integer.valueOf(step.getIntegral_total())) {
					// For the offline pay method ("2") redemption is not priced, and both amounts
					// show ￥0.00.
					if (step.getPay_method() != null && !step.getPay_method().equals("") && !step.getPay_method().equals("2")) {
						//计算兑换的积分的钱数
						double payable = getIntegralRedeemRatio(integral,step.getIntegral_rate(),step.getTotal_price());
						textviewAllPrice.setText("￥" + payable);
					}else {
						userNameRedeemIntegral.setText("￥0.00");
						textviewAllPrice.setText("￥0.00");
					}
				}else {
					Toast.makeText(BuyStepActivity.this, "你的积分不够,请输入正确的积分", Toast.LENGTH_SHORT).show();
					userNameRedeemIntegral.setText("￥0.00");
					textviewAllPrice.setText("￥" + step.getTotal_price());
					userNameIntegralImport.setText("");
				}
			}else {
				userNameRedeemIntegral.setText("￥0.00");
				textviewAllPrice.setText("￥" + step.getTotal_price());
			}
		}
		@Override
		public void afterTextChanged(Editable s) {
		}
	}
}
