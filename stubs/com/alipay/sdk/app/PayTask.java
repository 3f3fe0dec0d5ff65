// Stand-in (small replacement) for PayTask of the Alipay mobile-pay SDK (com.alipay.sdk.app),
// which is not available here: a billing stand-in that never takes money and always answers
// unpaid, as when the user cancels in the cashier (resultStatus 6001). Only tests may make it
// answer otherwise (a Robolectric shadow among the tests).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	public PayTask(Activity activity) {
	}

	/** 支付：在后台线程调用，返回支付结果串 */
	public String pay(String orderInfo, boolean isShowPayLoading) {
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}
}
