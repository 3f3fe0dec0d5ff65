/*
 * Shows a goods detail page. It fetches detail JSON with Volley using the goodsId and typeId
 * extras, fills the text views and an image pager from it, and offers a buy button and a call
 * button. onCreate binds the views, starts the request and wires the buttons. The response flows
 * from getDetailedWebData to getDetailedJsonWebData, which fills pageImages and calls
 * viewPagerImage. The tel field is written by the parser and read by the phone dialog, and a
 * frame-by-frame loading animation runs from the request until the response is handled or fails.
 */
package com.telrito.jiazhengapp.other.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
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
import com.telrito.jiazhengapp.JiaZhengApplication;
import com.telrito.jiazhengapp.LoainActivity;
import com.telrito.jiazhengapp.R;
import com.telrito.jiazhengapp.entity.Member;
import com.telrito.jiazhengapp.util.DataConstant;
import com.telrito.jiazhengapp.util.FramebyFrame;
import com.telrito.jiazhengapp.util.MyPagerView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsMemberDetailedActivity extends Activity {

	private MyPagerView mPagerView;
	private TextView mTextGoodsDetailsName, mTextGoodsDetailsSynopsis,mGoodsIntroduce,mCommonMember,mMember,mMemberPrice,mTelText,
			         mCompanyOwnership,mTextGoodsPicNum;
	private ImageView mImageBackButton;
	private ScrollView SView;
	private LinearLayout errorLayout;
	private String goodsID, typeID, companyTel;
	private JiaZhengApplication application;
	private RequestQueue requestQueue;
	private FramebyFrame frame;
	private Button dialTelButton;
	/**
	 * 1-based index of the shown image, used in the "current/total" counter text.
	 */
	private int currentPage = 1;
	private ImageView[] img;
	private LinearLayout mPhone_Image,framebyLayout;
	/**
	 * Entries are appended and never cleared; each successful parse adds at least one entry.
	 */
	private List<Member> pageImages = new ArrayList<Member>();
    private ImageView framebyImage;
    /**
     * Empty until clean_tel is parsed, so tapping the phone area before a response arrives only
     * shows a toast.
     */
    private String  tel = "";
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_goods_detailed);
		mPagerView = (MyPagerView) findViewById(R.id.viewpager);
		mTextGoodsDetailsName = (TextView) findViewById(R.id.textGoodsDetailsName);
		mTextGoodsDetailsSynopsis = (TextView) findViewById(R.id.textGoodsDetailsSynopsis);
		mGoodsIntroduce = (TextView) findViewById(R.id.goodsIntroduce);
		mCommonMember = (TextView) findViewById(R.id.commonMember);
		mMember = (TextView) findViewById(R.id.member);
		mMemberPrice = (TextView) findViewById(R.id.memberPrice);
		mTelText = (TextView) findViewById(R.id.telText);
		mCompanyOwnership = (TextView) findViewById(R.id.CompanyOwnership);
		mImageBackButton = (ImageView) findViewById(R.id.imageBackButton);
		mTextGoodsPicNum = (TextView)findViewById(R.id.textGoodsPicNum);
		SView = (ScrollView) findViewById(R.id.SView);
		errorLayout = (LinearLayout) findViewById(R.id.erreoLinear);
		framebyLayout = (LinearLayout) findViewById(R.id.framebyLayout);
		framebyImage = (ImageView) findViewById(R.id.framebyImage);
		dialTelButton = (Button) findViewById(R.id.dialTelButton);
		mPhone_Image = (LinearLayout) findViewById(R.id.phone_Image);
		requestQueue = Volley.newRequestQueue(this);
		application = (JiaZhengApplication) getApplication();
		frame = new FramebyFrame(framebyImage,R.anim.framebyframe);
		// Both extras feed the request URL in getDetailedWebData, which calls isEmpty on them.
		goodsID = this.getIntent().getStringExtra("goodsId");
		typeID = this.getIntent().getStringExtra("typeId");
		// Volley delivers the response through a later main-thread callback, so the listeners
		// below are in place before any result is shown.
		getDetailedWebData();
		mImageBackButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		dialTelButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// A missing or empty user key sends the user to the login screen instead of the
				// purchase flow.
				if(application.getUser_key() == null || application.getUser_key().equals("")){
					startActivity(new Intent(GoodsMemberDetailedActivity.this, LoainActivity.class));
				}else{
					// BuyStepActivity receives this goods id as shop_id, plus the fixed values "1"
					// for type_id and "0" for count and flas.
					Intent intent = new Intent(GoodsMemberDetailedActivity.this, BuyStepActivity.class);
					intent.putExtra("type_id", "1");
					intent.putExtra("shop_id", goodsID);
					intent.putExtra("count", "0");
					intent.putExtra("flas", "0");
					startActivity(intent);
				}
			}
		});
		
		mPhone_Image.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// tel is filled from clean_tel in getDetailedJsonWebData. Before that, or if the
				// server sent an empty value, only a toast appears.
				if(tel == null || tel.equals("")){
					Toast.makeText(GoodsMemberDetailedActivity.this, "商家未设置服务电话", Toast.LENGTH_SHORT).show();
				}else{
					LayoutInflater factory = LayoutInflater.from(GoodsMemberDetailedActivity.this);
			        View textEntryView = factory.inflate(R.layout.dialog_telserver, null);
			        TextView payResultText = (TextView) textEntryView.findViewById(R.id.payResultText);
			        payResultText.setText(tel);
			        new AlertDialog.Builder(GoodsMemberDetailedActivity.this).setTitle("拨打服务电话：")
			            .setView(textEntryView)
			            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int which) {
			            	// ACTION_CALL places the call directly rather than opening the dialer,
			            	// so it needs the call-phone permission granted to the app.
			            	Intent telIntent = new Intent( Intent.ACTION_CALL, Uri.parse("tel:"+tel));
			                startActivity(telIntent);
			             }
			            })
			            .setNegativeButton("取消", null).create().show();
				}
				
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the queue created in onCreate so its dispatchers do not keep running after the
		// activity ends.
		requestQueue.stop();
	}

	/** 请求详细接口 */
	private void getDetailedWebData() {
		// The loading animation is shown before the request; the parse path, the catch path and
		// the error listener each stop it.
		framebyLayout.setVisibility(View.VISIBLE);
		frame.start(false);
		String urlGoodsDetailed = "";
		// With typeId 2 and goodsId 15 the URL ends with DETAILDATAS followed by
		// "type_id=2&shop_id=15". If either id is empty the URL stays empty but the request is
		// still queued.
		if (!goodsID.isEmpty() && !typeID.isEmpty()) {
			urlGoodsDetailed = application.getURLport() + DataConstant.DETAILDATAS + "type_id=" + typeID + "&shop_id=" + goodsID;
		}
		StringRequest stringRequest = new StringRequest(Request.Method.GET,
				urlGoodsDetailed, new Response.Listener<String>() {
					@Override
					public void onResponse(String arg0) {
						Log.v("111111", "商品详细" + "===》" + arg0);
						// Only non-null text is parsed. The loading animation is stopped inside
						// getDetailedJsonWebData, not here.
						if (arg0 != null) {
							errorLayout.setVisibility(View.GONE);
							SView.setVisibility(View.VISIBLE);
							getDetailedJsonWebData(arg0);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						// A network failure hides the detail scroll view and shows the error
						// layout in its place.
						Toast.makeText(GoodsMemberDetailedActivity.this, "网络连接出错，请刷新重试", Toast.LENGTH_SHORT).show();
						frame.stop();
						framebyLayout.setVisibility(View.GONE);
						errorLayout.setVisibility(View.VISIBLE);
						SView.setVisibility(View.GONE);
					}
				});
		requestQueue.add(stringRequest);
	}

	/** 操作返回json 数据 */
	private void getDetailedJsonWebData(String arg0) {
		// Follows the same status, notice and detail_images structure as GoodsDetailedJSONParse,
		// but reads the clean_* fields and price1 to price3 directly into the views without
		// choosing a prefix. The pager is built before detail_data is read, so a missing detail
		// key lands in the catch with the images already set.
		try {
			JSONObject jsonR = new JSONObject(arg0);
			if (jsonR.getString("status").equals("1")) {
				if (jsonR.isNull("notice")) {
					JSONArray json = jsonR.getJSONArray("detail_images");
					if (json.length() > 0) {
						for (int i = 0; i < json.length(); i++) {
							JSONObject jsonGoods = json.getJSONObject(i);
							Member image = new Member();
							image.clean_img = jsonGoods.getString("img_med");
							pageImages.add(image);
						}
						
					} else {
						// An empty image list still gives the pager one entry: a drawable id
						// stored as text, which viewPagerImage turns back into a resource id
						// because it lacks "://".
						Member image = new Member();
						image.clean_img = String.valueOf(R.drawable.top_bg_02);
						pageImages.add(image);
					}
					viewPagerImage(pageImages);
					
				} else {
					// A notice replaces the image list with one entry tagged wuImage "1", which is
					// shown as the default goods image.
					Member image = new Member();
					image.wuImage = "1";
					pageImages.add(image);
					viewPagerImage(pageImages);
				}
				JSONObject memberObject = jsonR.getJSONObject("detail_data");
                // Stored in the field so the phone dialog can read it later.
                tel = memberObject.getString("clean_tel");
				mTextGoodsDetailsName.setText(memberObject.getString("clean_name"));
				mGoodsIntroduce.setText(memberObject.getString("clean_con"));
				mCommonMember.setText(memberObject.getString("price1"));
				mMember.setText(memberObject.getString("price2"));
				mMemberPrice.setText(memberObject.getString("price3"));
				mCompanyOwnership.setText("所属："+memberObject.getString("b_name"));
				mTelText.setText("："+ tel);
				
			} else if (!jsonR.isNull("error_info")) {
				// Any status other than "1" that carries error_info shows the message and closes
				// the page. finish does not return, so the animation stop and hide below still
				// run.
				String errorInfo = jsonR.getString("error_info");
				Toast.makeText(this, errorInfo, Toast.LENGTH_SHORT).show();
				finish();
				frame.stop(); 
			}
			// Reached on success and after an error_info finish. It is also reached for a non-"1"
			// status with no error_info, which leaves the views unfilled without showing the error
			// layout.
			frame.stop();
			framebyLayout.setVisibility(View.GONE);
		} catch (JSONException e) {
			// A malformed response or a missing key swaps the content for the error layout.
			e.printStackTrace();
			errorLayout.setVisibility(View.VISIBLE);
			SView.setVisibility(View.GONE);
			frame.stop();
			framebyLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 给ViewPager填充图片
	 */
	private void viewPagerImage(final List<Member> pageList) {
		// Each call builds a fresh view list from pageList and hands it to the pager.
		List<View> views = new ArrayList<View>();
		if (pageList.size() > 0) {
			// Uses currentPage, which is 1 at first, so the counter starts at "1/N".
			mTextGoodsPicNum.setText(currentPage+"/"+pageList.size());
			for (int i = 0; i < pageList.size(); i++) {
				ImageView imageView = new ImageView(this);
				WindowManager.LayoutParams mParams = new WindowManager.LayoutParams(
						WindowManager.LayoutParams.MATCH_PARENT,
						WindowManager.LayoutParams.MATCH_PARENT);
				imageView.setLayoutParams(mParams);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				// Decision order: a wuImage "1" tag wins. Otherwise text without "://" is parsed
				// as a drawable id, and anything else is loaded as a URL.
				if(pageList.get(i).wuImage != null && !pageList.get(i).wuImage.equals("") && pageList.get(i).wuImage.equals("1")){
					imageView.setImageResource(R.drawable.default_goods_image_240);
				}else if(!pageList.get(i).clean_img.contains("://")){
					// The fallback for an empty image list: a drawable id stored as text.
					imageView.setImageResource(Integer.valueOf(pageList.get(i).clean_img));
				}else{
					// Picasso shows the default goods image while loading and when loading fails.
					Picasso.with(this).load(pageList.get(i).clean_img).placeholder(R.drawable.default_goods_image_240).error(R.drawable.default_goods_image_240).into(imageView);
				}
				views.add(imageView);
			}
		} else {
			// With no entries the pager still gets one default image; the callers here always add
			// at least one entry first.
			ImageView imageView = new ImageView(this);
			WindowManager.LayoutParams mParams = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.MATCH_PARENT);
			imageView.setLayoutParams(mParams);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setImageResource(R.drawable.default_goods_image_240);
			views.add(imageView);
		}
		
		 // The callback keeps the counter in step with the swiped page, and onImageClick does
		 // nothing. pageList is never empty when called from this class, so the modulo below never
		 // divides by zero.
		 mPagerView.setImageResources(views, new MyPagerView.ViewCallBack() {
				@Override
				public void onPageSelected(int arg0) {
					// Brings the pager position back into range. With 3 images, position 4 gives currentPage
					// = 4 % 3 + 1 = 2.
					currentPage = ((arg0) % pageList.size()) + 1;
					mTextGoodsPicNum.setText(currentPage+"/"+pageList.size());
				}
				@Override
				public void onImageClick(int position, View view) {
				}
			});
		// The cycling call depends only on the image count: one or two images use pushImageCycle,
		// three or more use startImageCycle.
		if (pageList.size() <= 2) {
			mPagerView.pushImageCycle();
		} else {
			mPagerView.startImageCycle();
		}
		
	}
}
