/*
 * Shows the account area of the app: onCreateView inflates the layout and wires three click
 * handlers, and onResume reads login state from the application object each time the fragment
 * resumes, then shows either the login prompt or the user panel. A click opens the password or
 * login screen, or starts logout. Logout shows a frame animation, and sindlLogoffData posts a form
 * through the Volley queue. Its callbacks stop the animation and, on success, wipe stored user
 * data and open login. The click handler and callbacks use the application, queue, preferences and
 * animation that onResume sets.
 */
package com.telrito.jiazhengapp.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.telrito.jiazhengapp.ChangePasswordActivity;
import com.telrito.jiazhengapp.JiaZhengApplication;
import com.telrito.jiazhengapp.LoainActivity;
import com.telrito.jiazhengapp.R;
import com.telrito.jiazhengapp.util.DataConstant;
import com.telrito.jiazhengapp.util.FramebyFrame;
import com.lidroid.xutils.BitmapUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class MyStoreFragment extends Fragment implements View.OnClickListener {

	private View view;
	private RelativeLayout mChange_password;
	private Button buttonLoginSubmit;
	private LinearLayout linearLayoutNOLogin;
	private LinearLayout userLayout;
	private TextView userNameText;
	private TextView IntegralText;
	private TextView userType;
	private ImageView userImage;
	private Button backLogin;
	private ImageView framebyImage;
	private LinearLayout framebyLayout;
	/**
	 * Rebuilt on every resume, so a logout started in this session uses the instance made by the
	 * latest onResume.
	 */
	private FramebyFrame frame;
	private JiaZhengApplication application;
	private RequestQueue requestQueue;
	private SharedPreferences sharedPreferences;
	/**
	 * Copied from the application in onResume; a null or empty value means no one is signed in,
	 * both for the layout choice and for the password-change click.
	 */
	private String user_key;
	/**
	 * Compared with the literal "QQ" to choose between the third-party profile display and the
	 * phone-number profile display.
	 */
	private String qq_name;
	private String userName;

	/**
	 * Must run after view is inflated, since every lookup reads from it; registers this fragment
	 * as listener for the password row, login button and logout button.
	 */
	private void getFindViewByID() {

		mChange_password = (RelativeLayout) view
				.findViewById(R.id.change_password);
		buttonLoginSubmit = (Button) view.findViewById(R.id.buttonLoginSubmit);
		linearLayoutNOLogin = (LinearLayout) view
				.findViewById(R.id.linearLayoutNOLogin);
		userLayout = (LinearLayout) view.findViewById(R.id.userLayout);
		backLogin = (Button) view.findViewById(R.id.backLogin);
		userNameText = (TextView) view.findViewById(R.id.userNameText);
		IntegralText = (TextView) view.findViewById(R.id.IntegralText);
		userType = (TextView) view.findViewById(R.id.userType);
		userImage = (ImageView) view.findViewById(R.id.userImage);
		framebyImage = (ImageView) view.findViewById(R.id.framebyImage);
		framebyLayout = (LinearLayout) view.findViewById(R.id.framebyLayout);

		mChange_password.setOnClickListener(this);
		backLogin.setOnClickListener(this);
		buttonLoginSubmit.setOnClickListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflated with a null parent, so layout params from the container are not applied to the
		// root.
		view = inflater.inflate(R.layout.fragment_mystore, null);

		getFindViewByID();

		return view;
	}

	public void onResume() {
		super.onResume();

		application = (JiaZhengApplication) getActivity().getApplication();
		// The queue is created once and reused across resumes; onDestroy stops it.
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(getActivity());
		}
		sharedPreferences = getActivity().getSharedPreferences("UserData",
				Activity.MODE_PRIVATE);

		user_key = application.getUser_key();
		qq_name = application.getQq_name();

		// Signed in: hide the login prompt and show the password row and user panel.
		if (user_key != null && !user_key.equals("")) {
			linearLayoutNOLogin.setVisibility(View.GONE);
			mChange_password.setVisibility(View.VISIBLE);
			userLayout.setVisibility(View.VISIBLE);
			// An empty login type while signed in falls to the else branch below, which shows the
			// generic avatar and a blank name.
			if (qq_name != null && !qq_name.equals("")) {
				if (qq_name.equals("QQ")) {
					BitmapUtils bitmapUtils = new BitmapUtils(getActivity());
					bitmapUtils.display(userImage, application.getQq_img());
					bitmapUtils.configDefaultLoadingImage(R.drawable.ic_launcher);
					userNameText.setText(application.getQq_userName());
				} else {
					// Only a VIP value of exactly "1" gets the VIP label; null, empty or any other
					// value gets the ordinary-member label.
					if (application.getUser_vip() != null
							&& !application.getUser_vip().equals("")) {
						if (application.getUser_vip().equals("1")) {
							userType.setText("Vip会员");
						} else {
							userType.setText("普通会员");
						}
					} else {
						userType.setText("普通会员");
					}
					userImage.setImageResource(R.drawable.default_head);
					userNameText.setText(application.getUser_phone());
					// The points value is shown as stored unless it is null, empty or the text
					// "null", which all display as "0".
					if (application.getIntegral() != null
							&& !application.getIntegral().equals("")
							&& !application.getIntegral().equals("null")) {
						IntegralText.setText(application.getIntegral());
					} else {
						IntegralText.setText("0");
					}
				}
			} else {
				userImage.setImageResource(R.drawable.v2gogo_avatar);
				userNameText.setText("");
			}
		} else {
			// Not signed in: only the login prompt is visible.
			mChange_password.setVisibility(View.GONE);
			linearLayoutNOLogin.setVisibility(View.VISIBLE);
			userLayout.setVisibility(View.GONE);
		}

		frame = new FramebyFrame(framebyImage, R.anim.framebyframe);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (requestQueue != null) {
			requestQueue.stop();
		}
	}

	@Override
	public void onClick(View v) {
		// Without a user key the password row sends the user to login with a prompt instead of the
		// change screen.
		if (v.getId() == R.id.change_password) {
			if (user_key != null && !user_key.equals("")) {
				Intent intent = new Intent(getActivity(),
						ChangePasswordActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(getActivity(),
						LoainActivity.class);
				startActivity(intent);
				Toast.makeText(getActivity(), "请先登陆", Toast.LENGTH_SHORT).show();
			}
		} else if (v.getId() == R.id.buttonLoginSubmit) {
			Intent intent = new Intent(getActivity(), LoainActivity.class);
			startActivity(intent);
		} else if (v.getId() == R.id.backLogin) {
			Platform platform = ShareSDK.getPlatform(getActivity(), Wechat.NAME);
			// For a "QQ" login the request sends an empty mobile and the stored third-party key;
			// if the looked-up platform holds a valid session, it is removed first.
			if ("QQ".equals(application.getQq_name())) {
				if (platform.isValid()) {
					platform.removeAccount();
					sindlLogoffData("", application.getQq_key());
				} else {
					sindlLogoffData("", application.getQq_key());
				}
			} else {
				// Otherwise the stored login-type value goes out as the mobile parameter, with an
				// empty otherKey.
				sindlLogoffData(application.getQq_name(), "");
			}

			// The loading animation shows while the request is in flight; every response path
			// except a null response hides it again.
			framebyLayout.setVisibility(View.VISIBLE);
			frame.start(false);
		}
	}

	/**
	 * Posts the logout form to the base URL joined with the logout path; phone and QQkey become
	 * the mobile and otherKey form fields read by getParams.
	 */
	private void sindlLogoffData(final String phone, final String QQkey) {
		StringRequest stringRequest = new StringRequest(Method.POST,
				application.getURLport() + DataConstant.USERLOGOUT,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						if (response != null) {
							try {
								JSONObject jsonObject = new JSONObject(response);
								String status = jsonObject.getString("status");
								// A status of "1" is success and its "info" text is shown; any
								// other status shows "error_info" instead.
								if (status.equals("1")) {
									String inop = jsonObject.getString("info");
									Toast.makeText(getActivity(), inop,
											Toast.LENGTH_SHORT).show();

									// Clears every entry in the "UserData" preferences and resets
									// the key in the application, so the next onResume treats the
									// user as signed out.
									SharedPreferences.Editor editor = sharedPreferences
											.edit();
									editor.clear();
									editor.commit();
									application.setUserKeyClear("");

									Intent intent = new Intent(getActivity(),
											LoainActivity.class);
									// Passes this marker to the login screen along with the
									// launch.
									intent.putExtra("flatFragment",
											"MyStoreName");
									startActivity(intent);
									frame.stop();
									framebyLayout.setVisibility(View.GONE);

								} else {
									String errorInop = jsonObject
											.getString("error_info");
									Toast.makeText(getActivity(), errorInop,
											Toast.LENGTH_SHORT).show();
									frame.stop();
									framebyLayout.setVisibility(View.GONE);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								frame.stop();
								framebyLayout.setVisibility(View.GONE);
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Any network or HTTP failure leaves the stored login untouched and only
						// hides the animation.
						Toast.makeText(getActivity(), "网络连接出错，请稍后重试",
								Toast.LENGTH_SHORT).show();
						frame.stop();
						framebyLayout.setVisibility(View.GONE);
					}
				}) {
			// Called by Volley when it builds the POST body; empty strings are sent as fields
			// rather than left out.
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("mobile", phone);
				map.put("otherKey", QQkey);
				return map;
			};
		};

		requestQueue.add(stringRequest);
	}

}
