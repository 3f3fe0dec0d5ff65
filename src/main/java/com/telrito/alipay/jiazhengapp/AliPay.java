/*
 * Turns the four goods values into one quoted key=value order string, runs the Alipay SDK PayTask
 * on a new background thread, pulls resultStatus and memo out of the returned text and hands them
 * to the callback on the activity's UI thread. The Activity given to the constructor is used both
 * to create the PayTask and to post the result back.
 */
package com.telrito.alipay.jiazhengapp;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;

/**
 * 支付宝支付：生成订单信息，调用支付宝SDK支付，在UI线程返回支付结果
 */
public class AliPay {

	private Activity activity;
	private OnAliPayResult onAliPayResult;

	/**
	 * 支付结果回调（UI线程）
	 */
	public interface OnAliPayResult {
		/**
		 * @param result     resultStatus：9000支付成功，8000支付确认中，其它为支付失败
		 * @param resultInfo memo：结果说明
		 */
		void onSuccessful(String result, String resultInfo);
	}

	public AliPay(Activity activity, OnAliPayResult onAliPayResult) {
		this.activity = activity;
		this.onAliPayResult = onAliPayResult;
	}

	/**
	 * 支付
	 *
	 * @param subject     商品名称
	 * @param body        商品详情
	 * @param price       商品金额
	 * @param tradeNumber 商户订单号
	 */
	public void payMoney(String subject, String body, String price, String tradeNumber) {
		// Built on the calling thread, and final so the worker Runnable can capture it.
		final String orderInfo = getOrderInfo(subject, body, price, tradeNumber);
		new Thread(new Runnable() {
			@Override
			public void run() {
				//支付宝SDK的支付调用会阻塞，必须在子线程中执行
				PayTask payTask = new PayTask(activity);
				String payResult = payTask.pay(orderInfo, true);
				final String resultStatus = getValue(payResult, "resultStatus");
				final String memo = getValue(payResult, "memo");
				// The result is posted through the activity rather than passed on directly, so the
				// listener runs on the UI thread and may touch views.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						onAliPayResult.onSuccessful(resultStatus, memo);
					}
				});
			}
		}).start();
	}

	/**
	 * 创建订单信息
	 */
	private String getOrderInfo(String subject, String body, String price, String tradeNumber) {
		// Each value is wrapped in double quotes and joined with & as given, so tradeNumber A1
		// yields out_trade_no="A1".
		String orderInfo = "out_trade_no=\"" + tradeNumber + "\"";
		orderInfo += "&subject=\"" + subject + "\"";
		orderInfo += "&body=\"" + body + "\"";
		orderInfo += "&total_fee=\"" + price + "\"";
		orderInfo += "&service=\"mobile.securitypay.pay\"";
		orderInfo += "&payment_type=\"1\"";
		orderInfo += "&_input_charset=\"utf-8\"";
		return orderInfo;
	}

	/**
	 * 从支付结果串 resultStatus={9000};memo={...};result={...} 中取出某项的值
	 */
	private String getValue(String payResult, String key) {
		if (payResult != null) {
			for (String item : payResult.split(";")) {
				// For key resultStatus (12 chars) and item resultStatus={9000}, the value starts
				// at index 14 and stops before the closing brace, giving 9000.
				if (item.startsWith(key + "={") && item.endsWith("}")) {
					return item.substring(key.length() + 2, item.length() - 1);
				}
			}
		}
		// Null input or no matching item gives an empty string, so the callback gets text rather
		// than null.
		return "";
	}
}
