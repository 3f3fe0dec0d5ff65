/*
 * Drives the home screen: it decides which city to show, loads the home JSON for that city over
 * Volley, and renders it as a banner pager with dot indicators, a list, a server-time label and
 * the weekday. On first view, or when no saved marker is found, it starts location lookup and a
 * frame animation; resultListener then stores the city in the "city" SharedPreferences and calls
 * getHomeWebData, whose response goes through getHomeDataJson and is cached in ACache as
 * "homeData". A popup with three chained spinners lets the user pick a province, city and area
 * from region data that loadingGetShengData fetches and caches as "cityData". Sign-in posts the
 * stored user key and refreshes the counters.
 */
package com.telrito.jiazhengapp.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.telrito.jiazhengapp.JiaZhengApplication;
import com.telrito.jiazhengapp.LoainActivity;
import com.telrito.jiazhengapp.MainActivity;
import com.telrito.jiazhengapp.R;
import com.telrito.jiazhengapp.adapter.HomeAdapter;
import com.telrito.jiazhengapp.classify.activity.CleaningActivity;
import com.telrito.jiazhengapp.classify.activity.FruitActivity;
import com.telrito.jiazhengapp.classify.activity.IaundryActivity;
import com.telrito.jiazhengapp.classify.activity.MaternityMatronActivity;
import com.telrito.jiazhengapp.classify.activity.MoveActivity;
import com.telrito.jiazhengapp.classify.activity.NannyActivity;
import com.telrito.jiazhengapp.classify.activity.PetServicesActivity;
import com.telrito.jiazhengapp.entity.Area;
import com.telrito.jiazhengapp.entity.City;
import com.telrito.jiazhengapp.entity.CityCache;
import com.telrito.jiazhengapp.entity.Home;
import com.telrito.jiazhengapp.entity.Province;
import com.telrito.jiazhengapp.util.ACache;
import com.telrito.jiazhengapp.util.CityCacheData;
import com.telrito.jiazhengapp.util.DataConstant;
import com.telrito.jiazhengapp.util.FramebyFrame;
import com.telrito.jiazhengapp.util.LocationListener;
import com.telrito.jiazhengapp.util.MyListView;
import com.telrito.jiazhengapp.util.MyPagerView;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 *首页
 */
@SuppressLint({ "InflateParams", "CommitPrefEdits" })
public class HomeFragment extends Fragment implements LocationListener.setOnDataListener{
    // Host activity captured in onAttach; it is the context for requests, toasts, intents and
    // views, so onCreateView relies on onAttach having run first.
    private Activity activity;
	private View view;
	private RequestQueue requestQueue;
	private JiaZhengApplication application;
	// Dot indicators under the banner, one per banner page; rebuilt by viewPagerImage on every
	// banner refresh and read by the page-selected callback when it fires.
	private ImageView[] img;
	private MyPagerView viewPager;
	private LinearLayout mTrain,mBaij,mLings,mXianh,mNiuN,mMchongZ,mYingl,mHouj,dataLayout,framebyLayout;
	private MyListView myListView;
	private TextView mSignInCount,textview,mTimeText,mWayText,mLoginText,textGoodsTabTitleName;
	private ACache aCache;
	private RelativeLayout signInLayout,loginLayout,locationRelative;
	// user_key is reloaded from the application in onResume; cityData holds the cached region JSON
	// read when the city popup opens.
	private String user_key,cityData;
	// Scratch value for the static StringData, so it is shared by all instances and holds the last
	// weekday text computed.
	private static String mWay;
	private FramebyFrame frame;
	private ImageView framebyImage;
	private PopupWindow popupWindow;
	// Keys used: marking ("1" once a non-empty located city arrived), cityName (the city shown in
	// the title and used for the home request) and location (the city last reported by location
	// lookup).
	private SharedPreferences sharedPreferences;	//定位城市保存
	private LocationListener listener;
	private String city;
	private Spinner shengSpinner,shiSpinner,quSpinner;	//城市spinner,省,市,区
	// Full region lists from the last parsed region JSON; cityList and areaList are narrowed by
	// parent id into the lower spinners, and all three are cleared before each parse.
	private List<Province> provinceList = new ArrayList<Province>();
	private List<City>  cityList = new ArrayList<City>();
	private List<Area>  areaList = new ArrayList<Area>();
	private TextView cityView;
	private Button cityButton;
	// cityName follows the city spinner selection and is what the confirm button saves; it starts
	// empty, so confirming before any city is selected saves an empty name. province and areaName
	// record the other two selections.
	private String cityName="",province,areaName;
	private ScrollView scrollView;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Stored before onCreateView runs, which needs it for the request queue, the application
		// object and the cache.
		this.activity = activity;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so the layout params of the root of fragment_home are not
		// resolved against container.
		view = inflater.inflate(R.layout.fragment_home,null);
		// Must run before FramebyFrame is built below, since that needs framebyImage, and before
		// marking is checked, since both branches touch the title and loading layout.
		setFindViewByIdAndListener();
		
