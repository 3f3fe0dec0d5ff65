/*
 * Runs a login screen with two paths. One posts a phone number and password to the server. The
 * other authorizes through QQ or WeChat via ShareSDK and posts the returned token to a third-party
 * login endpoint. Both paths need onResume to have run first, because it creates the request queue
 * and dialog and refills the fields from the "UserData" preferences. A success stores the user's
 * key and profile on the shared application object and finishes the screen. Back navigation, by
 * button or key, maps the "flatFragment" extra to a result code or to a jump to the main screen.
 */
package com.telrito.jiazhengapp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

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
 * 点击登录入口
 */
public class LoainActivity extends BaseActivity {
	private EditText mNameEdit;
	private EditText mPassEdit;
	private TextView mForget_password;
	private RequestQueue requestQueue;
	private JiaZhengApplication application;
	private RelativeLayout mBackRelative;
	private Button registerButton;
	private Button loginButton;
	private ImageView qqImage;
	private ImageView weixinImage;
	private Platform platform;
	private SharedPreferences sharedPreferences;
	private CheckBox checkboxMyAuto;
	private MyLogingDialog dialog;
	//判断是否是第三方登陆
	private boolean thirdLoginStarted=false;
	
	/**
	 * Remember-login choice, copied from the checkbox on each login click; the success handler
	 * uses it to decide whether to save or wipe the stored credentials.
	 */
	private boolean userBool=false;
	//判断从哪一个fragment进入loain界面
	private String flatFragment="";

	/**
	 * Each clickable view gets its own ButtonListener instance, but all instances share one switch
	 * on the view id, so a new button only needs a branch there.
	 */
	private void setFindViewByidAndListener() {
		mNameEdit = (EditText) findViewById(R.id.nameEdit);
		mPassEdit = (EditText) findViewById(R.id.passEdit);
		mForget_password = (TextView) findViewById(R.id.forget_password);
		mBackRelative = (RelativeLayout) findViewById(R.id.backRelative);
		registerButton = (Button) findViewById(R.id.registerButton);
		loginButton = (Button) findViewById(R.id.loginButton);
		qqImage = (ImageView) findViewById(R.id.qqImage);
		weixinImage = (ImageView) findViewById(R.id.weixinImage);
		checkboxMyAuto = (CheckBox) findViewById(R.id.checkboxMyAuto);
		
		mBackRelative.setOnClickListener(new ButtonListener());
		registerButton.setOnClickListener(new ButtonListener());
		mForget_password.setOnClickListener(new ButtonListener());
		qqImage.setOnClickListener(new ButtonListener());
		weixinImage.setOnClickListener(new ButtonListener());
		loginButton.setOnClickListener(new ButtonListener());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loain);
		
		setFindViewByidAndListener();

		mForget_password.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		// Must run before ShareSDK.getPlatform is called in the QQ and WeChat click branches.
		ShareSDK.initSDK(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// These are set up here rather than in onCreate; the null checks keep one queue and one
		// dialog across repeated resumes.
		application = (JiaZhengApplication) getApplication();
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(this);
		}
		if (dialog == null) {
			dialog=new MyLogingDialog(LoainActivity.this);
		}
		// Read again on each resume; the handlers act on "MyStoreName", "Shopping", "MyStore" and
		// "MyIndent", and any other value, including null or empty, just finishes.
		flatFragment=getIntent().getStringExtra("flatFragment");
		sharedPreferences=getSharedPreferences("UserData", Context.MODE_PRIVATE);
		String phoneName=sharedPreferences.getString("phoneName", "");		
		String userPass=sharedPreferences.getString("userPass", "");	
		// This local hides the field of the same name and only sets the checkbox; the field is
		// taken from the checkbox when login is clicked.
		boolean userBool=sharedPreferences.getBoolean("userBool", false);
		// Prefilled only when both values are non-empty, which the success handler writes only
		// when remember is checked.
		if(phoneName!=null&&!phoneName.equals("")&&userPass!=null&&!userPass.equals("")){
			mNameEdit.setText(phoneName);
			mPassEdit.setText(userPass);
		}
		if(userBool){
			checkboxMyAuto.setChecked(true);
		}else{
			checkboxMyAuto.setChecked(false);
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		requestQueue.stop();
	}

