/*
 * Shows the detail page for one shop item and lets the user pick a variant, set a quantity, add it
 * to the cart or start buying. On each resume it reads the item ids from the launching intent,
 * fetches the item JSON with Volley and passes it to GoodsDetailedJSONParse, then fills the image
 * pager, texts, prices and layouts from the first parsed record. That record picks the branch: pet
 * wash items get a size grid and an age grid, package items get one package grid, and plain items
 * get a fixed price or a phone-only layout. Grid clicks and the quantity buttons write shared
 * fields such as oneType, twoType, ppID, petWashId, boolCombo and number, which the cart request
 * and the buy-now intent read later. Every request path stops the loading animation created in
 * onResume.
 */
package com.telrito.jiazhengapp.other.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.telrito.jiazhengapp.BaseActivity;
import com.telrito.jiazhengapp.JiaZhengApplication;
import com.telrito.jiazhengapp.LoainActivity;
import com.telrito.jiazhengapp.MainActivity;
import com.telrito.jiazhengapp.R;
import com.telrito.jiazhengapp.adapter.GoodsDogFoodAdapter;
import com.telrito.jiazhengapp.adapter.GoodsTypeAdapter;
import com.telrito.jiazhengapp.entity.GoodsDetailed;
import com.telrito.jiazhengapp.entity.PackageContent;
import com.telrito.jiazhengapp.entity.Type;
import com.telrito.jiazhengapp.util.DataConstant;
import com.telrito.jiazhengapp.util.FramebyFrame;
import com.telrito.jiazhengapp.util.MyGridView;
import com.telrito.jiazhengapp.util.MyPagerView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsDetailedActivity extends BaseActivity {
	private ScrollView SView;
	private MyPagerView mPagerView;
	private TextView mTextGoodsPicNum;
	private TextView mTextGoodsDetailsName;
	private TextView mGoodsIntroduce;
	private TextView mTextGoodsDetailsPrice;
	private TextView mTextGoodsDetailsMarketPrice;
	private TextView mTextGoodsNumberValues;
	private TextView mTextGoodsDetailsSynopsis;
	private TextView mTypeText;
	private LinearLayout linearLayoutSpecView;
	private ImageButton mImageBackButton;
	private Button mDialTelButton;
	private TextView mTelText;
	private TextView mCompanyOwnership;
	private Button mButtonGoodsNumberMinus;
	private Button mButtonGoodsNumberADD;
	private Button mButtonAddShopCart;
	private Button mButtonNowBuy;
	private TextView mInventoryNum, mCommonMember, mMember;
	private TextView mContextTextView, mPurchaseNum;
	private Integer[] img = { R.drawable.default_goods_image_240 };
	private JiaZhengApplication application;
	private LinearLayout framebyLayout, telLayout;
	private ImageView framebyImage;
	private FramebyFrame frame;
	/**
	 * 1-based index of the pager image named in the "n/total" counter; the pager callback
	 * recomputes it on each page change.
	 */
	private int currentPage = 1;
	private LinearLayout typeLayout, countLayout, contextLayout, phone_Image,
			purchaseLayout, dialTelLayout, inventoryLayout;
	/**
	 * Both are read from the intent on every resume and sent as type_id and shop_id;
	 * getDetailedWebData calls isEmpty on them, so the launching intent must supply both extras.
	 */
	private String goodsID = "", typeID = "";
	/**
	 * Quantity shown between the minus and plus buttons, starting at 1; the minus button keeps it
	 * at 0 or above, and it is sent as count to the cart and to BuyStepActivity.
	 */
	private int number = 1, totalPrice;
	private RequestQueue requestQueue;
	/**
	 * Parsed records from the last load; only element 0 is read anywhere, so every click branch
	 * that reads it relies on a load having finished.
	 */
	private List<GoodsDetailed> dataList;
	private LinearLayout errorLayout;
	/**
	 * Stays true unless getDogFoodData finds a "package" block; it decides whether ppID is sent as
	 * package_id and whether the plus button caps at stock.
	 */
	private boolean noPackage = true;
	/**
	 * Checked before noPackage wherever package_id is chosen, so a pet wash id takes precedence
	 * over a package id.
	 */
	private boolean noPetWash = true;
	/**
	 * True only while the current selection has a price entry; for service type "4" the buy-now
	 * branch refuses to continue when it is false.
	 */
	private boolean boolCombo = false;
	/**
	 * ppID is the chosen package's pp_id; petWashId is the pet_wash_id of the chosen size and age
	 * price entry.
	 */
	private String ppID = "",petWashId="";
	private String package_id = "";// 如果内部推荐的宠物洗护package_id从上一页面跳转过来
	private RelativeLayout contextRelative;
	/**
	 * Selected size id and age id; their concatenation is the key into the pet_wash "price"
	 * object.
	 */
	private String oneType, twoType;
	/**
	 * Size cells (lists) and age cells (lists2) for the pet wash grids; getTypeData clears both
	 * before refilling them.
	 */
	private List<Type> lists = new ArrayList<Type>();
	private List<Type> lists2 = new ArrayList<Type>();
	private String catName;
	/**
	 * Preselection result of getSubSequence with optional "start" (size id) and "end" (age id)
	 * keys; when empty, the first size and the first age are selected.
	 */
	private Map<String, String> StringMap = new HashMap<String, String>();

	/**
	 * Binds every view of activity_goods_detailed, so it must run after setContentView. Each
	 * clickable view gets its own ButtonListener, which picks its action from the clicked view's
	 * id.
	 */
	private void findViewByIDAndListener() {
		mPagerView = (MyPagerView) findViewById(R.id.viewpager);
		mTextGoodsPicNum = (TextView) findViewById(R.id.textGoodsPicNum);
		mTextGoodsDetailsName = (TextView) findViewById(R.id.textGoodsDetailsName);
		mGoodsIntroduce = (TextView) findViewById(R.id.goodsIntroduce);
		mTextGoodsDetailsPrice = (TextView) findViewById(R.id.textGoodsDetailsPrice);
		mTextGoodsDetailsMarketPrice = (TextView) findViewById(R.id.textGoodsDetailsMarketPrice);
		mTextGoodsNumberValues = (TextView) findViewById(R.id.textGoodsNumberValues);
		mTelText = (TextView) findViewById(R.id.telText);
		mCompanyOwnership = (TextView) findViewById(R.id.CompanyOwnership);
		mTextGoodsDetailsSynopsis = (TextView) findViewById(R.id.textGoodsDetailsSynopsis);
		mTypeText = (TextView) findViewById(R.id.typeText);
		mContextTextView = (TextView) findViewById(R.id.contextTextView);
		mPurchaseNum = (TextView) findViewById(R.id.purchaseNum);
		mButtonGoodsNumberMinus = (Button) findViewById(R.id.buttonGoodsNumberMinus);
		mButtonGoodsNumberADD = (Button) findViewById(R.id.buttonGoodsNumberADD);
		mButtonAddShopCart = (Button) findViewById(R.id.buttonAddShopCart);
		mButtonNowBuy = (Button) findViewById(R.id.buttonNowBuy);
		mDialTelButton = (Button) findViewById(R.id.dialTelButton);
		mImageBackButton = (ImageButton) findViewById(R.id.imageBackButton);
		linearLayoutSpecView = (LinearLayout) findViewById(R.id.linearLayoutSpecView);
		framebyLayout = (LinearLayout) findViewById(R.id.framebyLayout);
		framebyImage = (ImageView) findViewById(R.id.framebyImage);
		typeLayout = (LinearLayout) findViewById(R.id.typeLayout);
		telLayout = (LinearLayout) findViewById(R.id.telLayout);
		countLayout = (LinearLayout) findViewById(R.id.countLayout);
		contextLayout = (LinearLayout) findViewById(R.id.contextLayout);
		purchaseLayout = (LinearLayout) findViewById(R.id.purchaseLayout);
		dialTelLayout = (LinearLayout) findViewById(R.id.dialTelLayout);
		inventoryLayout = (LinearLayout) findViewById(R.id.inventoryLayout);
		errorLayout = (LinearLayout) findViewById(R.id.erreoLinear);
		contextRelative = (RelativeLayout) findViewById(R.id.contextRelative);
		mInventoryNum = (TextView) findViewById(R.id.inventoryNum);
		SView = (ScrollView) findViewById(R.id.SView);
		mCommonMember = (TextView) findViewById(R.id.commonMember);
		mMember = (TextView) findViewById(R.id.member);
		phone_Image = (LinearLayout) findViewById(R.id.phone_Image);

		mButtonGoodsNumberMinus.setOnClickListener(new ButtonListener());
		mButtonGoodsNumberADD.setOnClickListener(new ButtonListener());
		mButtonAddShopCart.setOnClickListener(new ButtonListener());
		mButtonNowBuy.setOnClickListener(new ButtonListener());
		mImageBackButton.setOnClickListener(new ButtonListener());
		mDialTelButton.setOnClickListener(new ButtonListener());
		errorLayout.setOnClickListener(new ButtonListener());
		phone_Image.setOnClickListener(new ButtonListener());
	}

	/**
	 * Only the layout and the view bindings are set up here; intent reading and loading wait until
	 * onResume.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_detailed);
		findViewByIDAndListener();
	}

	/**
	 * Everything here reruns on every resume: a restarted animation, fresh intent extras and a
	 * full reload, which also rebuilds the spec grids. The request queue is made only once.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// The queue is created once and reused across resumes; onDestroy stops it.
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(this);
		}
		// Must be assigned before getDetailedWebData, which builds the URL from
		// application.getURLport().
		application = (JiaZhengApplication) getApplication();
		// A new animation object is made on each resume, and the request callbacks stop whichever
		// instance is current.
		frame = new FramebyFrame(framebyImage, R.anim.framebyframe);
		frame.start(false);
		goodsID = getIntent().getStringExtra("goodsID");
		typeID = getIntent().getStringExtra("typeID");
		catName = getIntent().getStringExtra("catName");
		// May be null when the caller passes no package; getSubSequence and getDogFoodData treat
		// null the same as an empty string.
		package_id = getIntent().getStringExtra("package_id");
		getDetailedWebData();
	}

	/**
	 * Stops the dispatcher threads of the queue created in onResume.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		requestQueue.stop();
	}

	/**
	 * Works out which size and age cells to preselect when this screen was opened with a
	 * package_id. Price keys are a size id followed directly by an age id, so the ids are
	 * recovered by matching the start and the end of the key. For example, with key "35" and
	 * size ids "3" and "4", "start" becomes "3". Any JSON error is swallowed and whatever was collected so far is returned.
	 */
	private Map<String, String> getSubSequence(JSONObject jsonObject) {

		// A local map that shadows the field; getTypeData assigns the returned map to the field.
		Map<String, String> StringMap = new HashMap<String, String>();
		try {
			JSONObject priceObject = jsonObject.getJSONObject("price");
			Iterator<String> it = priceObject.keys();

			while (it.hasNext()) {
				// Unpriced entries hold the literal false, and getString turns it into "false";
				// priced entries are objects whose JSON text never equals "false", so only
				// unpriced entries are skipped here.
				String priceKey = it.next();
				String priceValue = priceObject.getString(priceKey);
				if (priceValue.equals("false")) {
					continue;
				} else {

					String entryPetWashId = priceObject.getJSONObject(priceKey).getString(
							"pet_wash_id");

					// Without a package_id the method returns the empty map at the first priced
					// entry, which makes getTypeData select the first size and the first age.
					if (package_id == null || package_id.equals("")) {

						return StringMap;
					} else {

						// Only the price entry whose pet_wash_id equals package_id drives the
						// preselection; every other entry is skipped.
						if (entryPetWashId.equals(package_id)) {

							// Size ids are tested in array order and the first id that prefixes
							// the key wins; with ids "1" then "12" and key "123", "start" becomes
							// "1".
							JSONArray sizeArray = jsonObject
									.getJSONArray("szie");
							if (sizeArray.length() > 0) {
								for (int i = 0; i < sizeArray.length(); i++) {
									JSONObject jsSize = sizeArray
											.getJSONObject(i);
									String sizeId = jsSize.getString("id");
									// The key starts with the size id.
									if (priceKey.startsWith(sizeId)) {
										StringMap.put("start",
												jsSize.getString("id"));
										break;
									}
								}
							}

							JSONArray ageArray = jsonObject.getJSONArray("age");
							if (sizeArray.length() > 0) {
								for (int i = 0; i < ageArray.length(); i++) {
									JSONObject jsAge = ageArray
											.getJSONObject(i);
									String ageId = jsAge.getString("id");
									// The key ends with the age id.
									if (priceKey.endsWith(ageId)) {
										// The method returns at the first age id that ends the
										// key; if none matches, the map holds only "start".
										StringMap.put("end",
												jsAge.getString("id"));
										return StringMap;
									}
								}
							}
							return StringMap;
						}else{
							continue;
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return StringMap;

	}

	/**
	 * Fills the size and age grids for pet wash items, selects the initial cells and shows the
	 * price of that pair. The lists and the spec container are cleared first, so a reload from
	 * onResume replaces the grids instead of appending to them.
	 */
	private void getTypeData(String result) {
		lists.clear();
		lists2.clear();
		linearLayoutSpecView.removeAllViews();
		try {
			JSONObject jsonObject = new JSONObject(result);
			// Set to true when the response has no pet_wash block. The cart request and the
			// buy-now intent read !noPetWash to decide whether petWashId is sent as package_id.
			noPetWash = jsonObject.isNull("pet_wash");
			if (!jsonObject.isNull("pet_wash")) {

				final JSONObject jsonObject2 = jsonObject
						.getJSONObject("pet_wash");
				
				// Must be filled before the grids are built, because both grids read it to choose
				// their initial cell.
				StringMap = getSubSequence(jsonObject2);

				JSONArray sizeArray = jsonObject2.getJSONArray("szie");

				if (sizeArray.length() > 0) {
					for (int i = 0; i < sizeArray.length(); i++) {
						JSONObject jsonObject3 = sizeArray.getJSONObject(i);
						Type type = new Type();
						// The size cell label comes from "one" and its id from "id"; the id
						// becomes the first part of the price key.
						type.typeName = jsonObject3.getString("one");
						type.typeID = jsonObject3.getString("id");
						lists.add(type);
					}

					View view = LayoutInflater.from(GoodsDetailedActivity.this)
							.inflate(R.layout.activity_goodstype, null);
					MyGridView gridViewSpec = (MyGridView) view
							.findViewById(R.id.gridViewSpec);
					linearLayoutSpecView.addView(view);
					final GoodsTypeAdapter adapter = new GoodsTypeAdapter(this,
							lists);
					gridViewSpec.setAdapter(adapter);
					// With no preselection the first size is chosen; otherwise the "start" id from
					// the entry matching package_id is chosen.
					if (StringMap.isEmpty()) {

						oneType = lists.get(0).typeID;
						adapter.setSelectedId(oneType);
					} else {
						oneType = StringMap.get("start").toString();
						adapter.setSelectedId(oneType);
					}

					// A size click keeps the current age and looks up the price again; with size
					// "3" and age "5" the key read is "35".
					gridViewSpec
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(
										AdapterView<?> parent,
										View view,
										int position,
										long id) {
									adapter.setSelectedId(lists.get(position).typeID);
									oneType = lists.get(position).typeID;
									adapter.notifyDataSetChanged();

									try {
										JSONObject jsonObject = jsonObject2
												.getJSONObject("price");
										String jsPrice = jsonObject
												.getString(oneType + twoType);
										// An unpriced pair hides the purchase row and the
										// description, shows the dial row and puts the service
										// phone where the member price normally goes.
										if (jsPrice.equals("false")) {
											boolCombo = false;
											mCommonMember.setText("备注：");
											mMember.setText("服务电话：");
											mTextGoodsDetailsMarketPrice
													.setText("公司没有设置价格,请打公司服务电话");
											mTextGoodsDetailsPrice
													.setText(dataList.get(0)
													.getServer_tel());

											purchaseLayout.setVisibility(View.GONE);
											dialTelLayout
													.setVisibility(View.VISIBLE);
											contextRelative.setVisibility(View.GONE);
										} else {
											JSONObject jsonObject1 = jsonObject
													.getJSONObject(oneType + twoType);
											String pet_price = jsonObject1
													.getString("pet_price");
											String pet_mem_price = jsonObject1
													.getString("pet_mem_price");
											// The pet_wash_id of the chosen pair is what the cart
											// request and the buy-now intent later send as
											// package_id.
											petWashId = jsonObject1
													.getString("pet_wash_id");
											mCommonMember.setText("普通会员：");
											mMember.setText("会员：");
											mTextGoodsDetailsMarketPrice
													.setText("￥ " + pet_price);
											mTextGoodsDetailsPrice
													.setText("￥ " + pet_mem_price);
											mTextGoodsDetailsPrice
													.setVisibility(View.VISIBLE);

											purchaseLayout
													.setVisibility(View.VISIBLE);
											dialTelLayout.setVisibility(View.GONE);
											contextRelative
													.setVisibility(View.VISIBLE);
											boolCombo = true;
										}

									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});
				}

				// Age cells use "two" as the label; the age id is the second part of the price
				// key.
				JSONArray ageArray = jsonObject2.getJSONArray("age");
				if (ageArray.length() > 0) {
					for (int i = 0; i < ageArray.length(); i++) {
						JSONObject ages = ageArray.getJSONObject(i);
						Type type = new Type();
						type.typeID = ages.getString("id");
						type.typeName = ages.getString("two");
						lists2.add(type);
					}

					View view = LayoutInflater.from(GoodsDetailedActivity.this)
							.inflate(R.layout.activity_goodstype, null);
					MyGridView gridViewSpec = (MyGridView) view
							.findViewById(R.id.gridViewSpec);
					linearLayoutSpecView.addView(view);
					final GoodsTypeAdapter adapter = new GoodsTypeAdapter(this,
							lists2);
					gridViewSpec.setAdapter(adapter);
					// Mirrors the size grid: the first age by default, otherwise the "end" id from
					// getSubSequence.
					if (StringMap.isEmpty()) {
						twoType = lists2.get(0).typeID;
						adapter.setSelectedId(twoType);
					} else {
						twoType = StringMap.get("end").toString();
						adapter.setSelectedId(twoType);
					}

					// An age click keeps the current size and repeats the same price lookup and
					// layout switch as a size click.
					gridViewSpec
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(
										AdapterView<?> parent,
										View view,
										int position,
										long id) {
									adapter.setSelectedId(lists2.get(position).typeID);
									twoType = lists2.get(position).typeID;
									adapter.notifyDataSetChanged();

									try {
										JSONObject jsonObject = jsonObject2
												.getJSONObject("price");
										String jsPrice = jsonObject
												.getString(oneType + twoType);
										if (jsPrice.equals("false")) {
											boolCombo = false;
											mCommonMember.setText("备注：");
											mMember.setText("服务电话：");
											mTextGoodsDetailsMarketPrice
													.setText("公司没有设置价格,请打公司服务电话");
											mTextGoodsDetailsPrice
													.setText(dataList.get(0)
													.getServer_tel());

											purchaseLayout.setVisibility(View.GONE);
											dialTelLayout
													.setVisibility(View.VISIBLE);
											contextRelative.setVisibility(View.GONE);
										} else {
											JSONObject jsonObject1 = jsonObject
													.getJSONObject(oneType + twoType);
											String pet_price = jsonObject1
													.getString("pet_price");
											String pet_mem_price = jsonObject1
													.getString("pet_mem_price");
											petWashId = jsonObject1
													.getString("pet_wash_id");
											mCommonMember.setText("普通会员：");
											mMember.setText("会员：");
											mTextGoodsDetailsMarketPrice
													.setText("￥ " + pet_price);
											mTextGoodsDetailsPrice
													.setText("￥ " + pet_mem_price);
											mTextGoodsDetailsPrice
													.setVisibility(View.VISIBLE);

											purchaseLayout
													.setVisibility(View.VISIBLE);
											dialTelLayout.setVisibility(View.GONE);
											contextRelative
													.setVisibility(View.VISIBLE);
											boolCombo = true;
										}

									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});
				}

				// The initial price is looked up only after both grids have set oneType and
				// twoType, so the key combines both preselections.
				JSONObject priceObject = jsonObject2.getJSONObject("price");
				String jsPrice = priceObject.getString(oneType + twoType);

				if (jsPrice.equals("false")) {

					boolCombo = false;
					mCommonMember.setText("备注：");
					mMember.setText("服务电话：");
					mTextGoodsDetailsMarketPrice.setText("公司没有设置价格,请打公司服务电话");
					// dataList has already been assigned by getDisplayData before it calls this
					// method, so the first record's phone number is available here.
					mTextGoodsDetailsPrice.setText(dataList.get(0).getServer_tel());

					purchaseLayout.setVisibility(View.GONE);
					dialTelLayout.setVisibility(View.VISIBLE);
					contextRelative.setVisibility(View.GONE);
				} else {

					JSONObject jsonObject1 = priceObject.getJSONObject(oneType
							+ twoType);
					String pet_price = jsonObject1.getString("pet_price");
					String pet_mem_price = jsonObject1.getString("pet_mem_price");
					petWashId = jsonObject1.getString("pet_wash_id");
					mCommonMember.setText("普通会员：");
					mMember.setText("会员：");
					mTextGoodsDetailsMarketPrice.setText("￥ " + pet_price);
					mTextGoodsDetailsPrice.setText("￥ " + pet_mem_price);

					purchaseLayout.setVisibility(View.VISIBLE);
					dialTelLayout.setVisibility(View.GONE);
					contextRelative.setVisibility(View.VISIBLE);
					boolCombo = true;
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a single grid of packages for non pet wash spec items: names come from package_name,
	 * and prices and descriptions from pet_package, matched by pp_id. boolCombo is set to true
	 * before parsing, so buy-now is allowed for these items.
	 */
	private void getDogFoodData(String result) {
		// These locals shadow the fields of the same names and are captured by the click listener
		// below, so each load gets its own lists.
		final List<Type> lists = new ArrayList<Type>();
		final List<PackageContent> listsContent = new ArrayList<PackageContent>();
		final List<PackageContent> listsPetID = new ArrayList<PackageContent>();
		lists.clear();
		listsContent.clear();
		listsPetID.clear();
		boolCombo = true;
		linearLayoutSpecView.removeAllViews();// 在每次开增view钱要将就得移除
		try {
			JSONObject jsonObject = new JSONObject(result);

			// Records whether a package block came back; the cart request, buy-now and the plus
			// button's stock cap all read it.
			noPackage = jsonObject.isNull("package");
			if (!jsonObject.isNull("package")) {
				JSONObject jsonObject_package = jsonObject
						.getJSONObject("package");
				JSONArray package_name = jsonObject_package
						.getJSONArray("package_name");
				if (package_name.length() > 0) {
					for (int i = 0; i < package_name.length(); i++) {
						JSONObject jsonObject2 = package_name.getJSONObject(i);
						Type packageName = new Type();
						packageName.pp_id = jsonObject2.getString("pp_id");
						packageName.pp_name = jsonObject2.getString("pp_name");
						lists.add(packageName);
					}
				}

				JSONArray pet_package = jsonObject_package
						.getJSONArray("pet_package");
				if (pet_package.length() > 0) {
					for (int i = 0; i < pet_package.length(); i++) {
						JSONObject jsonObject3 = pet_package.getJSONObject(i);
						// Each pet_package entry is one package's priced content; more than one
						// entry may share a pp_id.
						PackageContent packageContent = new PackageContent();
						packageContent.pp_id = jsonObject3.getString("pp_id");

						packageContent.pp_name = jsonObject3
								.getString("pp_name");
						packageContent.pp_com = jsonObject3.getString("pp_com");
						packageContent.pp_price = jsonObject3
								.getString("pp_price");
						packageContent.pp_mem_price = jsonObject3
								.getString("pp_mem_price");
						packageContent.pp_count = jsonObject3
								.getString("pp_count");
						packageContent.remark = jsonObject3.getString("remark");
						packageContent.pp_con = jsonObject3.getString("pp_con");

						packageContent.pet_id = jsonObject3.getString("pet_id");
						packageContent.pet_name = jsonObject3
								.getString("pet_name");
						listsContent.add(packageContent);
					}
				}

				View view = LayoutInflater.from(GoodsDetailedActivity.this)
						.inflate(R.layout.activity_goodstype, null);
				MyGridView gridViewSpec = (MyGridView) view
						.findViewById(R.id.gridViewSpec);
				linearLayoutSpecView.addView(view);
				final GoodsDogFoodAdapter dogFoodAdapter = new GoodsDogFoodAdapter(
						this, lists);
				gridViewSpec.setAdapter(dogFoodAdapter);
				// With no package_id the first package is selected, which needs at least one
				// package_name entry.
				if (package_id == null || package_id.equals("")) {
					dogFoodAdapter.setSelectedId(lists.get(0).pp_id);
					ppID = lists.get(0).pp_id;
					// Every content entry whose pp_id matches writes the texts, so with duplicate
					// ids the last one in the array is what stays on screen.
					for (int i = 0; i < listsContent.size(); i++) {
						if (lists.get(0).pp_id.equals(listsContent.get(i).pp_id)) {
							String content = listsContent.get(i).pp_con;
							if (content != null && !content.equals("")) {
								mContextTextView.setText(content);
							} else {
								// An empty pp_con is replaced by a fallback text that ends with
								// the service phone.
								mContextTextView.setText("公司未设置内容介绍\n服务电话："
										+ dataList.get(0).getServer_tel());
							}
							mTextGoodsDetailsMarketPrice.setText("￥ "
									+ listsContent.get(i).pp_price + "元");
							mTextGoodsDetailsPrice.setText("￥ "
									+ listsContent.get(i).pp_mem_price + "元");
						}
					}
				} else {

					// The given package_id is selected and stored in ppID even if no content entry
					// matches it; in that case the description and prices stay as they were.
					dogFoodAdapter.setSelectedId(package_id);
					ppID = package_id;
					for (int i = 0; i < listsContent.size(); i++) {
						if (package_id.equals(listsContent.get(i).pp_id)) {
							String content = listsContent.get(i).pp_con;
							if (content != null && !content.equals("")) {
								mContextTextView.setText(content);
							} else {
								mContextTextView.setText("公司未设置内容介绍\n服务电话："
										+ dataList.get(0).getServer_tel());
							}
							mTextGoodsDetailsMarketPrice.setText("￥ "
									+ listsContent.get(i).pp_price + "元");
							mTextGoodsDetailsPrice.setText("￥ "
									+ listsContent.get(i).pp_mem_price + "元");
						}
					}

				}
				gridViewSpec
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(
									AdapterView<?> parent,
									View view,
									int position,
									long id) {
								// A click updates the highlight at once, but ppID changes only
								// when a content entry with the clicked pp_id exists.
								dogFoodAdapter
										.setSelectedId(lists.get(position).pp_id);
								dogFoodAdapter.notifyDataSetChanged();

								for (int i = 0; i < listsContent.size(); i++) {
									if (lists.get(position).pp_id
											.equals(listsContent.get(i).pp_id)) {
										String content = listsContent.get(i).pp_con;
										ppID = listsContent.get(i).pp_id;
										if (content != null
												&& !content.equals("")) {
											mContextTextView.setText(content);
										} else {
											mContextTextView
													.setText("公司未设置内容介绍\n服务电话："
															+ dataList
															.get(0)
															.getServer_tel());
										}
										mTextGoodsDetailsMarketPrice
												.setText("￥ "
														+ listsContent
														.get(i).pp_price
														+ "元");
										mTextGoodsDetailsPrice.setText("￥ "
												+ listsContent.get(i).pp_mem_price
												+ "元");
									}
								}
							}
						});
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds one full-size ImageView per record for the pager. A record with wuImage "1" gets the
	 * bundled default image; any other record is loaded from img_med by Picasso, with the same
	 * default used while loading and on failure.
	 */
	private void viewPagerImage(final List<GoodsDetailed> pageList) {
		List<View> views = new ArrayList<View>();
		if (pageList.size() > 0) {
			// Shows currentPage, the 1-based current page.
			mTextGoodsPicNum.setText(currentPage + "/" + pageList.size());
			for (int i = 0; i < pageList.size(); i++) {
				ImageView imageView = new ImageView(this);
				android.view.WindowManager.LayoutParams params = new android.view.WindowManager.LayoutParams(
						android.view.WindowManager.LayoutParams.MATCH_PARENT,
						android.view.WindowManager.LayoutParams.MATCH_PARENT);
				imageView.setLayoutParams(params);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				if (pageList.get(i).wuImage != null
						&& !pageList.get(i).wuImage.equals("")
						&& pageList.get(i).wuImage.equals("1")) {
					imageView.setImageResource(R.drawable.default_goods_image_240);
				} else {
					Picasso.with(GoodsDetailedActivity.this)
							.load(pageList.get(i).img_med)
							.placeholder(R.drawable.default_goods_image_240)
							.error(R.drawable.default_goods_image_240)
							.into(imageView);
				}
				views.add(imageView);
			}

		} else {
			ImageView imageView = new ImageView(this);
			android.view.WindowManager.LayoutParams params = new android.view.WindowManager.LayoutParams(
					android.view.WindowManager.LayoutParams.MATCH_PARENT,
					android.view.WindowManager.LayoutParams.MATCH_PARENT);
			imageView.setLayoutParams(params);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setImageResource(R.drawable.default_goods_image_240);
			views.add(imageView);
		}

		mPagerView.setImageResources(views, new MyPagerView.ViewCallBack() {
			@Override
			public void onPageSelected(int arg0) {
				// The pager position is reduced modulo the image count to get a 1-based index;
				// with 3 images, position 4 gives 4 % 3 + 1 = 2.
				currentPage = (arg0) % pageList.size() + 1;
				mTextGoodsPicNum.setText(currentPage + "/" + pageList.size());
			}

			@Override
			public void onImageClick(int position, View imageView) {
			}
		});
		// Lists of two or fewer images use pushImageCycle, and longer lists use startImageCycle.
		if (pageList.size() <= 2) {
			mPagerView.pushImageCycle();
		} else {
			mPagerView.startImageCycle();
		}

	}

	/**
	 * Requests the item data; the query carries type_id and shop_id. If either id is empty, the
	 * URL stays empty and the request is still queued.
	 */
	private void getDetailedWebData() {
		String urlGoodsDetailed = "";
		if (!goodsID.isEmpty() && !typeID.isEmpty()) {
			urlGoodsDetailed = application.getURLport() + DataConstant.DETAILDATAS
					+ "type_id=" + typeID + "&shop_id=" + goodsID;
		}
		StringRequest stringRequest = new StringRequest(Request.Method.GET,
				urlGoodsDetailed, new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						// A non-null body hides the retry panel and shows the content;
						// getDisplayData then stops the loading animation.
						if (result != null) {
							errorLayout.setVisibility(View.GONE);
							SView.setVisibility(View.VISIBLE);
							getDisplayData(result);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						// On failure the content is hidden and the error panel is shown; tapping
						// that panel, handled in ButtonListener, requests the data again.
						Toast.makeText(GoodsDetailedActivity.this,
								"网络连接出错，请刷新重试", Toast.LENGTH_SHORT).show();
						frame.stop();
						framebyLayout.setVisibility(View.GONE);
						errorLayout.setVisibility(View.VISIBLE);
						SView.setVisibility(View.GONE);
					}
				});
		requestQueue.add(stringRequest);
	}

	/**
	 * Turns the parsed response into the visible page. An "errorInfo" entry means the server
	 * refused the item: its message is toasted and the activity finishes. Otherwise the images,
	 * the spec section and the common texts are filled from the first goodsData record.
	 */
	private void getDisplayData(String result) {
		List<GoodsDetailed> pageList;
		dataList = new ArrayList<GoodsDetailed>();
		Map<String, List<GoodsDetailed>> dataMap = GoodsDetailedJSONParse.getJsonParseData(this, result);

		if (!dataMap.containsKey("errorInfo")) {
			// When "wuImage" is present, its records are shown in place of "pageTop", and
			// viewPagerImage then shows the default image for those with wuImage "1".
			if (!dataMap.containsKey("wuImage")) {// 判断服务器是否返回无图片提示
				pageList = dataMap.get("pageTop");
				viewPagerImage(pageList);
			} else {
				pageList = dataMap.get("wuImage");
				viewPagerImage(pageList);
			}
			dataList = dataMap.get("goodsData");
			// goodsBool marks items with a spec chooser; typeInfo "1" selects the pet wash size
			// and age grids, and any other value selects the package grid.
			if (dataList.get(0).isGoodsBool()) {
				typeLayout.setVisibility(View.VISIBLE);
				if (dataList.get(0).getTypeInfo().equals("1")) {
					getTypeData(result);

					telLayout.setVisibility(View.GONE);
					// Pet wash items show the quantity row labelled as a purchase count but hide
					// the description and the inventory rows.
					countLayout.setVisibility(View.VISIBLE);
					contextLayout.setVisibility(View.GONE);
					purchaseLayout.setVisibility(View.VISIBLE);
					dialTelLayout.setVisibility(View.GONE);
					inventoryLayout.setVisibility(View.GONE);

					mTypeText.setText("选择类型");
					mPurchaseNum.setText("购买次数：");
					mTextGoodsNumberValues
							.setText(String.valueOf(number));

				} else {
					getDogFoodData(result);

					telLayout.setVisibility(View.GONE);
					countLayout.setVisibility(View.VISIBLE);
					contextLayout.setVisibility(View.VISIBLE);
					purchaseLayout.setVisibility(View.VISIBLE);
					dialTelLayout.setVisibility(View.GONE);
					inventoryLayout.setVisibility(View.VISIBLE);
					// Package items show goods_count as the inventory, which is also the cap the
					// plus button enforces for them.
					mInventoryNum.setText(dataList.get(0).getGoods_count());

					mTypeText.setText("选择套餐");
					mPurchaseNum.setText("购买数量：");
					mTextGoodsNumberValues
							.setText(String.valueOf(number));
				}
			} else {
				// Items without a chooser and with typeInfo "1" show a fixed price and a quantity
				// row; everything else falls through to the phone-only layout at the end.
				if (dataList.get(0).getTypeInfo() != null
						&& !dataList.get(0).getTypeInfo().equals("")
						&& dataList.get(0).getTypeInfo().equals("1")) {
					contextLayout.setVisibility(View.VISIBLE);
					telLayout.setVisibility(View.GONE);
					countLayout.setVisibility(View.VISIBLE);
					purchaseLayout.setVisibility(View.VISIBLE);
					dialTelLayout.setVisibility(View.GONE);

					// "Iaundry" items are priced per piece and hide inventory; other items show
					// goods_count and a price per GK.
					if (dataList.get(0).getGoodsTypeInfo() != null
							&& !dataList.get(0).getGoodsTypeInfo().equals("")
							&& dataList.get(0).getGoodsTypeInfo()
									.equals("Iaundry")) {
						mPurchaseNum.setText("洗衣件数：");
						inventoryLayout.setVisibility(View.GONE);
						mTextGoodsNumberValues
								.setText(String.valueOf(number));
						mTextGoodsDetailsMarketPrice
								.setText("￥ " + dataList.get(0).getGoods_price()
										+ "元/件");
						mTextGoodsDetailsPrice.setText("￥ "
								+ dataList.get(0).getGoods_mem_price() + "元/件");
					} else {
						mPurchaseNum.setText("购买数量：");
						inventoryLayout.setVisibility(View.VISIBLE);
						mInventoryNum.setText(dataList.get(0).getGoods_count());
						mTextGoodsNumberValues
								.setText(String.valueOf(number));
						mTextGoodsDetailsMarketPrice
								.setText("￥ " + dataList.get(0).getGoods_price()
										+ "元/GK");
						mTextGoodsDetailsPrice.setText("￥ "
								+ dataList.get(0).getGoods_mem_price() + "元/GK");
					}
				} else {

					// Phone-only items hide the quantity and purchase rows and show the dial row,
					// with both price texts set to a fixed message.
					telLayout.setVisibility(View.VISIBLE);
					countLayout.setVisibility(View.GONE);
					inventoryLayout.setVisibility(View.GONE);
					contextLayout.setVisibility(View.GONE);
					purchaseLayout.setVisibility(View.GONE);
					dialTelLayout.setVisibility(View.VISIBLE);

					mTextGoodsDetailsMarketPrice.setText("以实际服务为准");
					mTextGoodsDetailsPrice.setText("以实际服务为准");
				}
				typeLayout.setVisibility(View.GONE);
			}

			mTextGoodsDetailsName.setText(dataList.get(0).getGoods_cat_name());
			mTextGoodsDetailsSynopsis.setText(dataList.get(0).getGoods_name());
			mGoodsIntroduce.setText(dataList.get(0).getGoods_particular());
			mTelText.setText("：" + dataList.get(0).getServer_tel());
			mCompanyOwnership.setText("公司所属：" + dataList.get(0).getB_name());
		} else {

			dataList = dataMap.get("errorInfo");
			Toast.makeText(GoodsDetailedActivity.this,
					dataList.get(0).getError_info(), Toast.LENGTH_SHORT).show();
			finish();
		}

		// Runs on both paths, including right after finish() on the error path, so the animation
		// never keeps running.
		frame.stop();
		framebyLayout.setVisibility(View.GONE);
	}

	/**
	 * Posts the current selection to the SHOP_CAR endpoint. The typeID and goodsID parameters
	 * shadow the fields of the same names; the caller passes the field values. A status of "1"
	 * opens a dialog that either goes to the cart or stays on this page.
	 */
	private void addShoppingCart(final String typeID, final String goodsID,
			final String goodsNum) {
		StringRequest strRequest = new StringRequest(Request.Method.POST,
				application.getURLport() + DataConstant.SHOP_CAR,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						Log.v("", result + "");
						try {
							if (result != null) {
								JSONObject jsonObject = new JSONObject(result);
								String success = jsonObject.getString("status");
								if (success.equals("1")) {
									String info = jsonObject.getString("info");
									Toast.makeText(
											GoodsDetailedActivity.this, info,
											Toast.LENGTH_SHORT).show();
									new AlertDialog.Builder(
											GoodsDetailedActivity.this)
											.setTitle("操作提示")
											.setMessage("添加购物车成功")
											.setPositiveButton(
													"去购物车",
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(
																DialogInterface dialogInterface,
																int which) {
															// "Go to cart" restarts MainActivity with flag "1",
															// and FLAG_ACTIVITY_CLEAR_TOP removes activities
															// above it if it is already in the task; this screen
															// then finishes.
															Intent intent = new Intent(
																	GoodsDetailedActivity.this,
																	MainActivity.class);
															intent.putExtra(
																	"flag", "1");
															intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
															startActivity(intent);
															finish();
														}
													})
											.setNegativeButton(
													"继续购物",
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(
																DialogInterface dialogInterface,
																int which) {
															dialogInterface
																	.dismiss();
														}
													}).create().show();
								} else {
									// On a non-success status a message appears only if the
									// response carries error_info.
									if (!jsonObject.isNull("error_info")) {
										String error_info = jsonObject
												.getString("error_info");
										Toast.makeText(
												GoodsDetailedActivity.this,
												error_info, Toast.LENGTH_SHORT)
												.show();
									}
								}
								// The animation is stopped only for a non-null body, or in the
								// JSON error handler below.
								frame.stop();
								framebyLayout.setVisibility(View.GONE);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(GoodsDetailedActivity.this,
									"数据出错，请重试", Toast.LENGTH_SHORT).show();
							frame.stop();
							framebyLayout.setVisibility(View.GONE);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						Toast.makeText(GoodsDetailedActivity.this,
								"网络连接出错，请刷新重试", Toast.LENGTH_SHORT).show();
						frame.stop();
						framebyLayout.setVisibility(View.GONE);
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				if (application.getUser_key() != null) {
					params.put("user_key", application.getUser_key());
					params.put("type_id", typeID);
					params.put("shop_id", goodsID);
					params.put("count", goodsNum);
					if (!noPetWash) {
						params.put("package_id", petWashId);
					} else {
						if (!noPackage) {
							params.put("package_id", ppID);
						}
					}
				}
				return params;
			}
		};
		requestQueue.add(strRequest);
	}

	/**
	 * One listener class for every clickable view on the page, dispatching on the clicked view's
	 * id.
	 */
	class ButtonListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			// Pressing minus always re-enables plus. The count stops at 0 and the minus button is
			// greyed there, but it stays enabled, so further taps keep it at 0.
			if (view.getId() == R.id.buttonGoodsNumberMinus) {
				mButtonGoodsNumberADD
						.setBackgroundResource(R.drawable.edit_product_num_add_normal);
				mButtonGoodsNumberADD.setEnabled(true);
				number = number - 1;
				if (number <= 0) {
					number = 0;
					mButtonGoodsNumberMinus
							.setBackgroundResource(R.drawable.edit_product_num_des_no_enable);
				}
				mTextGoodsNumberValues.setText(String.valueOf(number));
			} else if (view.getId() == R.id.buttonGoodsNumberADD) {
				// Items with a stock value other than "" or "0" can always be incremented here;
				// otherwise only pet wash and "Iaundry" items can, and all others have plus
				// disabled with the count unchanged.
				if (dataList.get(0).getGoods_count() != null
						&& !dataList.get(0).getGoods_count().equals("")
						&& !dataList.get(0).getGoods_count().equals("0")) {
					number = number + 1;
				} else {
					if (!noPetWash) {
						number = number + 1;
					} else {
						if (dataList.get(0).getGoodsTypeInfo() != null
								&& !dataList.get(0).getGoodsTypeInfo()
										.equals("")
								&& dataList.get(0).getGoodsTypeInfo()
										.equals("Iaundry")) {
							number = number + 1;
						} else {

							mButtonGoodsNumberADD
									.setBackgroundResource(R.drawable.edit_product_num_add_no_enable);
							mButtonGoodsNumberADD.setEnabled(false);
						}
					}
				}

				mButtonGoodsNumberMinus
						.setBackgroundResource(R.drawable.edit_product_num_des_normal);

				// After incrementing, package items and "Fruit" items disable plus once the count
				// reaches stock; with goods_count "5", going from 4 to 5 disables plus and shows
				// the no-stock toast. goods_count must be numeric text here, because
				// Integer.valueOf throws NumberFormatException on anything else.
				if (!noPackage) {
					if (!dataList.get(0).getGoods_count().equals("")
							&& number >= Integer.valueOf(dataList.get(0)
							.getGoods_count())) {
						mButtonGoodsNumberADD
								.setBackgroundResource(R.drawable.edit_product_num_add_no_enable);
						mButtonGoodsNumberADD.setEnabled(false);
						Toast.makeText(GoodsDetailedActivity.this, "没有库存",
								1000).show();
					}
				} else {
					if (dataList.get(0).getGoodsTypeInfo() != null
							&& !dataList.get(0).getGoodsTypeInfo().equals("")
							&& dataList.get(0).getGoodsTypeInfo()
									.equals("Fruit")) {
						if (!dataList.get(0).getGoods_count().equals("")
								&& number >= Integer.valueOf(dataList.get(0)
								.getGoods_count())) {
							mButtonGoodsNumberADD
									.setBackgroundResource(R.drawable.edit_product_num_add_no_enable);
							mButtonGoodsNumberADD.setEnabled(false);
							Toast.makeText(GoodsDetailedActivity.this, "没有库存",
									1000).show();
						}

					}

				}

				mTextGoodsNumberValues.setText(String.valueOf(number));
			} else if (view.getId() == R.id.buttonAddShopCart) {
				// The cart needs a non-empty user_key; without one the login screen opens instead.
				// The loading animation runs until the cart response arrives.
				if (application.getUser_key() != null
						&& !application.getUser_key().equals("")) {
					framebyLayout.setVisibility(View.VISIBLE);
					frame.start(false);
					addShoppingCart(typeID, goodsID,
							String.valueOf(number));
				} else {
					startActivity(new Intent(GoodsDetailedActivity.this,
							LoainActivity.class));
				}
			} else if (view.getId() == R.id.buttonNowBuy) {
				if (application.getUser_key() != null
						&& !application.getUser_key().equals("")) {
					// Service type "4" items need a priced selection (boolCombo) and send
					// package_id using the same pet wash before package order as the cart request.
					if (dataList.get(0).getService_type_id().equals("4")) {

						if (boolCombo) {
							Intent intent = new Intent(
									GoodsDetailedActivity.this,
									BuyStepActivity.class);
							intent.putExtra("type_id", dataList.get(0)
									.getService_type_id());
							intent.putExtra("shop_id", goodsID);
							intent.putExtra("count",
									String.valueOf(number));
							if (!noPetWash) {

								intent.putExtra("package_id", petWashId);
							} else {

								if (!noPackage) {
									intent.putExtra("package_id", ppID);
								}
							}
							intent.putExtra("flas", "0");
							startActivity(intent);
						} else {
							Toast.makeText(GoodsDetailedActivity.this,
									"商家未设置价格无法购买", Toast.LENGTH_SHORT).show();
						}
					} else {
						// Every other service type must have a non-zero count and always sends an
						// empty package_id.
						if (number == 0) {
							Toast.makeText(GoodsDetailedActivity.this,
									"购买数量不能为零", Toast.LENGTH_SHORT).show();
						} else {
							Intent intent = new Intent(
									GoodsDetailedActivity.this,
									BuyStepActivity.class);
							intent.putExtra("type_id", dataList.get(0)
									.getService_type_id());
							intent.putExtra("shop_id", goodsID);
							intent.putExtra("count",
									String.valueOf(number));
							intent.putExtra("flas", "0");
							intent.putExtra("package_id",
									"");
							startActivity(intent);
						}
					}

				} else {
					startActivity(new Intent(GoodsDetailedActivity.this,
							LoainActivity.class));
				}
			} else if (view.getId() == R.id.imageBackButton) {
				finish();
			} else if (view.getId() == R.id.dialTelButton) {
				// The dial row also opens BuyStepActivity, with count "0" and no package_id; it
				// needs a login as well.
				if (application.getUser_key() != null
						&& !application.getUser_key().equals("")) {
					Intent intent = new Intent(GoodsDetailedActivity.this,
							BuyStepActivity.class);
					intent.putExtra("type_id", dataList.get(0)
							.getService_type_id());
					intent.putExtra("shop_id", goodsID);
					intent.putExtra("count", "0");
					intent.putExtra("flas", "0");
					startActivity(intent);
				} else {

					startActivity(new Intent(GoodsDetailedActivity.this,
							LoainActivity.class));
				}
			} else if (view.getId() == R.id.erreoLinear) {
				// Tapping the error panel hides it and repeats the detail request with the same
				// ids.
				errorLayout.setVisibility(View.GONE);
				getDetailedWebData();

			} else if (view.getId() == R.id.phone_Image) {
				// The call dialog appears only when the first record has a service phone. Its
				// confirm button starts ACTION_CALL, which places the call directly and needs the
				// CALL_PHONE permission.
				if (dataList.get(0).getServer_tel() != null
						&& !dataList.get(0).getServer_tel().equals("")) {
					LayoutInflater inflater = LayoutInflater
							.from(GoodsDetailedActivity.this);
					View tView = inflater.inflate(R.layout.dialog_telserver,
							null);
					TextView payResultText = (TextView) tView
							.findViewById(R.id.payResultText);
					payResultText.setText(dataList.get(0).getServer_tel());
					new AlertDialog.Builder(GoodsDetailedActivity.this)
							.setTitle("拨打服务电话：")
							.setView(tView)
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											Intent intent = new Intent(
													Intent.ACTION_CALL, Uri
															.parse("tel:"
																	+ dataList
																	.get(0)
																	.getServer_tel()));
											startActivity(intent);
										}
									}).setNegativeButton("取消", null).create()
							.show();
				} else {
					Toast.makeText(GoodsDetailedActivity.this, "商家未设置服务电话",
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
}
