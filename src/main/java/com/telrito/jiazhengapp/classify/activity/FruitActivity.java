/*
 * Shows a fruit goods listing that is reloaded from the server on every resume, with a banner
 * carousel, a company description and phone line, and a tappable item list that opens a detail
 * screen. setWebFruitData builds a query from the saved city name and the cached city data and
 * sends it through a Volley queue. The reply goes to getJsonFruitData, which fills pagerLists and
 * listData and switches between the loading animation, the data area and the error area. Pull-down
 * resets both lists and the page before fetching again. Pull-up posts a message to mHandler, which
 * moves to the next page while the server reports more data. The queue, cache, preferences and
 * animation are created in onResume, so every fetch relies on onResume having run first.
 */
package com.telrito.jiazhengapp.classify.activity;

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
import android.widget.ScrollView;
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
import com.telrito.jiazhengapp.adapter.FruitAdapter;
import com.telrito.jiazhengapp.entity.CityCache;
import com.telrito.jiazhengapp.entity.Fruit;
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
 * @Description 水果
 */
public class FruitActivity extends BaseActivity{
	
	private MyListView mMyListView;//ListView
	private PullToRefreshScrollView scrollView;//刷新控件
	private RelativeLayout backRelative;//返回按钮
	private TextView contextText,phoneText,wuText;//公司介绍，服务电话，无数据提示
	private MyPagerView mPageView;//图片轮播
	private LinearLayout dataLayout,framebyLayout,errorLayout;//数据区域，帧动画显示控件，页面错误区域
	private ImageView[] img;//图片容器
	private FramebyFrame frame;//帧动画
	private ImageView framebyImage;//帧动画控件
	/**
	 * Page number sent to the server; reset to 1 on resume and pull-down, and only advanced by the
	 * pull-up handler.
	 */
	private int page = 1;//默认显示第一页数据
	private int pageSize = 10;//默认每页显示十条数据
	/**
	 * Fixed service type sent as type_id with every list request from this screen.
	 */
	private String type_id = "7";//每类服务的编号
	
	/**
	 * Banner entries from the last reply; cleared and rebuilt on each successful response rather
	 * than accumulated.
	 */
	private List<Fruit> pagerLists = new ArrayList<Fruit>();//轮播图片列表集合
	/**
	 * Items from every page loaded since the last reset; each response appends to it, so page 2 is
	 * added below page 1 instead of replacing it.
	 */
	private List<Fruit> listData = new ArrayList<Fruit>();//水果列表集合
	private FruitAdapter adapter;//水果适配器
	private JiaZhengApplication application; //申明一个共享数据对象
	private RequestQueue requestQueue;//声明requestQueue请求队列，即请求队列
	private ACache aCache;//本地数据缓存对象
	private SharedPreferences sharedPreferences;//共享数据对象
    
