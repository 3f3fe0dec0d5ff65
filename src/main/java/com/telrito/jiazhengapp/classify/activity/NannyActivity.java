/*
 * Shows a paged list of nannies for the city saved in preferences, with a banner carousel and
 * company details above it. onResume resets paging and calls getWebNannyData, which resolves the
 * city ID from cached city data and sends a Volley GET; getJsonNannyData parses the reply, refills
 * pagerLists for setViewPagerData, and appends to nannyLists. Pull-down restarts from page 1,
 * while pull-up posts a message to mHandler, which fetches the next page only when hasmore and
 * pageTotal allow it. page, hasmore, pageTotal and the two lists are fields shared by these
 * callbacks.
 */
package com.telrito.jiazhengapp.classify.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.telrito.jiazhengapp.BaseActivity;
import com.telrito.jiazhengapp.JiaZhengApplication;
import com.telrito.jiazhengapp.R;
import com.telrito.jiazhengapp.adapter.NannyAdapter;
import com.telrito.jiazhengapp.entity.CityCache;
import com.telrito.jiazhengapp.entity.Nanny;
import com.telrito.jiazhengapp.other.activity.GoodsDetailedActivity;
import com.telrito.jiazhengapp.util.ACache;
import com.telrito.jiazhengapp.util.CityCacheData;
import com.telrito.jiazhengapp.util.DataConstant;
import com.telrito.jiazhengapp.util.FramebyFrame;
import com.telrito.jiazhengapp.util.MyListView;
import com.telrito.jiazhengapp.util.MyPagerView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NannyActivity extends BaseActivity {
	private JiaZhengApplication application;
	/**
	 * page is 1-based and goes into every request with the fixed pageSize of 10.
	 */
	private int page = 1, pageSize = 10;
	/**
	 * Both are raw strings from the last successful reply, read later by mHandler to decide
	 * whether another page exists.
	 */
	private String pageTotal;
	private String type_id = "2", hasmore;
	private RequestQueue requestQueue;
	private ACache aCache;
	private NannyAdapter adapter;
	private SharedPreferences sharedPreferences;
	/**
	 * Banner entries; cleared on each successful parse, so they hold only the latest reply's ads.
	 */
	private List<Nanny> pagerLists = new ArrayList<Nanny>();

	/**
	 * Accumulates items across pages; only pull-down and onResume clear it.
	 */
	private List<Nanny> nannyLists = new ArrayList<Nanny>();

	private MyListView mMyListView;
	private PullToRefreshScrollView scrollView;
	private RelativeLayout backRelative;
	private TextView contextText, servicePhone, wuText;
	private MyPagerView pagerView;
	private LinearLayout dataLayout, errorLayout, framebyLayout;
	private ImageView framebyImage;
	private ImageView[] img;
	private FramebyFrame frame;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nanny);

		mMyListView = (MyListView) findViewById(R.id.trainListView);
		scrollView = (PullToRefreshScrollView) findViewById(R.id.scrollView);
		backRelative = (RelativeLayout) findViewById(R.id.backRelative);
		contextText = (TextView) findViewById(R.id.contextText);
		servicePhone = (TextView) findViewById(R.id.servicePhone);
		pagerView = (MyPagerView) findViewById(R.id.banner_viewpager);
		dataLayout = (LinearLayout) findViewById(R.id.dataLayout);
		errorLayout = (LinearLayout) findViewById(R.id.erreoLinear);
		wuText = (TextView) findViewById(R.id.wuText);
		framebyImage = (ImageView) findViewById(R.id.framebyImage);
		framebyLayout = (LinearLayout) findViewById(R.id.framebyLayout);

		backRelative.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		errorLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				errorLayout.setVisibility(View.GONE);
				getWebNannyData();
			}
		});
		scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(final PullToRefreshBase refreshView) {
				// Old pages are dropped and paging restarts at 1 so the reloaded first page is not
				// appended after the previous items.
				nannyLists.clear();
				pagerLists.clear();
				page = 1;
				getWebNannyData();
				refreshView.onRefreshComplete();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// Pull-up does not fetch here; it posts arg1 0 so mHandler checks hasmore and
				// pageTotal first.
				Message message = new Message();
				message.arg1 = 0;
				mHandler.sendMessage(message);
				refreshView.onRefreshComplete();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each return to the foreground empties both lists and reloads.
		nannyLists.clear();
		pagerLists.clear();
		page = 1;
		// The queue is created once and reused across resumes; onDestroy stops it.
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(this);
		}
		application = (JiaZhengApplication) getApplication();
		aCache = ACache.get(this);
		// The "city" preferences hold the cityName read in getWebNannyData.
		sharedPreferences = getSharedPreferences("city", Context.MODE_PRIVATE);
		mMyListView.setFocusable(false);

		// Rebuilt on each resume around framebyImage; each fetch starts it and the parse or error
		// paths stop it.
		frame = new FramebyFrame(framebyImage, R.anim.framebyframe);

		getWebNannyData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		requestQueue.stop();
	}

	/**
	 * Only arg1 0 (pull-up) is handled.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.arg1) {
			case 0:
				// Example: hasmore "true", page 2, pageTotal "3" gives page 3 and a fetch; with
				// page already 3, page becomes 4 and no request is sent.
				if (hasmore != null && !hasmore.equals(""))
					if (hasmore.equals("true")) {
						page = page + 1;//请求下一页数据
						if (page <= Integer.valueOf(pageTotal)) {
							getWebNannyData();
							adapter.notifyDataSetChanged();
						}
					}
				break;
			}
		}
	};

	/**
	 * 获取月嫂列表数据
	 */
	private void getWebNannyData() {
		// The loading animation covers the screen until a reply or error is handled.
		framebyLayout.setVisibility(View.VISIBLE);
		frame.start(false);
		// 声明本地存储的，当前所在选择的城市的信息
		String cityName = sharedPreferences.getString("cityName", "");
		// 根据本地的配置聚义信息，把该城市对应的ID找出来
		String dataStr = aCache.getAsString("cityData");//先判断ACache中是否有缓存的城市列表数据
		// A map containing the key "null" is treated as no usable city data, and the error layout
		// is shown without any request.
		Map<String, List<CityCache>> cityLists = CityCacheData.getJsonShengData(dataStr);
		if (!cityLists.containsKey("null")) {
			String cityID = CityCacheData.getCityID(cityLists, "city", cityName);
			String paramStr = "";
			// A missing or empty ID sends an empty value, e.g.
			// "cityId=&page=1&pageSize=10&type_id=2"; otherwise the ID follows "cityId=".
			if (cityID != null && !cityID.equals(""))
				paramStr = "cityId=" + cityID + "&page=" + page + "&pageSize=" + pageSize + "&type_id=" + type_id;
			else
				paramStr = "cityId=" + "&page=" + page + "&pageSize=" + pageSize + "&type_id=" + type_id;
			// The URL is the application's base plus the list constant plus paramStr, concatenated
			// directly.
			StringRequest stringRequest = new StringRequest(Request.Method.GET, application.getURLport() + DataConstant.GOODSLISTDATA
					+ paramStr, new Response.Listener<String>() {

				@Override
				public void onResponse(String arg0) {
					// Only non-null bodies are parsed.
					if (arg0 != null) {
						getJsonNannyData(arg0);
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError arg0) {
					// On network failure the data area is hidden and the error layout shown;
					// tapping it hides itself and retries.
					Toast.makeText(NannyActivity.this, "网络连接出错，请稍后重试", Toast.LENGTH_SHORT).show();
					frame.stop();
					framebyLayout.setVisibility(View.GONE);
					dataLayout.setVisibility(View.GONE);
					errorLayout.setVisibility(View.VISIBLE);
				};
			});
			requestQueue.add(stringRequest);
		} else {
			frame.stop();
			framebyLayout.setVisibility(View.GONE);
			dataLayout.setVisibility(View.GONE);
			errorLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 解析月嫂列表的json
	 * 
	 * @param json
	 */
	private void getJsonNannyData(String json) {
		try {
			JSONObject object = new JSONObject(json);
			// Status "1" is success; any other status shows the error layout only when error_info
			// is present.
			if (object.getString("status").equals("1")) {
				// Missing keys or wrong types throw JSONException, which lands in the catch and
				// shows the error layout.
				pageTotal = object.getString("pageTotal");
				hasmore = object.getString("hasmore");
				pagerLists.clear();
				JSONArray array = object.getJSONArray("list_ad");
				if (array.length() > 0) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject jsonObject = array.getJSONObject(i);
						Nanny nanny = new Nanny();
						nanny.nanny_id = jsonObject.getString("nanny_ad_id");
						nanny.nanny_img = jsonObject.getString("nanny_ad_img");
						pagerLists.add(nanny);
					}
					setViewPagerData(pagerLists);
				} else {
					// With no ads, one entry stores a drawable resource ID as a string;
					// setViewPagerData tells it apart from URLs because it lacks "://".
					Nanny nanny = new Nanny();//如果后台没有返回数据，则使用本地图片数据
					nanny.nanny_img = String.valueOf(R.drawable.top_bg_02);
					pagerLists.add(nanny);
					setViewPagerData(pagerLists);
				}

				JSONObject sellerInfo = object.getJSONObject("seller_info");
				String b_con = sellerInfo.getString("b_con");
				// An empty description hides the text; the check below brings it back with a
				// default when the phone is empty too.
				if (!b_con.equals("")) {
					contextText.setText(b_con);
				} else {
					contextText.setVisibility(View.GONE);
				}
				String b_tel = object.getJSONObject("service_tel").getString("b_tel");
				if (!b_tel.equals("")) {
					servicePhone.setText("服务电话：" + b_tel);
				} else {
					servicePhone.setVisibility(View.GONE);
				}
				// When both are empty, the description view is re-shown centred with the default
				// text and the phone stays hidden.
				if (b_con.equals("") && b_tel.equals("")) {//如果公司简介和电话同时为空，则使用默认提示语
					contextText.setText("该公司没有设置介绍");
					contextText.setGravity(Gravity.CENTER);
					contextText.setVisibility(View.VISIBLE);
					servicePhone.setVisibility(View.GONE);
				}
				JSONArray listArray = object.getJSONArray("list_data");
				if (listArray.length() > 0) {
					for (int i = 0; i < listArray.length(); i++) {
						JSONObject listObject = listArray.getJSONObject(i);
						Nanny nanny = new Nanny();
						nanny.nanny_id = listObject.getString("nanny_id");
						nanny.nanny_img = listObject.getString("nanny_img");
						nanny.nanny_name = listObject.getString("nanny_name");
						nanny.nanny_type = listObject.getString("nanny_cat_name");
						// The price string already carries its unit suffix for display.
						nanny.nanny_price = listObject.getString("nanny_price") + "元/月";
						nanny.nanny_tel = listObject.getString("nanny_tel");
						nanny.service_type_id = listObject.getString("service_type_id");
						nanny.nanny_remark = listObject.getString("remark");
						nanny.b_id = listObject.getString("b_id");
						nanny.b_name = listObject.getString("b_name");
						// Items are appended, so each page extends the list built by earlier
						// pages.
						nannyLists.add(nanny);
					}
					// A new adapter over the whole accumulated list is set after each page; clicks
					// index into nannyLists by position.
					adapter = new NannyAdapter(this, nannyLists);
					mMyListView.setAdapter(adapter);
					mMyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1, int postion, long id) {
							Intent intent = new Intent(NannyActivity.this, GoodsDetailedActivity.class);
							// The detail screen receives the item's id and service type as goodsID
							// and typeID.
							intent.putExtra("goodsID", nannyLists.get(postion).nanny_id);
							intent.putExtra("typeID", nannyLists.get(postion).service_type_id);
							startActivity(intent);
						}
					});

					wuText.setVisibility(View.GONE);
					mMyListView.setVisibility(View.VISIBLE);
				} else {
					// An empty list_data shows the empty-state text in place of the list.
					wuText.setVisibility(View.VISIBLE);
					mMyListView.setVisibility(View.GONE);
				}
				dataLayout.setVisibility(View.VISIBLE);
				errorLayout.setVisibility(View.GONE);
			} else {
				if (!object.isNull("error_info")) {
					dataLayout.setVisibility(View.GONE);
					errorLayout.setVisibility(View.VISIBLE);
				}
			}
			frame.stop();
			framebyLayout.setVisibility(View.GONE);
		} catch (JSONException e) {
			e.printStackTrace();
			frame.stop();
			framebyLayout.setVisibility(View.GONE);
			dataLayout.setVisibility(View.GONE);
			errorLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 设置顶部轮播图及其指示点
	 * 
	 * @param pagerLists
	 */
	private void setViewPagerData(List<Nanny> pagerLists) {
		// One full-size ImageView per entry, stretched with FIT_XY.
		List<View> pictureLists = new ArrayList<View>();
		for (int i = 0; i < pagerLists.size(); i++) {
			ImageView image = new ImageView(this);
			WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, // 设置ImageView对象布局
					WindowManager.LayoutParams.MATCH_PARENT);
			image.setLayoutParams(params);
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			// Values containing "://" load through Picasso with a default image as placeholder and
			// error image; any other value is parsed as a resource ID.
			if (pagerLists.get(i).nanny_img.contains("://")) {
				Picasso.with(this).load(pagerLists.get(i).nanny_img).placeholder(R.drawable.default_goods_image_240)
						.error(R.drawable.default_goods_image_240).into(image);
			} else {
				image.setImageResource(Integer.valueOf(pagerLists.get(i).nanny_img));//设置图片资源
			}
			pictureLists.add(image);
		}
		pagerView.setImageResources(pictureLists, new MyPagerView.ViewCallBack() {

			@Override
			public void onImageClick(int position, View imageView) {
			}

			@Override
			public void onPageSelected(int arg0) {
				// The pager position is wrapped onto the dots, e.g. position 7 with 3 dots lights
				// dot 1; img is read when the callback runs, after the array is built below.
				int newPosition = arg0 % img.length;
				for (int i = 0; i < img.length; i++) {
					if (newPosition == i) {
						img[i].setBackgroundResource(R.drawable.trade_info_stream_logistics_time_active_icon);
					} else {
						img[i].setBackgroundResource(R.drawable.trade_info_stream_logistics_time_icon);
					}
				}
			}
		});
		LinearLayout viewGroup = (LinearLayout) findViewById(R.id.viewGroup);
		// Dots from an earlier reply are removed before new ones are added, keeping one dot per
		// banner image.
		viewGroup.removeAllViews();
		// The first dot starts active to match the first page shown.
		img = new ImageView[pagerLists.size()];
		for (int i = 0; i < pagerLists.size(); i++) {
			img[i] = new ImageView(this);
			if (i == 0) {
				img[i].setBackgroundResource(R.drawable.trade_info_stream_logistics_time_active_icon);
			} else {
				img[i].setBackgroundResource(R.drawable.trade_info_stream_logistics_time_icon);
			}
			// 20 pixels of right padding space the dots apart.
			img[i].setPadding(0, 0, 20, 0);
			viewGroup.addView(img[i]);
		}

		// One image calls pushImageCycle and hides the dots; two or more show the dots and start
		// cycling.
		if (pagerLists.size() < 2) {
			pagerView.pushImageCycle();
			viewGroup.setVisibility(View.GONE);
		} else {
			viewGroup.setVisibility(View.VISIBLE);
			pagerView.startImageCycle();
		}
	}

}
