/*
 * Shows the signed-in user's orders as a paged, pull-to-refresh list. onResume resets the list and
 * page. If the application holds a user key, getWebIndentData posts the key, page and page size,
 * and getIndentJSONData appends each returned order to indents, then sets a new MyIndentAdapter
 * over the whole list. Pulling up goes through onLoadMore and mHandler, which raise page and
 * request again while hasmore is "true" and page is within pageTotal. setCancelAndAelete posts a
 * delete or cancel request and reloads through onResume when it succeeds. The requests start the
 * frame animation, and the response handlers stop it.
 */
package com.telrito.jiazhengapp.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import com.telrito.jiazhengapp.adapter.MyIndentAdapter;
import com.telrito.jiazhengapp.entity.MyIndent;
import com.telrito.jiazhengapp.entity.MyIndentGoods;
import com.telrito.jiazhengapp.util.DataConstant;
import com.telrito.jiazhengapp.util.FramebyFrame;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的订单
 */
public class MyIndentFragment extends Fragment implements XListView.IXListViewListener{

    /**
     * Set in onAttach and handed to each new MyIndentAdapter along with the shared animation
     * layout and frame.
     */
    private MyIndentFragment fragment;
    private LinearLayout erreoLinear;//错误
    private View view;
    private ImageView framebyImage;//帧动画控件
    /**
     * These fields are static, so each onResume of any instance replaces the shared layout,
     * animation and application; the request queue is made once and cleared in onDestroy.
     */
    public static LinearLayout framebyLayout;//帧动画布局
    public static FramebyFrame frame;
    static ProgressDialog dialog;
    public static JiaZhengApplication application;//全局变量
    public static RequestQueue requestQueue;//请求队列
    private XListView mXListView;
    private MyIndentAdapter adapter;
    /**
     * page starts at 1, is increased in the load-more handler and set back to 1 when the list is
     * loaded again from the start (onResume, onRefresh); every order request sends it.
     */
    private int page = 1;//页数
    private int pageSize = 10;//每页条目
    private String userKey;
    private String pageTotal;//总页数
    /**
     * Collects orders across pages. Each parsed response adds to it, and the adapter is rebuilt
     * over the whole list, so page 2 shows below page 1 instead of replacing it.
     */
    private List<MyIndent> indents = new ArrayList<MyIndent>();
    private List<MyIndentGoods> indentGoods = new ArrayList<MyIndentGoods>();
    private String hasmore;//是否有下一页
    private LinearLayout mWuDataLayout;
    private TextView mLogingText;
    private Button mStrollButton;
    private String integralRate;//积分与金额的比例
    @Override
    public void onAttach(Activity activity) {
	super.onAttach(activity);
	fragment = this;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	    Bundle savedInstanceState) {
    	// Inflated with a null parent, so the view is not attached here; the returned view is
    	// added by the fragment system.
    	view = inflater.inflate(R.layout.fragment_myindent,null);
	framebyImage = (ImageView) view.findViewById(R.id.framebyImage);
	framebyLayout = (LinearLayout) view.findViewById(R.id.framebyLayout);
	mXListView = (XListView) view.findViewById(R.id.listViewOrder);
	mWuDataLayout = (LinearLayout) view.findViewById(R.id.wuDataLayout);
	mLogingText = (TextView) view.findViewById(R.id.logingText);
	mStrollButton = (Button) view.findViewById(R.id.strollButton);
	erreoLinear = (LinearLayout) view.findViewById(R.id.erreoLinear);
	// One listener class serves both the stroll button and the error layout; onClick tells them
	// apart by view id.
	mStrollButton.setOnClickListener(new ButtonListener());
	erreoLinear.setOnClickListener(new ButtonListener());
	
	mXListView.setPullLoadEnable(true);
	mXListView.setXListViewListener(this);
	return view;
    }
    