	/**
	 * Both come from the last successful reply as strings; they stay null until one arrives, which
	 * the handler checks before paging.
	 */
	private String pageTotal,hasmore;//总页数，是否还有更多数据
	/**
	 * Handles pull-up requests posted from the refresh listener; arg1 of 0 means load the next
	 * page, and any other value is ignored.
	 */
	Handler mHandler = new Handler(){
    	public void handleMessage(android.os.Message msg) {
    		super.handleMessage(msg);
    		switch (msg.arg1) {
			case 0://加载更多数据：上拉
				//判断是否还有更多的数据
				if(hasmore != null && !hasmore.equals("") && hasmore.equals("true")){
					// Example: hasmore "true", page 1 and pageTotal "3" make page 2, and since 2
					// <= 3 the next page is requested.
					page++;//累加
					if(page <= Integer.valueOf(pageTotal)){
						setWebFruitData();
						// The request is asynchronous, so the new rows are shown later, when
						// getJsonFruitData sets a fresh adapter over the enlarged listData.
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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fruit);
		mMyListView = (MyListView) findViewById(R.id.trainListView);
		scrollView = (PullToRefreshScrollView) findViewById(R.id.scrollView);
		backRelative = (RelativeLayout) findViewById(R.id.backRelative);
		contextText = (TextView) findViewById(R.id.contextText);
		phoneText = (TextView) findViewById(R.id.phoneText);
		mPageView = (MyPagerView) findViewById(R.id.banner_viewpager);
		dataLayout = (LinearLayout) findViewById(R.id.dataLayout);
		errorLayout = (LinearLayout) findViewById(R.id.erreoLinear);
		wuText = (TextView) findViewById(R.id.wuText);
		framebyImage = (ImageView) findViewById(R.id.framebyImage);
		framebyLayout = (LinearLayout) findViewById(R.id.framebyLayout);
		
		//返回按钮
		backRelative.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//错误区域点击事件
		errorLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Hides the error area before retrying; the retry itself shows the loading
				// animation again.
				errorLayout.setVisibility(View.GONE);
				setWebFruitData();
			}
		});
		
		scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				
				// Clears both lists and returns to page 1 so the refreshed first page replaces the
				// old rows instead of being appended to them.
				pagerLists.clear();
				listData.clear();
				page = 1;
				setWebFruitData();
				// Ends the pull indicator right away; the request keeps running, and its progress
				// is shown by the frame animation.
				refreshView.onRefreshComplete();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				// Paging goes through mHandler, where the hasmore and pageTotal checks are made.
				Message message=new Message();
				message.arg1=0;
				mHandler.sendMessage(message);
				refreshView.onRefreshComplete();
			}
			
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		
		// The lists are emptied and data fetched on every resume, so coming back from the detail
		// screen reloads the first page instead of appending to the old data.
		pagerLists.clear();
		// Paging state must be reset together with the lists so that listData only ever holds
		// pages 1 through page.
		listData.clear();
		page = 1;
		//创建requestQueue请求队列，即请求队列
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        application = (JiaZhengApplication) this.getApplication();
        aCache = ACache.get(this);//获取本地数据对象
        sharedPreferences = getSharedPreferences("city", MODE_PRIVATE);//获取共享数据对象
        mMyListView.setFocusable(false);//不可以获得焦点，否则打开界面默认在listView的顶部
        // A new animation wrapper is made on each resume; setWebFruitData needs it to be set
        // before its first call.
        frame = new FramebyFrame(framebyImage, R.anim.framebyframe);
        setWebFruitData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the request queue when the screen is destroyed.
		requestQueue.stop();
	}
	
	/**
	 * @Description 轮播图片
	 * @param pagerLists 轮播图片列表集合
	 */
	private void viewPagerImage(List<Fruit> pagerLists){
		// Builds one full-size ImageView per banner entry, hands them to the pager, then rebuilds
		// the row of indicator dots to match.
		ImageView image=null;
		List<View> views = new ArrayList<View>();
		for (int i = 0; i < pagerLists.size(); i++) {
			image = new ImageView(this);
			android.view.ViewGroup.LayoutParams layutParmar = new WindowManager.LayoutParams(  
					WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);  
			image.setLayoutParams(layutParmar);  
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			//网络地址用Picasso加载，否则加载本地的图片资源
			if(pagerLists.get(i).fruit_ad_img.contains("://")){
				Picasso.with(this).load(pagerLists.get(i).fruit_ad_img).placeholder(R.drawable.default_goods_image_240)
				.error(R.drawable.default_goods_image_240).into(image);
			}else{
				// Otherwise the string must be a drawable resource id in decimal, as set by the
				// empty-banner fallback in getJsonFruitData; anything else throws
				// NumberFormatException.
				image.setImageResource(Integer.valueOf(pagerLists.get(i).fruit_ad_img));
			}
			views.add(image);
		}
		//设置轮播图片
		mPageView.setImageResources(views, new MyPagerView.ViewCallBack() {
			
			@Override
			public void onPageSelected(int position) {
				// Wraps the pager position onto the dots, e.g. position 7 with 3 banners gives dot
				// 1; img is the array filled further down in this method.
				int id = position % img.length;
                for (int i = 0; i < img.length; i++) {
                	if (id == i) {
                        img[i].setBackgroundResource(R.drawable.trade_info_stream_logistics_time_active_icon);// 更新选中状态
                    } else {
                        img[i].setBackgroundResource(R.drawable.trade_info_stream_logistics_time_icon);
                    }
                }
			}
			
			@Override
			public void onImageClick(int position, View imageView) {
			}
		});
		
		// Dots from an earlier load are removed first so they are not added twice on reload.
		LinearLayout viewGroup = (LinearLayout) this.findViewById(R.id.viewGroup);
		viewGroup.removeAllViews();
		// One dot per banner, with the first one marked active to match the first page shown.
		img = new ImageView[pagerLists.size()];
		//创建底部指示位置的点
		for (int i = 0; i < pagerLists.size(); i++) {
			img[i] = new ImageView(this);
			if (i == 0) {// 初始进入页面时，首选项为第一个，所以将第一个设为选中状态
				img[i].setBackgroundResource(R.drawable.trade_info_stream_logistics_time_active_icon);
				
			} else {
				img[i].setBackgroundResource(R.drawable.trade_info_stream_logistics_time_icon);
			}
			img[i].setPadding(0, 0, 20, 0);
			viewGroup.addView(img[i]);
		}
		// With zero or one banner the dots are hidden and pushImageCycle is called; with two or
		// more the dots are shown and startImageCycle is called.
		if(pagerLists.size() < 2){
			mPageView.pushImageCycle();
			viewGroup.setVisibility(View.GONE);
		}else{
			viewGroup.setVisibility(View.VISIBLE);
			mPageView.startImageCycle();
		}
	}
	
	/**
	 * @Description 网络加载数据
	 */
	private void setWebFruitData(){
		// Shows the loading animation for every fetch; each outcome path (success, server error,
		// JSON failure, network error, bad city data) stops and hides it.
		framebyLayout.setVisibility(View.VISIBLE);
		frame.start(false);
		// City name saved under "city"/"cityName"; an empty default is used when none was saved.
		String cityName = sharedPreferences.getString("cityName", "");
		String cityCache = aCache.getAsString("cityData");//获取保存的城市列表数据
		// The cached city list is parsed into a map; a map containing the key "null" sends this
		// method to the error area without a request.
		Map<String, List<CityCache>> cityMap = CityCacheData.getJsonShengData(cityCache);
		if(!cityMap.containsKey("null")){
			// Looks up the id for the saved city name under the "city" level of the map.
			String cityId = CityCacheData.getCityID(cityMap, "city", cityName);
			String query = "";
			// Example query with cityId 12 on page 2: cityId=12&page=2&pageSize=10&type_id=7; with
			// no id found, cityId is sent empty.
			if(cityId != null && !cityId.equals("")){
				//封装请求参数
				query = "cityId="+cityId+"&page="+page+"&pageSize="+pageSize+"&type_id="+type_id;
			}else{
				query = "cityId=&page="+page+"&pageSize="+pageSize+"&type_id="+type_id;
			}
			// The full URL joins the application's base address, the goods-list path constant and
			// the query; the reply arrives on the main thread.
			StringRequest stringRequest = new StringRequest(Request.Method.GET, application.getURLport()+DataConstant.GOODSLISTDATA+query, new com.android.volley.Response.Listener<String>() {

				@Override
				public void onResponse(String response) {//联网请求成功后调用的方法
					/**
					 * 进行逻辑数据处理
					 */
					if(response != null){
						getJsonFruitData(response);
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {//联网请求出错
					// Network failure: shows a toast, stops the animation and shows the tappable
					// error area in place of the data.
					Toast.makeText(FruitActivity.this, "\u7f51\u7edc\u8fde\u63a5\u51fa\u9519\uff0c\u8bf7\u5237\u65b0\u91cd\u8bd5", Toast.LENGTH_SHORT).show();
					frame.stop();
					framebyLayout.setVisibility(View.GONE);
					dataLayout.setVisibility(View.GONE);
					errorLayout.setVisibility(View.VISIBLE);
				}
			}
			);
			/**
			 * 把请求放入到请求对列中
			 */
			requestQueue.add(stringRequest); 
			
		}else{
			frame.stop();
			framebyLayout.setVisibility(View.GONE);
			dataLayout.setVisibility(View.GONE);
			errorLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * @param response 加载的json数据
	 */
	private void getJsonFruitData(String response){
		try {
			JSONObject jsonObject = new JSONObject(response);
			// Status "1" means success; any other status with a non-null error_info shows that
			// text instead.
			String status = jsonObject.getString("status");
			if(status.equals("1")){//返回的是成功的判断标志
				 // Stored as strings for the pull-up handler, which parses pageTotal with
				 // Integer.valueOf.
				 pageTotal = jsonObject.getString("pageTotal");//总页数
				 hasmore = jsonObject.getString("hasmore");//是否还有更多的数据
				 //获取图片列表数据
				 pagerLists.clear();
				 JSONArray pagerArray = jsonObject.getJSONArray("list_ad");
				 // When list_ad is empty, a single local banner is used by storing its drawable id
				 // as a string in fruit_ad_img.
				 if(pagerArray.length() > 0){
					 for (int i = 0; i < pagerArray.length(); i++) {
						 JSONObject infoObject = pagerArray.getJSONObject(i);
						 Fruit fruit = new Fruit();
						 fruit.fruit_ad_id = infoObject.getString("fruit_ad_id");
						 fruit.fruit_ad_img = infoObject.getString("fruit_ad_img");
						 pagerLists.add(fruit);
					}
					viewPagerImage(pagerLists);
				 }else{
					Fruit fruit = new Fruit();
					fruit.fruit_ad_img = String.valueOf(R.drawable.top_bg_02);
					pagerLists.add(fruit);
					viewPagerImage(pagerLists);
				 }
				 //获取轮播图片下方的公司简介，电话信息
				 JSONObject seller_info = jsonObject.getJSONObject("seller_info");//公司介绍
				 String compDescription = seller_info.getString("b_con");
				 
				 // An empty description or phone only hides its own view; if both are empty, the
				 // next block shows a centered notice in contextText instead.
				 if(!compDescription.equals("")){
					 contextText.setText(compDescription);
				 }else{
					 contextText.setVisibility(View.GONE);
				 }
				 
				 JSONObject sercive_tel = jsonObject.getJSONObject("service_tel");//公司电话
				 String compTel = sercive_tel.getString("b_tel");
				 if(!compTel.equals("")){
					 phoneText.setText("\u670d\u52a1\u7535\u8bdd\uff1a"+compTel);
				 }else{
					 phoneText.setVisibility(View.GONE);
				 }
				 if(compDescription.equals("") && compTel.equals("")){
					 contextText.setText("\u8be5\u516c\u53f8\u6ca1\u6709\u8bbe\u7f6e\u4ecb\u7ecd");
					 contextText.setGravity(Gravity.CENTER);
					 contextText.setVisibility(View.VISIBLE);
					 phoneText.setVisibility(View.GONE);
				 }
				 //获取水果的列表集合
				 JSONArray listArray = jsonObject.getJSONArray("list_data");
				 // Rows are appended to listData; a new adapter over the whole list is set each
				 // time rather than reusing the old one.
				 if(listArray.length() > 0){
					 for (int i = 0; i < listArray.length(); i++) {
						 JSONObject infoObject = listArray.getJSONObject(i);
						 Fruit fruit = new Fruit();
						 fruit.fruit_id = infoObject.getString("fruit_id");
						 fruit.fruit_cat_name = infoObject.getString("fruit_cat_name");
						 fruit.fruit_name = infoObject.getString("fruit_name");
						 fruit.fruit_img = infoObject.getString("fruit_img");
						 fruit.fruit_price = infoObject.getString("fruit_price");
						 fruit.service_type_id = infoObject.getString("service_type_id");
						 fruit.b_id = infoObject.getString("b_id");
						 fruit.b_name = infoObject.getString("b_name");
						 listData.add(fruit);
					}
					//设置ListView适配器
					 adapter = new FruitAdapter(FruitActivity.this, listData);
					 mMyListView.setAdapter(adapter);
					 wuText.setVisibility(View.GONE);
					 mMyListView.setVisibility(View.VISIBLE);
				 }else{
					 // An empty list_data hides the list and shows the no-data text, even if
					 // earlier pages had rows.
					 wuText.setVisibility(View.VISIBLE);
					 mMyListView.setVisibility(View.GONE);
				 }
				 //ListView条目点击监听
				 mMyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							Intent intent = new Intent(FruitActivity.this, GoodsDetailedActivity.class);
							intent.putExtra("goodsID", listData.get(position).fruit_id);
							intent.putExtra("typeID", listData.get(position).service_type_id);
							startActivity(intent);
						}
				 });
	             
				dataLayout.setVisibility(View.VISIBLE);
				errorLayout.setVisibility(View.GONE);
				
			}else if(!jsonObject.isNull("error_info")){//返回的错误信息，提示给客户
				String errorInfo = jsonObject.getString("error_info");//获取错误的原因
				Toast.makeText(this, errorInfo, Toast.LENGTH_SHORT).show();
				dataLayout.setVisibility(View.GONE);
				errorLayout.setVisibility(View.VISIBLE);
			}
			// Runs after both the success and the error_info branches, so the loading animation is
			// always removed after parsing.
			frame.stop();
			framebyLayout.setVisibility(View.GONE);
		} catch (JSONException e) {
			// Any missing key or malformed reply lands here, and the error area is shown in place
			// of partly filled views.
			e.printStackTrace();
			frame.stop();
			framebyLayout.setVisibility(View.GONE);
			dataLayout.setVisibility(View.GONE);
			errorLayout.setVisibility(View.VISIBLE);
		}
	}
}
