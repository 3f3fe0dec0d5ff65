/*
 * Shows a paged list of maternity matron services for the user's saved city, with a banner
 * carousel and a seller intro and service phone above it. onResume resets paging and calls
 * getWebMaternityMatronData, which looks up the city id in cached city data, sends a Volley GET
 * and passes the reply body to getJSONMaternityMatron. That parser fills bannerLists and
 * matronLists, updates the intro and phone views, and switches between the data, empty and error
 * layouts. Pull-down reloads page 1, while pull-up posts a message to mHandler, which moves to the
 * next page only while hasmore is "true" and page stays within pageTotal. setViewPagerData builds
 * one image and one indicator dot per banner entry, and the pager's page callback reads the shared
 * img array.
 */
package com.telrito.jiazhengapp.classify.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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
import com.telrito.jiazhengapp.adapter.MaternityMatronAdapter;
import com.telrito.jiazhengapp.entity.CityCache;
import com.telrito.jiazhengapp.entity.MaternityMatron;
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

/**
 * 家政服务--母婴保姆/月嫂页面
 *
 */
public class MaternityMatronActivity extends BaseActivity {

	private PullToRefreshScrollView scrollView;
	private ACache aCache;
	private RequestQueue requestQueue;
	private MyListView mMyListView;
	private RelativeLayout backRelative;
	private TextView contextText, servicePhone;
	private LinearLayout errorLayout, dataLayout;
	private JiaZhengApplication application;
	private FramebyFrame frame;
	private LinearLayout framebyLayout;
	private ImageView framebyImage;
	private MyPagerView mPagerView;
	/**
	 * Indicator dots for the banner, rebuilt by setViewPagerData and read by the pager's
	 * onPageSelected callback.
	 */
	private ImageView[] img;
	private SharedPreferences sharedPreferences;
	/**
	 * page is 1-based and moves forward through mHandler; pageSize is sent unchanged in every
	 * query.
	 */
	private int page = 1, pageSize = 10;
	/**
	 * type_id is sent as the type filter on every request; pageTotal and hasmore come from the
	 * last successful reply and are read only by mHandler.
	 */
	private String type_id = "3", pageTotal, hasmore;
	private MaternityMatronAdapter adapter;
	private TextView wuText;
	/**
	 * bannerLists is replaced on each reply, while matronLists keeps growing across pages until a
	 * pull-down or onResume empties it.
	 */
	private List<MaternityMatron> bannerLists = new ArrayList<MaternityMatron>();
	private List<MaternityMatron> matronLists = new ArrayList<MaternityMatron>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_maternitymatron);
		mMyListView = (MyListView) findViewById(R.id.trainListView);
		scrollView = (PullToRefreshScrollView) findViewById(R.id.scrollView);
		
		backRelative = (RelativeLayout) findViewById(R.id.backRelative);
		contextText = (TextView) findViewById(R.id.contextText);
		servicePhone = (TextView) findViewById(R.id.servicePhone);
		
		mPagerView = (MyPagerView) findViewById(R.id.banner_viewpager);
		dataLayout = (LinearLayout) findViewById(R.id.dataLayout);
		errorLayout = (LinearLayout) findViewById(R.id.erreoLinear);
		wuText = (TextView) findViewById(R.id.wuText);
		framebyImage = (ImageView) findViewById(R.id.framebyImage);
		framebyLayout = (LinearLayout) findViewById(R.id.framebyLayout);
		
		backRelative.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		// Tapping the error layout hides it and retries the current page with the same city and
		// page values.
		errorLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				errorLayout.setVisibility(View.GONE);
				getWebMaternityMatronData();
			}
		});
		
		// OnRefreshListener2 gives separate callbacks for pulling down and pulling up.
		scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase arg0) {
				// Pull-down starts over from page 1. onRefreshComplete runs as soon as the request
				// is queued, not when the reply arrives.
				bannerLists.clear();
				matronLists.clear();
				page = 1;
				getWebMaternityMatronData();
				arg0.onRefreshComplete(); //设置更新的状态完成将其他的隐藏
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase arg0) {
				// Pull-up is routed through mHandler with arg1 0, which is the only case it acts
				// on.
				Message message = new Message();
				message.arg1 = 0;
				mHandler.sendMessage(message);
				arg0.onRefreshComplete();
			}
		});
	}

	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.arg1) {
			case 0:
				// hasmore must be exactly "true", and pageTotal must be a numeric string or
				// Integer.valueOf throws. Example with pageTotal "3": page 1 becomes 2 and loads,
				// 2 becomes 3 and loads, then 3 becomes 4, which exceeds 3, so no request is sent.
				if (hasmore != null && !hasmore.equals("") && hasmore.equals("true")) {
					page++;
					if (page <= Integer.valueOf(pageTotal)) {
						getWebMaternityMatronData();
						// This runs right after the request is queued, before the new page
						// arrives; the reply itself installs a fresh adapter.
						adapter.notifyDataSetChanged();
					}
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Every return to the screen reloads from scratch, so both lists are emptied first and
		// the reload starts again from the first page.
		bannerLists.clear();
		matronLists.clear();
		page = 1;
		// The application object supplies the base URL that each request starts with.
		application = (JiaZhengApplication) getApplication();
		// The queue is created once and reused on later resumes; onDestroy stops it.
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(this);
		}
		aCache = ACache.get(this);
		// The "city" preferences hold the chosen cityName used to look up the city id.
		sharedPreferences = getSharedPreferences("city", Context.MODE_PRIVATE);
		mMyListView.setFocusable(false);
		// A new frame animation is bound to framebyImage on each resume and drives the loading
		// overlay.
		frame = new FramebyFrame(framebyImage, R.anim.framebyframe);
		getWebMaternityMatronData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		requestQueue.stop();
	}

	/**
	 * 获取服务器上的商品信息
	 */
	private void getWebMaternityMatronData() {
		// The loading overlay is shown before anything else; the error branches below and the
		// parser hide it again.
		framebyLayout.setVisibility(View.VISIBLE);
		frame.start(false);
		String locationCity = sharedPreferences.getString("cityName", "");
		String cityJson = aCache.getAsString("cityData");
		// A "null" key in the parsed city map marks unusable cached city data, and in that case no
		// request is sent and the error layout appears.
		Map<String, List<CityCache>> map = CityCacheData.getJsonShengData(cityJson);
		if (!map.containsKey("null")) {
			String cityID = CityCacheData.getCityID(map, "city", locationCity);
			String query;
			// Without a matching city id the cityId parameter is sent empty. Example: cityID "12"
			// on page 2 gives "cityId=12&page=2&pageSize=10&type_id=3".
			if (cityID != null && !cityID.equals("")) {
				query = "cityId=" + cityID + "&page=" + page + "&pageSize=" + pageSize + "&type_id="
						+ type_id;
			} else {
				query = "cityId=" + "&page=" + page + "&pageSize=" + pageSize + "&type_id="
						+ type_id;
			}
			// The query is appended directly after the base URL and the goods-list path constant.
			StringRequest stringRequest = new StringRequest(Request.Method.GET, application.getURLport()
					+ DataConstant.GOODSLISTDATA + query, new Response.Listener<String>() {
				@Override
				public void onResponse(String arg0) {
					if (arg0 != null) {
						getJSONMaternityMatron(arg0);
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError arg0) {
					// On a network failure a toast is shown, the overlay is hidden and the
					// tappable error layout replaces the data.
					Toast.makeText(MaternityMatronActivity.this, "网络连接出错，请稍后重试", Toast.LENGTH_SHORT).show();
					frame.stop();
					framebyLayout.setVisibility(View.GONE);
					dataLayout.setVisibility(View.GONE);
					errorLayout.setVisibility(View.VISIBLE);
				}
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
	 * 简介:解析服务器返回的数据
	 * 
	 * @param json
	 */
	private void getJSONMaternityMatron(String json) {
		// The full reply body is logged at verbose level.
		Log.v("111111", json);

		try {
			JSONObject jsonObject = new JSONObject(json);
			// Status "1" means success. Any other status shows the error layout only when
			// error_info is present and non-null; otherwise the layouts stay as they were.
			if (jsonObject.getString("status").equals("1")) {
				pageTotal = jsonObject.getString("pageTotal");
				hasmore = jsonObject.getString("hasmore");
				bannerLists.clear();
				JSONArray pagerArray = jsonObject.getJSONArray("list_ad");
				if (pagerArray.length() > 0) {
					for (int i = 0; i < pagerArray.length(); i++) {
						JSONObject pagerObject = pagerArray.getJSONObject(i);
						MaternityMatron matron = new MaternityMatron();
						matron.ma_ad_id = pagerObject.getString("mater_ad_id");
						matron.ma_ad_img = pagerObject.getString("mater_ad_img");
						// Each reply's banner entries replace the previous ones in bannerLists.
						bannerLists.add(matron);
					}
					setViewPagerData(bannerLists);
				} else {
					// With no ads, one fallback entry is used whose image field holds a drawable
					// resource id as text. setViewPagerData tells it apart from a URL by the
					// missing "://".
					MaternityMatron matron = new MaternityMatron();
					matron.ma_ad_img = String.valueOf(R.drawable.top_bg_02);
					bannerLists.add(matron);
					setViewPagerData(bannerLists);
				}
				// getJSONObject and getString throw if seller_info or b_con is missing, which
				// sends control to the catch block and the error layout.
				String bCon = jsonObject.getJSONObject("seller_info").getString("b_con");
				if (!bCon.equals("")) {
					contextText.setText(bCon);
				} else {
					contextText.setVisibility(View.GONE);
				}
				String bTel = jsonObject.getJSONObject("service_tel").getString("b_tel");
				if (!bTel.equals("")) {
					servicePhone.setText("服务电话：" + bTel);
				} else {
					servicePhone.setVisibility(View.GONE);
				}
				// When both the intro and the phone are empty, a centred placeholder message is
				// shown in place of the intro.
				if (bCon.equals("") && bTel.equals("")) {
					contextText.setText("该公司没有设置介绍");
					contextText.setGravity(Gravity.CENTER);
					contextText.setVisibility(View.VISIBLE);
					servicePhone.setVisibility(View.GONE);
				}
				JSONArray listArray = jsonObject.getJSONArray("list_data");
				// An empty list_data shows the empty-state text and hides the list.
				if (listArray.length() > 0) {
					for (int i = 0; i < listArray.length(); i++) {
						JSONObject itemObject = listArray.getJSONObject(i);
						MaternityMatron matron = new MaternityMatron();
						matron.ma_ad_id = itemObject.getString("mater_id");
						matron.ma_ad_img = itemObject.getString("mater_img");
						matron.ma_ad_name = itemObject.getString("mater_name");
						matron.ma_ad_price = itemObject.getString("mater_price");
						matron.ma_ad_type = itemObject.getString("mater_cat_name");
						matron.ma_ad_tel = itemObject.getString("mater_tel");
						matron.ma_ad_remark = itemObject.getString("remark");
						matron.service_type_id = itemObject.getString("service_type_id");
						matron.b_id = itemObject.getString("b_id");
						matron.b_name = itemObject.getString("b_name");
						matronLists.add(matron);
					}
					// A new adapter is built over the whole accumulated matronLists on each
					// successful load. Clicks index into that same list by position.
					adapter = new MaternityMatronAdapter(MaternityMatronActivity.this, matronLists);
					mMyListView.setAdapter(adapter);
					mMyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
							Intent intent = new Intent(MaternityMatronActivity.this,
									GoodsDetailedActivity.class);
							// arg2 is the row position and indexes straight into matronLists; the
							// detail screen receives the item id and its service type id.
							intent.putExtra("goodsID", matronLists.get(arg2).ma_ad_id);
							intent.putExtra("typeID", matronLists.get(arg2).service_type_id);
							startActivity(intent);
						}
					});
					wuText.setVisibility(View.GONE);
					mMyListView.setVisibility(View.VISIBLE);
				} else {
					wuText.setVisibility(View.VISIBLE);
					mMyListView.setVisibility(View.GONE);
				}
				// Only the success path reveals dataLayout and hides the error layout.
				dataLayout.setVisibility(View.VISIBLE);
				errorLayout.setVisibility(View.GONE);
			} else {
				if (!jsonObject.isNull("error_info")) {
					dataLayout.setVisibility(View.GONE);
					errorLayout.setVisibility(View.VISIBLE);
				}
			}
			frame.stop();
			framebyLayout.setVisibility(View.GONE);
		} catch (JSONException e) {
			e.printStackTrace();
			dataLayout.setVisibility(View.GONE);
			errorLayout.setVisibility(View.VISIBLE);
			frame.stop();
			framebyLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 给Viewpager布局里面添加数据
	 * 
	 * @param pagerLists
	 */
	private void setViewPagerData(List<MaternityMatron> pagerLists) {
		List<View> views = new ArrayList<View>();
		for (int i = 0; i < pagerLists.size(); i++) {
			ImageView imageView = new ImageView(this);
			WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.MATCH_PARENT);
			imageView.setLayoutParams(params);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY); // 填满至ImageView的边界
			// Values containing "://" are loaded by Picasso with a default image as placeholder
			// and on error. Any other value is parsed as a resource id, and Integer.valueOf throws
			// if it is not numeric.
			if (pagerLists.get(i).ma_ad_img.contains("://")) {
				Picasso
						.with(MaternityMatronActivity.this)
						.load(pagerLists.get(i).ma_ad_img)
						.placeholder(R.drawable.default_goods_image_240)
						.error(R.drawable.default_goods_image_240).into(imageView);
			} else {
				imageView.setImageResource(Integer.valueOf(pagerLists.get(i).ma_ad_img));
			}
			views.add(imageView);
		}
		mPagerView.setImageResources(views, new MyPagerView.ViewCallBack() {
			@Override
			public void onPageSelected(int position) {
				// The pager can report positions past the image count, so the position is reduced
				// modulo the dot count. Example with 3 banners: position 7 gives 7 % 3 = 1, which
				// highlights the second dot.
				int index = position % img.length;
				for (int i = 0; i < img.length; i++) {
					if (index == i) {
						img[i].setBackgroundResource(R.drawable.trade_info_stream_logistics_time_active_icon);
					} else {
						img[i].setBackgroundResource(R.drawable.trade_info_stream_logistics_time_icon);
					}
				}
			}

			@Override
			public void onImageClick(int arg0, View arg1) {

			}
		});
		LinearLayout layout = (LinearLayout) findViewById(R.id.viewGroup);
		// Old dots are removed first so that reloads don't stack extra indicators.
		layout.removeAllViews();
		img = new ImageView[pagerLists.size()];
		for (int i = 0; i < pagerLists.size(); i++) {
			img[i] = new ImageView(this);
			// The first dot starts active to match the first banner shown.
			if (i == 0) // 初始值
				img[i].setBackgroundResource(R.drawable.trade_info_stream_logistics_time_active_icon);
			else
				img[i].setBackgroundResource(R.drawable.trade_info_stream_logistics_time_icon);
			img[i].setPadding(0, 0, 20, 0);
			layout.addView(img[i]);
		}
		// A single banner calls pushImageCycle and hides the dots, while two or more show the dots
		// and start the cycle.
		if (pagerLists.size() < 2) {
			mPagerView.pushImageCycle();
			layout.setVisibility(View.GONE);
		} else {// 多张图片
			layout.setVisibility(View.VISIBLE);
			mPagerView.startImageCycle();
		}
	}

}
