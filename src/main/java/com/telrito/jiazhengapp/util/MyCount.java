package com.telrito.jiazhengapp.util;

import android.os.CountDownTimer;
import android.widget.TextView;

import com.telrito.jiazhengapp.R;

/**
 * 验证码倒计时
 * 
 */
public class MyCount extends CountDownTimer {
	public TextView view;

	public MyCount(long millisInFuture, long countDownInterval, TextView view) {
		super(millisInFuture, countDownInterval);
		this.view = view;
	}

	@Override
	public void onFinish() {
		// When the countdown finishes, the text is cleared, the background restored and clicking
		// allowed again.
		view.setText("");
		view.setBackgroundResource(R.drawable.captcha_bg);
		view.setClickable(true);
	}

	@Override
	public void onTick(long millisUntilFinished) {
		// Integer division truncates, so 59999 ms remaining shows as "59秒后重发".
		view.setText(millisUntilFinished / 1000 + "秒后重发");
	}

}