    @Override
    public void onResume() {
	super.onResume();
	// Both lists are emptied on every resume, because each response appends to indents and the
	// list is rebuilt from it; the first page is asked again.
	indents.clear();
	indentGoods.clear();
	page = 1;
	mXListView.setFocusable(true);
	// Created only when null. onDestroy stops and nulls it, so the next instance to resume builds
	// a fresh queue.
	if (requestQueue == null) {
		requestQueue = Volley.newRequestQueue(getActivity());// 新建请求队列
	}
	application = (JiaZhengApplication) getActivity().getApplication();
	// Rebuilt on every resume around this instance's framebyImage. The static frame therefore
	// always drives the view of the fragment that resumed last.
	frame = new FramebyFrame(framebyImage,R.anim.framebyframe);// 加载动画文件信息
	userKey = application.getUser_key();//获取登陆信息
	// A null or empty key counts as not logged in. The list is hidden and the stroll button
	// becomes a login prompt, which ButtonListener acts on.
	if (userKey==null||userKey.equals("")) {
	    //说明未登陆
	    mWuDataLayout.setVisibility(View.VISIBLE);
	    mLogingText.setVisibility(View.VISIBLE);
	    mLogingText.setText("你未登陆");
	    mStrollButton.setText("请先登陆");
	    mXListView.setVisibility(View.GONE);
	}else{
	    //说明已登陆
	    mWuDataLayout.setVisibility(View.GONE);
	    getWebIndentData();
	}
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
    }
    
    /**
     * Sends the order-list request for the current page and userKey. It must run after onResume,
     * which sets application, frame and requestQueue.
     */
    private void getWebIndentData() {//获取网络订单数据
	framebyLayout.setVisibility(View.VISIBLE);
	frame.start(false);
	StringRequest stringRequest = new StringRequest(Request.Method.POST, application.getURLport()+DataConstant.CHECK_ORDER, 
		new Response.Listener<String>() {
		    @Override
		    public void onResponse(String arg0) {
			Log.v("111111", "订单数据====>"+arg0);
			Log.d("arg0", "arg0>>>>>>>>>>>>>"+arg0);
			// A non-null body is handed to the parser, which also stops the animation. Only then
			// is the error layout hidden.
			if (arg0!=null) {
			    erreoLinear.setVisibility(View.GONE);
			    getIndentJSONData(arg0);
			}
		    }
		}, new Response.ErrorListener() {
		    @Override
		    public void onErrorResponse(VolleyError arg0) {
			// On any network error, the list and the empty layout are hidden and only erreoLinear
			// is shown. Tapping it calls this method again.
			Toast.makeText(getActivity(), "网络连接出错，请刷新重试", Toast.LENGTH_SHORT).show();
			frame.stop();
			framebyLayout.setVisibility(View.GONE);
			erreoLinear.setVisibility(View.VISIBLE);
			mWuDataLayout.setVisibility(View.GONE);
			mXListView.setVisibility(View.GONE);
		    }
		}) {
	    @Override
	    protected Map<String, String> getParams() throws AuthFailureError {
		Map<String, String> map = new HashMap<String, String>();
		// The check reads the application's current key, but the value sent is userKey as cached
		// in onResume. With no key, the map is empty and nothing is posted.
		if (application.getUser_key()!=null) {
		    map.put("user_key", userKey);
		    map.put("page", String.valueOf(page));
		    map.put("pageSize", String.valueOf(pageSize));
		}
		return map;
	    }
	    
	};
	requestQueue.add(stringRequest);
    }
 
