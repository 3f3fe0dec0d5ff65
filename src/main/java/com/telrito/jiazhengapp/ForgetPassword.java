/*
 * Runs a password-reset screen where the user requests an SMS code for a phone number and then
 * submits that code with a new password. onCreate binds the layout views and attaches click
 * listeners to back, submit and code-request views. A code request validates the phone, posts it
 * to the SMS endpoint, disables the code view and starts a MyCount on it. A submit runs the field
 * checks in a fixed order, toasting the first failure, then posts mobile, pwd and code while a
 * blocking loading dialog shows; a status of "1" closes the activity. The Volley queue and any
 * MyCount are released in onDestroy.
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

public class ForgetPassword extends BaseActivity {
	
	//头部标题返回
	private RelativeLayout backRelative;
		
	//电话号码
	private EditText nameEdit;
	//验证码
	private EditText captchaEdit;
	//密码
	private EditText passEdit;
	//确认密码
	private EditText confirmPassEdit;
	//提交按钮
	private Button registerButton;
	//短信验证
	private TextView captchaView;
	
	//加载Dialog
	private MyLogingDialog dialog;
	/**
	 * Stays null until the first valid code request assigns it, so teardown must check it before
	 * use.
	 */
	private MyCount count;
	
	/**
	 * Supplies the server base URL through getURLport, which both request builders prepend to
	 * their endpoint constants.
	 */
	private JiaZhengApplication application;
	//请求队列
	private RequestQueue requestQueue;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_forgetpassword);
		
		backRelative = (RelativeLayout) findViewById(R.id.backRelative);
		nameEdit = (EditText) findViewById(R.id.nameEdit);
		captchaEdit = (EditText) findViewById(R.id.captchaEdit);
		passEdit = (EditText) findViewById(R.id.passEdit);
		confirmPassEdit = (EditText) findViewById(R.id.confirmPassEdit);
		registerButton = (Button) findViewById(R.id.registerButton);
		captchaView = (TextView) findViewById(R.id.captchaView);
		
		backRelative.setOnClickListener(new ButtonListener());
		registerButton.setOnClickListener(new ButtonListener());
		captchaView.setOnClickListener(new ButtonListener());
		//请求队列
		application = (JiaZhengApplication) getApplication();
		// One queue for each activity instance, stopped in onDestroy.
		requestQueue = Volley.newRequestQueue(this);
		
		// Created once and reused for every reset submission; each response path of the reset
		// request closes it.
		dialog = new MyLogingDialog(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stopping the queue halts the dispatcher threads that Volley.newRequestQueue started for
		// this activity.
		requestQueue.stop();
		// A null count means no code was ever requested on this screen.
		if (count != null) {
			count.cancel();
		}
	}
	
	//发送短信接口
	private void sendSMSservicer(final String phoneName){
	
		// Posts the phone as form field "mobile"; a JSON reply with status "1" toasts a fixed
		// confirmation, and any other status toasts the server's error_info text.
		StringRequest stringRequest = new StringRequest(Request.Method.POST, application.getURLport() + DataConstant.FIND_PWD_MESSAGE,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						if (response != null) {
							try {
								JSONObject jsonObject = new JSONObject(response);
								// getString throws JSONException if status is absent; the catch
								// below only prints the stack trace, so no toast appears.
								if (jsonObject.getString("status").equals("1")) {
									jsonObject.getString("info");
									Toast.makeText(ForgetPassword.this, "短信验证码已发送到您的手机，请注意查收!", Toast.LENGTH_SHORT).show();
									
								} else {
									String errorInop = jsonObject.getString("error_info");
									Toast.makeText(ForgetPassword.this, errorInop, Toast.LENGTH_SHORT).show();
								}
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Any Volley failure, such as a timeout or a non-2xx reply, lands here
						// with a generic network message.
						Toast.makeText(ForgetPassword.this, "网络连接出错，请稍后重试", Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("mobile", phoneName);
				return params;
			}
		};
		requestQueue.add(stringRequest);
	}
	
	//提交找回密码请求
	private void sendServicerResetPassword(final String phoneName, final String phonePass, final String captcha){
		
		// The dialog goes up before the request and cannot be dismissed by touch or back, so every
		// listener branch below must call cancel and dismiss itself.
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.start();
		
		StringRequest stringRequest = new StringRequest(Request.Method.POST, application.getURLport() + DataConstant.FIND_PWD_ACTION,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						if (response != null) {
							try {
								JSONObject jsonObject = new JSONObject(response);
								if (jsonObject.getString("status").equals("1")) {
									String modify_info = jsonObject.getString("info");
									Toast.makeText(ForgetPassword.this, modify_info, Toast.LENGTH_SHORT).show();
									
									// finish is requested first; the dialog is still closed right
									// after, since the activity only goes away later.
									finish();
									dialog.cancel();
									dialog.dismiss();
								} else {
									String errorInop = jsonObject.getString("error_info");
									Toast.makeText(ForgetPassword.this, errorInop, Toast.LENGTH_SHORT).show();
									
									dialog.cancel();
									dialog.dismiss();
								}
								
							} catch (JSONException e) {
								e.printStackTrace();
								dialog.cancel();
								dialog.dismiss();
							}
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Closes the dialog on network failure so the user can retry the submit.
				Toast.makeText(ForgetPassword.this, "网络连接出错，请稍后重试", Toast.LENGTH_SHORT).show();
				
				dialog.cancel();
				dialog.dismiss();
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("mobile", phoneName);
				params.put("pwd", phonePass);
				params.put("code", captcha);
				return params;
			}
		};
		requestQueue.add(stringRequest);
	}
	
	/**
	 * onCreate creates a separate instance for each of the three views, so these fields are not
	 * shared between clicks on different views.
	 */
	class ButtonListener implements View.OnClickListener{
		
		//验证手机号码
		private boolean phoneBool;
		
		private String phoneName;
		private String captcha;
		private String phonePass;
		private String phoneConfirmPass;

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.backRelative) {
				finish();
			}else if (v.getId() == R.id.registerButton) {
				
				phoneName = nameEdit.getText().toString();
				captcha = captchaEdit.getText().toString();
				
				phonePass = passEdit.getText().toString();
				phoneConfirmPass = confirmPassEdit.getText().toString();
				
				// This local shadows the phoneBool field, which only the code-request branch
				// assigns.
				boolean phoneBool = CityCacheData.isPhoneNumberValid(phoneName);
				// Checks run in order: phone empty, phone format, code empty, password empty,
				// confirm empty, length, then equality; only the first failure is toasted.
				if (!phoneName.isEmpty()) {
					if (phoneBool) {
						if (!captcha.isEmpty()) {
							if (!phonePass.isEmpty()) {
								if (!phoneConfirmPass.isEmpty()) {
									// The length rule passes when either field is 6 to 12
									// characters, for example password "12345" with confirm
									// "123456" passes here and is then rejected by the equality
									// check with the mismatch toast.
									if ((phonePass.length() >= 6 && phonePass.length() <= 12) || (phoneConfirmPass.length() >= 6 && phoneConfirmPass.length() <= 12)) {
										
										if (phonePass.equals(phoneConfirmPass)) {
											//请求服务器
											sendServicerResetPassword(phoneName, phonePass, captcha);
											
										}else {
											Toast.makeText(ForgetPassword.this, "两次输入密码不一致", Toast.LENGTH_SHORT).show();
										}
										
									}else {
										Toast.makeText(ForgetPassword.this, "您输入的密码不能小于6位或大于12位", Toast.LENGTH_SHORT).show();
									}
								}else {
									Toast.makeText(ForgetPassword.this, "确认密码不能为空", Toast.LENGTH_SHORT).show();
								}
							}else {
								Toast.makeText(ForgetPassword.this, "密码不能为空", Toast.LENGTH_SHORT).show();
							}
						}else {
							Toast.makeText(ForgetPassword.this, "验证码不能为空", Toast.LENGTH_SHORT).show();
						}
					}else {
						Toast.makeText(ForgetPassword.this, "电话号码格式不正确，请重新输入", Toast.LENGTH_SHORT).show();
					}
				}else {
					Toast.makeText(ForgetPassword.this, "用户名不能为空", Toast.LENGTH_SHORT).show();
				}
				
			}else if (v.getId() == R.id.captchaView) {
				phoneName = nameEdit.getText().toString();
				phoneBool = CityCacheData.isPhoneNumberValid(phoneName);
				if (!phoneName.isEmpty()) {
					if (phoneBool) {
						// The request is queued asynchronously, so the code view is disabled
						// before any reply arrives.
						sendSMSservicer(phoneName);
						
						// Making the view unclickable keeps repeated taps from sending more SMS
						// requests while the count runs.
						captchaView.setClickable(false);
						captchaView.setBackgroundResource(R.drawable.captcha_yes_bg);
						// Each successful tap replaces count, so onDestroy only cancels the most
						// recent instance.
						count = new MyCount(60000, 1000, captchaView);
						count.start();
					}else {
						Toast.makeText(ForgetPassword.this, "电话号码格式不正确，请重新输入", Toast.LENGTH_SHORT).show();
					}
				}else {
					Toast.makeText(ForgetPassword.this, "电话号码不能为空", Toast.LENGTH_SHORT).show();
				}
			}
		}
		
	}
}
