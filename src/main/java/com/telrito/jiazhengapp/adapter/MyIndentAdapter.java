/*
 * Backs the order list: each row shows one order's time, number, total price and a nested list of
 * its goods, and the controls shown depend on the order's state string. The delete and cancel
 * links confirm in a dialog and then pass the order number to the fragment. The pay button builds
 * a summary of goods names and works out the amount. It shows a confirmation dialog and then
 * starts an AliPay payment whose result comes back to AliPayDataResult. On a "9000" result the
 * trade number is posted to the server and a result dialog redraws the list. payingPosition links
 * a tap to its later payment callback, and enteredAmounts keeps typed amounts while rows are
 * recycled.
 */
package com.telrito.jiazhengapp.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.telrito.alipay.jiazhengapp.AliPay;
import com.telrito.jiazhengapp.R;
import com.telrito.jiazhengapp.entity.MyIndent;
import com.telrito.jiazhengapp.entity.MyIndentGoods;
import com.telrito.jiazhengapp.fragment.MyIndentFragment;
import com.telrito.jiazhengapp.util.DataConstant;
import com.telrito.jiazhengapp.util.FramebyFrame;
import com.telrito.jiazhengapp.util.MyListView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyIndentAdapter extends BaseAdapter {

	private List<MyIndent> indents;
	private AliPay aliPay;
	private Context context;
	private MyIndentFragment fragment;
	private LinearLayout fragmentLayout;
	private FramebyFrame frame;
	private MyIndent indent;
	/**
	 * Typed amounts keyed by row position, not by order number, so the text comes back when a
	 * recycled view is bound to the same position again; it is filled only by the row watchers.
	 */
	private HashMap<Integer, String> enteredAmounts = new HashMap<Integer, String>();
	private List<MyIndentGoods> list;
	private String integral_rate;
	/**
	 * Set on each pay tap and read by AliPayDataResult, so only the most recent tap's order gets
	 * its trade number posted when a payment succeeds.
	 */
	private int payingPosition;
	private CharSequence temp;
	public MyIndentAdapter(Context context, Map<String, List<MyIndent>> map,
			MyIndentFragment fragment, LinearLayout fragmentLayout,
			FramebyFrame frame) {
		super();
		this.context = context;
		this.fragment = fragment;
		this.fragmentLayout = fragmentLayout;
		this.frame = frame;
		// Only the list under the "orderOne" key is shown; any other entries of the map are
		// ignored.
		this.indents = map.get("orderOne");
	}

	public int getCount() {
		return indents.size();
	}

	public Object getItem(int index) {
		return indents.get(index);
	}

	public long getItemId(int id) {
		return id;
	}

	public void setIntegralRate(String integral_rate) {
		this.integral_rate = integral_rate;
	}
	
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.order_item, null);
			holder = new ViewHolder();
			// 项目图片
			holder.imageGoodsPic = (ImageView) convertView
					.findViewById(R.id.imageGoodsPic);
			// 订单时间
			holder.textOrderAddTime = (TextView) convertView
					.findViewById(R.id.textOrderAddTime);
			// 商品店铺名
			holder.textOrderStoreName = (TextView) convertView
					.findViewById(R.id.textOrderStoreName);
			// 订单编号
			holder.textOrderSN = (TextView) convertView
					.findViewById(R.id.textOrderSN);
			// 商品价格
			holder.textGoodsPrice = (TextView) convertView
					.findViewById(R.id.textGoodsPrice);
			// 商品件数
			holder.textGoodsNUM = (TextView) convertView
					.findViewById(R.id.textGoodsNUM);
			// 商品名字
			holder.textGoodsName = (TextView) convertView
					.findViewById(R.id.textGoodsName);
			// 快递费
			holder.textOrderShippingFee = (TextView) convertView
					.findViewById(R.id.textOrderShippingFee);
			// 订单总价格
			holder.textOrderAllPrice = (TextView) convertView
					.findViewById(R.id.textOrderAllPrice);
			// 订单状态
			holder.textOrderSuccess = (TextView) convertView
					.findViewById(R.id.textOrderSuccess);
			// 订单操作
			holder.textOrderOperation = (TextView) convertView
					.findViewById(R.id.textOrderOperation);
			// 立即付款或删除
			holder.buttonFuKuan2 = (Button) convertView
					.findViewById(R.id.buttonFuKuan2);

			holder.myListView = (MyListView) convertView
					.findViewById(R.id.myListView);
			// 删除
			holder.imageCartDetele = (ImageView) convertView
					.findViewById(R.id.imageCartDetele);
			// 输入框
			holder.userNameIntegralImport = (EditText) convertView
					.findViewById(R.id.userNameIntegralImport);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Shared field, overwritten on every bind; the click listeners below read
		// indents.get(position) again instead of relying on it.
		indent = indents.get(position);
		holder.textOrderAddTime.setText("订单时间：" + indent.getOrder_time());
		holder.textOrderSN.setText("订单编号：" + indent.getOrder_number());
		holder.textOrderAllPrice.setText("￥" + indent.getTotal_price());
		// 订单状态
		if (indent.getOrder_state().equals("0")) {
			holder.textOrderSuccess.setText("等待买家付款");
			holder.imageCartDetele.setVisibility(View.VISIBLE);// 显示删除按钮
			holder.textOrderOperation.setVisibility(View.VISIBLE);
			holder.buttonFuKuan2.setVisibility(View.VISIBLE);
			holder.textOrderAllPrice.setVisibility(View.VISIBLE);
			holder.userNameIntegralImport.setVisibility(View.GONE);
			holder.buttonFuKuan2.setText("订单支付");
		} else if (indent.getOrder_state().equals("1")) {
			holder.textOrderSuccess.setText("买家已付款");
			holder.imageCartDetele.setVisibility(View.GONE);// 隐藏删除按钮
			holder.textOrderOperation.setVisibility(View.GONE);
			holder.buttonFuKuan2.setVisibility(View.GONE);
			holder.textOrderAllPrice.setVisibility(View.VISIBLE);
			holder.userNameIntegralImport.setVisibility(View.GONE);
		} else if (indent.getOrder_state().equals("2")) {
			holder.textOrderSuccess.setText("买家已取消");
			holder.imageCartDetele.setVisibility(View.VISIBLE);// 显示删除按钮
			holder.textOrderOperation.setVisibility(View.GONE);
			holder.buttonFuKuan2.setVisibility(View.GONE);
			holder.textOrderAllPrice.setVisibility(View.VISIBLE);
			holder.userNameIntegralImport.setVisibility(View.GONE);
		} else if (indent.getOrder_state().equals("3")) {
			holder.textOrderSuccess.setText("交易中");
			holder.imageCartDetele.setVisibility(View.GONE);// 隐藏删除按钮
			holder.textOrderOperation.setVisibility(View.GONE);
			holder.buttonFuKuan2.setVisibility(View.GONE);
			holder.textOrderAllPrice.setVisibility(View.VISIBLE);
			holder.userNameIntegralImport.setVisibility(View.GONE);
		} else if (indent.getOrder_state().equals("4")) {
			holder.textOrderSuccess.setText("交易成功");
			holder.imageCartDetele.setVisibility(View.VISIBLE);// 显示删除按钮
			holder.textOrderOperation.setVisibility(View.GONE);
			holder.buttonFuKuan2.setVisibility(View.GONE);
			holder.textOrderAllPrice.setVisibility(View.VISIBLE);
			holder.userNameIntegralImport.setVisibility(View.GONE);
			holder.textOrderAllPrice.setText("￥" + indent.getTotal_price());
		}else if (indent.getOrder_state().equals("5")){
			holder.textOrderSuccess.setText("货到付款");
			holder.imageCartDetele.setVisibility(View.GONE);// 隐藏删除按钮
			holder.textOrderOperation.setVisibility(View.VISIBLE);
			holder.buttonFuKuan2.setVisibility(View.VISIBLE);
			holder.textOrderAllPrice.setVisibility(View.GONE);
			holder.userNameIntegralImport.setVisibility(View.VISIBLE);
			holder.buttonFuKuan2.setText("请服务结束后，提交付款");
		}
		// Underlined blue text makes the cancel label look like a link; it is applied on every
		// bind, whatever the state.
		holder.textOrderOperation.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		holder.textOrderOperation.setTextColor(Color.BLUE);
		// The goods JSON is parsed again on every bind, and the nested adapter gets this order's
		// total price.
		list = getGoodsJsonData(indent.getGoods_data());
		
		MyIndentGoosdAdapter adapter = new MyIndentGoosdAdapter(context, list);
		adapter.setUserIntegral(indents.get(position).getTotal_price());
		holder.myListView.setAdapter(adapter);
		// A recycled row drops the watcher of the order it showed before.
		holder.userNameIntegralImport.removeTextChangedListener(holder.watcher);
		// Writes each edit into enteredAmounts under this row's position. Because the watcher is
		// attached before the setText below, restoring the text also stores it again, and a row
		// with nothing saved stores "", which the pay check treats as empty.
		holder.watcher = new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				temp = s;
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				enteredAmounts.put(position,s.toString());
				
			}
		};
		holder.userNameIntegralImport.addTextChangedListener(holder.watcher);
		if (enteredAmounts.get(position) != null) {
			holder.userNameIntegralImport.setText(enteredAmounts.get(position));
		} else {
			holder.userNameIntegralImport.setText("");
		}
		holder.imageCartDetele.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 确认后删除订单
				new AlertDialog.Builder(context)
				.setTitle("提示信息")
				.setMessage("你确定要删除此订单吗")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The delete path passes "0" and the cancel path below passes "1", with
						// the order number read from the list at click time.
						fragment.setCancelAndAelete("0",indents.get(position).getOrder_number());
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						dialog.dismiss();
					}
				})
				.create().show();
				
			}
		});
		holder.textOrderOperation.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 确认后取消订单
				new AlertDialog.Builder(context)
				.setTitle("提示信息")
				.setMessage("你确定要取消此订单吗")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						fragment.setCancelAndAelete("1", indents.get(position).getOrder_number());
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						dialog.dismiss();
					}
				})
				.create().show();
			}
		});
		
		// 立即付款
		final ViewHolder holder1 = holder;
		// The listener reads holder1 (the final copy of holder) to learn whether the amount input
		// is visible, which happens only in state "5".
		holder.buttonFuKuan2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Must be set before the payment starts so the callback can find this order's
				// trade number.
				payingPosition=position;
				// A new AliPay is created on each tap and assigned to the field before
				// showPriceDialog uses it in its confirm button.
				aliPay = new AliPay((Activity) context,
						new AliPayDataResult());
				 String goodsName = "";
				 
				 String goodsNameData = "";
				MyIndent indent = indents.get(position);
				List<MyIndentGoods> list = getGoodsJsonData_name(indent
						.getGoods_data());
				// Each name is added with a leading comma, and goodsNameData drops that first
				// character. For names A and B, goodsName becomes ",A,B" and goodsNameData becomes
				// "A,B"; an empty goods list leaves goodsNameData as "".
				for(int i = 0;i< list.size();i++){
					goodsName = goodsName + ","+ list.get(i).getCat_name();
					goodsNameData= goodsName.substring(1,goodsName.length());
				}
				// With more than one item a count suffix is added, so "A,B" becomes "A,B等2种商品".
				if(list.size()>1){
					goodsName=goodsName+"等"+list.size()+"种商品";
					goodsNameData=goodsNameData+"等"+list.size()+"种商品";
					Log.d("goodsName", "goodsName>>>>>>>>1>"+goodsName);
					Log.d("goodsNameData", "goodsNameData>>>>>>>>1>"+goodsNameData);
					
				}else{
					Log.d("goodsName", "goodsName>>>>>>>>2>"+goodsName);
					Log.d("goodsNameData", "goodsNameData>>>>>>>>2>"+goodsNameData);
				}
				
				if(holder1.userNameIntegralImport.getVisibility()==View.VISIBLE ){
					// Empty input and a lone "." are refused with a toast before any parsing is
					// tried.
					if(enteredAmounts.get(position)!=null&&!enteredAmounts.get(position).equals("")&&!enteredAmounts.get(position).equals(".")){
						String enteredAmount = enteredAmounts.get(position);
						// Subtracting the negated total adds the total to the entered amount:
						// entered "100" with total "-20.5" gives 100 + (-20.5) = 79.5, which is
						// formatted below as "79.50".
						double payable = Double.parseDouble(enteredAmount)-(-Double.parseDouble(indents.get(position) .getTotal_price()));
						Log.d("Price", "Price>>>>>>>>>"+payable);
						DecimalFormat df = new DecimalFormat("0.00");  
						String douPrice = df.format(payable);
						Log.d("douPrice", "douPrice>>>>>>>>>"+douPrice);
						String integralPrice = "0.00";
						// A total that contains "-" has its first character removed to show as the
						// points deduction, so "-20.5" is shown as "20.5"; otherwise "0.00" is
						// shown.
						if(indents.get(position).getTotal_price().contains("-")){
							 integralPrice = indents.get(position).getTotal_price().substring(1, indents.get(position).getTotal_price().length());
							Log.d("str", "str>>>>>>>>>"+integralPrice);
						}
						
						// The formatted amount is used both as the price shown and as the price
						// sent to AliPay, and goodsNameData is used as both the subject and the
						// body.
						showPriceDialog(goodsNameData, goodsNameData, douPrice, indents.get(position)
						.getTrade_number(),douPrice,indents.get(position).getUse_integral(),integralPrice,
						"\n请确认服务已结束，再提交付款！");
					}else{
						Toast.makeText(context, "总价不能为空", Toast.LENGTH_SHORT).show();
					}
				}else{
				// The points deduction is the order's used points times integral_rate, for example
				// 200 × 0.01 = 2.00. setIntegralRate must have been given a numeric string before
				// this branch runs.
				double integralValue = Double.valueOf(indents.get(position).getUse_integral())*Double.valueOf(integral_rate);
				DecimalFormat df = new DecimalFormat("0.00");  
				String integralPrice = df.format(integralValue);
				Log.d("indents.get(position).getTrade_number()", "indents.get(position).getTrade_number()>>>>"+indents.get(position).getTrade_number());
				showPriceDialog(goodsNameData, goodsNameData, indents.get(position).getTotal_price(), indents.get(position).getTrade_number(),indents.get(position).getTotal_price(),indents.get(position).getUse_integral(),integralPrice,"");
				
				}
			}

		});
		return convertView;
	}

	/**
	 * Displays Price but sends goodsPrice to payMoney; both callers pass the same value for the
	 * two. The dialog cannot be cancelled, so the user has to confirm or cancel.
	 */
	private void showPriceDialog(String goodsName, String goodsContext,
			String goodsPrice, String tradeNumber, String Price, String integral, String integralPrice, String text) {
		Log.d("goodsName", "goodsName>>>>>>>>>>>>>>>>><<<<"+goodsName);
		Log.d("goodsContext", "goodsContext>>>>>>>>>>>>>>>>><<<<"+goodsContext);
		Log.d("goodsPrice", "goodsPrice>>>>>>>>>>>>>>>>><<<<"+goodsPrice);
		Log.d("tradeNumber", "tradeNumber>>>>>>>>>>>>>>>>><<<<"+tradeNumber);
		final View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_paysucceed, null);
		TextView payResultText = (TextView) view
				.findViewById(R.id.payResultText);
		TextView payContextText = (TextView) view.findViewById(R.id.payContext);
		payResultText.setText("本次应付金额\n" + Price+"元");
		payContextText.setText("本次使用积分："+integral+",本次积分抵用："+integralPrice+text);
		new AlertDialog.Builder(context)
				.setTitle("支付提示信息")
				.setView(view)
				.setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Log.d("tradeNumber", "tradeNumber>>>>>>>>>>>>>>>>><<<<0>>"+tradeNumber);
						// Uses the aliPay field, so it pays through the instance created by the
						// most recent pay tap.
						aliPay.payMoney(goodsName, goodsContext, goodsPrice,
								tradeNumber);
						dialog.dismiss();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();
					}
				}).create().show();
		
	
	
	}

	/**
	 * Holds the row's views and its current watcher, so the watcher can be removed before the row
	 * is bound to another position.
	 */
	class ViewHolder {
		ImageView imageGoodsPic, imageCartDetele;
		TextView textOrderAddTime, textOrderStoreName, textOrderSN,
				textGoodsPrice, textGoodsNUM, textGoodsName,
				textOrderShippingFee, textOrderAllPrice, textOrderSuccess,textOrderOperation;
		Button buttonFuKuan2;
		MyListView myListView;
		EditText userNameIntegralImport;
		TextWatcher watcher;
	}

	/**
	 * "9000" goes on to notify the server, "8000" shows a pending message, and every other code
	 * shows a failure message that asks the user to pay again.
	 */
	class AliPayDataResult implements AliPay.OnAliPayResult {

		@Override
		public void onSuccessful(String result, String resultInfo) {
			if (result.equals("9000")) {
				sendPaySucceedData(indents.get(payingPosition).getTrade_number());
			} else if (result.equals("8000")) {
				showDialog("支付正在确认中...",
						"请等待支付确认，稍候请查看订单状态！");
			} else {
				showDialog("支付失败！",
						"支付失败,请检查是否未安装支付宝客户端或其它原因！确认后请重新提交付款");
			}
		}
	}

	/**
	 * Both buttons call notifyDataSetChanged, which redraws the rows from the current indents list
	 * but does not fetch new data.
	 */
	private void showDialog(String payResult, String payContext) {
		// 支付结果
		final View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_paysucceed, null);
		TextView payResultText = (TextView) view
				.findViewById(R.id.payResultText);
		TextView payContextText = (TextView) view.findViewById(R.id.payContext);
		payResultText.setText(payResult);
		payContextText.setText(payContext);
		new AlertDialog.Builder(context)
				.setTitle("支付提示信息")
				.setView(view)
				.setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						MyIndentAdapter.this.notifyDataSetChanged();
						dialog.dismiss();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						MyIndentAdapter.this.notifyDataSetChanged();
						dialog.dismiss();
					}
				}).create().show();
	}

	/**
	 * Posts the trade number as the form field "trade_number" to the TRADE_SUCCESS path on the
	 * application's base URL, using the fragment's shared request queue.
	 */
	private void sendPaySucceedData(final String dealNumber) {
		Log.v("111111", "" + dealNumber);
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				MyIndentFragment.application.getURLport()
						+ DataConstant.TRADE_SUCCESS,
				new Response.Listener<String>() {

					public void onResponse(String arg0) {
						Log.v("111111", "支付成功返回====>" + arg0);
						if (arg0 != null) {
							try {
								JSONObject jsonObject = new JSONObject(arg0);
								// A "status" of "1" uses the server's "info" text as the dialog
								// headline, and any other status shows the pending message. A body
								// that is not valid JSON or has no "status" is only printed, and
								// no dialog appears.
								if (jsonObject.getString("status").equals("1")) {
									String info = jsonObject.getString("info");
									showDialog(
											info,
											"恭喜你，支付成功！我们会有专门的服务人员上门服务的，谢谢你的支持！");
								} else {
									showDialog("支付正在确认中...",
											"请等待支付确认，稍候请查看订单！");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

					}
				}, new Response.ErrorListener() {

					public void onErrorResponse(VolleyError arg0) {
						// Network failures only show a toast, so the payment result dialog is
						// never shown and the list is not redrawn.
						Toast.makeText(context, "网络连接出错，请刷新重试",
								Toast.LENGTH_SHORT).show();
					}
				}) {
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("trade_number", dealNumber);
				return map;
			}

		};
		MyIndentFragment.requestQueue.add(stringRequest);
	}

	/**
	 * Parses the goods array into entities. getString throws on a missing required key, and the
	 * catch then returns the items parsed so far. For example, a three-item array whose third item
	 * has no "count" gives two items. An unparseable string or an empty array gives an empty list.
	 */
	private List<MyIndentGoods> getGoodsJsonData(String goodsJsonString) {
		List<MyIndentGoods> indentGoods = new ArrayList<MyIndentGoods>();
		try {
			JSONArray jsonArray = new JSONArray(goodsJsonString);
			if (jsonArray.length() > 0) {
				for (int j = 0; j < jsonArray.length(); j++) {
					JSONObject goodsObject = jsonArray.getJSONObject(j);
					MyIndentGoods myIndentGoods = new MyIndentGoods();
					myIndentGoods.setType_id(goodsObject.getString("type_id"));
					myIndentGoods.setShop_id(goodsObject.getString("shop_id"));
					myIndentGoods.setShop_img(goodsObject.getString("shop_img"));
					myIndentGoods.setShop_name(goodsObject.getString("shop_name"));
					myIndentGoods.setCat_name(goodsObject.getString("cat_name"));
					myIndentGoods.setCount(goodsObject.getString("count"));
					myIndentGoods.setShop_price(goodsObject
							.getString("shop_price"));
					myIndentGoods.setShop_mem_price(goodsObject
							.getString("shop_mem_price"));
					myIndentGoods.setShop_state(goodsObject
							.getString("shop_state"));
					// package_id and package_name are optional; when the key is absent or JSON
					// null, the field is left unset.
					if (!goodsObject.isNull("package_id")) {
						myIndentGoods.setPackage_id(goodsObject
								.getString("package_id"));
					}
					if (!goodsObject.isNull("package_name")) {
						myIndentGoods.setPackage_name(goodsObject
								.getString("package_name"));
					}
					indentGoods.add(myIndentGoods);
				}
				return indentGoods;
			} else {

				return indentGoods;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return indentGoods;
	};

	/**
	 * Same parsing as getGoodsJsonData, with the same partial-list result on failure; the pay
	 * button uses it to read each item's cat_name.
	 */
	private List<MyIndentGoods> getGoodsJsonData_name(String goodsJsonString) {
		List<MyIndentGoods> indentGoods = new ArrayList<MyIndentGoods>();
		try {
			JSONArray jsonArray = new JSONArray(goodsJsonString);
			if (jsonArray.length() > 0) {
				for (int j = 0; j < jsonArray.length(); j++) {
					JSONObject goodsObject = jsonArray.getJSONObject(j);
					MyIndentGoods myIndentGoods = new MyIndentGoods();
					myIndentGoods.setType_id(goodsObject.getString("type_id"));
					myIndentGoods.setShop_id(goodsObject.getString("shop_id"));
					myIndentGoods.setShop_img(goodsObject.getString("shop_img"));
					myIndentGoods.setShop_name(goodsObject.getString("shop_name"));
					myIndentGoods.setCat_name(goodsObject.getString("cat_name"));
					myIndentGoods.setCount(goodsObject.getString("count"));
					myIndentGoods.setShop_price(goodsObject
							.getString("shop_price"));
					myIndentGoods.setShop_mem_price(goodsObject
							.getString("shop_mem_price"));
					myIndentGoods.setShop_state(goodsObject
							.getString("shop_state"));
					if (!goodsObject.isNull("package_id")) {
						myIndentGoods.setPackage_id(goodsObject
								.getString("package_id"));
					}
					if (!goodsObject.isNull("package_name")) {
						myIndentGoods.setPackage_name(goodsObject
								.getString("package_name"));
					}
					indentGoods.add(myIndentGoods);
				}
				return indentGoods;
			} else {

				return indentGoods;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return indentGoods;
	};
}