    private void getIndentJSONData(String ordersJson) {
	try {
	    JSONObject object = new JSONObject(ordersJson);
	    String status = object.getString("status");
	    // Status "1" with an info field means there are no orders to show. Status "1" without info
	    // carries a page of orders. Any other status only shows error_info, if present, and leaves
	    // the list unchanged.
	    if (status.equals("1")) {
		if (!object.isNull("info")) {
		    String info = object.getString("info");
		    Toast.makeText(getActivity(), info+"，去逛逛吧", Toast.LENGTH_SHORT).show();
		    mWuDataLayout.setVisibility(View.VISIBLE);
		    mXListView.setVisibility(View.GONE);
		    mLogingText.setVisibility(View.GONE);
		    mStrollButton.setText("随便逛逛");
		}else{
		    pageTotal = object.getString("pageTotal");
		    hasmore = object.getString("hasmore");
		    integralRate = object.getString("integral_rate");//获取积分与金额的取整比例
		    JSONArray jsonArray = object.getJSONArray("list_order");
		    Map<String, List<MyIndent>> maps = new HashMap<String, List<MyIndent>>();
		    
		    if (jsonArray.length()>0) {
			// getString throws JSONException when a field is missing. For example, if order 4
			// lacks trade_number, orders 1 to 3 stay in indents, but the adapter is not rebuilt
			// and the catch stops the animation.
			for (int i = 0; i < jsonArray.length(); i++) {
			    JSONObject orderObject = jsonArray.getJSONObject(i);
			    MyIndent indent = new MyIndent();
			    indent.setOrder_time(orderObject.getString("order_time"));
			    indent.setOrder_number(orderObject.getString("order_number"));
			    indent.setTotal_price(orderObject.getString("total_price"));
			    indent.setOrder_state(orderObject.getString("order_state"));
			    indent.setTrade_number(orderObject.getString("trade_number"));
			    indent.setGoods_data(orderObject.getString("list_datas"));
			    indent.setUse_integral(orderObject.getString("use_integral"));//获取使用的积分
			    indents.add(indent);
			}
			// The adapter gets the whole accumulated list under the single key "orderOne". This
			// call's orders were already appended above.
			maps.put("orderOne", indents);
			adapter = new MyIndentAdapter(getActivity(), maps,fragment,framebyLayout,frame);
			adapter.setIntegralRate(integralRate);
			mXListView.setAdapter(adapter);
			// Ten rows or fewer (pageSize) means one page, so the load-more footer is hidden.
			if (adapter.getCount()<=pageSize) {
			    mXListView.setFooterVisibility(false);
			}else{
			    mXListView.setFooterVisibility(true);
			}
		    }
		    // Judged on the accumulated list, not this page. An empty later page therefore keeps
		    // the earlier rows visible, and the adapter is left as it was.
		    if (indents.size() > 0) {
			mWuDataLayout.setVisibility(View.GONE);
			mXListView.setVisibility(View.VISIBLE);
		    }else{
			mWuDataLayout.setVisibility(View.VISIBLE);
			mXListView.setVisibility(View.GONE);
			mLogingText.setVisibility(View.GONE);
			mStrollButton.setText("随便逛逛");
		    }
		    
		}
	    }else if (!object.isNull("error_info")) {
		String error_info = object.getString("error_info");
		Toast.makeText(getActivity(), error_info, Toast.LENGTH_SHORT).show();
	    }
	    // Runs for every status once parsing succeeds, so the animation stops even when only an
	    // error toast is shown.
	    frame.stop();
	    framebyLayout.setVisibility(View.GONE);
	} catch (JSONException e) {
	    e.printStackTrace();
	    frame.stop();
	    framebyLayout.setVisibility(View.GONE);
	}
    }
    
    
    
    @Override
    public void onRefresh() {//刷新
	// Same reset as onResume, so a pull-down reloads from page 1 instead of appending.
	indents.clear();
	indentGoods.clear();
	page = 1;
	getWebIndentData();
	// Stops the refresh indicators right away, before the request's response arrives.
	onLoad();
    }
    
    @Override
    public void onLoadMore() {
	// Load-more is passed through mHandler with arg1 0 instead of being handled inline; that code
	// is the only case the handler acts on.
	Message m = new Message();  
	m.arg1 = 0;// 0代表下方刷新
	mHandler.sendMessage(m);
	onLoad();
    }
    
