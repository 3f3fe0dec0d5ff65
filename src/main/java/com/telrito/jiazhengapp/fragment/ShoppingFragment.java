/*
 * Shows the signed-in user's shopping cart, keeps a running total for the ticked rows, and starts
 * checkout or a cart deletion through POST requests on a Volley queue. onResume fetches the cart
 * when a user key is set. The response is parsed into ShoppingData rows, every row starts
 * selected, and the total is the sum of price times count. The static fields sumPrice,
 * selectedMap, numberMap and textCartGoodsAllPrice are shared by the row-click handler, the
 * select-all box, the static goodsAllPrice and the checkout button, so each of them must keep the
 * total and each row's selection and quantity in step. Checkout reads only selectedMap and
 * numberMap to build the car_id|count list it passes on.
 */
package com.telrito.jiazhengapp.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.handmark.pulltorefresh.library.xlistView.XListView;
import com.telrito.jiazhengapp.JiaZhengApplication;
import com.telrito.jiazhengapp.LoainActivity;
import com.telrito.jiazhengapp.MainActivity;
import com.telrito.jiazhengapp.R;
import com.telrito.jiazhengapp.adapter.ShoppingAdapter;
import com.telrito.jiazhengapp.entity.ShoppingData;
import com.telrito.jiazhengapp.other.activity.BuyStepActivity;
import com.telrito.jiazhengapp.util.DataConstant;
import com.telrito.jiazhengapp.util.FramebyFrame;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the XListView listener in onCreateView, so pull-to-refresh calls onRefresh and
 * load-more calls onLoadMore.
 */
