/*
 * Shows a paged list of training items for the user's saved city, with a banner carousel and
 * company info above it. onResume resets the paging state and calls getWebTrainData, which finds
 * the city id in the cached city data and sends a Volley GET. The reply goes to getJsonTrainData,
 * which rebuilds pagerLists and hands it to viewPagerImage, and appends rows to trinaLists for
 * TrainAdapter. Pull-down clears both lists and reloads page 1, while pull-up posts a message to
 * mHandler, which requests the next page only while the server reports more. A frame animation and
 * an error layout are switched on every path, and tapping the error layout retries.
 */
package com.telrito.jiazhengapp.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.telrito.jiazhengapp.JiaZhengApplication;
import com.telrito.jiazhengapp.R;
import com.telrito.jiazhengapp.adapter.TrainAdapter;
import com.telrito.jiazhengapp.entity.CityCache;
import com.telrito.jiazhengapp.entity.Train;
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
 * 培训
 */
public class TrainFragment extends Fragment {

	/**
	 * Root view inflated in onCreateView; viewPagerImage also looks up the dot container through
	 * it.
	 */
	private View view;
	/**
	 * Set in onAttach and used as the Context for Volley, Picasso, new image views and toasts.
	 */
	private Activity activity;
	private MyListView trainListView;
	private MyPagerView viewPager;
	private TextView contextText;
	private TextView servicePhone;
	private LinearLayout erreoLinear;
	private LinearLayout dataLayout;
	private TextView wuText;
	private ImageView framebyImage;
	private LinearLayout framebyLayout;

	private PullToRefreshScrollView scrollView;
	private RequestQueue requestQueue;
	private JiaZhengApplication application;
	private SharedPreferences sharedPreferences;
	private ACache aCache;
	private FramebyFrame frame;

	/**
	 * One-based page number sent in the query; reset to 1 on resume and on pull-down, and advanced
	 * only by mHandler.
	 */
	private int page = 1;
	/**
	 * Page count as sent by the server; mHandler parses it with Integer.valueOf, so it must hold
	 * digits by the time hasmore reads "true".
	 */
	private String pageTotal;
	private int pageSize = 10;
	/**
	 * Server flag; only the exact string "true" lets mHandler fetch another page.
	 */
	private String hasmore;
	/**
	 * Fixed value sent as type_id in every request.
	 */
	private String type_id="8";
	
	private TrainAdapter adapter;
	/**
	 * pagerLists holds the banners of the latest reply only, while trinaLists gathers rows across
	 * pages and backs both the adapter and item clicks by position.
	 */
	private List<Train> pagerLists = new ArrayList<Train>();
	private List<Train> trinaLists = new ArrayList<Train>();

	/**
	 * Binds the view fields from the inflated root, so it must run after view is assigned; no
	 * listeners are set here.
	 */
	private void setFindViewByIDAndListener() {
		viewPager = (MyPagerView) view.findViewById(R.id.banner_viewpager);
		trainListView = (MyListView) view.findViewById(R.id.trainListView);
		contextText = (TextView) view.findViewById(R.id.contextText);
		servicePhone = (TextView) view.findViewById(R.id.servicePhone);
		scrollView = (PullToRefreshScrollView) view
				.findViewById(R.id.scrollView);
		wuText = (TextView) view.findViewById(R.id.wuText);
		dataLayout = (LinearLayout) view.findViewById(R.id.dataLayout);
		erreoLinear = (LinearLayout) view.findViewById(R.id.erreoLinear);
		framebyImage = (ImageView) view.findViewById(R.id.framebyImage);
		framebyLayout = (LinearLayout) view.findViewById(R.id.framebyLayout);

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_train, null);
		setFindViewByIDAndListener();
		scrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// Both lists are emptied first because getJsonTrainData appends to them;
						// without this a refresh would duplicate banners and rows. The reload
						// starts again from the first page.
						trinaLists.clear();
						pagerLists.clear();
						page = 1;
						// The request is asynchronous, so the refresh header below closes at once
						// while the loading animation covers the wait.
						getWebTrainData();

						// 加载完成后将这个取消掉
						refreshView.onRefreshComplete();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// Pull-up does not load by itself; it posts arg1 0 so mHandler can decide
						// whether another page exists.
						Message message = new Message();
						message.arg1 = 0;
						mHandler.sendMessage(message);