	class ButtonListener implements android.view.View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.loginButton) {
				String userName = mNameEdit.getText().toString();
				String passWore = mPassEdit.getText().toString();
				// Checks run in order: empty name, then empty password, then phone format, so only
				// the first failure shows a toast. For example, an empty name with an empty
				// password reports only the name.
				boolean phone=CityCacheData.isPhoneNumberValid(userName);
				    userBool=checkboxMyAuto.isChecked();
					if (!userName.isEmpty()) {
						if (!passWore.isEmpty()) {
							if(phone){									
									sindServicerLoain(userName, passWore);
							}else{
								Toast.makeText(LoainActivity.this, "电话号码格式不正确，请重新输入", Toast.LENGTH_SHORT).show();
							}					
						} else {
							Toast.makeText(LoainActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(LoainActivity.this, "用户名不能为空", Toast.LENGTH_SHORT).show();
					}
			} else if (v.getId() == R.id.backRelative) {
				// "MyStoreName" starts MainActivity with flag "3" and CLEAR_TOP and does not
				// finish this screen. "Shopping", "MyStore" and "MyIndent" give result codes 1, 2
				// and 3 with a homeFragment extra; any other non-empty value finishes with no
				// result set.
				if(flatFragment!=null&&!flatFragment.equals("")){
					if(flatFragment.equals("MyStoreName")){
						Intent intent=new Intent(LoainActivity.this, MainActivity.class);
						intent.putExtra("flag", "3");
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}else{
						Intent intent=new Intent();
						intent.putExtra("homeFragment", "home");
						if(flatFragment.equals("Shopping")){
							setResult(1, intent);
						}else if(flatFragment.equals("MyStore")){
							setResult(2, intent);
						}else if(flatFragment.equals("MyIndent")){
							setResult(3, intent);	
						}	
						finish();
					}
				}else{
					finish();
				}
			}
			// 点击注册界面
			else if (v.getId() == R.id.registerButton) {
				startActivity(new Intent(LoainActivity.this, RegisterActivity.class));
			}
			// 点击忘记密码
			else if (v.getId() == R.id.forget_password) {
				startActivity(new Intent(LoainActivity.this, ForgetPassword.class));

			} else if (v.getId() == R.id.qqImage) {
				platform = ShareSDK.getPlatform(LoainActivity.this, QQ.NAME);
				platform.setPlatformActionListener(new PlatformActionListener() {

					@Override
					public void onError(Platform arg0, int arg1, Throwable arg2) {

					}

					@Override
					public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
						// 获取用户资料
						String token = platform.getDb().getToken();// 获取授权token
						String userIcon = platform.getDb().getUserIcon();// 获取用户头像
						// The id and gender are read but not kept; the platform nickname goes to
						// qq_name, and the user name is sent to the server.
						platform.getDb().getUserId();// 获取用户id
						platform.getDb().getUserGender(); // 获取用户性别，m = 男, f = 女
						String userName = platform.getDb().getUserName(); // 获取用户名字
						String userNname = platform.getDb().getPlatformNname();

						application.setQq_key(token);
						application.setQq_name(userNname);
						sindThirdLandingData(token, userIcon, userName);

					}

					@Override
					public void onCancel(Platform arg0, int arg1) {

					}
				});
				platform.SSOSetting(true);
				platform.authorize();
				// Only the QQ branch sets this; the third-party reply handler dismisses the dialog
				// only when it is true.
				thirdLoginStarted = true;
			} else if (v.getId() == R.id.weixinImage) {

				platform = ShareSDK.getPlatform(LoainActivity.this, Wechat.NAME);
				platform.setPlatformActionListener(new PlatformActionListener() {

					@Override
					public void onError(Platform arg0, int arg1, Throwable arg2) {

					}

					@Override
					public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
						// 获取授权token
						String token = platform.getDb().getToken();
						application.setQq_key(token);
						application.setQq_name(QQ.NAME);	//第三方账号按QQ显示和退出
						sindThirdLandingData(token, platform.getDb().getUserIcon(), platform.getDb().getUserName());

					}

					@Override
					public void onCancel(Platform arg0, int arg1) {

					}
				});

				platform.authorize();

			}
		}
	};
	/**
	 * 请求加载数据
	 * @param phoneName
	 * @param phonePass
	 */
	private void sindServicerLoain(final String phoneName,final String phonePass) {
		// The dialog cannot be dismissed by the user, so it stays up until a handler cancels it.
		// The success, error-status, JSON-failure and network-error paths each do so.
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.start();
		// Posts to the application's base URL plus DataConstant.USERLOGIN, with form fields mobile
		// and pwd supplied by getParams.
		StringRequest stringRequest=new StringRequest(Request.Method.POST, application.getURLport()+DataConstant.USERLOGIN, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				
				try {
					if(response!=null){
						JSONObject jsonObject=new JSONObject(response);
						// Status "1" is success; any other status shows error_info. A missing key
						// throws JSONException, which only dismisses the dialog. If that happens
						// after commit, the preference changes have already been saved.
						if(jsonObject.getString("status").equals("1")){
							SharedPreferences.Editor editor=sharedPreferences.edit();
							// With remember checked, this saves the credentials plus id "1".
							// Unchecked, it clears the whole "UserData" file, not just these keys.
							if(userBool){
								editor.putString("id", "1");
								editor.putString("phoneName", phoneName);
								editor.putString("userPass", phonePass);
								editor.putBoolean("userBool", userBool);
							}else{
								//如果用户取消自动登陆，将所有数据清空
								editor.clear();
							}			
							editor.commit();				
							application.setUser_key(jsonObject.getString("user_key"));
							application.setUser_phone(jsonObject.getString("user_tel"));
							application.setUser_vip(jsonObject.getString("user_vip"));
							application.setUser_img(jsonObject.getString("user_img"));
							application.setIntegral(jsonObject.getString("integral_total"));
							application.setContinue_day(jsonObject.getString("continue_day"));
							application.setQq_name(phoneName);
							// Same codes as back navigation, but with no homeFragment extra.
							// "MyStoreName" and other values finish with no result set.
							if(flatFragment!=null&&!flatFragment.equals("")){
								Intent intent=new Intent();
								if(flatFragment.equals("Shopping")){
									setResult(1, intent);
								}else if(flatFragment.equals("MyStore")){
									setResult(2, intent);
								}else if(flatFragment.equals("MyIndent")){
									setResult(3, intent);	
								}	
							}
		
							Toast.makeText(LoainActivity.this, "登陆成功", Toast.LENGTH_SHORT).show();
							finish();							
							dialog.cancel();
							dialog.dismiss();	
						}else{
							String errorInop=jsonObject.getString("error_info");
							Toast.makeText(LoainActivity.this, errorInop, Toast.LENGTH_SHORT).show();
							dialog.cancel();
							dialog.dismiss();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					dialog.cancel();
					dialog.dismiss();
				}
			}

		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {				
				Toast.makeText(LoainActivity.this, "网络连接出错，请稍后重试", Toast.LENGTH_SHORT).show();
				dialog.cancel();
				dialog.dismiss();
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("mobile", phoneName);
				map.put("pwd", phonePass);
				return map;
			}
		};
		requestQueue.add(stringRequest);		
	}
	/**
	 * 第三方登陆数据请求(key是授权，img是头像地址，qqName个人信息)
	 */
	private void sindThirdLandingData(final String qqKey,final String qqImg,final String qqUserName) {
										
		// Posts to "otherLogin.php?" on the base URL with otherKey, img and qqName as form fields.
		StringRequest stringRequest = new StringRequest(Request.Method.POST, application.getURLport() + "otherLogin.php?", new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				if (response != null) {										
					try {
						JSONObject jsonObject=new JSONObject(response);
						if(jsonObject.getString("status").equals("1")){
							application.setUser_key(jsonObject.getString("user_key"));
							application.setQq_img(jsonObject.getString("user_img"));
							application.setQq_userName(jsonObject.getString("other_name"));
							
							Toast.makeText(LoainActivity.this, "登陆成功", Toast.LENGTH_SHORT).show();
							// Returns RESULT_OK whatever flatFragment holds, unlike the
							// phone-login path.
							setResult(RESULT_OK, new Intent());
							finish();
						}else{
							String errorInop=jsonObject.getString("error_info");
							Toast.makeText(LoainActivity.this, errorInop, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}		
					if(thirdLoginStarted){
						dialog.cancel();
						dialog.dismiss();
					}					
				}
			}				

		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError volleyError) {
				// Only shows a toast; the dialog is left as it is.
				Toast.makeText(LoainActivity.this, "网络连接出错，请稍后重试", Toast.LENGTH_SHORT).show();

			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("otherKey", qqKey);
				map.put("img", qqImg);
				map.put("qqName", qqUserName);
				return map;
			}
		};
		requestQueue.add(stringRequest);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Applies the same flatFragment mapping as the back button, and then still passes the key
		// on to super.onKeyDown.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			if(flatFragment!=null&&!flatFragment.equals("")){
				if(flatFragment.equals("MyStoreName")){
					Intent intent=new Intent(LoainActivity.this, MainActivity.class);
					intent.putExtra("flag", "3");
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}else{
					Intent intent=new Intent();
					intent.putExtra("homeFragment", "home");
					if(flatFragment.equals("Shopping")){
						setResult(1, intent);
					}else if(flatFragment.equals("MyStore")){
						setResult(2, intent);
					}else if(flatFragment.equals("MyIndent")){
						setResult(3, intent);
					}
					finish();
				}
			}else{
				finish();
			}
						
		}
		return super.onKeyDown(keyCode, event);
	}
}
