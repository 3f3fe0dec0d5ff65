package com.telrito.jiazhengapp.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.telrito.jiazhengapp.JiaZhengApplication;
import com.telrito.jiazhengapp.R;
import com.telrito.jiazhengapp.entity.Area;
import com.telrito.jiazhengapp.entity.City;
import com.telrito.jiazhengapp.entity.Province;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This dialog holds three cascading spinners: province, then city, then area. The chosen names are
 * kept in static fields, so they are shared across instances and remain after the dialog closes.
 */
public class MyAddress extends Dialog {

	public Button btu_on;
	public Button btu_off;
	public static String province;
	public static String cityName;
	public static String areaName;
	public Spinner spinner_shengID;
	public Spinner spinner_shiID;
	public Spinner spinner_quID;
	private Context context;

	private RequestQueue requestQueue;
	private ACache aCache;
	private JiaZhengApplication application;
	private List<Province> provinceList = new ArrayList<Province>();
	private List<City> cityList = new ArrayList<City>();
	private List<Area> areaList = new ArrayList<Area>();

	public MyAddress(Context context) {
		super(context, R.style.MyProgressDialog);
		setContentView(R.layout.my_address_dialog);
		this.context = context;
		btu_on = (Button) findViewById(R.id.btu_on);
		btu_off = (Button) findViewById(R.id.btu_off);
		spinner_shengID = (Spinner) findViewById(R.id.spinner_shengID);
		spinner_shiID = (Spinner) findViewById(R.id.spinner_shiID);
		spinner_quID = (Spinner) findViewById(R.id.spinner_quID);
		// The context must be an Activity, or this cast throws.
		application = (JiaZhengApplication) ((Activity) context).getApplication();
		requestQueue = Volley.newRequestQueue(context);
		aCache = ACache.get(context);
	}

	/** The queue runs while the dialog is shown. */
	@Override
	protected void onStart() {
		super.onStart();
		requestQueue.start();
	}

	@Override
	protected void onStop() {
		super.onStop();
		requestQueue.stop();
	}

	/**
	 * 网络获取（参数未使用）
	 * 
	 * @param cacheSheng
	 */
	public void getWebData(String cacheSheng) {
		loadingGetShengData(spinner_shengID);
	}

	/**
	 * 缓存获取
	 * 
	 * @param cacheSheng
	 */
	public void getCacheData(String cacheSheng) {
		getJsonShengData(spinner_shengID, cacheSheng);
	}