						// 加载完成后将这个取消掉
						refreshView.onRefreshComplete();
					}
				});

		// 请求网络失败后刷新点击
		erreoLinear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The layout is hidden before retrying; getWebTrainData shows it again if the
				// retry fails.
				erreoLinear.setVisibility(View.GONE);
				getWebTrainData();
			}
		});

		return view;
	}

	/**
	 * Bound to the looper of the thread that constructs the fragment; its only case handles the
	 * pull-up request.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.arg1) {
			case 0:
				// Example: page 2 with pageTotal "3" becomes 3, and 3 <= 3 sends a request; at
				// page 3 it becomes 4 and nothing is sent. notifyDataSetChanged runs before the
				// reply arrives, and the reply then installs a new adapter anyway.
				if (hasmore != null && !hasmore.equals("")
						&& hasmore.equals("true")) {
					page = page + 1;
					if (page <= Integer.valueOf(pageTotal)) {
						getWebTrainData();
						adapter.notifyDataSetChanged();
					}
				}
				break;
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Every resume reloads from empty, from the first page.
		trinaLists.clear();
		pagerLists.clear();
		page = 1;
		// The request queue is created on the first resume and stopped in onDestroy.
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(activity);
		}
		application = (JiaZhengApplication) activity.getApplication();
		sharedPreferences = activity
				.getSharedPreferences("city", Context.MODE_PRIVATE);
		aCache = ACache.get(activity);

		trainListView.setFocusable(false);
		// A new animation is built on each resume; it must exist before getWebTrainData, which
		// starts it.
		frame = new FramebyFrame(framebyImage, R.anim.framebyframe);
		getWebTrainData();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (requestQueue != null) {
			requestQueue.stop();
		}
	}

	private void getWebTrainData() {
		// Shows the loading animation, builds the query from the saved city name, and queues the
		// request. With city id "12" and page 2 the query is
		// "cityId=12&page=2&pageSize=10&type_id=8"; with no id it starts "cityId=&page=2".
		framebyLayout.setVisibility(View.VISIBLE);
		frame.start(false);

		String locationCity = sharedPreferences.getString("cityName", "");
		String cityJson = aCache.getAsString("cityData");
		Map<String, List<CityCache>> map = CityCacheData
				.getJsonShengData(cityJson);
		// When the parsed city map has a "null" key, no request is sent and the error layout is
		// shown directly.
		if (!map.containsKey("null")) {
			String cityID = CityCacheData.getCityID(map, "city", locationCity);

			String cityStr;
			if (cityID != null && !cityID.equals("")) {
				cityStr = "cityId=" + cityID + "&page=" + page + "&pageSize="
						+ pageSize + "&type_id=" + type_id;
			} else {
				cityStr = "cityId=" + "&page=" + page + "&pageSize=" + pageSize
						+ "&type_id=" + type_id;
			}

			StringRequest stringRequest = new StringRequest(
					Request.Method.GET, application.getURLport()
							+ DataConstant.GOODSLISTDATA + cityStr,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							if (response != null) {
								getJsonTrainData(response);
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Toast.makeText(activity, "网络连接出错，请稍后重试",
									Toast.LENGTH_SHORT).show();
							frame.stop();
							framebyLayout.setVisibility(View.GONE);

							dataLayout.setVisibility(View.GONE);
							erreoLinear.setVisibility(View.VISIBLE);
						}
					});
			requestQueue.add(stringRequest);
		} else {
			frame.stop();
			framebyLayout.setVisibility(View.GONE);

			dataLayout.setVisibility(View.GONE);
			erreoLinear.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Parses one page reply. Banners replace the previous ones, rows are appended, and every path
	 * hides the loading animation.
	 */
	private void getJsonTrainData(String response) {
		try {
			JSONObject jsonObject = new JSONObject(response);
			// Status "1" means success. Any other status shows the error layout only when
			// error_info is present; otherwise the layout is left as it was and only the animation
			// stops.
			if (jsonObject.getString("status").equals("1")) {
				pageTotal = jsonObject.getString("pageTotal");
				hasmore = jsonObject.getString("hasmore");
				// 广告栏
				pagerLists.clear();
				JSONArray pagerArray = jsonObject.getJSONArray("list_ad");
				if (pagerArray.length() > 0) {
					for (int i = 0; i < pagerArray.length(); i++) {
						JSONObject pagerObject = pagerArray.getJSONObject(i);
						Train train = new Train();
						train.train_id = pagerObject.getString("train_ad_id");
						train.train_img = pagerObject
								.getString("train_ad_img");

						pagerLists.add(train);
					}

					viewPagerImage(pagerLists);
				} else {
					// With no banners, one placeholder is added whose image is a drawable resource
					// id stored as text; viewPagerImage parses it back because it has no "://".
					Train train = new Train();
					train.train_img = String.valueOf(R.drawable.top_bg_02);
					pagerLists.add(train);
					viewPagerImage(pagerLists);
				}

				// 服务介绍
				String bCon = jsonObject.getJSONObject("seller_info")
						.getString("b_con");
				if (!bCon.equals("")) {
					contextText.setText(bCon);
				} else {
					contextText.setVisibility(View.GONE);
				}

				String bTel = jsonObject.getJSONObject("service_tel")
						.getString("b_tel");
				if (!bTel.equals("")) {
					servicePhone.setText("服务电话：" + bTel);
				} else {
					servicePhone.setVisibility(View.GONE);
				}

				// When both fields are empty, the text view that was hidden above is shown again,
				// centred, with a fallback message.
				if (bCon.equals("") && bTel.equals("")) {
					contextText.setText("该公司没有设置介绍");
					contextText.setGravity(Gravity.CENTER);
					contextText.setVisibility(View.VISIBLE);
					servicePhone.setVisibility(View.GONE);

				}

				// 产品信息
				JSONArray ListArray = jsonObject.getJSONArray("list_data");
				if (ListArray.length() > 0) {
					for (int i = 0; i < ListArray.length(); i++) {
						JSONObject listObject = ListArray.getJSONObject(i);
						Train train = new Train();
						train.train_id = listObject.getString("train_id");
						train.train_img = listObject.getString("train_img");
						train.train_name = listObject.getString("train_name");
						train.train_price = listObject.getString("train_price");
						train.train_tel = listObject.getString("train_tel");
						train.train_type = listObject
								.getString("train_cat_name");
						train.service_type_id = listObject
								.getString("service_type_id");

						train.remark = listObject.getString("remark");
						train.b_id = listObject.getString("b_id");
						train.b_name = listObject.getString("b_name");

						trinaLists.add(train);
					}
					// A new adapter is built over the whole of trinaLists on each reply with rows,
					// so adapter positions match trinaLists indexes in the click listener.
					adapter = new TrainAdapter(getActivity(), trinaLists);
					trainListView.setAdapter(adapter);
					trainListView
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									Intent intent = new Intent(getActivity(),
											GoodsDetailedActivity.class);
									intent.putExtra("goodsID",
											trinaLists.get(position).train_id);
									intent.putExtra("typeID",
											trinaLists.get(position).service_type_id);
									startActivity(intent);
								}
							});

					wuText.setVisibility(View.GONE);
					trainListView.setVisibility(View.VISIBLE);
				} else {
					// A reply with no rows shows the empty text and hides the list.
					wuText.setVisibility(View.VISIBLE);
					trainListView.setVisibility(View.GONE);
				}
				dataLayout.setVisibility(View.VISIBLE);
				erreoLinear.setVisibility(View.GONE);
			} else if (!jsonObject.isNull("error_info")) {
				dataLayout.setVisibility(View.GONE);
				erreoLinear.setVisibility(View.VISIBLE);
			}

			frame.stop();
			framebyLayout.setVisibility(View.GONE);
		} catch (JSONException e) {
			// Malformed JSON or any missing key ends here and shows the retry layout.
			e.printStackTrace();
			frame.stop();
			framebyLayout.setVisibility(View.GONE);

			dataLayout.setVisibility(View.GONE);
			erreoLinear.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * 显示滚动条图片
	 * 
	 * @param trainList
	 */
	private void viewPagerImage(final List<Train> trainList) {

		// One full-size FIT_XY ImageView is built for each banner.
		List<View> views = new ArrayList<View>();
		for (int i = 0; i < trainList.size(); i++) {
			ImageView imageView = new ImageView(activity);
			WindowManager.LayoutParams params = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.MATCH_PARENT);
			imageView.setLayoutParams(params);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);

			// Values containing "://" load through Picasso with a default image for loading and
			// failure; any other value must be a numeric resource id, or Integer.valueOf throws.
			if (trainList.get(i).train_img.contains("://")) {
				Picasso.with(activity).load(trainList.get(i).train_img)
						.placeholder(R.drawable.default_goods_image_240)
						.error(R.drawable.default_goods_image_240)
						.into(imageView);
			} else {
				imageView.setImageResource(Integer
						.valueOf(trainList.get(i).train_img));
			}
			views.add(imageView);
		}

		// The callback marks the dot for page % img.length; with 3 banners, page 7 lights dot 1.
		// img is assigned further down, after this registration.
		viewPager.setImageResources(views, new MyPagerView.ViewCallBack() {
			@Override
			public void onPageSelected(int page) {
				int selectItems = page % img.length;
				for (int i = 0; i < img.length; i++) {
					if (selectItems == i) {
						img[i]
								.setBackgroundResource(R.drawable.trade_info_stream_logistics_time_active_icon);
					} else {
						img[i]
								.setBackgroundResource(R.drawable.trade_info_stream_logistics_time_icon);
					}
				}
			}

			@Override
			public void onImageClick(int position, View view) {
			}
		});

		// 图片轮播点
		LinearLayout viewGroup = (LinearLayout) view
				.findViewById(R.id.viewGroup);
		// The dots are rebuilt on each call, with the first one active.
		viewGroup.removeAllViews();
		img = new ImageView[trainList.size()];

		for (int i = 0; i < trainList.size(); i++) {
			img[i] = new ImageView(activity);
			if (i == 0) {
				img[i]
						.setBackgroundResource(R.drawable.trade_info_stream_logistics_time_active_icon);
			} else {
				img[i]
						.setBackgroundResource(R.drawable.trade_info_stream_logistics_time_icon);
			}
			img[i].setPadding(0, 0, 20, 0);
			viewGroup.addView(img[i]);
		}

		// With fewer than two banners, pushImageCycle is called and the dots are hidden; otherwise
		// the dots show and the cycle starts.
		if (trainList.size() < 2) {
			viewPager.pushImageCycle();
			viewGroup.setVisibility(View.GONE);
		} else {
			viewGroup.setVisibility(View.VISIBLE);
			viewPager.startImageCycle();
		}

	}

	/**
	 * Dot indicators, one per banner, replaced on each viewPagerImage call and read by
	 * onPageSelected.
	 */
	private ImageView[] img;
}