    Handler mHandler = new Handler(){
        
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            
            switch (msg.arg1) {
            case 0:// 下方刷新
        	// page is raised before the bound check and is not lowered again. For example, with
        	// pageTotal "3", page 3 becomes 4, no request is sent, and later pulls keep raising it
        	// until onResume or onRefresh sets it back to 1.
        	if (hasmore!=null && !hasmore.equals("")) {
        	    if (hasmore.equals("true")) {
                	page += 1;
                	//判断是否可以加载
                	if (page<=Integer.valueOf(pageTotal)) {
            			getWebIndentData();
            			//通知适配器更新数据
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
    
    /**
     * 下拉刷新后的操作<br>
     */
    private void onLoad() {  
        mXListView.stopRefresh();  
        mXListView.stopLoadMore();  
        mXListView.setRefreshTime("刚刚");  
    }
    
    /**
     * 取消和删除
     * @param flat 标示
     * @param orderNumber 订单编号
     */
    public void setCancelAndAelete(final String flat,final String orderNumber){
	framebyLayout.setVisibility(View.VISIBLE);
	frame.start(false);
	String url ="";
	// Only flat "0" picks the delete URL. Any other value, including null or empty, posts to the
	// cancel URL.
	if (flat!=null && !flat.equals("")) {
	    if (flat.equals("0")) {// 0为删除订单
	    	url = application.getURLport()+DataConstant.DEL_ORDER;
	    }else {
	    	url = application.getURLport()+DataConstant.CANCEL_ORDER;
	    }
	}else {// 其他情况为取消订单
		url = application.getURLport()+DataConstant.CANCEL_ORDER;
	}
	
	StringRequest stringRequest = new StringRequest(Request.Method.POST, url, 
		new Response.Listener<String>() {
		    @Override
		    public void onResponse(String arg0) {
			if (arg0!=null) {
			    try {
				JSONObject object = new JSONObject(arg0);
				if (object.getString("status").equals("1")) {
				    String info = object.getString("info");
				    Toast.makeText(getActivity(), info, Toast.LENGTH_SHORT).show();
				    // Calls onResume directly to clear the list and fetch page 1 again, so the
				    // changed order shows its new state.
				    onResume();
				}else if (!object.isNull("error_info")) {
					String error_info = object.getString("error_info");
					Toast.makeText(getActivity(), error_info, Toast.LENGTH_SHORT).show();
				}
			    } catch (JSONException e) {
				e.printStackTrace();
			    }
			}
			// Reached after any non-null response, including parse failures, so the animation
			// always stops here. The error listener below stops it on network failure.
			frame.stop();
			framebyLayout.setVisibility(View.GONE);
		    }
		}, new Response.ErrorListener() {
		    @Override
		    public void onErrorResponse(VolleyError arg0) {
			Toast.makeText(getActivity(), "网络连接出错，请刷新重试", Toast.LENGTH_SHORT).show();
			frame.stop();
			framebyLayout.setVisibility(View.GONE);
		    }
		}) {
	    @Override
	    protected Map<String, String> getParams() throws AuthFailureError {
		Map<String, String> map = new HashMap<String, String>();
		// Sends the order number only with a user key. With no key in the application, the map is
		// empty.
		if (application.getUser_key()!=null) {
		    map.put("user_key", userKey);
		    map.put("order_number", orderNumber);
		}
		return map;
	    }
	    
	};
	requestQueue.add(stringRequest);
    }
    
    /**
     * 点击事件
     */
    class ButtonListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
		    // Logged in, the stroll button leaves for the home fragment through the static
		    // MainActivity reference. Otherwise it opens the login screen.
		    if (v.getId() == R.id.strollButton) {
			if (userKey!=null && !userKey.equals("")) {
			    //已登陆
				MainActivity.mainActivity.setHomeFragment();
			}else{
			    //未登陆
			    startActivity(new Intent(getActivity(),LoainActivity.class));
			}
		    }else  if (v.getId() == R.id.erreoLinear) {
		    // The error layout acts as a retry button: it hides itself and requests the current
		    // page again.
		    erreoLinear.setVisibility(View.GONE);
		    getWebIndentData();
		}
		}
    	
    }
	
}