	/**
	 * 获取省市区数据
	 * 
	 * @param spinner_shengID
	 */
	public void loadingGetShengData(final Spinner spinner_shengID) {
		StringRequest request = new StringRequest(Request.Method.GET,
				application.getURLport() + DataConstant.GETPCA, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						if (response != null) {
							getJsonShengData(spinner_shengID, response);
							// The raw response is cached under "Sheng" only when it parsed into
							// provinces. getCacheData later feeds that same string back through
							// getJsonShengData.
							if (!provinceList.isEmpty()) {
								aCache.put("Sheng", response);
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(context, "网络连接出错，请稍后重试", Toast.LENGTH_SHORT).show();
					}
				});
		// Each request has a 15-second timeout and one retry.
		request.setRetryPolicy(new DefaultRetryPolicy(1000 * 15, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		requestQueue.add(request);
	}

	/**
	 * 获得JSON数据
	 * 
	 * @param response
	 */
	private void getJsonShengData(Spinner provinceSpinner, String response) {
		// All three lists are cleared first so that loading again replaces the data rather than
		// appending to it.
		provinceList.clear();
		cityList.clear();
		areaList.clear();
		try {
			JSONObject shengObject = new JSONObject(response);

			// Data is parsed only when status is "1".
			if (shengObject.getString("status").equals("1")) {
				if (!shengObject.isNull("province")) {
					JSONArray shengArray = shengObject.getJSONArray("province");
					if (shengArray.length() > 0) {
						for (int i = 0; i < shengArray.length(); i++) {
							JSONObject object = shengArray.getJSONObject(i);
							Province provinceItem = new Province();
							provinceItem.setProvinceID(object.getString("provinceId"));
							provinceItem.setProvince(object.getString("provinceName"));
							provinceList.add(provinceItem);
						}
						ArrayAdapter<Province> adapter = new ArrayAdapter<Province>(context,
								android.R.layout.simple_spinner_item, provinceList);
						provinceSpinner.setAdapter(adapter);
						adapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
						// This listener fires for the initial selection once the spinner lays out.
						// By then the city and area lists below are already filled, because the
						// parse runs synchronously. Setting the province adapter starts the
						// cascade that fills the other spinners.
						spinner_shengID.setOnItemSelectedListener(new ShengListener());
					}
				}

				if (!shengObject.isNull("city")) {
					JSONArray shengArray = shengObject.getJSONArray("city");
					if (shengArray.length() > 0) {
						for (int i = 0; i < shengArray.length(); i++) {
							JSONObject object = shengArray.getJSONObject(i);
							City city = new City();
							city.setCityid(object.getString("cityId"));
							city.setCity(object.getString("cityName"));
							city.setpId(object.getString("pId"));
							cityList.add(city);
						}
						spinner_shiID.setOnItemSelectedListener(new shiListener());
					}
				}

				if (!shengObject.isNull("area")) {
					JSONArray shengArray = shengObject.getJSONArray("area");
					if (shengArray.length() > 0) {
						for (int i = 0; i < shengArray.length(); i++) {
							JSONObject object = shengArray.getJSONObject(i);
							Area area = new Area();
							area.setAreaid(object.getString("areaId"));
							area.setArea(object.getString("areaName"));
							area.setpId(object.getString("pId"));
							areaList.add(area);
						}
						spinner_quID.setOnItemSelectedListener(new QuListener());
					}
				}

			} else {
				String error_info = shengObject.getString("error_info");
				if (error_info != null && !error_info.equals("")) {
					Toast.makeText(context, error_info, Toast.LENGTH_SHORT).show();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 省级Spinner Item选择事件监听
	 */
	class ShengListener implements AdapterView.OnItemSelectedListener {

		/**
		 * This keeps only the cities whose pId equals the selected province id. Installing a new
		 * adapter resets the city spinner to its first item, which triggers shiListener and
		 * refreshes the areas.
		 */
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

			List<City> cityList_SP = new ArrayList<City>();
			cityList_SP.clear();

			province = ((Province) parent.getItemAtPosition(position)).getProvince();
			String pcode = ((Province) parent.getItemAtPosition(position)).getProvinceID();

			for (int i = 0; i < cityList.size(); i++) {
				if (pcode.equals(cityList.get(i).getpId())) {
					City city = new City();
					city.setCityid(cityList.get(i).getCityid());
					city.setCity(cityList.get(i).getCity());
					city.setpId(cityList.get(i).getpId());
					cityList_SP.add(city);
				}
			}

			ArrayAdapter<City> adapter = new ArrayAdapter<City>(context, android.R.layout.simple_spinner_item, cityList_SP);
			spinner_shiID.setAdapter(adapter);
			adapter.setDropDownViewResource(android.R.layout.simple_list_item_1);

		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	}

	/**
	 * 市级Spinner Item选择事件监听
	 */
	class shiListener implements AdapterView.OnItemSelectedListener {

		/**
		 * This keeps only the areas whose pId equals the selected city id, then resets the area
		 * spinner.
		 */
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

			List<Area> areaList_SP = new ArrayList<Area>();
			areaList_SP.clear();

			cityName = ((City) parent.getItemAtPosition(position)).getCity();
			String pcode = ((City) parent.getItemAtPosition(position)).getCityid();

			for (int i = 0; i < areaList.size(); i++) {
				if (pcode.equals(areaList.get(i).getpId())) {
					Area area = new Area();
					area.setArea(areaList.get(i).getArea());
					area.setAreaid(areaList.get(i).getAreaid());
					area.setpId(areaList.get(i).getpId());
					areaList_SP.add(area);
				}
			}

			ArrayAdapter<Area> adapter = new ArrayAdapter<Area>(context, android.R.layout.simple_spinner_item, areaList_SP);
			spinner_quID.setAdapter(adapter);
			adapter.setDropDownViewResource(android.R.layout.simple_list_item_1);

		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	}

	/**
	 * 区级Spinner Item选择事件监听
	 */
	class QuListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			areaName = ((Area) parent.getItemAtPosition(position)).getArea();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}
}
