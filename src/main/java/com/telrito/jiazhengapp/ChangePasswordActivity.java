/*
 * Screen that reads a phone number, the old password and the new password twice, checks them in
 * the click handler, and POSTs them with the stored user_key to the BACKPWD path through a Volley
 * queue owned by this activity. A modal loading dialog stays up from sending until a listener
 * closes it. A status of "1" shows the server's info text and closes the screen; any other status
 * shows error_info and keeps the form open.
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
import com.telrito.jiazhengapp.util.MyLogingDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码页面
 */
public class ChangePasswordActivity extends BaseActivity {

	//头部标题返回
	private RelativeLayout backRelative;
	//标题
	private TextView textGoodsTabTitleName;
	//电话号码
	private EditText nameEdit;
	//原密码
	private EditText originalPassEdit;
	//新密码
	private EditText passEdit;
	//确认密码
	private EditText affirmPassEdit;
	//提交按钮
	private Button loginButton;

	//加载Dialog
	private MyLogingDialog dialog;

	/**
	 * Supplies the base URL when the request is built and the user key when Volley asks for the
	 * form fields.
	 */
	private JiaZhengApplication application;
	//请求队列
	private RequestQueue requestQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_changepassword);

		backRelative = (RelativeLayout) findViewById(R.id.backRelative);
		textGoodsTabTitleName = (TextView) findViewById(R.id.textGoodsTabTitleName);
		nameEdit = (EditText) findViewById(R.id.nameEdit);
		originalPassEdit = (EditText) findViewById(R.id.originalPassEdit);
		passEdit = (EditText) findViewById(R.id.passEdit);
		affirmPassEdit = (EditText) findViewById(R.id.affirmPassEdit);
		loginButton = (Button) findViewById(R.id.loginButton);

		textGoodsTabTitleName.setText("修改密码");
		backRelative.setOnClickListener(new ButtonListener());
		loginButton.setOnClickListener(new ButtonListener());

		application = (JiaZhengApplication) getApplication();
		// Each activity gets its own queue, which onDestroy stops.
		requestQueue = Volley.newRequestQueue(this);

		dialog = new MyLogingDialog(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the dispatcher threads that Volley.newRequestQueue started for this screen.
		requestQueue.stop();
	}

	//提交修改密码请求
	private void sendServicerChange(final String phoneName, final String originalPass, final String newPass) {

		dialog.show();
		// Neither an outside touch nor the back key can close the dialog, so only the response or
		// error listener below ends the wait.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.start();

		// The URL is the application's base address joined with the BACKPWD path constant.
		StringRequest stringRequest = new StringRequest(Request.Method.POST, application.getURLport() + DataConstant.BACKPWD,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						if (response != null) {
							try {
								JSONObject jsonObject = new JSONObject(response);
								// status is compared as the string "1"; a missing status, info or
								// error_info key throws JSONException and falls into the catch
								// below.
								if (jsonObject.getString("status").equals("1")) {
									String info = jsonObject.getString("info");
									Toast.makeText(ChangePasswordActivity.this, info, Toast.LENGTH_SHORT).show();

									// finish() only schedules the teardown, so the dialog can
									// still be closed after it.
									finish();
									dialog.cancel();
									dialog.dismiss();
								} else {
									String errorInop = jsonObject.getString("error_info");
									Toast.makeText(ChangePasswordActivity.this, errorInop, Toast.LENGTH_SHORT).show();

									dialog.cancel();
									dialog.dismiss();
								}

							} catch (JSONException e) {
								// A body that is not valid JSON only logs and closes the dialog;
								// no message is shown.
								e.printStackTrace();
								dialog.cancel();
								dialog.dismiss();
							}
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Every Volley failure, whatever its cause, shows the same fixed network message.
				Toast.makeText(ChangePasswordActivity.this, "网络连接出错，请稍后重试", Toast.LENGTH_SHORT).show();

				dialog.cancel();
				dialog.dismiss();
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("user_key", application.getUser_key());
				params.put("mobile", phoneName);
				params.put("pwd", originalPass);
				params.put("newPwd", newPass);
				return params;
			}
		};
		requestQueue.add(stringRequest);
	}

	/**
	 * One class serves both the back area and the submit button and tells them apart by view ID;
	 * onCreate creates a separate instance for each.
	 */
	class ButtonListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.backRelative) {
				finish();
			} else if (v.getId() == R.id.loginButton) {

				String phoneName = nameEdit.getText().toString();
				String originalPass = originalPassEdit.getText().toString();
				String newPass = passEdit.getText().toString();
				String affirmPass = affirmPassEdit.getText().toString();

				// The format result is computed first but is consulted only after the emptiness
				// check.
				boolean phoneBool = CityCacheData.isPhoneNumberValid(phoneName);
				// Checks run in a fixed order and only the first one that fails shows a toast; an
				// empty phone number reports that error even if every password field is empty too.
				if (!phoneName.isEmpty()) {
					if (phoneBool) {
						if (!originalPass.isEmpty()) {
							if (!newPass.isEmpty()) {
								if (!affirmPass.isEmpty()) {
									// Length is counted in chars with both ends inclusive: abcdef
									// (6) passes, abcde (5) fails and abcdefghijklm (13) fails.
									if (newPass.length() >= 6 && newPass.length() <= 12) {
										// Matching is checked only after the length check, so a
										// short new password that differs from its confirmation
										// reports the length first.
										if (newPass.equals(affirmPass)) {
											//请求服务器
											sendServicerChange(phoneName, originalPass, newPass);
										} else {
											Toast.makeText(ChangePasswordActivity.this, "两次输入密码不一致", Toast.LENGTH_SHORT).show();
										}
									} else {
										Toast.makeText(ChangePasswordActivity.this, "您输入的密码不能小于6位或大于12位", Toast.LENGTH_SHORT).show();
									}
								} else {
									Toast.makeText(ChangePasswordActivity.this, "确认密码不能为空", Toast.LENGTH_SHORT).show();
								}
							} else {
								Toast.makeText(ChangePasswordActivity.this, "新密码不能为空", Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(ChangePasswordActivity.this, "原密码不能为空", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(ChangePasswordActivity.this, "电话号码格式不正确，请重新输入", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(ChangePasswordActivity.this, "电话号码不能为空", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
}