public class ShoppingFragment extends Fragment implements
		XListView.IXListViewListener {
	private XListView mShoppingList;
	private Activity activity;
	/**
	 * The same instance as this, set in onAttach and passed to each ShoppingAdapter built on a
	 * cart load.
	 */
	private ShoppingFragment fragment;
	private View shoppiingView;
	private CheckBox selectallBox;
	/**
	 * Static so that the static goodsAllPrice can write the total; it holds the view from the
	 * latest onCreateView.
	 */
	private static TextView textCartGoodsAllPrice;
	private Button buttonSendCart;
	private LinearLayout nothingLayout;
	private LinearLayout linearLayoutCartList;
	private TextView integralText;
	private TextView logingText;
	private Button strollButton;
	private static String goodsNum;
	/**
	 * Running total of the selected rows. Each cart load rebuilds it from zero, and row clicks,
	 * the select-all box and goodsAllPrice then move it up or down.
	 */
	private static Double sumPrice = 0d;
	private CheckBox rowCheckBox;
	/**
	 * Maps car_id to ticked state for each loaded row. Entries are never removed, so keys from
	 * earlier loads stay, but only the current rows' keys are read.
	 */
	public static HashMap<String, Boolean> selectedMap = new HashMap<String, Boolean>();
	/**
	 * Maps car_id to the quantity string sent at checkout; turning select-all off sets every
	 * current row to "0".
	 */
	public static HashMap<String,String> numberMap = new HashMap<String, String>();
	private JiaZhengApplication application;
	private RequestQueue requestQueue;
	private LinearLayout framebyLayout;
	private ImageView framebyImage;
	private FramebyFrame frame;
	private LinearLayout erreoLinear;
	/**
	 * Mirrors the select-all box as it was at its last click.
	 */
	private boolean isChecked = true;
	private int number = 1;
	private int checkNum = 1;
	private List<ShoppingData> shopDatas = new ArrayList<ShoppingData>();
	/**
	 * Rebuilt on each checkout click in the form ",id|count,id|count".
	 */
	private String selectedCars = "";
	private boolean boolShopping = false;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		fragment = this;
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so the layout root's layout params are not resolved against
		// container.
		shoppiingView = inflater.inflate(R.layout.fragment_shopping, null);
		mShoppingList = (XListView) shoppiingView.findViewById(R.id.shoppingList);
		selectallBox = (CheckBox) shoppiingView.findViewById(R.id.selectallBox);
		textCartGoodsAllPrice = (TextView) shoppiingView.findViewById(R.id.textCartGoodsAllPrice);
		integralText = (TextView) shoppiingView.findViewById(R.id.integralText);
		nothingLayout = (LinearLayout) shoppiingView.findViewById(R.id.nothingLayout);
		linearLayoutCartList = (LinearLayout) shoppiingView.findViewById(R.id.linearLayoutCartList);
		strollButton = (Button) shoppiingView.findViewById(R.id.strollButton);
		logingText = (TextView) shoppiingView.findViewById(R.id.logingText);
		framebyLayout = (LinearLayout) shoppiingView.findViewById(R.id.framebyLayout);
		framebyImage = (ImageView) shoppiingView.findViewById(R.id.framebyImage);
		buttonSendCart = (Button) shoppiingView.findViewById(R.id.buttonSendCart);
		erreoLinear = (LinearLayout) shoppiingView.findViewById(R.id.erreoLinear);
		
		// One ButtonListener type serves all three views and branches on the id of the clicked
		// view.
		strollButton.setOnClickListener(new ButtonListener());
		buttonSendCart.setOnClickListener(new ButtonListener());
		erreoLinear.setOnClickListener(new ButtonListener());
		// Starts ticked because each cart load marks every row selected.
		selectallBox.setChecked(true);

		// Load-more is enabled, but onLoadMore only ends the loading state; no further page is
		// fetched.
		mShoppingList.setPullLoadEnable(true);
		mShoppingList.setXListViewListener(this);
		return shoppiingView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		application = (JiaZhengApplication) this.getActivity().getApplication();
		// The animation is recreated on every resume, the queue only on the first. frame must
		// exist before getShoppingWebData, because its listeners stop it.
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(this.getActivity());
		}
		frame = new FramebyFrame(framebyImage, R.anim.framebyframe);
		// A user key counts as signed in only when it is not null, not empty and not the text
		// "null"; the stroll button uses the same test.
		if (application.getUser_key() != null && !application.getUser_key().equals("") && !application.getUser_key().equals("null")) {
			nothingLayout.setVisibility(View.GONE);
			getShoppingWebData();
		}else {
			logingText.setText("你未登陆");
			strollButton.setText("请先登陆");
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the queue's dispatchers when the fragment is destroyed.
		if (requestQueue != null) {
			requestQueue.stop();
		}
	}
	
	private void getShoppingWebData(){
		// Shows the loading animation. The parse step and the error listener hide it again.
		framebyLayout.setVisibility(View.VISIBLE);
		frame.start(false);
		StringRequest stringRequest = new StringRequest(Request.Method.POST, application.getURLport() + DataConstant.CHECK_CAR,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.v("111111", "获取购物车====>" + response);
						// Only a non-null body is parsed, and parsing also stops the animation.
						if (response != null) {
							erreoLinear.setVisibility(View.GONE);
							getShoppingJsonData(response);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// A network failure replaces the cart list with the error panel, and
						// tapping that panel retries the fetch.
						Toast.makeText(activity, "网络连接出错，请刷新重试", Toast.LENGTH_SHORT).show();
						frame.stop();
						framebyLayout.setVisibility(View.GONE);
						erreoLinear.setVisibility(View.VISIBLE);
						linearLayoutCartList.setVisibility(View.GONE);
					}
		}){
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				// Without a user key the request body is empty; onResume only calls the fetch
				// after checking the key.
				if (application.getUser_key() != null) {
					map.put("user_key", application.getUser_key());
				}
				return map;
			}
		};
		requestQueue.add(stringRequest);
	}

	
	private void getShoppingJsonData(String JsonData) {
		// The total and the row list are rebuilt from scratch. selectedMap and numberMap keep
		// their entries, and the loop below overwrites them for each car_id.
		sumPrice = 0d;
		shopDatas.clear();
		try {
			JSONObject jsonObject = new JSONObject(JsonData);
			// Status "1" with a non-null info is treated as an empty cart, and the message is
			// shown with a prompt to browse. Any other status shows error_info, if present, on the
			// error panel.
			if (jsonObject.getString("status").equals("1")) {
				if(!jsonObject.isNull("info")) {
					String info = jsonObject.getString("info");
					Toast.makeText(activity, info + "，去逛逛吧", Toast.LENGTH_SHORT).show();
					nothingLayout.setVisibility(View.VISIBLE);
					linearLayoutCartList.setVisibility(View.GONE);
					logingText.setText("快点去逛逛吧");
					strollButton.setText("去逛逛");
				}else {
				JSONArray array = jsonObject.getJSONArray("list_datas");
				if (array.length() > 0) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject jsonObject2 = array.getJSONObject(i);
						ShoppingData data = new ShoppingData();
						data.setCar_id(jsonObject2.getString("car_id"));
						data.setCount(jsonObject2.getString("count"));
						data.setWash_name(jsonObject2.getString("shop_name"));
						data.setWash_img(jsonObject2.getString("shop_img"));
						data.setCat_name(jsonObject2.getString("cat_name"));
						data.setType_id(jsonObject2.getString("type_id"));
						data.setShop_id(jsonObject2.getString("shop_id"));
						
						// Members (user_vip "1") are charged shop_mem_price and flagged "1", and
						// everyone else pays shop_price, flagged "0". Example: price "12.50" with
						// count "2" adds 25.00 to sumPrice and records "2" in numberMap.
						if (application.getUser_vip() != null && !application.getUser_vip().equals("") && application.getUser_vip().equals("1")) {
							data.setWash_price(jsonObject2.getString("shop_mem_price"));
							data.setFlas("1");//用于查看用户是否是会员
							if (data.getWash_price() != null && !data.getWash_price().equals("")) {
								sumPrice = sumPrice + (Double.parseDouble(data.getWash_price()) * Double.parseDouble(data.getCount()));
								numberMap.put(data.car_id, data.count);
							}else {
								// An empty price contributes 0, and the quantity recorded for
								// checkout is "0". The row is priced "0" from here on, so ticking
								// it or changing its count adds 0.
								data.setWash_price("0");
								sumPrice = sumPrice + (0 * Double.parseDouble(data.getCount()));
								numberMap.put(data.car_id, "0");
							}
						}else {
							data.setFlas("0");//用于查看用户是否是会员
							data.setWash_price(jsonObject2.getString("shop_price"));
							if (data.getWash_price() != null && !data.getWash_price().equals("")) {
								sumPrice = sumPrice + (Double.parseDouble(data.getWash_price()) * Double.parseDouble(data.getCount()));
								numberMap.put(data.car_id, data.count);
							}else {
								data.setWash_price("0");
								sumPrice = sumPrice + (0 * Double.parseDouble(data.getCount()));
								numberMap.put(data.car_id, "0");
							}
   
						}
						// The package fields are optional and stay unset when they are absent or
						// JSON null.
						if(!jsonObject2.isNull("package_id")){
						data.setPackage_id(jsonObject2.getString("package_id"));
						}
						if(!jsonObject2.isNull("package_name")){
						data.setPackage_name(jsonObject2.getString("package_name"));
						}
						shopDatas.add(data);
						// Every loaded row starts selected, which matches the checked select-all
						// box.
						selectedMap.put(data.car_id, true);
					}
					final ShoppingAdapter adapter = new ShoppingAdapter(getActivity(), shopDatas, fragment);
					mShoppingList.setAdapter(adapter);
					// The pattern "#0.00" keeps two decimals and at least one integer digit, so 25
					// becomes "25.00" and 0.5 becomes "0.50".
					textCartGoodsAllPrice.setText(new DecimalFormat("#0.00").format(sumPrice));
					
					// The list footer is shown only when there are more than 10 rows.
					if (adapter.getCount() > 10) {
						mShoppingList.setFooterVisibility(true);
					}else {
						mShoppingList.setFooterVisibility(false);
					}

					if (shopDatas.size() > 0) {
						nothingLayout.setVisibility(View.GONE);
						linearLayoutCartList.setVisibility(View.VISIBLE);

						// Points come from the application and show "0" when they are missing,
						// empty or "null".
						if (application.getIntegral() != null && !application.getIntegral().equals("") && !application.getIntegral().equals("null")) {
							integralText.setText(application.getIntegral());
						}else {
							integralText.setText("0");
						}

					}else {
						nothingLayout.setVisibility(View.VISIBLE);
						linearLayoutCartList.setVisibility(View.GONE);
						logingText.setText("快点去逛逛吧");
						strollButton.setText("去逛逛");
					}

					// The listener is set again on each load, so it works on the current rows and
					// the current adapter.
					selectallBox.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							// Ticking recomputes the total over all rows from their stored price
							// and count, and unticking sets it to 0. Counts go through
							// Integer.parseInt here, so they must be whole numbers.
							if (selectallBox.isChecked()) {

								isChecked = true;
								sumPrice = 0d;
								for (int i = 0; i < shopDatas.size(); i++) {
									sumPrice = sumPrice + (Double.valueOf(shopDatas.get(i).wash_price) * Integer.parseInt(shopDatas.get(i).count));
								}
								textCartGoodsAllPrice.setText(new DecimalFormat("#0.00").format(sumPrice));
							} else {
								isChecked = false;
								sumPrice = 0d;
								textCartGoodsAllPrice.setText(new DecimalFormat("#0.00").format(sumPrice));
							}

							// selectedMap and numberMap follow the box: all rows take their stored
							// count, or all drop to "0". notifyDataSetChanged then redraws the
							// list.
							if (isChecked) {
								for (int i = 0; i < shopDatas.size(); i++) {
									selectedMap.put(shopDatas.get(i).car_id, true);
									numberMap.put(shopDatas.get(i).car_id, shopDatas.get(i).count);
								}
							} else {
								for (int i = 0; i < shopDatas.size(); i++) {
									selectedMap.put(shopDatas.get(i).car_id, false);
									numberMap.put(shopDatas.get(i).car_id, "0");
								}
							}
							adapter.notifyDataSetChanged();
						}
					});

					mShoppingList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						public void onItemClick(AdapterView<?> arg0, View view,
								int position, long arg3) {
							// Toggles the row's own checkbox and moves the total by price times
							// the count shown in that row. Example: a price of 12.50 with "3"
							// shown adds or removes 37.50.
							ShoppingData cartItem = (ShoppingData) mShoppingList.getItemAtPosition(position);
							rowCheckBox = (CheckBox) view.findViewById(R.id.checkBoxCart);
							TextView textCartNumber = (TextView) view.findViewById(R.id.textCartNumber);
							rowCheckBox.toggle();
							selectedMap.put(cartItem.car_id, rowCheckBox.isChecked());

							// Unticking leaves numberMap as it was. Checkout reads numberMap only
							// for ticked rows, so the old value is not sent.
							if (rowCheckBox.isChecked()) {
								numberMap.put(cartItem.car_id, textCartNumber.getText().toString());
								sumPrice = sumPrice + (Double.parseDouble(cartItem.wash_price) * Integer.parseInt(textCartNumber.getText().toString()));
								textCartGoodsAllPrice.setText(new DecimalFormat("#0.00").format(sumPrice));
							} else {
								sumPrice = sumPrice - (Double.parseDouble(cartItem.wash_price) * Integer.parseInt(textCartNumber.getText().toString()));
								textCartGoodsAllPrice.setText(new DecimalFormat("#0.00").format(sumPrice));
							}

						}
					});

				}else {
					nothingLayout.setVisibility(View.VISIBLE);
					linearLayoutCartList.setVisibility(View.GONE);
					logingText.setText("快点去逛逛吧");
					strollButton.setText("去逛逛");
				}
				}
			}else {
				if (!jsonObject.isNull("error_info")) {
					String error_info = jsonObject.getString("error_info");
					Toast.makeText(activity, error_info, Toast.LENGTH_SHORT).show();
					erreoLinear.setVisibility(View.VISIBLE);
					linearLayoutCartList.setVisibility(View.GONE);
				}
			}
			// Reached after either status branch, so the animation ends once a response is parsed;
			// the catch below does the same when the JSON is malformed.
			frame.stop();
			framebyLayout.setVisibility(View.GONE);
		} catch (JSONException e) {
			e.printStackTrace();
			frame.stop();
			framebyLayout.setVisibility(View.GONE);
		}

	}
	
	/**
	 * 自定义更改购物车商品价格
	 * @param goodsPrice
	 * @param flas
	 * @param count
	 */
	public static void goodsAllPrice(double goodsPrice,String flas,int count,String car_id){
		// Nothing changes while the row is not selected.
		if (selectedMap.get(car_id)) {
			// car_id must already be in selectedMap, as every loaded row is. goodsPrice is applied
			// as given, not multiplied by count, and any flas other than "add" subtracts it. count
			// becomes the row's new checkout quantity.
			if (flas.equals("add")) {
				sumPrice = sumPrice + goodsPrice;
				goodsNum = String.valueOf(count);
				numberMap.put(car_id,goodsNum);
			}else {
				sumPrice = sumPrice - goodsPrice;
				goodsNum = String.valueOf(count);
				numberMap.put(car_id,goodsNum);
			}
			textCartGoodsAllPrice.setText(new DecimalFormat("#0.00").format(sumPrice));
		}
	}
	
	
	/**
	 * Asks the server to remove one cart row by car_id. On status "1" the whole cart is fetched
	 * again, which rebuilds the rows, the total and the selection, and then the info message is
	 * shown.
	 */
	public void deleteShoppingCart(final String cartID){
		StringRequest stringRequest = new StringRequest(Request.Method.POST, application.getURLport() + DataConstant.DEL_CAR,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.v("111111", "删除购物车====>" + response);
						if (response != null) {
							try {
								JSONObject jsonObject = new JSONObject(response);
								if (jsonObject.getString("status").equals("1")) {
									getShoppingWebData();
									String info = jsonObject.getString("info");
									Toast.makeText(activity, info, Toast.LENGTH_SHORT).show();
								}else {
									if (!jsonObject.isNull("error_info")) {
										String error_info = jsonObject.getString("error_info");
										Toast.makeText(activity, error_info, Toast.LENGTH_SHORT).show();
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(activity, "网络连接出错，请刷新重试", Toast.LENGTH_SHORT).show();
						// A delete starts no animation, so this step only makes sure the loading
						// view is hidden.
						frame.stop();
						framebyLayout.setVisibility(View.GONE);
					}
		}){
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				// Without a user key, neither user_key nor car_id is sent.
				if (application.getUser_key() != null) {
					map.put("user_key", application.getUser_key());
					map.put("car_id", cartID);
				}
				return map;
			}
		};
		requestQueue.add(stringRequest);
	}

	class ButtonListener implements View.OnClickListener {

		public void onClick(View v) {
			if (v.getId() == R.id.strollButton) {
				// Signed-in users go through MainActivity.mainActivity.setHomeFragment; everyone
				// else is sent to LoainActivity.
				if (application.getUser_key() != null && !application.getUser_key().equals("") && !application.getUser_key().equals("null")) {
					MainActivity.mainActivity.setHomeFragment();
				}else {
					startActivity(new Intent(activity, LoainActivity.class));
				}
			}else if (v.getId() == R.id.buttonSendCart) {
				// Builds the checkout string from the ticked rows in list order. Example: with
				// rows A (count 2), B (unticked) and C (count 1), selectedCars is ",A|2,C|1", and
				// shopIds drops the leading comma to give "A|2,C|1".
				selectedCars = "";
				int unselectedCount = 0;
				String shopIds = "";
				for (int i = 0; i < shopDatas.size(); i++) {
					if (selectedMap.get(shopDatas.get(i).getCar_id())) {
						selectedCars = selectedCars + "," + shopDatas.get(i).getCar_id()+"|"+numberMap.get(shopDatas.get(i).getCar_id()).toString();
						shopIds = selectedCars.substring(1, selectedCars.length());
					}else {
						// If unselectedCount equals the row count, nothing is selected and
						// checkout is refused.
						unselectedCount = unselectedCount + 1;
					}
				}

				// An empty cart also lands in the refusal branch, since 0 rows equals 0
				// unselected. Otherwise the selection goes to BuyStepActivity as the shop_id
				// extra, with flas "1".
				if (shopDatas.size() != unselectedCount) {
					Intent intent = new Intent(activity, BuyStepActivity.class);
					intent.putExtra("shop_id", shopIds);
					intent.putExtra("flas", "1");
					startActivity(intent);
				}else {
					Toast.makeText(getActivity(), "你没有选择购物车内的商品", Toast.LENGTH_SHORT).show();
				}

			}else if (v.getId() == R.id.erreoLinear) {
				// The error panel acts as a retry button: it hides itself and fetches again.
				erreoLinear.setVisibility(View.GONE);
				getShoppingWebData();
			}
		}
	}

	public void onRefresh() {
		// The fetch is asynchronous, so onLoad closes the refresh header right away rather than
		// when the new cart arrives.
		getShoppingWebData();
		onLoad();
	}

	public void onLoadMore() {
		// No more data is requested, so load-more only closes its footer state.
		onLoad();
	}
	
     private void onLoad() {
        mShoppingList.stopRefresh();
        mShoppingList.stopLoadMore();
        // Both pull states are reset, and the refresh time label is set.
        mShoppingList.setRefreshTime("刚刚");
    }
}
