/*
 * Registration screen where the user enters a phone number, an SMS code, a password and its
 * confirmation, then posts them to the server through Volley. The code view asks the server to
 * send an SMS to the phone and hands itself to MyCount. The register button runs the field checks
 * and, if all pass, posts mobile, pwd and code while a blocking dialog is shown. Both requests
 * need the queue and dialog that onResume creates, so neither can run before the first resume.
 * Each server reply is JSON whose "status" of "1" selects the "info" text and any other value the
 * "error_info" text.
 */
package com.telrito.jiazhengapp;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.telrito.jiazhengapp.util.CityCacheData;
import com.telrito.jiazhengapp.util.DataConstant;
import com.telrito.jiazhengapp.util.MyCount;
import com.telrito.jiazhengapp.util.MyLogingDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册页面
 */
public class RegisterActivity extends BaseActivity {

	private RelativeLayout backRelative;
	private EditText nameEdit;
	private EditText captchaEdit;
	private EditText passEdit;
	private EditText notarizePassWore;
	private Button registerButton;
	private TextView captchaView;

	/**
	 * Read again on every resume; used only for getURLport(), which is the base URL both requests
	 * append their endpoint to.
	 */
	private JiaZhengApplication application;

	private RequestQueue requestQueue;
	private MyLogingDialog dialog;
	/**
	 * Holds only the most recently started MyCount, so onDestroy can cancel it; it stays null
	 * until the code view passes its checks.
	 */
	private MyCount count;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);

		backRelative = (RelativeLayout) findViewById(R.id.backRelative);
		nameEdit = (EditText) findViewById(R.id.nameEdit);
		captchaEdit = (EditText) findViewById(R.id.captchaEdit);
		passEdit = (EditText) findViewById(R.id.passEdit);
		notarizePassWore = (EditText) findViewById(R.id.notarizePassWore);
		registerButton = (Button) findViewById(R.id.registerButton);
		captchaView = (TextView) findViewById(R.id.captchaView);

		// The two views get separate ButtonListener instances; each one branches on the clicked
		// view's id, so one class serves both.
		registerButton.setOnClickListener(new ButtonListener());
		captchaView.setOnClickListener(new ButtonListener());
		backRelative.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RegisterActivity.this.finish();
			}
		});
	}

	/**
	 * The first resume builds the request queue and loading dialog; later resumes keep them, so a
	 * callback dismisses the dialog it showed. The queue is stopped in onDestroy.
	 */
	protected void onResume() {
		super.onResume();
		application = (JiaZhengApplication) getApplication();
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(this);
		}
		if (dialog == null) {
			dialog = new MyLogingDialog(this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		requestQueue.stop();
		if (count != null) {
			count.cancel();
		}
	}

	/**
	 * 发送短信验证码接口
	 * 
	 * @param phone
	 */
	private void sendSMSservicer(final String phone) {
		// Posts only the phone number and shows whatever message the server returns; the loading
		// dialog is not used, so the form stays usable while the SMS request runs.
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				application.getURLport() + DataConstant.MESSAGE,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						if (response != null) {
							try {
								JSONObject jsonObject = new JSONObject(response);
								// Only the exact string "1" counts as success; any other status
								// shows the server's error_info text instead.
								if (jsonObject.getString("status").equals("1")) {
									String inop = jsonObject.getString("info");
									Toast.makeText(RegisterActivity.this,
											inop, Toast.LENGTH_SHORT).show();
								} else {
									String errorInop = jsonObject
											.getString("error_info");

									Toast.makeText(RegisterActivity.this,
											errorInop, Toast.LENGTH_SHORT)
											.show();
								}
							} catch (JSONException e) {
								// A reply that is not JSON, or that lacks the key being read, ends
								// here and is only logged, so the user sees no message.
								e.printStackTrace();
							}
						}
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError volleyError) {
						Toast.makeText(RegisterActivity.this, "网络连接出错，请稍后重试",
								Toast.LENGTH_SHORT).show();
					}
				}) {
			// Volley sends this map as the form-encoded body of the POST.
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("mobile", phone);
				return map;
			}
		};
		requestQueue.add(stringRequest);
	}

	/**
	 * 发送注册接口 必填项：mobile,code,pwd
	 * 
	 * @param phone
	 */
	private void sendServicerRegister(final String phone, final String pwd,
			final String code) {
		// The dialog is made non-cancelable before the request is queued, so only a callback can
		// close it. Each branch of both listeners below dismisses it, except a null response,
		// which leaves it showing.
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.start();

		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				application.getURLport() + DataConstant.USERREGISTER,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						if (response != null) {
							try {
								JSONObject jsonObject = new JSONObject(response);
								// On success the message is shown and the activity finishes, which
								// returns the user to the previous screen.
								if (jsonObject.getString("status").equals("1")) {
									String inop = jsonObject.getString("info");
									Toast.makeText(RegisterActivity.this,
											inop, Toast.LENGTH_SHORT).show();
									RegisterActivity.this.finish();
									dialog.cancel();
									dialog.dismiss();
								} else {
									String errorInop = jsonObject
											.getString("error_info");

									Toast.makeText(RegisterActivity.this,
											errorInop, Toast.LENGTH_SHORT)
											.show();
									dialog.cancel();
									dialog.dismiss();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								// A malformed reply still dismisses the dialog, so the screen is
								// not left blocked.
								dialog.cancel();
								dialog.dismiss();
							}
						}
					}
				}, new Response.ErrorListener() {
					// Network failures and HTTP errors arrive here; the dialog is dismissed just
					// as in the response branches.
					public void onErrorResponse(VolleyError volleyError) {
						Toast.makeText(RegisterActivity.this, "网络连接出错，请稍后重试",
								Toast.LENGTH_SHORT).show();
						dialog.cancel();
						dialog.dismiss();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("mobile", phone);
				map.put("pwd", pwd);
				map.put("code", code);
				return map;
			}
		};
		requestQueue.add(stringRequest);
	}

	/**
	 * 监听内部类
	 * 
	 */
	class ButtonListener implements View.OnClickListener {
		/**
		 * These are overwritten on every click, so nothing carries over between taps.
		 */
		String phoneName = "";
		boolean phoneBool = false;
		
		@Override
		public void onClick(View v) {
			// The checks run in a fixed order: phone empty, phone format, code, password,
			// confirmation, length, match. The first one that fails shows its toast and stops, and
			// only when every check passes is sendServicerRegister called, with the arguments in
			// the order phone, password, code.
			if (v.getId() == R.id.registerButton) {
				phoneName = nameEdit.getText().toString();
				String captcha = captchaEdit.getText().toString();
				String phonePass = passEdit.getText().toString();
				String phonePassNotarize = notarizePassWore.getText().toString();
				phoneBool = CityCacheData.isPhoneNumberValid(phoneName);
				if (!phoneName.isEmpty()) {
					if (phoneBool == true) {
						if (!captcha.isEmpty()) {
							if (!phonePass.isEmpty()) {
								if (!phonePassNotarize.isEmpty()) {
									if ((phonePass.length() >= 6 && phonePass
											.length() <= 12)
											|| (phonePassNotarize.length() >= 6 && phonePassNotarize
													.length() <= 12)) {
										if (phonePass
												.equals(phonePassNotarize)) {
											sendServicerRegister(phoneName,
													phonePass, captcha);
										} else {
											Toast.makeText(
													RegisterActivity.this,
													"两次输入密码不一致",
													Toast.LENGTH_SHORT).show();
										}
									} else {
										Toast.makeText(RegisterActivity.this,
												"您输入的密码不能小于6位或大于12位",
												Toast.LENGTH_SHORT).show();
									}
								} else {
									Toast.makeText(RegisterActivity.this,
											"确认密码不能为空", Toast.LENGTH_SHORT)
											.show();
								}
							} else {
								Toast.makeText(RegisterActivity.this, "密码不能为空",
										Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(RegisterActivity.this, "验证码不能为空",
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(RegisterActivity.this, "电话号码格式不正确，请重新输入",
								Toast.LENGTH_SHORT).show();
					}	
				} else {
					Toast.makeText(RegisterActivity.this, "电话号码不能为空",
							Toast.LENGTH_SHORT).show();
				}
			} else if (v.getId() == R.id.captchaView) {
				// Requesting a code needs only the same two phone checks that registration uses.
				phoneName = nameEdit.getText().toString();
				phoneBool = CityCacheData.isPhoneNumberValid(phoneName);
				if (!phoneName.isEmpty()) {
					if (phoneBool == true) {
						sendSMSservicer(phoneName);
						// The view becomes unclickable right after the request is queued, so
						// repeated taps cannot send more SMS requests. It is then passed to
						// MyCount with 180000 and 1000, and the new instance is stored in count.
						captchaView.setClickable(false);
						captchaView.setBackgroundResource(R.drawable.captcha_yes_bg);
						count = new MyCount(180000, 1000, captchaView);
						count.start();
					} else {
						Toast.makeText(RegisterActivity.this, "电话号码格式不正确，请重新输入",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(RegisterActivity.this, "电话号码不能为空",
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
}
