/*
 * Shows a paged list of pet services for the user's city, with a banner carousel, company text and
 * a service phone number. onResume resets paging and calls getWebPetServicesData, which builds a
 * GET query from the cached city and the current page and queues it on Volley.
 * getJSONPetServicesData parses the reply, fills the banner through viewPagerImage and appends
 * items to listData. Pull-down restarts from page 1, and pull-up posts a message to mHandler,
 * which advances page while the server's hasmore and pageTotal allow. A frame-by-frame loading
 * animation is shown before each request and hidden on every outcome.
 */
package com.telrito.jiazhengapp.classify.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.telrito.jiazhengapp.BaseActivity;
import com.telrito.jiazhengapp.JiaZhengApplication;
import com.telrito.jiazhengapp.R;
import com.telrito.jiazhengapp.adapter.PetServicesAdapter;
import com.telrito.jiazhengapp.entity.CityCache;
import com.telrito.jiazhengapp.entity.PetServices;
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
 * 宠物服务
 */
public class PetServicesActivity extends BaseActivity {

	private RelativeLayout backRelative;
	private PullToRefreshScrollView scrollView;
	private LinearLayout dataLayout,errorLayout;
	private RequestQueue requestQueue;
	private JiaZhengApplication application;
	private MyPagerView mPageView;
	private MyListView mMyListView;
	private TextView contextText,phoneText,wuText;
	private PetServicesAdapter adapter;
	private LinearLayout framebyLayout;
	private ImageView framebyImage;
	private FramebyFrame frame;
	
	private SharedPreferences sharedPreferences;
	private ACache aCache;
	/**
	 * Page number sent in the query; reset to 1 on resume and on pull-down, and only raised by
	 * mHandler.
	 */
	private int page = 1; //页面
	private int pageSize = 10; //每页数据
	private String type_id = "4";
	/**
	 * Both are raw strings from the last successful reply and stay null until one arrives, which
	 * blocks paging in mHandler.
	 */
	private String pageTotal,hasmore;
	
