/*
 * Shows a paged list of moving services for the user's saved city, with a banner pager, company
 * text and a service phone, all filled from one GET response per page. onResume resets to page 1
 * and calls setWebData, which finds the city ID in the cached city JSON, builds the query and
 * queues a Volley request. The response goes to getJsonWebData, which rebuilds the banner through
 * setViewPagerData and appends rows to serviceLists. Pull-down resets the lists and page before
 * reloading, while pull-up goes through mHandler, which advances page only while the server's
 * hasmore and pageTotal allow it. A loading animation covers each request, and the error layout
 * replaces the content on network, parse or city-lookup failure; tapping it retries.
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
import com.telrito.jiazhengapp.adapter.MoveAdapter;
import com.telrito.jiazhengapp.entity.CityCache;
import com.telrito.jiazhengapp.entity.Move;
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

public class MoveActivity extends BaseActivity {

    /**
     * Indicator dots under the banner, one per banner image; rebuilt by setViewPagerData and read
     * by the pager's onPageSelected callback.
     */
    private ImageView[] img;
    private ImageView framebyImage;
    private TextView servicePhone, contextText, wuText;

    private RelativeLayout backRelative;
    private MyPagerView pagerView;
    private PullToRefreshScrollView scrollView;
    private MyListView mMyListView;

    private LinearLayout framebyLayout, dataLayout, errorLayout;
    private FramebyFrame frame;

    /**
     * page is the page number sent in the next query, starting at 1; pageSize fixes the request at
     * 10 rows.
     */
    private int page = 1, pageSize = 10;
    /**
     * pageTotal and hasmore hold the raw strings from the last successful response and gate
     * pull-up paging in mHandler; type_id is sent unchanged in every query.
     */
    private String pageTotal,hasmore,type_id = "6";
    /**
     * serviceLists accumulates rows across pages and is cleared only on resume and pull-down;
     * pagerLists holds only the banner entries of the latest response.
     */
    private List<Move> serviceLists = new ArrayList<Move>();
    private List<Move> pagerLists = new ArrayList<Move>();
    private MoveAdapter adapter;
    private RequestQueue requestQueue;
    private ACache aCache;
    private SharedPreferences sharedPreferences;

    private JiaZhengApplication application;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_move);
        mMyListView = (MyListView) findViewById(R.id.trainListView);
        backRelative = (RelativeLayout) findViewById(R.id.backRelative);
        contextText = (TextView) findViewById(R.id.contextText);
        servicePhone = (TextView) findViewById(R.id.servicePhone);
        pagerView = (MyPagerView) findViewById(R.id.banner_viewpager);
        scrollView = (PullToRefreshScrollView) findViewById(R.id.scrollView);

        dataLayout = (LinearLayout) findViewById(R.id.dataLayout);
        errorLayout = (LinearLayout) findViewById(R.id.erreoLinear);
        wuText = (TextView) findViewById(R.id.wuText);

        framebyImage = (ImageView) findViewById(R.id.framebyImage);
        framebyLayout = (LinearLayout) findViewById(R.id.framebyLayout);

        backRelative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MoveActivity.this.finish();
            }
        });
        errorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry keeps the current page value, so the failed page is requested again rather
                // than page 1.
                errorLayout.setVisibility(View.GONE);
                setWebData();
            }
        });

        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // Both lists and page are reset before the request so the new first page replaces
                // the shown rows instead of extending them.
                pagerLists.clear();
                serviceLists.clear();
                page = 1;
                setWebData();
                // The request is asynchronous, so the refresh indicator is dismissed at once, not
                // when data arrives; the loading animation from setWebData covers the wait.
                refreshView.onRefreshComplete();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // Paging is posted as a message instead of run inline, so the page check runs on
                // the main thread after this refresh callback has returned.
                Message msg = new Message();
                msg.arg1 = 0;
                mHandler.sendMessage(msg);

                refreshView.onRefreshComplete();
            }
        });

    }
    /**
     * Handles paging requests from pull-up; arg1 value 0 is the only case acted on.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.arg1){
                case 0:
                    // Only the exact string "true" allows paging; any other value from the server
                    // leaves page unchanged.
                    if (hasmore != null && !hasmore.equals("") && hasmore.equals("true")){
                        page += 1;
                        // Example: with pageTotal "3" and page 2, page becomes 3 and passes the
                        // check, so page 3 is requested; a non-numeric pageTotal makes
                        // Integer.valueOf throw NumberFormatException.
                        if (page <= Integer.valueOf(pageTotal)){
                            setWebData();
                            // This notify runs before the new page arrives; the appended rows
                            // reach the screen when getJsonWebData sets a new adapter.
                            adapter.notifyDataSetChanged();
                        }
                    }
                    break;
            }
        }

    };

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume, including the return from GoodsDetailedActivity, drops the loaded rows and
        // restarts from page 1.
        pagerLists.clear();
        serviceLists.clear();
        page = 1;
        // The queue is created only once and kept across resumes.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        application = (JiaZhengApplication) getApplication();
        aCache = ACache.get(this);
        sharedPreferences = getSharedPreferences("city", MODE_PRIVATE);
        mMyListView.setFocusable(false);

        // A new animation helper is made on every resume for the same image view.
        frame = new FramebyFrame(framebyImage, R.anim.framebyframe);
        setWebData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the Volley queue that onResume created.
        requestQueue.stop();
    }
    //访问网络获取数据
    private void setWebData(){
        // This animation is stopped by the city-lookup failure below, by the error listener, and
        // at the end of getJsonWebData.
        framebyLayout.setVisibility(View.VISIBLE);
        frame.start(false);
        String locationCity = sharedPreferences.getString("cityName", "");
        String cityJson = aCache.getAsString("cityData");
        Map<String, List<CityCache>> cacheData = CityCacheData.getJsonShengData(cityJson);
        String urlData;
        // A parsed map holding the key "null" is handled as unusable city data: no request is sent
        // and the error layout is shown.
        if (!cacheData.containsKey("null")) {
            //找到对应的城市ID
            String cityID = CityCacheData.getCityID(cacheData, "city", locationCity);
            // Example: city ID "12" on page 2 gives "cityId=12&page=2&pageSize=10&type_id=6"; with
            // no match the query keeps an empty cityId= parameter.
            if (cityID != null && !cityID.equals("")){
                urlData ="cityId=" + cityID + "&page=" + page + "&pageSize=" + pageSize
                        + "&type_id=" + type_id;
            }else {
                urlData ="cityId=" + "&page=" + page + "&pageSize=" + pageSize
                        + "&type_id=" + type_id;
            }
        } else {
            frame.stop();
            framebyLayout.setVisibility(View.GONE);
            dataLayout.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
            return;
        }
        // The URL is the application's base address, then the goods-list path, then the query
        // string built above.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, application.getURLport()+DataConstant.GOODSLISTDATA + urlData, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // Only a non-null body is parsed; for a null body no view state changes.
                if (s != null){
                    getJsonWebData(s);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(MoveActivity.this, "网络连接出错，请稍后重试", Toast.LENGTH_SHORT).show();
                frame.stop();
                framebyLayout.setVisibility(View.GONE);
                dataLayout.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
            }
        });
        requestQueue.add(stringRequest);
    }
    //解析WebData数据
    private void getJsonWebData(String info){
        // Any missing key or malformed JSON in the calls below jumps to the catch, which stops the
        // animation and shows the error layout.
        try {
            JSONObject jsonObject = new JSONObject(info);
            // Any status other than "1" skips the banner, text, phone and row updates and goes to
            // the error_info check below.
            if (jsonObject.getString("status").equals("1")){
                Move pager;
                Move move;

                pageTotal = jsonObject.getString("pageTotal");//得到页数的总数
                hasmore = jsonObject.getString("hasmore");//是否还有更多

                // Banner entries are replaced on every page, including pages loaded by pull-up, so
                // the banner and its dots are rebuilt each time.
                pagerLists.clear();
                JSONArray pagerArray = jsonObject.getJSONArray("list_ad");//ViewPager数据
                if (pagerArray.length() > 0) {
                    for (int i = 0; i < pagerArray.length(); i++) {
                        JSONObject pagerObject = pagerArray.getJSONObject(i);
                        pager = new Move();
                        pager.movehouse_ad_id = pagerObject.getString("movehouse_ad_id");
                        pager.movehouse_ad_img = pagerObject.getString("movehouse_ad_img");
                        pagerLists.add(pager);
                    }
                    setViewPagerData(pagerLists);
                }else {
                    //网站没有设置轮播图，设置一张默认的
                    pager = new Move();
                    // The default banner stores a drawable resource ID as a string;
                    // setViewPagerData tells it apart from a URL by the absence of "://".
                    pager.movehouse_ad_img = String.valueOf(R.drawable.top_bg_02);
                    pagerLists.add(pager);
                    setViewPagerData(pagerLists);
                }

                JSONObject sellerObject = jsonObject.getJSONObject("seller_info");
                String context = sellerObject.getString("b_con");//公司简介
                if (!context.equals("")){
                    contextText.setText(context);
                }else {
                    contextText.setVisibility(View.GONE);
                }

                JSONObject telObject = jsonObject.getJSONObject("service_tel");
                String tel = telObject.getString("b_tel");
                if (!tel.equals("")){
                    servicePhone.setText("服务电话：" + tel);
                }else {
                    servicePhone.setVisibility(View.GONE);
                }

                // When both are empty, this overrides the hide branches above: the text view is
                // shown again with a centred placeholder and the phone stays hidden.
                if (context.equals("") && tel.equals("")){
                    contextText.setText("该公司没有设置介绍");
                    contextText.setGravity(Gravity.CENTER);
                    contextText.setVisibility(View.VISIBLE);
                    servicePhone.setVisibility(View.GONE);
                }

                // Rows are appended, not replaced; clearing is left to onResume and pull-down.
                JSONArray jsonArray = jsonObject.getJSONArray("list_data");
                if (jsonArray.length() > 0){
                    for (int i = 0;i < jsonArray.length(); i++){
                        JSONObject dataObject = jsonArray.getJSONObject(i);
                        move = new Move();
                        move.movehouse_id = dataObject.getString("movehouse_id");
                        move.movehouse_cat_name = dataObject.getString("movehouse_cat_name");
                        move.movehouse_name = dataObject.getString("movehouse_name");
                        move.movehouse_price = dataObject.getString("movehouse_price");
                        move.movehouse_img = dataObject.getString("movehouse_img");
                        move.movehouse_tel = dataObject.getString("movehouse_tel");
                        move.service_type_id = dataObject.getString("service_type_id");
                        move.remark = dataObject.getString("remark");
                        move.b_id = dataObject.getString("b_id");
                        move.b_name = dataObject.getString("b_name");
                        serviceLists.add(move);
                    }
                    // A new adapter over the whole accumulated list is set for each non-empty
                    // page, which is how rows from pull-up pages become visible.
                    adapter = new MoveAdapter(MoveActivity.this,serviceLists);
                    mMyListView.setAdapter(adapter);
                    mMyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Intent intent =new Intent(MoveActivity.this,GoodsDetailedActivity.class);
                            // position indexes serviceLists directly, matching the adapter built
                            // over the same list.
                            intent.putExtra("goodsID",serviceLists.get(position).movehouse_id);
                            intent.putExtra("typeID",serviceLists.get(position).service_type_id);
                            startActivity(intent);
                        }
                    });
                    wuText.setVisibility(View.GONE);
                    mMyListView.setVisibility(View.VISIBLE);
                }else {
                    // An empty list_data in this response shows the no-data text in place of the
                    // list.
                    wuText.setVisibility(View.VISIBLE);
                    mMyListView.setVisibility(View.GONE);
                }

                dataLayout.setVisibility(View.VISIBLE);
                errorLayout.setVisibility(View.GONE);
            }else {
                // Without error_info, a non-success status leaves the content and error layouts as
                // they were.
                if (!jsonObject.isNull("error_info")){
                    dataLayout.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                }
            }
            // Reached from both status branches, so the animation stops whether or not the page
            // succeeded.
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

    //请求网络成功设置viewPager数据
    private void setViewPagerData(List<Move> data){

        List<View> views = new ArrayList<View>();
        for (int i = 0; i < data.size(); i++) {
            ImageView imageView = new ImageView(this);
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT);
            imageView.setLayoutParams(layoutParams);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // Entries containing "://" are loaded from the network by Picasso, with the same
            // fallback image while loading and on failure; any other value must parse as an
            // integer resource ID, as set for the default banner in getJsonWebData.
            if (data.get(i).movehouse_ad_img.contains("://")){
                Picasso.with(this).load(data.get(i).movehouse_ad_img).placeholder(R.drawable.default_goods_image_240).error(R.drawable.default_goods_image_240)
                        .into(imageView);
            }else {
                imageView.setImageResource(Integer.valueOf(data.get(i).movehouse_ad_img));
            }
            views.add(imageView);
        }
        //加载数据
        pagerView.setImageResources(views, new MyPagerView.ViewCallBack() {
            @Override
            public void onPageSelected(int position) {
                // Wrapping by the dot count maps any reported position onto a dot; for example,
                // position 5 with 3 dots highlights dot 2.
                position %= img.length;
                for (int i = 0; i < img.length; i++) {
                    if (position == i) {
                        img[i].setBackgroundResource(R.drawable.trade_info_stream_logistics_time_active_icon);
                    } else {
                        img[i].setBackgroundResource(R.drawable.trade_info_stream_logistics_time_icon);
                    }
                }
            }

            @Override
            public void onImageClick(int postion, View imageView) {

            }
        });
        //小圆点
        LinearLayout viewGroup = (LinearLayout) findViewById(R.id.viewGroup);
        // Old dots are removed first because this method runs once per successful page response.
        viewGroup.removeAllViews();
        img = new ImageView[data.size()];
        for (int i = 0; i < data.size(); i++) {
            img[i] = new ImageView(this);
            if (i == 0) {
                img[i].setBackgroundResource(R.drawable.trade_info_stream_logistics_time_active_icon);
            } else {
                img[i].setBackgroundResource(R.drawable.trade_info_stream_logistics_time_icon);
            }
            // Right padding of 20 pixels spaces the dots apart.
            img[i].setPadding(0, 0, 20, 0);
            viewGroup.addView(img[i]);
        }
        // With a single banner image, the default one included, the dots are hidden and
        // pushImageCycle is called instead of startImageCycle.
        if (data.size() < 2) {
            pagerView.pushImageCycle();
            viewGroup.setVisibility(View.GONE);
        } else {
            viewGroup.setVisibility(View.VISIBLE);
            pagerView.startImageCycle();
        }
    }
}
