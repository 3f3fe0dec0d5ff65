/*
 * Shows a paged list of laundry-care goods with an ad carousel, a shop introduction and a service
 * phone, all fetched with Volley for the city saved in shared preferences. Each resume clears both
 * lists, resets to page one and calls getWebIaundryData. That method's response goes to
 * getJsonIaundryData, which fills the carousel through viewPagerImage and rebuilds the list
 * adapter. Pulling down repeats the reset, while pulling up sends mHandler a message that advances
 * the page, using the hasmore and pageTotal values kept by the last parse. A frame animation
 * covers each request, and failures swap the content layout for a tappable error layout that
 * retries.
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
import com.telrito.jiazhengapp.adapter.IaundryAdapter;
import com.telrito.jiazhengapp.entity.CityCache;
import com.telrito.jiazhengapp.entity.Iaundry;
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

//衣物护理全类
public class IaundryActivity extends BaseActivity {
	Handler mHandler;//加载更多的消息处理类
	private MyPagerView mPagerView;//轮播viewpager类
	private MyListView mMyListView;//自定义listView控件类
	private JiaZhengApplication application;//项目全局类
	private IaundryAdapter adapter;//衣物护理fragment的适配器类
	private LinearLayout layout,errorLayout,framebyLayout;//衣物护理界面布局类，错误显示界面布局类,canvas动画布局类
	private TextView wuText,contextText,phoneText;//任务为空的文本类，店铺介绍的文本类,服务电话的文本类
	private ImageView[] img;//用于点的类
	/**
	 * pageTotal and hasmore keep the strings from the last successful parse and decide paging in
	 * mHandler; type_id is sent unchanged as the type_id query parameter on every request.
	 */
	private String pageTotal,hasmore,type_id="5";//最大页数的变量标识类
	/**
	 * page is the value sent with the next request; it is set back to 1 on resume and on
	 * pull-down, and only mHandler raises it.
	 */
	private int page=1,pageSize=10;//page代表分页的页数，pageSize代表分页的数量
	private List<Iaundry> pagerLists=new ArrayList<Iaundry>();//pagerview实体类集合
	/**
	 * listData grows across pages because only a reset clears it, and the item click listener
	 * indexes into it by list position.
	 */
	private List<Iaundry> listData=new ArrayList<Iaundry>();//衣物护理list实体类集合
	private RequestQueue requestQueue;//Volley请求队列类
	private ACache aCache;//缓存类
	private PullToRefreshScrollView scrollView;//ScrollView上下拉动加载类
	private SharedPreferences sharedPreferences;//文件存储类
	private RelativeLayout backRelative;//导航栏返回
	private FramebyFrame frame;//canvas动画
	private ImageView framebyImage;//canvas控件类

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_iaundry);
		mMyListView=(MyListView) findViewById(R.id.trainListView);
		scrollView=(PullToRefreshScrollView) findViewById(R.id.scrollView);
		backRelative=(RelativeLayout) findViewById(R.id.backRelative);
		mPagerView=(MyPagerView) findViewById(R.id.banner_viewpager);
		contextText=(TextView) findViewById(R.id.contextText);
		phoneText=(TextView) findViewById(R.id.phoneText);
		layout=(LinearLayout) findViewById(R.id.layout);
		errorLayout=(LinearLayout) findViewById(R.id.erreoLinear);
		wuText=(TextView) findViewById(R.id.wuText);
		framebyImage=(ImageView) findViewById(R.id.framebyImage);
		framebyLayout=(LinearLayout) findViewById(R.id.framebyLayout);
		backRelative.setOnClickListener(new View.OnClickListener() {//返回按钮响应单击事件
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		errorLayout.setOnClickListener(new View.OnClickListener() {//错误时显示的图片按钮
			
			@Override
			public void onClick(View v) {
				// Hides the error layout before retrying; the loading animation and, on success,
				// the content layout are shown again by the request path.
				errorLayout.setVisibility(View.GONE);
				getWebIaundryData();

			}
		});
		scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {//ScrollView,上拉加载和下拉刷新

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Both lists are cleared and page set back to 1 so the reload replaces the content
				// instead of appending page one again.
				pagerLists.clear();
				listData.clear();
				page=1;
				getWebIaundryData();
				refreshView.onRefreshComplete();
				
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// arg1 0 is the only case mHandler acts on; other values fall to the empty default
				// branch.
				Message message=new Message();
				message.arg1=0;
				mHandler.sendMessage(message);
				refreshView.onRefreshComplete();

				
			}
		});
		// The pull-up listener uses mHandler, so it must be assigned before the first pull-up
		// reaches onPullUpToRefresh.
		mHandler=new Handler(){//加载更多的回调函数
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.arg1) {
				case 0:
					// Paging continues only when the last response said hasmore "true" and the
					// raised page is still within pageTotal. Example: with pageTotal "3" and page
					// 2, page becomes 3 and a request follows; from page 3 it becomes 4, 4 <= 3
					// fails, and nothing is sent.
					if (hasmore!=null&&!hasmore.equals("")) {
						if (hasmore.equals("true")) {
							page++;
							if(page<=Integer.valueOf(pageTotal)){
								getWebIaundryData();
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
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every return to this screen reloads from page one, so the list and carousel follow the
		// currently saved city.
		pagerLists.clear();
		listData.clear();
		page=1;
		// The queue is created once and reused across resumes; onDestroy stops it.
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(this);
		}
		application=(JiaZhengApplication) getApplication();
		aCache=ACache.get(this);
		sharedPreferences=getSharedPreferences("city", MODE_PRIVATE);
		mMyListView.setFocusable(false);
		// A new animation object is built on each resume around the same image view.
		frame=new FramebyFrame(framebyImage, R.anim.framebyframe);
		getWebIaundryData();//获取网络数据

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		requestQueue.stop();
	}
	//获取网络数据
	private void getWebIaundryData(){
		framebyLayout.setVisibility(View.VISIBLE);
		frame.start(false);
		// The saved city name is looked up in the cached city JSON to get the ID sent to the
		// server; when no ID comes back, either null or empty, the query carries an empty cityId.
		String locationCity=sharedPreferences.getString("cityName", "");
		String cityJson=aCache.getAsString("cityData");
		Map<String,List<CityCache>> map=CityCacheData.getJsonShengData(cityJson);
		// A map holding the key "null" is treated as missing city data: no request is made and the
		// error layout is shown directly.
		if (!map.containsKey("null")) {
			String cityID=CityCacheData.getCityID(map, "city", locationCity);
			String query;
			if (cityID!=null&&!cityID.equals("")) {
				// Example with a city ID of 12 on the second page:
				// cityId=12&page=2&pageSize=10&type_id=5, appended to the base URL and the
				// goods-list path.
				query="cityId="+cityID+"&page="+page+"&pageSize="+pageSize+"&type_id="+type_id;
			}else {
				query="cityId=&page="+page+"&pageSize="+pageSize+"&type_id="+type_id;
			}
			StringRequest stringRequest=new StringRequest(Request.Method.GET, application.getURLport()+DataConstant.GOODSLISTDATA+query,
					new Response.Listener<String>() {

						@Override
						public void onResponse(String arg0) {
							if (arg0!=null) {
								getJsonIaundryData(arg0);//获得json数据
							}
							
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError arg0) {
							// Any Volley error stops the animation and replaces the content with
							// the retry layout.
							Toast.makeText(IaundryActivity.this, "网络连接出错，请刷新重试", Toast.LENGTH_SHORT).show();
							frame.stop();
							framebyLayout.setVisibility(View.GONE);
							layout.setVisibility(View.GONE);
							errorLayout.setVisibility(View.VISIBLE);
							
						}
					});
			requestQueue.add(stringRequest);
		}else {
			frame.stop();
			framebyLayout.setVisibility(View.GONE);
			layout.setVisibility(View.GONE);
			errorLayout.setVisibility(View.VISIBLE);
		}
	}
	//解析json
	private void getJsonIaundryData(String json){
		try {
			JSONObject object=new JSONObject(json);
			String status=object.getString("status");
			// A status of "1" means success; any other status shows the error layout only when
			// error_info is present and not JSON null, otherwise the current views stay as they
			// are.
			if (status.equals("1")) {
				pageTotal=object.getString("pageTotal");
				hasmore=object.getString("hasmore");
				// The carousel entries are replaced on each response, while listData is appended
				// to, so list pages accumulate.
				pagerLists.clear();
				JSONArray pagerArray=object.getJSONArray("list_ad");//广告视图的array
				if (pagerArray.length()>0) {
					for (int i = 0; i < pagerArray.length(); i++) {
						JSONObject pagerObject=pagerArray.getJSONObject(i);
						Iaundry pager=new Iaundry();
						pager.wash_ad_id=pagerObject.getString("wash_ad_id");
						pager.wash_ad_img=pagerObject.getString("wash_ad_img");
						pagerLists.add(pager);
					}
					viewPagerImage(pagerLists);
				}else {//没有广告时使用默认图片的资源id
					Iaundry pager=new Iaundry();
					// With no ads, a single entry holds the default drawable's resource ID as a
					// string; viewPagerImage tells it apart from a URL because it contains no
					// "://".
					pager.wash_ad_img=String.valueOf(R.drawable.top_bg_02);
					pagerLists.add(pager);
					viewPagerImage(pagerLists);
				}
				JSONObject contextObject=object.getJSONObject("seller_info");//店铺介绍的对象
				String context=contextObject.getString("b_con");
				if (!context.equals("")) {
					contextText.setText(context);
				}else {
					contextText.setVisibility(View.GONE);
				}
				JSONObject phoneObject=object.getJSONObject("service_tel");//服务电话的对象
				String phone=phoneObject.getString("b_tel");
				if (!phone.equals("")) {
					phoneText.setText("服务电话："+phone);
				}else {
					phoneText.setVisibility(View.GONE);
				}
				// When both the intro and the phone are empty, the intro view is reused for a
				// centred placeholder and made visible again after being hidden above.
				if (context.equals("")&&phone.equals("")) {
					contextText.setText("该公司没有设置介绍");
					contextText.setGravity(Gravity.CENTER);
					contextText.setVisibility(View.VISIBLE);
					phoneText.setVisibility(View.GONE);
				}
				JSONArray listArray=object.getJSONArray("list_data");//衣物护理的array
				if (listArray.length()>0) {
					for (int i = 0; i < listArray.length(); i++) {
						JSONObject listObject=listArray.getJSONObject(i);
						Iaundry iaundry=new Iaundry();
						iaundry.wash_id=listObject.getString("wash_id");
						iaundry.wash_cat_name=listObject.getString("wash_cat_name");
						iaundry.wash_name=listObject.getString("wash_name");
						iaundry.wash_img=listObject.getString("wash_img");
						iaundry.wash_price=listObject.getString("wash_price");
						iaundry.service_type_id=listObject.getString("service_type_id");
						iaundry.b_id=listObject.getString("b_id");
						iaundry.b_name=listObject.getString("b_name");
						listData.add(iaundry);
					}
					// A new adapter over the whole accumulated listData is set each time, so
					// earlier pages stay in the list.
					adapter=new IaundryAdapter(this,listData);
					mMyListView.setAdapter(adapter);
					wuText.setVisibility(View.GONE);
					mMyListView.setVisibility(View.VISIBLE);
				}else {
					wuText.setVisibility(View.VISIBLE);
					mMyListView.setVisibility(View.GONE);
				}
				//详情界面跳转
				mMyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
						Intent intent=new Intent(IaundryActivity.this,GoodsDetailedActivity.class);
						// arg2 is the clicked position, used directly as an index into listData;
						// the goods ID and service type ID are handed to the detail screen.
						intent.putExtra("goodsID", listData.get(arg2).wash_id);
						intent.putExtra("typeID", listData.get(arg2).service_type_id);
						startActivity(intent);
						
					}
				});
				layout.setVisibility(View.VISIBLE);
				errorLayout.setVisibility(View.GONE);
			}else {
				if (!object.isNull("error_info")) {
					layout.setVisibility(View.GONE);
					errorLayout.setVisibility(View.VISIBLE);
				}
			}
			 // Runs after both status branches, so the loading animation is hidden whatever status
			 // came back; the catch below does the same when parsing fails.
			 frame.stop();
			 framebyLayout.setVisibility(View.GONE);
		} catch (JSONException e) {
			e.printStackTrace();
			frame.stop();
			framebyLayout.setVisibility(View.GONE);
			layout.setVisibility(View.GONE);
			errorLayout.setVisibility(View.VISIBLE);
		}
		
	}
	//viewpager的图片
		private void viewPagerImage(List<Iaundry> pagerLists){
			List<View> views=new ArrayList<View>();
			for (int i = 0; i < pagerLists.size(); i++)
			{
				ImageView imageView = new ImageView(this);
				WindowManager.LayoutParams params=new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
				imageView.setLayoutParams(params);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				// Strings containing "://" are loaded by Picasso as URLs, with the default goods
				// image shown while loading and on failure; anything else must be a resource ID
				// string, as set for the no-ad case.
				if (pagerLists.get(i).wash_ad_img.contains("://")) {
					Picasso.with(this)
					.load(pagerLists.get(i).wash_ad_img)
					.placeholder(R.drawable.default_goods_image_240)
					.error(R.drawable.default_goods_image_240)
					.into(imageView);
				}else {
					imageView.setImageResource(Integer.valueOf(pagerLists.get(i).wash_ad_img));
				}
				views.add(imageView);
			}

			
			// The callback reads img, which is rebuilt just below, so when a page is selected the
			// dots match the pages set here.
			mPagerView.setImageResources(views, new MyPagerView.ViewCallBack() {

				@Override
				public void onPageSelected(int position) {

					// The modulo maps a page position onto a dot index; with 3 images, position 7
					// gives 7 % 3 = 1 and highlights the second dot.
					int current = position % img.length;
					// 选择某个图片加载小点的效果
					for (int i = 0; i < img.length; i++) {
						if (current == i) {
							img[i].setBackgroundResource(R.drawable.trade_info_stream_logistics_time_active_icon);
						} else {
							img[i].setBackgroundResource(R.drawable.trade_info_stream_logistics_time_icon);
						}
					}

				}
				// 点击事件
				@Override
				public void onImageClick(int position, View imageView) {
				}
			});
			// 设置小点的参数
			LinearLayout group = (LinearLayout) findViewById(R.id.viewGroup);
			//清空原来的小点
			group.removeAllViews();
			// One dot per page, with the first marked active to match the starting page.
			img = new ImageView[pagerLists.size()];
			for (int i = 0; i < pagerLists.size(); i++) {
				img[i] = new ImageView(this);
				if (i == 0) {
					img[i].setBackgroundResource(R.drawable.trade_info_stream_logistics_time_active_icon);
				} else {
					img[i].setBackgroundResource(R.drawable.trade_info_stream_logistics_time_icon);
				}
				// A right padding of 20 pixels spaces the dots apart.
				img[i].setPadding(0, 0, 20, 0);
				group.addView(img[i]);
			}
			//图片少于两张时停止轮播并隐藏小点
			if (pagerLists.size()<2) {
				// pagerLists always holds at least one entry here, because the parse adds a
				// default image when there are no ads, so this branch covers exactly one image.
				mPagerView.pushImageCycle();
				group.setVisibility(View.GONE);
			}else {
				group.setVisibility(View.VISIBLE);
				mPagerView.startImageCycle();
			}
		}
}