	private List<PetServices> pagerLists = new ArrayList<PetServices>();
	/**
	 * Accumulates items across pages, so list positions index into every page loaded since the
	 * last reset.
	 */
	private List<PetServices> listData = new ArrayList<PetServices>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_petservices);
		
		mMyListView = (MyListView) findViewById(R.id.trainListView);
		backRelative = (RelativeLayout) findViewById(R.id.backRelative);
		scrollView = (PullToRefreshScrollView) findViewById(R.id.scrollView);
		dataLayout = (LinearLayout) findViewById(R.id.dataLayout);
		errorLayout = (LinearLayout) findViewById(R.id.erreoLinear);
		mPageView = (MyPagerView) findViewById(R.id.banner_viewpager);
		contextText = (TextView) findViewById(R.id.contextText);
		phoneText = (TextView) findViewById(R.id.phoneText);
		wuText = (TextView) findViewById(R.id.wuText);
		framebyImage = (ImageView) findViewById(R.id.framebyImage);
		framebyLayout = (LinearLayout) findViewById(R.id.framebyLayout);
		
		backRelative.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PetServicesActivity.this.finish();
			}
		});
		
		//点击重新加载数据
		errorLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				errorLayout.setVisibility(View.GONE);
				getWebPetServicesData();
			}
		});
		
		//刷新
		scrollView.setOnRefreshListener(new OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) { //下拉
				pagerLists.clear();
				listData.clear();
				page = 1;
				getWebPetServicesData();
				refreshView.onRefreshComplete();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) { //上拉
				Message msg = new Message();
				msg.arg1 = 0;
				mHandler.sendMessage(msg);
				refreshView.onRefreshComplete();
			}
			
		});
	}
	
	/**
	 * Handles the pull-up message (arg1 == 0): only when the last reply said hasmore is "true" is
	 * page incremented, and only while it is still within pageTotal is the next page fetched. For
	 * example, with pageTotal "3" and page 3, page becomes 4 and no request is made.
	 */
	Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.arg1) {
			case 0:
				if(hasmore!=null && !hasmore.equals("") && hasmore.equals("true")){
					page++;
					if(page<=Integer.valueOf(pageTotal)){
						getWebPetServicesData();
						adapter.notifyDataSetChanged();
					}
				}
				break;
			}
		};
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		// Clearing here makes every return to the screen reload from page 1 instead of appending
		// to stale data.
		pagerLists.clear();
		listData.clear();
		page = 1;
		// The request queue is created on the first resume and stopped in onDestroy.
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(this);
		}
		application = (JiaZhengApplication) getApplication();
		aCache = ACache.get(this);
		sharedPreferences = getSharedPreferences("city", MODE_PRIVATE);
		mMyListView.setFocusable(false);
		// A new animation wrapper is created on each resume, before the fetch that starts it.
		frame = new FramebyFrame(framebyImage, R.anim.framebyframe);
		getWebPetServicesData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		requestQueue.stop();
	}
	
	/**
	 * 获取网络数据
	 */
	private void getWebPetServicesData() {
		
		// The loading overlay is shown first; every branch below and every response path stops it
		// again.
		framebyLayout.setVisibility(View.VISIBLE);
		frame.start(false);
		
		String myCity =  sharedPreferences.getString("cityName", ""); //获取本地的城市名称
		String cityJson = aCache.getAsString("cityData"); //读取本地的城市数据(省份、城市、县/区的数据)
		Map<String , List<CityCache>> map = CityCacheData.getJsonShengData(cityJson); //解析本地的城市数据(省份、城市、县/区的数据)
		// When the parsed city map has a "null" key, no request is sent and the error layout is
		// shown instead.
		if(!map.containsKey("null")){
			String cityID = CityCacheData.getCityID(map, "city", myCity);
			String goodsListString = "";
			// For city ID "12" on page 2 this gives "cityId=12&page=2&pageSize=10&type_id=4";
			// without an ID, cityId is sent empty.
			if(cityID!=null && !cityID.equals("")){
				goodsListString = "cityId="+cityID+"&page="+page+"&pageSize="+pageSize+"&type_id="+type_id;
			}else{
				goodsListString = "cityId="+"&page="+page+"&pageSize="+pageSize+"&type_id="+type_id;
			}
			StringRequest stringRequest = new StringRequest(Method.GET,
					application.getURLport() + DataConstant.GOODSLISTDATA +goodsListString, 
					new Listener<String>() {
	
						@Override
						public void onResponse(String response) {
							// A null body is ignored, which leaves the loading overlay on screen.
							if (response != null) {
								Log.v("111111", response);
								getJSONPetServicesData(response);
							}
						}
					}, new ErrorListener() {
	
						@Override
						public void onErrorResponse(VolleyError error) {
							// On a network error the data area is hidden and the tappable error
							// layout, which retries the request, is shown.
							Toast.makeText(PetServicesActivity.this, "网络连接出错，请刷新重试", Toast.LENGTH_SHORT).show();
							frame.stop();
							framebyLayout.setVisibility(View.GONE);
							dataLayout.setVisibility(View.GONE);
							errorLayout.setVisibility(View.VISIBLE);
						}
					});
			requestQueue.add(stringRequest);
		}else{
			frame.stop();
			framebyLayout.setVisibility(View.GONE);
			dataLayout.setVisibility(View.GONE);
			errorLayout.setVisibility(View.VISIBLE);
		}
		
	}
	
	
	/**
	 * 解析JSON数据
	 */
	private void getJSONPetServicesData(String json) {
		// Any missing key or wrong type throws JSONException, which falls through to the error
		// layout in the catch block.
		try {
			JSONObject JSONRoot = new JSONObject(json);
			// Only status "1" counts as success; paging values are stored here for mHandler.
			if(JSONRoot.getString("status").equals("1")){
				
				pageTotal = JSONRoot.getString("pageTotal");
				hasmore = JSONRoot.getString("hasmore");
				//轮播数据
				pagerLists.clear();
				JSONArray JSONArrayPager = JSONRoot.getJSONArray("list_ad");
				if(JSONArrayPager.length()>0){
					for (int i = 0; i < JSONArrayPager.length(); i++) {
						JSONObject jsonObject = JSONArrayPager.getJSONObject(i);
						PetServices petService = new PetServices();
						petService.pet_ad_id = jsonObject.getString("pet_ad_id");
						petService.pet_ad_img = jsonObject.getString("pet_ad_img");
						pagerLists.add(petService);
					}
					viewPagerImage(pagerLists);
				}else{
					// With no ads, a local drawable ID is stored as a string so viewPagerImage can
					// tell it from a URL and load it as a resource.
					PetServices petService = new PetServices();
					petService.pet_ad_img = String.valueOf(R.drawable.top_bg_02);
					pagerLists.add(petService);
					viewPagerImage(pagerLists);
				}
				//公司信息
				JSONObject JSONObjectInfo = JSONRoot.getJSONObject("seller_info");
				String b_con = JSONObjectInfo.getString("b_con");
				if(!b_con.equals("")){
					contextText.setText(b_con);
				}else{
					contextText.setVisibility(View.GONE);
				}
				JSONObject JSONObjectPhone = JSONRoot.getJSONObject("service_tel");
				String b_tel = JSONObjectPhone.getString("b_tel");
				if(!b_tel.equals("")){
					phoneText.setText("服务电话："+b_tel);
				}else{
					phoneText.setVisibility(View.GONE);
				}
				// When both texts are empty, contextText is made visible again with a centered
				// placeholder, overriding the GONE set above.
				if(b_con.equals("") && b_tel.equals("")){
					contextText.setText("该公司没有设置介绍");
					contextText.setGravity(Gravity.CENTER);
					contextText.setVisibility(View.VISIBLE);
					phoneText.setVisibility(View.GONE);
				}
				//宠物服务
				JSONArray JSONArrayList = JSONRoot.getJSONArray("list_data");
				if(JSONArrayList.length()>0){
					for (int i = 0; i < JSONArrayList.length(); i++) {
						JSONObject jsonObject = JSONArrayList.getJSONObject(i);
						PetServices petService = new PetServices();
						petService.pet_id = jsonObject.getString("pet_id");
						petService.pet_cat_name = jsonObject.getString("pet_cat_name");
						petService.pet_name = jsonObject.getString("pet_name");
						petService.pet_img = jsonObject.getString("pet_img");
						petService.pet_price = jsonObject.getString("pet_price");
						petService.service_type_id = jsonObject.getString("service_type_id");
						petService.b_id = jsonObject.getString("b_id");
						petService.b_name = jsonObject.getString("b_name");
						// Items are appended, so page 2 adds to the page 1 entries already in
						// listData.
						listData.add(petService);
					}
					// A new adapter over the whole accumulated list is set on each reply, so the
					// list shows every loaded page.
					adapter = new PetServicesAdapter(PetServicesActivity.this, listData);
					mMyListView.setAdapter(adapter);
					wuText.setVisibility(View.GONE);
					mMyListView.setVisibility(View.VISIBLE);
				}else{
					// An empty list_data shows the empty-state text instead of the list, even on
					// later pages.
					wuText.setVisibility(View.VISIBLE);
					mMyListView.setVisibility(View.GONE);
				}
				
				//点击条转转
				mMyListView.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						Intent intent = new Intent(PetServicesActivity.this, GoodsDetailedActivity.class);
						// The position is looked up in listData, which must stay in step with the
						// adapter's list for the right item to open.
						intent.putExtra("goodsID", listData.get(position).pet_id);
						intent.putExtra("typeID", listData.get(position).service_type_id);
						intent.putExtra("catName", listData.get(position).pet_cat_name);
						startActivity(intent);
					}
				});
				
				dataLayout.setVisibility(View.VISIBLE);
				errorLayout.setVisibility(View.GONE);
			}else{
				// A failed status shows the message only when error_info is present and not null;
				// otherwise the layouts keep their current visibility.
				if(!JSONRoot.isNull("error_info")){
					String erreoString = JSONRoot.getString("error_info");
					Toast.makeText(PetServicesActivity.this, erreoString, Toast.LENGTH_SHORT).show();
					dataLayout.setVisibility(View.GONE);
					errorLayout.setVisibility(View.VISIBLE);
				}
			}
			// The loading overlay is stopped for both success and failure statuses.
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
	
	//轮播图片view
	private void viewPagerImage(List<PetServices> pagerLists){
		List<View> views = new ArrayList<View>();
		for (int i = 0; i < pagerLists.size(); i++) {
			ImageView view = new ImageView(PetServicesActivity.this);
			LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			view.setLayoutParams(layoutParams);
			view.setScaleType(ScaleType.FIT_XY);
			// Entries containing "://" are loaded as URLs with a placeholder and error image;
			// anything else must be a numeric drawable resource ID.
			if(pagerLists.get(i).pet_ad_img.contains("://")){
				Picasso.with(PetServicesActivity.this)
				.load(pagerLists.get(i).pet_ad_img)
				.placeholder(R.drawable.default_goods_image_240)
				.error(R.drawable.default_goods_image_240)
				.into(view);
			}else{
				view.setImageResource(Integer.valueOf(pagerLists.get(i).pet_ad_img));
			}
			views.add(view);
		}
		
		// The callback reads the img field when a page is selected, so it sees the dot array built
		// further down, after registration.
		mPageView.setImageResources(views, new MyPagerView.ViewCallBack() {

			@Override
			public void onPageSelected(int position) {
				// The position is wrapped by the dot count; with 3 banners, position 7 highlights
				// dot 1.
				int index = position % img.length;
				for (int i = 0; i < img.length; i++) {
					if(index == i){
						img[i].setBackgroundResource(R.drawable.trade_info_stream_logistics_time_active_icon);
					}else{
						img[i].setBackgroundResource(R.drawable.trade_info_stream_logistics_time_icon);
					}
				}
			}

			@Override
			public void onImageClick(int position, View imageView) {
			}
		});
		
		//轮循的点
		LinearLayout viewGroup = (LinearLayout) findViewById(R.id.viewGroup);
		// Old dots are removed so a refresh does not add a second set.
		viewGroup.removeAllViews();
		img = new ImageView[pagerLists.size()];
		for (int i = 0; i < pagerLists.size(); i++) {
			img[i] = new ImageView(PetServicesActivity.this);
			if(i == 0){
				img[i].setBackgroundResource(R.drawable.trade_info_stream_logistics_time_active_icon);
			}else{
				img[i].setBackgroundResource(R.drawable.trade_info_stream_logistics_time_icon);
			}
			img[i].setPadding(0, 0, 20, 0);
			viewGroup.addView(img[i]);
		}
		
		// With a single banner the dots are hidden and the cycle is started with pushImageCycle
		// instead of startImageCycle.
		if(pagerLists.size() < 2){
			mPageView.pushImageCycle();
			viewGroup.setVisibility(View.GONE);
		}else{
			mPageView.startImageCycle();// 开始轮播
			viewGroup.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Page indicator dots, one per banner, rebuilt by viewPagerImage on each reply.
	 */
	private ImageView [] img;
	
}