		// Created once per fragment instance and reused if the view is recreated while the
		// instance survives.
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(activity);
		}
		application = (JiaZhengApplication)activity.getApplication();
		aCache = ACache.get(activity);
		
		listener = new LocationListener(activity);
		//帧动画
		frame = new FramebyFrame(framebyImage,R.anim.framebyframe);

		//保存当前定位城市用SharedPreferences,下次进来判断，相同直接读取缓存
		sharedPreferences = getActivity().getSharedPreferences("city", Context.MODE_PRIVATE);
		// marking is "1" only after resultListener received a non-empty located city, so a known
		// city skips location lookup and the title comes straight from preferences; no home
		// request is made on that path, and onResume shows the cached homeData instead.
		String marking = sharedPreferences.getString("marking", "");
		if(marking!=null&&!marking.equals("")){
			if(marking.equals("1")){
				String city =  sharedPreferences.getString("cityName", "");
				textGoodsTabTitleName.setText(city);
			}else{
				// Any other marking value starts location lookup with this fragment as the result
				// listener; the loading animation stays visible until the home request that
				// resultListener triggers finishes.
				listener.oninit(getActivity());
				listener.setOnDataListener(this);
				framebyLayout.setVisibility(View.VISIBLE);
				frame.start(false);
			}
		}else{
			// No marker saved yet, as on a first launch: same lookup path as the branch above.
			listener.oninit(getActivity());
			listener.setOnDataListener(this);
			framebyLayout.setVisibility(View.VISIBLE);
			frame.start(false);
		}
		return view;
	}
	// Binds every view of the inflated layout and gives each tappable one a ButtonListener, which
	// dispatches on view id, so ids bound here must match its branches.
	private void setFindViewByIdAndListener(){
		viewPager = (MyPagerView) view.findViewById(R.id.banner_viewpager);
		loginLayout = (RelativeLayout)view.findViewById(R.id.loginLayout);
		locationRelative = (RelativeLayout)view.findViewById(R.id.locationRelative);
		mTrain = (LinearLayout) view.findViewById(R.id.liangy);
		textGoodsTabTitleName = (TextView)view.findViewById(R.id.textGoodsTabTitleName);
		mWayText = (TextView)view.findViewById(R.id.wayText);
		mLoginText = (TextView)view.findViewById(R.id.loginText);
		mTimeText = (TextView)view.findViewById(R.id.timeText);
		mXianh = (LinearLayout) view.findViewById(R.id.xianh);
		mNiuN = (LinearLayout) view.findViewById(R.id.niuN);
		mLings = (LinearLayout) view.findViewById(R.id.lings);
		mBaij = (LinearLayout) view.findViewById(R.id.baij);
		mMchongZ = (LinearLayout) view.findViewById(R.id.chongZ);
		mHouj = (LinearLayout) view.findViewById(R.id.houj);
		mYingl = (LinearLayout) view.findViewById(R.id.yingl);
		dataLayout = (LinearLayout)view.findViewById(R.id.dataLayout);
		framebyLayout = (LinearLayout)view.findViewById(R.id.framebyLayout);
		myListView = (MyListView)view.findViewById(R.id.myListView);
		scrollView = (ScrollView)view.findViewById(R.id.scrollView);
		framebyImage = (ImageView)view.findViewById(R.id.framebyImage);
		mSignInCount = (TextView) view.findViewById(R.id.signInCount);
		textview = (TextView)view.findViewById(R.id.textview);
		signInLayout = (RelativeLayout)view.findViewById(R.id.signInLayout);
		loginLayout.setOnClickListener(new ButtonListener());
		locationRelative.setOnClickListener(new ButtonListener());
		mTrain.setOnClickListener(new ButtonListener());
		mXianh.setOnClickListener(new ButtonListener());
		mNiuN.setOnClickListener(new ButtonListener());
		mLings.setOnClickListener(new ButtonListener());
		mBaij.setOnClickListener(new ButtonListener());
		mMchongZ.setOnClickListener(new ButtonListener());
		mHouj.setOnClickListener(new ButtonListener());
		mYingl.setOnClickListener(new ButtonListener());
		signInLayout.setOnClickListener(new ButtonListener());
	}

	@Override
	public void onResume() {
		super.onResume();
		// Stops the list from taking focus when its adapter is set during a refresh.
		myListView.setFocusable(false);
		mWayText.setText(StringData());
		// shengSpinner is null until the city popup has been opened once; in that case the
		// response is only cached as cityData, which getHomeWebData needs to map a city name to an
		// id.
		loadingGetShengData(shengSpinner);
		
		user_key = application.getUser_key();
		// A key counts as logged in only when it is non-null, non-empty and not the literal text
		// "null"; the sign-in click uses the same rule.
		if(user_key!=null&&!user_key.equals("")&&!user_key.equals("null")){
			loginLayout.setVisibility(View.GONE);
			textview.setText("签 到");
			//连续签到数据显示：(连续or累计签到)
			if(application.getAlone_day()!=null&&!application.getAlone_day().equals("")
					&&!application.getAlone_day().equals("null")){
				mSignInCount.setText(application.getAlone_day());
			}else{
				mSignInCount.setText(application.getContinue_day());
			}
		}else{
			loginLayout.setVisibility(View.VISIBLE);
			mLoginText.setText("请登录");
			textview.setText("请登录");
		}
		//取首页缓存数据
		String homeData = aCache.getAsString("homeData");
		// The last cached home response is rendered on every resume, so content appears without
		// waiting for the network; a later network response replaces it.
		if(homeData!=null&&!homeData.equals("")){
			getHomeDataJson(homeData);
		}
	}

	/**
	 * 时间戳转换时间
	 * @param cc_time
	 * @param pattern
	 * @return
	 */
	@SuppressWarnings("unused")
	public static String getStrTime(String cc_time,String pattern) {     
        String re_StrTime = null;     
        @SuppressWarnings("static-access")
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);     
        // cc_time is epoch seconds, so it is scaled to milliseconds: "3600" becomes 3600000 ms,
        // formatted with the given pattern in the device's default time zone. A non-numeric string
        // throws NumberFormatException.
        long lcc_time = Long.valueOf(cc_time);     
        re_StrTime = sdf.format(new Date(lcc_time * 1000L));     
        return re_StrTime;     
    }
	/**
	 * 获取当前星期（东八区）
	 */
	public static String StringData() {
		// Calendar numbers days Sunday=1 through Saturday=7, and the zone is fixed at GMT+8 so the
		// day boundary follows that zone, not the device's; e.g. a Wednesday gives 4, which maps
		// to the character for three after the week prefix.
		Calendar c = Calendar.getInstance();
		c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
	    mWay = String.valueOf(c.get(Calendar.DAY_OF_WEEK));
		if("1".equals(mWay)){
		    mWay ="天";
		}else if("2".equals(mWay)){
		    mWay ="一";
		}else if("3".equals(mWay)){
		    mWay ="二";
		}else if("4".equals(mWay)){
		    mWay ="三";
		}else if("5".equals(mWay)){
		    mWay ="四";
		}else if("6".equals(mWay)){
		    mWay ="五";
		}else if("7".equals(mWay)){
		    mWay ="六";
		}
		return "周" + mWay;
	}
	// mode "1" is a city change by the user and starts the loading animation here; mode "0" comes
	// from resultListener, where onCreateView already started it.
	private void getHomeWebData(String mode){
		//在切换城市时会调用，加载动画
		if(mode.equals("1")){
			framebyLayout.setVisibility(View.VISIBLE);
			frame.start(false);
		}
		//通过城市name获取id
		String locationCity =  sharedPreferences.getString("cityName", "");
		String cityJson = aCache.getAsString("cityData");
		Map<String,List<CityCache>> map = CityCacheData.getJsonShengData(cityJson);
		// A parsed map containing the key "null" is treated as unusable region data; then no
		// request is made and the loading animation is just stopped.
		if(!map.containsKey("null")){
			String cityID = CityCacheData.getCityID(map,"city",locationCity);
			String url; String cityQuery;
			if(cityID!=null&&!cityID.equals("")){	
				cityQuery = "cityId="+cityID;
				url = application.getURLport()+DataConstant.HEADERAD+cityQuery;
			}else{
				cityQuery = "cityId=";
				url = application.getURLport()+DataConstant.HEADERAD+cityQuery;
			}
			// On success the body is parsed first and then cached as homeData, whatever its status
			// field says.
			StringRequest stringRequest = new StringRequest(Request.Method.GET,
					url,
					new Response.Listener<String>()
                    {
						@Override
						public void onResponse(String response) {//请求成功
							Log.v("111111", ""+response);
							if(response!=null){
								getHomeDataJson(response);
								aCache.put("homeData", response);
							}
						}
					}, new Response.ErrorListener() {//请求失败
						@Override
						public void onErrorResponse(VolleyError error) {
							// On failure any cached home data is rendered again, and the animation
							// is stopped here since there may be no cache to parse.
							Toast.makeText(activity, "网络连接出错，请刷新重试", Toast.LENGTH_SHORT).show();
							//如果网络连接失败，就取缓存数据
							String homeData = aCache.getAsString("homeData");
							if(homeData!=null&&!homeData.equals("")){
								getHomeDataJson(homeData);
							}
							frame.stop();
							framebyLayout.setVisibility(View.GONE);
						}
					});
			requestQueue.add(stringRequest);
		}else{
			frame.stop();
			framebyLayout.setVisibility(View.GONE);
		}
	}
	//解析首页数据
	private void getHomeDataJson(String homeJson){
		// New lists on every call, so each parse replaces the banner and list data instead of
		// appending to earlier results.
		List<Home> pageHome = new ArrayList<Home>();
		List<Home> listHome = new ArrayList<Home>();
		pageHome.clear();
		listHome.clear();
		try {
			JSONObject jsonObject = new JSONObject(homeJson);
			String status = jsonObject.getString("status");
			if(status.equals("1")){
				//滚动图片
				JSONArray headerAdArray = jsonObject.getJSONArray("header_ad");
				if(headerAdArray.length()>0){
					for(int i=0;i<headerAdArray.length();i++){
						JSONObject object = headerAdArray.getJSONObject(i);
						Home home = new Home();
						home.header_img = object.getString("header_img");
						home.service_type_id = object.getString("service_type_id");
						home.shop_id = object.getString("shop_id");
						pageHome.add(home);
					}
					viewPagerImage(pageHome);
				}else{
					// An empty header_ad falls back to one local drawable; its resource id is
					// stored as text, which viewPagerImage tells apart from a URL by the missing
					// "://".
					Home home = new Home();
					home.header_img = String.valueOf(R.drawable.top_bg_02);
					pageHome.add(home);
					viewPagerImage(pageHome);
				}
				//详情数据
				JSONArray secondAdArray = jsonObject.getJSONArray("second_ad");
				// When second_ad is empty the list keeps its previous adapter.
				if(secondAdArray.length()>0){
					for(int i=0;i<secondAdArray.length();i++){
						JSONObject object = secondAdArray.getJSONObject(i);
						Home home = new Home();
						home.shop_id = object.getString("shop_id");
						home.second_img = object.getString("second_img");
						home.service_type_id = object.getString("service_type_id");
						home.second_name = object.getString("second_name");
						home.second_time = object.getString("second_time");
						listHome.add(home);
					}
					HomeAdapter homeAdapter = new HomeAdapter(getActivity(),listHome);
					myListView.setAdapter(homeAdapter);
				}
				//时间
				String time = jsonObject.getString("time");
				// time is epoch seconds shown as HH:mm; if the key is missing the banner and list
				// set above stay and the catch stops the animation.
				String newTime = getStrTime(time,"HH:mm");
				mTimeText.setText(newTime);
				//帧动画停止，刷新状态关闭
				frame.stop();
				framebyLayout.setVisibility(View.GONE);
			}else{
				if (!jsonObject.isNull("error_info")) {
					String error_info = jsonObject.getString("error_info");
					Toast.makeText(activity,error_info, Toast.LENGTH_SHORT).show();
					frame.stop();
					framebyLayout.setVisibility(View.GONE);
				}
			}
		}catch (JSONException e) {
			e.printStackTrace();
			frame.stop();
			framebyLayout.setVisibility(View.GONE);
		}
	}
	/**
	 * 设置循环滚动的图片资源
	 */
	private void viewPagerImage(List<Home> pageHome) {
		// One full-size ImageView per banner entry: entries containing "://" load through Picasso
		// with the same placeholder and error image, others are parsed as a drawable resource id.
		List<View> pageViews = new ArrayList<View>();
		for(int i=0;i<pageHome.size();i++){
			ImageView imageView = new ImageView(activity);
			WindowManager.LayoutParams params =new WindowManager.LayoutParams(
					WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT);
            imageView.setLayoutParams(params);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            if(pageHome.get(i).header_img.contains("://")){
            	Picasso.with(getActivity())
				.load(pageHome.get(i).header_img)
				.placeholder(R.drawable.default_goods_image_240)
				.error(R.drawable.default_goods_image_240)
				.into(imageView);
            }else{
            	imageView.setImageResource(Integer.valueOf(pageHome.get(i).header_img));
            }
            pageViews.add(imageView);
		}
		viewPager.setImageResources(pageViews, new MyPagerView.ViewCallBack() {

			// 选中某页的回调
			@Override
			public void onPageSelected(int position) {
				// The position is reduced modulo the dot count, so positions past the last page
				// wrap; e.g. with 3 dots, position 7 lights dot 1. The callback reads the img
				// field when it fires, so it uses the array built below.
				int index = position % img.length;
				for (int i = 0; i < img.length; i++) {
					if (index == i) {
						img[i].setBackgroundResource(R.drawable.trade_info_stream_logistics_time_active_icon);
					} else {
						img[i].setBackgroundResource(R.drawable.trade_info_stream_logistics_time_icon);
					}
				}
			}

			// 点击照片的方法回调
			@Override
			public void onImageClick(int position, View view) {
			}
		});
		LinearLayout viewGroup = (LinearLayout) view.findViewById(R.id.viewGroup);
		// Old dots are removed first because this runs on every home refresh, including the cached
		// render in onResume.
		viewGroup.removeAllViews();
		// One dot per page, the first one active, with 20 px of right padding as spacing.
		img = new ImageView[pageHome.size()];
		for (int i = 0; i < pageHome.size(); i++) {
			img[i] = new ImageView(activity);
			if (i == 0) {
				img[i].setBackgroundResource(R.drawable.trade_info_stream_logistics_time_active_icon);
			} else {
				img[i].setBackgroundResource(R.drawable.trade_info_stream_logistics_time_icon);
			}
			img[i].setPadding(0, 0, 20, 0);
			viewGroup.addView(img[i]);
		}
		//只有一张图片时停止滚动，并隐藏指示灯
		if(pageHome.size()<2){
			viewPager.pushImageCycle();
			viewGroup.setVisibility(View.GONE);
		}else{
			// Two or more pages show the dots and start automatic cycling.
			viewGroup.setVisibility(View.VISIBLE);
			viewPager.startImageCycle();
		}
	}
	@Override
	public void onPause() {
		// Location updates stop whenever the fragment leaves the foreground; in this class only
		// onCreateView starts a lookup, so resuming does not restart it.
		super.onPause();
		//停止定位
		listener.onStopLocation();
	}
	@Override
	public void onDestroy() {
		// Stops location and the Volley queue's dispatchers when the fragment is destroyed.
		super.onDestroy();
		listener.onStopLocation();
		if (requestQueue != null) {
			requestQueue.stop();
		}
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.clear();
	}
	/**
	 * 初始化 城市选择
	 */
	private void initCityPopupWindowView(Context mContext,View view){
		// Builds a focusable popup that closes on outside touches, shows it 8 px under the tapped
		// view, and rebinds the three spinner fields to its views; the caller fills the province
		// spinner right after, so these fields must be set first.
		View popupView;
	   LayoutInflater mLayoutInflater = LayoutInflater.from(activity);
	   popupView = mLayoutInflater.inflate(R.layout.activity_sousuo, null);
	   popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
	   popupWindow.setFocusable(true);
	   popupWindow.setOutsideTouchable(true);
	   popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
	   popupWindow.showAsDropDown(view, 0, 8);
	   //初始化控件
	   shengSpinner = (Spinner)popupView.findViewById(R.id.spinner_shengID);
	   shiSpinner = (Spinner)popupView.findViewById(R.id.spinner_shiID);
	   quSpinner = (Spinner)popupView.findViewById(R.id.spinner_quID);
	   cityView = (TextView)popupView.findViewById(R.id.cityView);
	   cityButton = (Button)popupView.findViewById(R.id.cityButton);
	   // Shows the city last reported by location lookup; tapping it selects that city instead of
	   // the spinner choice.
	   cityView.setText("你所在城市："+sharedPreferences.getString("location", ""));
	   cityButton.setOnClickListener(new ButtonListener());
	   cityView.setOnClickListener(new ButtonListener());
	}
	/**
	 * 联网获取省城市区数据data
	 */
	private void loadingGetShengData(final Spinner spinner_shengID){
		// POSTs for the whole region table; the response is parsed into the spinners only when a
		// spinner is passed in, and every non-null response is cached as cityData.
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				application.getURLport()+DataConstant.GETPCA,
				new Response.Listener<String>()
                    {
						@Override
						public void onResponse(String response) {//请求成功
							if(response!=null){
								if(spinner_shengID!=null){
									getJsonShengData(spinner_shengID,response);//解析data数据
								}
								aCache.put("cityData", response);//加入缓存
							}
						}
                    }, new Response.ErrorListener() {//请求失败回调方法
						@Override
						public void onErrorResponse(VolleyError error) {
							Toast.makeText(activity, "网络连接出错，请稍后重试", Toast.LENGTH_SHORT).show();
						}
					});
         //在requestQueue.add之前，设置 Request 请求的 RetryPolicy
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 1, 1.0F));
		// The retry policy above allows 15 s for the first attempt and one retry, for which
		// Volley's backoff multiplier of 1 doubles the timeout to 30 s.
		requestQueue.add(stringRequest);
	}
	/**
	 * 联网获取省市区,根结点{}内JSON获取 —— {"province":[...],"city":[...],"area":[...]}
	 */
	private void getJsonShengData(final Spinner spinner_shengID,String jsonString){
		// Cleared first so reopening the popup or a repeated fetch does not duplicate entries.
		provinceList.clear();cityList.clear();areaList.clear();//清空集合
		try {
			JSONObject jsonObject = new JSONObject(jsonString);		//解析整个字符串
			JSONArray jsonArray;
			if(!jsonObject.isNull("province")){	//省
				jsonArray = jsonObject.getJSONArray("province");	
				if(jsonArray.length()>0){
					for(int i=0;i<jsonArray.length();i++){
						JSONObject object = jsonArray.getJSONObject(i);
						Province provinceItem = new Province();
						provinceItem.setProvinceID(object.getString("provinceId"));
						provinceItem.setProvince(object.getString("provinceName"));
						provinceList.add(provinceItem);
					}
					ArrayAdapter<Province> adapter = new ArrayAdapter<Province>(getActivity(), android.R.layout.simple_spinner_item, provinceList);
					spinner_shengID.setAdapter(adapter);//设置该adapter以提供显示的下拉视图
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					shengSpinner.setOnItemSelectedListener(new ShengListener());
				}
			}
			// The city listener is attached only when the city array is non-empty; selecting a
			// province with no matching cities gives the city spinner an empty adapter.
			if(!jsonObject.isNull("city")){	//城市
				jsonArray = jsonObject.getJSONArray("city");	
				if(jsonArray.length()>0){
					for(int i=0;i<jsonArray.length();i++){
						JSONObject object = jsonArray.getJSONObject(i);
						City city = new City();
						city.setCityid(object.getString("cityId"));
						city.setCity(object.getString("cityName"));
						city.setpId(object.getString("pId"));
						cityList.add(city);
					}
					shiSpinner.setOnItemSelectedListener(new shiListener());
				}
			}
			if(!jsonObject.isNull("area")){	//区域
				jsonArray = jsonObject.getJSONArray("area");	
				if(jsonArray.length()>0){
					for(int i=0;i<jsonArray.length();i++){
						JSONObject object = jsonArray.getJSONObject(i);
						Area area = new Area();
						area.setAreaid(object.getString("areaId"));
						area.setArea(object.getString("areaName"));
						area.setpId(object.getString("pId"));
						areaList.add(area);
					}
					quSpinner.setOnItemSelectedListener(new QuListener());
				}
			}
		}catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	// Click handler for every tappable view, dispatched by view id: home tiles, the login bar, the
	// location bar, sign-in, and the popup's confirm button and location text.
	class ButtonListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			if(v.getId()==R.id.loginLayout){
				startActivity(new Intent(activity, LoainActivity.class));
			}else if(v.getId()==R.id.locationRelative){
				// The popup must exist before the region data is parsed, since parsing fills the
				// spinners it just created; cached region JSON is used when present, otherwise it
				// is fetched.
				initCityPopupWindowView(activity,v);
				//读取 城市缓存
				cityData = aCache.getAsString("cityData");
				if(cityData!=null&&!cityData.equals("")){
					getJsonShengData(shengSpinner,cityData);
				}else{
					loadingGetShengData(shengSpinner);
				}
			}else if(v.getId()==R.id.liangy){

                // Switches to another tab through the static activity reference instead of
                // starting a new screen.
                MainActivity.mainActivity.setTrainFragment();

			}else if(v.getId()==R.id.xianh){
				startActivity(new Intent(activity, MoveActivity.class));
			}else if(v.getId()==R.id.niuN){
				startActivity(new Intent(activity, NannyActivity.class));//钟点工
			}else if(v.getId()==R.id.lings){
				startActivity(new Intent(activity, MaternityMatronActivity.class));//月嫂
			}else if(v.getId()==R.id.baij){
				startActivity(new Intent(activity, PetServicesActivity.class));//宠物
			}else if(v.getId()==R.id.baij){
				startActivity(new Intent(activity, PetServicesActivity.class));
			}else if(v.getId()==R.id.chongZ){
				startActivity(new Intent(activity, CleaningActivity.class));//家庭保洁
			}else if(v.getId()==R.id.houj){
				startActivity(new Intent(activity, IaundryActivity.class));//上门洗衣
			}else if(v.getId()==R.id.yingl){
				startActivity(new Intent(activity, FruitActivity.class));//营养水果
			}else if(v.getId()==R.id.cityButton){//城市切换
				// Confirming saves the city spinner's current name as the shown and queried city,
				// closes the popup, then reloads home data with the loading animation (mode "1").
				textGoodsTabTitleName.setText(cityName);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putString("cityName", cityName);
				editor.commit();
				popupWindow.dismiss();
				//成功以后刷新listview
				getHomeWebData("1");
			}else if(v.getId()==R.id.cityView){	//定位城市
				// Uses the city last reported by location lookup and saves it as cityName, then
				// reloads the same way as the confirm button.
				String location = sharedPreferences.getString("location", "");
				textGoodsTabTitleName.setText(location);
				sharedPreferences.edit().putString("cityName", location).commit();
				popupWindow.dismiss();
				getHomeWebData("1");
			}else if(v.getId()==R.id.signInLayout){	//签到
				//判断用户是否为登录
				if(application.getUser_key()!=null&&!application.getUser_key().equals("")&&!application.getUser_key().equals("null")){
					signInSubmitData();
				}else{
					startActivity(new Intent(getActivity(), LoainActivity.class));
					Toast.makeText(activity, "请先登陆", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	/**
	 * 省选择监听
	 */
	class ShengListener implements AdapterView.OnItemSelectedListener{
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// Keeps copies of the cities whose pId equals the selected province id, e.g. province
			// P1 keeps only cities with pId P1, and gives the city spinner a new adapter, which in
			// turn triggers shiListener for its first city.
			List<City> cities = new ArrayList<City>();//新建一个市的集合
			province = ((Province) parent.getItemAtPosition(position)).getProvince();
			String pcode = ((Province) parent.getItemAtPosition(position)).getProvinceID();
			cities.clear();
			for(int i=0; i<cityList.size(); i++ ){
				if(pcode.equals(cityList.get(i).getpId())){//判断省下面的市
					City city = new City();
					city.setCity(cityList.get(i).getCity());//城市名
					city.setCityid(cityList.get(i).getCityid());//城市代码
					city.setpId(cityList.get(i).getpId());//父级代码
		            cities.add(city);
				}
			}
			//市数据集合适配
			ArrayAdapter<City> adapter = new ArrayAdapter<City>(activity, android.R.layout.simple_spinner_item, cities);
            shiSpinner.setAdapter(adapter);//设置该adapter以提供显示的下拉视图
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			
		}
	}
	/**
	 * 市选择监听
	 */
	class shiListener implements AdapterView.OnItemSelectedListener{
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// Records the selected city name for the confirm button, then narrows the areas to
			// that city's id the same way the province listener narrows cities.
			List<Area> areas = new ArrayList<Area>();//新建一个区的集合
			cityName = ((City) parent.getItemAtPosition(position)).getCity();
			String pcode = ((City) parent.getItemAtPosition(position)).getCityid();
			areas.clear();
			for(int i=0; i<areaList.size(); i++ ){
				if(pcode.equals(areaList.get(i).getpId())){//判断市下面的区
					Area area = new Area();
					area.setArea(areaList.get(i).getArea());//区名
					area.setAreaid(areaList.get(i).getAreaid());//区代码
					area.setpId(areaList.get(i).getpId());//父级代码
		            areas.add(area);
				}
			}
			//区数据集合适配
			ArrayAdapter<Area> adapter = new ArrayAdapter<Area>(activity, android.R.layout.simple_spinner_item, areas);
			quSpinner.setAdapter(adapter);//设置该adapter以提供显示的下拉视图
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			
		}
	}	
	/**
	 * 区选择监听
	 */
	class QuListener implements AdapterView.OnItemSelectedListener{
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// Records the chosen area name.
			areaName = ((Area) parent.getItemAtPosition(position)).getArea();
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			
		}
	}

	@Override
	public void resultListener(Map<String, Object> map) {
		// When the map has a City key, a non-empty city sets marking to "1" so later launches skip
		// lookup, and a city already saved as cityName wins over the located one for the title; an
		// empty City falls back to a fixed default city name. In both cases location records the
		// resolved city.
		SharedPreferences.Editor editor = sharedPreferences.edit();
		if(map.containsKey("City")){
			if(map.get("City")!=null&&!map.get("City").equals("")){
				//保存标识，下次进入时判断是否存在
				editor.putString("marking", "1");
				city = map.get("City").toString();
				String name = sharedPreferences.getString("cityName", "");
				if(name!=null&&!name.equals("")){
					textGoodsTabTitleName.setText(sharedPreferences.getString("cityName", ""));
				}else{
					textGoodsTabTitleName.setText(city);
					editor.putString("cityName", city);
				}
			}else{
				city = "贵阳市";
				textGoodsTabTitleName.setText(city);
				editor.putString("cityName", city);
			}
			//存储城市名
			editor.putString("location", city);
			editor.commit();
		}
		// Runs even without a City key; getHomeWebData then uses whatever cityName is saved, which
		// may be empty.
		getHomeWebData("0");
	}
	
	/**
	 * 签到请求数据 POST
	 */
	public void signInSubmitData(){
		framebyLayout.setVisibility(View.VISIBLE);
		frame.start(false);
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				application.getURLport()+DataConstant.USER_INTEGRAL,
				new Response.Listener<String>()
                {
					@Override
					public void onResponse(String response) {
						try {
							if(response!=null){
								JSONObject jsonObject = new JSONObject(response);
								String status = jsonObject.getString("status");
								if(status.equals("1")){
									String integral_total = jsonObject.getString("integral_total");
									application.setIntegral(integral_total);
									String continue_day = jsonObject.getString("continue_day");
									application.setAlone_day(continue_day);
									Toast.makeText(activity, "你已连续签到："+continue_day+"次，积分："+integral_total, Toast.LENGTH_SHORT).show();
									onResume();
								}else{
									if (!jsonObject.isNull("error_info")) {
										String error_info = jsonObject.getString("error_info");
										Toast.makeText(activity,error_info, Toast.LENGTH_SHORT).show();
									}
								}
								frame.stop();
								framebyLayout.setVisibility(View.GONE);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							frame.stop();
							framebyLayout.setVisibility(View.GONE);
						}
					}
	            }, new Response.ErrorListener() {//请求失败回调方法
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(activity, "网络连接出错，请稍后重试", Toast.LENGTH_SHORT).show();
						frame.stop();
						framebyLayout.setVisibility(View.GONE);
					}
				}){
			//请求参数传递
            @Override
            protected Map<String, String> getParams() throws AuthFailureError{
				// user_key is sent only when set; otherwise the POST body carries no parameters.
				Map<String,String> map = new HashMap<String,String>();
            	if(application.getUser_key()!=null){
            		map.put("user_key", application.getUser_key());
            	}
            	return map;  
            }
		};
		//设置 Request 请求的 RetryPolicy
	    stringRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 1, 1.0F));
		// Same retry policy as the region request: 15 s first attempt, then one retry at 30 s.
		requestQueue.add(stringRequest);
	}
}
