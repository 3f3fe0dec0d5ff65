/*
 * Shows the cleaning-service screen for the user's chosen city: an ad banner, a company
 * introduction with a service phone, a paged list of services and a list of members, all filled
 * from one JSON GET response. onResume resets paging and every list, then calls
 * getWebCleaningData, which builds the query from the stored city and hands a successful body to
 * getJsonCleaningData. That parser rebuilds the banner through setViewPagerData and appends
 * service and member entries to lists that survive across pages. Pull-down clears everything and
 * reloads page 1, while pull-up posts a message to mHandler, which advances page only while the
 * server reports more pages.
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
import com.telrito.jiazhengapp.adapter.CleaningAdapter;
import com.telrito.jiazhengapp.adapter.MemberAdapter;
import com.telrito.jiazhengapp.entity.CityCache;
import com.telrito.jiazhengapp.entity.Cleaning;
import com.telrito.jiazhengapp.entity.Member;
import com.telrito.jiazhengapp.other.activity.GoodsDetailedActivity;
import com.telrito.jiazhengapp.other.activity.GoodsMemberDetailedActivity;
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
 * 保洁服务
 */
public class CleaningActivity extends BaseActivity {

	private MyListView mMyListView,mMemberListView;
	private PullToRefreshScrollView scrollView;
	private RelativeLayout backRelative,firmIntroduce;
	private LinearLayout dataLayout, erreoLinear,framebyLayout;
	private TextView contextText,servicePhone,wuText,framebyText,wuMember;
	private MyPagerView mPagerView;
	/**
	 * Page-indicator dots, one per banner page; setViewPagerData replaces the array on each load
	 * and onPageSelected reads whichever array is current.
	 */
	private ImageView[] img;
	private RequestQueue requestQueue;
	private JiaZhengApplication application;
	private CleaningAdapter adapter;
	private ACache aCache;
	private SharedPreferences sharedPreferences;
	private FramebyFrame frame;
	private ImageView framebyImage;
	private MemberAdapter memberAdapter;
	
	/**
	 * Copied as strings from the last successful response; mHandler compares hasmore with "true"
	 * and parses pageTotal as an int.
	 */
	private String hasmore, pageTotal;
	/**
	 * page is 1-based and reset to 1 by onResume and pull-down; every request asks for pageSize
	 * items.
	 */
	private int page = 1, pageSize = 10;
	private String type_id = "1";
	/**
	 * cleanLists feeds only the banner and is cleared on each parse, whereas cleanDataLists and
	 * members keep growing across pages until onResume or pull-down clears them.
	 */
	private List<Cleaning> cleanLists = new ArrayList<Cleaning>();
	private List<Cleaning> cleanDataLists = new ArrayList<Cleaning>();
	private List<Member> members = new ArrayList<Member>();
	/**
	 * Receives the pull-up message (arg1 0) and requests the next page when the last response
	 * reported more.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.arg1) {
			case 0:
				if (hasmore != null && !hasmore.equals("")) {
					if (hasmore.equals("true")) {
						// page is raised before the bound check, e.g. with pageTotal "3" and page
						// 3 it becomes 4, no request is sent, and page stays at 4.
						page++;
						if (page <= Integer.valueOf(pageTotal)) {
							getWebCleaningData();
							// Runs right after the request is queued, before any new data arrives;
							// the parser later installs a fresh adapter with the appended items.
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cleaning);
		mMyListView = (MyListView) findViewById(R.id.trainListView);
		scrollView = (PullToRefreshScrollView) findViewById(R.id.scrollView);
		backRelative = (RelativeLayout) findViewById(R.id.backRelative);
		contextText = (TextView) findViewById(R.id.contextText);
		servicePhone = (TextView) findViewById(R.id.servicePhone);
		mPagerView = (MyPagerView) findViewById(R.id.banner_viewpager);
		dataLayout = (LinearLayout) findViewById(R.id.dataLayout);
		erreoLinear = (LinearLayout) findViewById(R.id.erreoLinear);
		wuText = (TextView) findViewById(R.id.wuText);
		framebyImage = (ImageView) findViewById(R.id.framebyImage);
		framebyLayout = (LinearLayout) findViewById(R.id.framebyLayout);
		framebyText = (TextView) findViewById(R.id.framebyText);
		mMemberListView = (MyListView) findViewById(R.id.memberListView);
		wuMember = (TextView) findViewById(R.id.wuMember);
		firmIntroduce = (RelativeLayout) findViewById(R.id.firmIntroduce);

		backRelative.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		erreoLinear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The error panel acts as a retry button: it hides itself and repeats the request
				// for the current page.
				erreoLinear.setVisibility(View.GONE);
				getWebCleaningData();
			}
		});
		
		scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
					// 下拉刷新
					@Override
					public void onPullDownToRefresh(PullToRefreshBase refreshView) {
						// Pull-down starts over: all three lists are emptied and paging returns to
						// page 1 before the reload.
						cleanLists.clear();
						cleanDataLists.clear();
						members.clear();
						page = 1;
						getWebCleaningData();
						// Completes the pull gesture as soon as the request is queued; the frame
						// animation shows loading until the response is handled.
						refreshView.onRefreshComplete();

					}

					@Override
					public void onPullUpToRefresh(PullToRefreshBase refreshView) {
						// Pull-up does not load directly; mHandler decides whether another page
						// exists.
						Message message = new Message();
						message.arg1 = 0;
						mHandler.sendMessage(message);
						refreshView.onRefreshComplete();
					}
				});

		// Supplies the server base URL through getURLport.
		application = (JiaZhengApplication) getApplication();
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs each time the screen comes to the front, including on return from a detail screen,
		// so the content reloads from page 1.
		cleanLists.clear();
		cleanDataLists.clear();
		members.clear();
		page = 1;
		// The queue is made once and reused; onDestroy stops it.
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(this);
		}
		sharedPreferences = getSharedPreferences("city", Context.MODE_PRIVATE);
		aCache  = ACache.get(this);
		mMyListView.setFocusable(false);
		mMemberListView.setFocusable(false);
		// A new animation helper is bound to framebyImage on each resume; getWebCleaningData
		// starts it and the response paths stop it.
		frame = new FramebyFrame(framebyImage,R.anim.framebyframe);
		getWebCleaningData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		requestQueue.stop();
	}

	// 加载保洁网络数据
	private void getWebCleaningData() {
		// Hides the content and shows the loading animation before any network work.
		dataLayout.setVisibility(View.GONE);
		framebyLayout.setVisibility(View.VISIBLE);
		frame.start(false);
		// Falls back to an empty name when no city was saved in the "city" preferences.
		String cityName = sharedPreferences.getString("cityName", "");
		String cacheCity = aCache.getAsString("cityData");
		Map<String, List<CityCache>> cityData = CityCacheData
				.getJsonShengData(cacheCity);
		// When the parsed city map has a "null" key, no request is sent and the error panel is
		// shown instead.
		if (!cityData.containsKey("null")) {
			String cityID = CityCacheData.getCityID(cityData, "city", cityName);
			String query = null;
			// With city ID 5 on page 2 this gives "cityId=5&page=2&pageSize=10&type_id=1"; without
			// an ID the parameter is sent empty, as "cityId=&page=1&pageSize=10&type_id=1".
			if (cityID != null && !cityID.equals("")) {
				query = "cityId=" + cityID + "&page=" + page + "&pageSize="
						+ pageSize + "&type_id=" + type_id;
			} else {
				query = "cityId=" + "&page=" + page + "&pageSize=" + pageSize
						+ "&type_id=" + type_id;
			}
			// The URL is base, GOODSLISTDATA and the query joined with no separator added here.
			StringRequest stringRequest = new StringRequest(
					Request.Method.GET, // 请求方式是get
					application.getURLport()+ DataConstant.GOODSLISTDATA
							+ query, new Response.Listener<String>() {
						@Override
						public void onResponse(String str) {
							// On success the animation keeps running; getJsonCleaningData stops it
							// once parsing ends.
							if (str != null) {
								dataLayout.setVisibility(View.VISIBLE);
								erreoLinear.setVisibility(View.GONE);
								getJsonCleaningData(str);
							}
						}
					}, new Response.ErrorListener() {
						// 相应失败回调
						@Override
						public void onErrorResponse(VolleyError arg0) {
							// A failed request shows a toast, swaps the content for the retry
							// panel and stops the animation.
							Toast.makeText(CleaningActivity.this,
									"网络连接出错，请刷新重试", Toast.LENGTH_SHORT).show();
							dataLayout.setVisibility(View.GONE);
							erreoLinear.setVisibility(View.VISIBLE);
							frame.stop();
							framebyLayout.setVisibility(View.GONE);
						}
					});
			requestQueue.add(stringRequest);
		} else {
			dataLayout.setVisibility(View.GONE);
			erreoLinear.setVisibility(View.VISIBLE);
			frame.stop();
			framebyLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Status "1" marks success; any missing key or wrong type throws JSONException, and the catch
	 * shows the retry panel while leaving whatever was already filled in place.
	 */
	private void getJsonCleaningData(String jsonData) {
		try {
			JSONObject jsonObject = new JSONObject(jsonData);
			String status = jsonObject.getString("status");
			if (status.equals("1")) {
				pageTotal = jsonObject.getString("pageTotal");
				hasmore = jsonObject.getString("hasmore");
				cleanLists.clear();
				JSONArray cleanArray = jsonObject.getJSONArray("list_ad");
				if (cleanArray.length() > 0) {
					for (int i = 0; i < cleanArray.length(); i++) {
						JSONObject cleanObject = cleanArray.getJSONObject(i);
						Cleaning cleaning = new Cleaning();
						cleaning.clean_id = cleanObject
								.getString("clean_ad_id");
						cleaning.clean_img = cleanObject
								.getString("clean_ad_img");
						cleanLists.add(cleaning);
					}
					setViewPagerData(cleanLists);
				} else {
					// With no ads a single placeholder is used whose clean_img holds a drawable
					// resource ID as a decimal string; setViewPagerData tells it from a URL
					// because it lacks "://".
					Cleaning cleaning = new Cleaning();
					cleaning.clean_img = String.valueOf(R.drawable.top_bg_02);
					cleanLists.add(cleaning);
					setViewPagerData(cleanLists);
				}
				JSONObject sellerObject = jsonObject
						.getJSONObject("seller_info");
				String b_con = sellerObject.getString("b_con");
				// An empty text hides its view here, but the both-empty check below can show
				// contextText again.
				if (!b_con.equals("")) {
					contextText.setText(b_con);
				} else {
					contextText.setVisibility(View.GONE);
				}
				JSONObject serviceObject = jsonObject
						.getJSONObject("service_tel");
				String b_tel = serviceObject.getString("b_tel");
				if (!b_tel.equals("")) {
					servicePhone.setText("服务电话：" + b_tel);
				} else {
					servicePhone.setVisibility(View.GONE);
				}
				// Runs after the two separate checks, so when both are empty contextText is
				// re-shown, centred, with a fixed placeholder message.
				if(b_con.equals("") && b_tel.equals("")){
					contextText.setText("该公司没有设置介绍");
					contextText.setGravity(Gravity.CENTER);
					contextText.setVisibility(View.VISIBLE);
					servicePhone.setVisibility(View.GONE);
				}
				JSONArray clean_data_Array = jsonObject.getJSONArray("list_data");
				if (clean_data_Array.length() > 0) {
					for (int i = 0; i < clean_data_Array.length(); i++) {
						JSONObject arrayObject = clean_data_Array.getJSONObject(i);
						Cleaning cleaning = new Cleaning();
						cleaning.clean_id = arrayObject.getString("clean_id");
						cleaning.clean_type = arrayObject.getString("clean_cat_name");
						cleaning.clean_name = arrayObject.getString("clean_name");
						cleaning.clean_img = arrayObject.getString("clean_img");
						cleaning.clean_price = arrayObject.getString("clean_price");
						cleaning.clean_remark = arrayObject.getString("remark");
						cleaning.clean_tel = arrayObject.getString("clean_tel");
						cleaning.service_type_id = arrayObject.getString("service_type_id");
						cleaning.b_id = arrayObject.getString("b_id");
						cleaning.b_name = arrayObject.getString("b_name");
						// Appended, so items from earlier pages stay in the list.
						cleanDataLists.add(cleaning);
					}
					// A new adapter is built on every page over the whole accumulated list; the
					// click handler looks items up by position in cleanDataLists.
					adapter = new CleaningAdapter(this, cleanDataLists);
					mMyListView.setAdapter(adapter);
					mMyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
							Intent intent = new Intent(CleaningActivity.this,
									GoodsDetailedActivity.class);
							// These extra keys use "ID", while the member list below uses
							// "goodsId" and "typeId".
							intent.putExtra("goodsID", cleanDataLists.get(arg2).clean_id);
							intent.putExtra("typeID", cleanDataLists.get(arg2).service_type_id);
							startActivity(intent);
						}
					});
					wuText.setVisibility(View.GONE);
					mMyListView.setVisibility(View.VISIBLE);
				} else {
					wuText.setVisibility(View.VISIBLE);
					mMyListView.setVisibility(View.GONE);
				}
				JSONArray array = jsonObject.getJSONArray("number_data");
				if(array.length() > 0){
					for(int i=0 ; i<array.length();i++){
						JSONObject object = array.getJSONObject(i);
						Member member = new Member();
						member.setClean_id(object.getString("clean_id"));
						member.setClean_img(object.getString("clean_img"));
						member.setClean_name(object.getString("clean_name"));
						member.setClean_tel(object.getString("clean_tel"));
						member.setPrice1(object.getString("price1"));
						member.setPrice2(object.getString("price2"));
						member.setPrice3(object.getString("price3"));
						member.setService_type_id(object.getString("service_type_id"));
						member.setB_id(object.getString("b_id"));
						member.setB_name(object.getString("b_name"));
						// Members also accumulate across pages, since only onResume and pull-down
						// clear the list.
						members.add(member);
					}
					if(members.size() >0){
						wuMember.setVisibility(View.GONE);
						mMemberListView.setVisibility(View.VISIBLE);
						memberAdapter = new MemberAdapter(this, members);
						mMemberListView.setAdapter(memberAdapter);
						mMemberListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
								Intent intent = new Intent(CleaningActivity.this, GoodsMemberDetailedActivity.class);
								// Reads the clean_id and service_type_id fields directly, though
								// they were filled through setters.
								intent.putExtra("goodsId", members.get(arg2).clean_id);
								intent.putExtra("typeId", members.get(arg2).service_type_id);
								startActivity(intent);
							}
						});
					}else{
						wuMember.setVisibility(View.VISIBLE);
						mMemberListView.setVisibility(View.GONE);
					}
				}else{
					wuMember.setVisibility(View.VISIBLE);
					mMemberListView.setVisibility(View.GONE);
				}
			} else if (!jsonObject.isNull("error_info")) {
				String errorInfo = jsonObject.getString("error_info");
				Toast.makeText(this, errorInfo, Toast.LENGTH_SHORT).show();
				dataLayout.setVisibility(View.GONE);
				erreoLinear.setVisibility(View.VISIBLE);
			}
			// Runs after every status branch, so the animation stops whether or not the status was
			// "1".
			frame.stop();
			framebyLayout.setVisibility(View.GONE);
		} catch (JSONException e) {
			e.printStackTrace();
			frame.stop();
			framebyLayout.setVisibility(View.GONE);
			dataLayout.setVisibility(View.GONE);
			erreoLinear.setVisibility(View.VISIBLE);
		}
	}

	// 轮播广告
	private void setViewPagerData(List<Cleaning> pagerLists) {
		// Builds one full-size, stretched ImageView per entry in the given list.
		List<View> views = new ArrayList<View>();
		for (int i = 0; i < (pagerLists.size()); i++) {
			ImageView imageView = new ImageView(this);
			WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.FILL_PARENT,
					WindowManager.LayoutParams.FILL_PARENT);
			imageView.setLayoutParams(params);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			// Values containing "://" are loaded by Picasso with a default image while loading and
			// on error; any other value is parsed as a drawable resource ID.
			if (pagerLists.get(i).clean_img.contains("://")) {
				Picasso.with(this)
						.load(pagerLists.get(i).clean_img)
						.placeholder(R.drawable.default_goods_image_240)
						.error(R.drawable.default_goods_image_240)
						.into(imageView);
			} else {
				imageView.setImageResource(Integer.valueOf(pagerLists.get(i).clean_img));
			}
			views.add(imageView);
		}
		mPagerView.setImageResources(views, new MyPagerView.ViewCallBack() {
			@Override
			public void onPageSelected(int arg0) {
				// The pager may report positions past the page count, e.g. with 3 pages position 7
				// gives 7 % 3 = 1.
				int index = arg0 % img.length;
				for (int i = 0; i < img.length; i++) {
					// Only the dot whose index equals the selected page modulo the count gets the
					// active icon; all the others get the inactive one.
					if (index == i) {
						img[i].setBackgroundResource(R.drawable.trade_info_stream_logistics_time_active_icon);
					} else {
						img[i].setBackgroundResource(R.drawable.trade_info_stream_logistics_time_icon);
					}
				}
			}
			@Override
			public void onImageClick(int position, View view) {

			}

		});
		// The dot container is emptied first so repeated loads do not stack extra dots.
		LinearLayout layout = (LinearLayout) this
				.findViewById(R.id.viewGroup);
		layout.removeAllViews();
		img = new ImageView[pagerLists.size()];
		for (int i = 0; i < (pagerLists.size()); i++) {
			img[i] = new ImageView(this);
			// The first dot starts active, matching the first banner page.
			if (i == 0) {
				img[i].setBackgroundResource(R.drawable.trade_info_stream_logistics_time_active_icon);
			} else
				img[i].setBackgroundResource(R.drawable.trade_info_stream_logistics_time_icon);
			img[i].setPadding(0, 0, 20, 0);
			layout.addView(img[i]);
		}
		// With fewer than two pages the dot row is hidden and pushImageCycle is called instead of
		// startImageCycle.
		if (pagerLists.size() < 2) {
			mPagerView.pushImageCycle();
			layout.setVisibility(View.GONE);

		} else {
			layout.setVisibility(View.VISIBLE);
			mPagerView.startImageCycle();
		}
	}

}
