/*
 * Turns a goods-detail JSON response into a map of GoodsDetailed lists, and reads an asset file
 * into a UTF-8 string that can serve as that JSON input. getJsonParseData reads the image block
 * first, then the detail_data object, choosing the field prefix by which id key is present. It
 * files the results under fixed string keys that callers must look up by name. A single
 * GoodsDetailed instance is shared between the image-less marker entry and the detail entry.
 * getFromAssets works on its own and only supplies text.
 */
package com.telrito.jiazhengapp.other.activity;

import android.content.Context;

import com.telrito.jiazhengapp.entity.GoodsDetailed;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsDetailedJSONParse {

	/** 解析商品详细数据 */
	@SuppressWarnings("unchecked")
	public static Map<String, List<GoodsDetailed>> getJsonParseData(Context context,String jsonText){
		// The result can hold these keys: "pageTop" (one entry per detail image), "wuImage" (one
		// marker entry when a notice is present), "goodsData" (one detail entry) and "errorInfo"
		// (one entry carrying error_info). A status other than "1" with no error_info gives an
		// empty map.
		List<GoodsDetailed> pageTop = new ArrayList<GoodsDetailed>();
		List<GoodsDetailed> goodsData = new ArrayList<GoodsDetailed>();
		Map map = new HashMap();
		// This one object is reused. It becomes the wuImage marker if notice is set, and it is
		// then filled from detail_data and added to goodsData, so both map entries can hold the
		// same instance. goodsBool starts false and only the pet branch turns it on.
		GoodsDetailed goodDetailed = new GoodsDetailed();
		goodDetailed.setGoodsBool(false);
		
		try {
			// jsonText is parsed as the JSON text itself, not opened as a file; getFromAssets
			// returns text in that form.
			JSONObject jsonR = new JSONObject(jsonText);
			// getString throws JSONException if status is absent, which jumps straight to the
			// catch and returns an empty map.
			if(jsonR.getString("status").equals("1")){
				// isNull is true both for a missing notice key and for an explicit JSON null, and
				// only then are detail images read.
				if(jsonR.isNull("notice")){
					JSONArray json = jsonR.getJSONArray("detail_images");
					// An empty detail_images array leaves the map without a "pageTop" key rather
					// than holding an empty list.
					if(json.length()>0){
						for(int i=0; i<json.length(); i++){
							JSONObject jsonGoods = json.getJSONObject(i);
							GoodsDetailed goods = new GoodsDetailed();
							goods.img_med = jsonGoods.getString("img_med");
							pageTop.add(goods);
						}
						map.put("pageTop", pageTop);
					}
				}else{
					// When a notice exists no images are read; the shared entry is tagged with
					// wuImage "1" and stored alone under "wuImage".
					goodDetailed.wuImage = "1";
					pageTop.add(goodDetailed);
					map.put("wuImage", pageTop);
				}
				
				// getJSONObject throws if detail_data is missing, so only an earlier "pageTop" or
				// "wuImage" entry is returned in that case.
				JSONObject json = jsonR.getJSONObject("detail_data");
				// The branches are tried in order: clean, nanny, mater, pet, wash, movehouse,
				// fruit, train. The first id key that is present and non-null decides the prefix
				// for the id, cat_name, name, price, mem_price, tel and con fields, while count,
				// remark, service_type_id, b_id and b_name use shared names. A response holding
				// both clean_id and pet_id is read as clean only. A missing key inside the chosen
				// branch throws, and goodsData is then never put.
				if(!json.isNull("clean_id")){
					goodDetailed.setGoods_id(json.getString("clean_id"));
					goodDetailed.setGoods_cat_name(json.getString("clean_cat_name"));
					goodDetailed.setGoods_name(json.getString("clean_name"));
					goodDetailed.setGoods_price(json.getString("clean_price"));
					goodDetailed.setGoods_mem_price(json.getString("clean_mem_price"));
					goodDetailed.setGoods_count(json.getString("count"));
					goodDetailed.setServer_tel(json.getString("clean_tel"));
					goodDetailed.setGoods_remark(json.getString("remark"));
					goodDetailed.setGoods_particular(json.getString("clean_con"));
					goodDetailed.setService_type_id(json.getString("service_type_id"));
					goodDetailed.setB_id(json.getString("b_id"));
					goodDetailed.setB_name(json.getString("b_name"));
				}else if(!json.isNull("nanny_id")){
					goodDetailed.setGoods_id(json.getString("nanny_id"));
					goodDetailed.setGoods_cat_name(json.getString("nanny_cat_name"));
					goodDetailed.setGoods_name(json.getString("nanny_name"));
					goodDetailed.setGoods_price(json.getString("nanny_price"));
					goodDetailed.setGoods_mem_price(json.getString("nanny_mem_price"));
					goodDetailed.setGoods_count(json.getString("count"));
					goodDetailed.setServer_tel(json.getString("nanny_tel"));
					goodDetailed.setGoods_remark(json.getString("remark"));
					goodDetailed.setGoods_particular(json.getString("nanny_con"));
					goodDetailed.setService_type_id(json.getString("service_type_id"));
					goodDetailed.setB_id(json.getString("b_id"));
					goodDetailed.setB_name(json.getString("b_name"));
				}else if(!json.isNull("mater_id")){
					goodDetailed.setGoods_id(json.getString("mater_id"));
					goodDetailed.setGoods_cat_name(json.getString("mater_cat_name"));
					goodDetailed.setGoods_name(json.getString("mater_name"));
					goodDetailed.setGoods_price(json.getString("mater_price"));
					goodDetailed.setGoods_mem_price(json.getString("mater_mem_price"));
					goodDetailed.setGoods_count(json.getString("count"));
					goodDetailed.setServer_tel(json.getString("mater_tel"));
					goodDetailed.setGoods_remark(json.getString("remark"));
					goodDetailed.setGoods_particular(json.getString("mater_con"));
					goodDetailed.setService_type_id(json.getString("service_type_id"));
					goodDetailed.setB_id(json.getString("b_id"));
					goodDetailed.setB_name(json.getString("b_name"));
				}else if(!json.isNull("pet_id")){
					goodDetailed.setGoods_id(json.getString("pet_id"));
					goodDetailed.setGoods_cat_name(json.getString("pet_cat_name"));
					goodDetailed.setGoods_name(json.getString("pet_name"));
					goodDetailed.setGoods_price(json.getString("pet_price"));
					goodDetailed.setGoods_mem_price(json.getString("pet_mem_price"));
					goodDetailed.setGoods_count(json.getString("count"));
					goodDetailed.setServer_tel(json.getString("pet_tel"));
					goodDetailed.setGoods_remark(json.getString("remark"));
					goodDetailed.setGoods_particular(json.getString("pet_con"));
					goodDetailed.setService_type_id(json.getString("service_type_id"));
					goodDetailed.setB_id(json.getString("b_id"));
					goodDetailed.setB_name(json.getString("b_name"));
					// These flags are read from the top-level response, not from detail_data.
					// pet_wash wins over package, giving typeInfo "1" or "2"; with neither,
					// goodsBool stays false and typeInfo is left unset.
					if(!jsonR.isNull("pet_wash")){
						goodDetailed.setGoodsBool(true);
						goodDetailed.setTypeInfo("1");
					}else if(!jsonR.isNull("package")){
						goodDetailed.setGoodsBool(true);
						goodDetailed.setTypeInfo("2");
					}
				}else if(!json.isNull("wash_id")){
					goodDetailed.setGoods_id(json.getString("wash_id"));
					goodDetailed.setGoods_cat_name(json.getString("wash_cat_name"));
					goodDetailed.setGoods_name(json.getString("wash_name"));
					goodDetailed.setGoods_price(json.getString("wash_price"));
					goodDetailed.setGoods_mem_price(json.getString("wash_mem_price"));
					goodDetailed.setGoods_count(json.getString("count"));
					goodDetailed.setServer_tel(json.getString("wash_tel"));
					goodDetailed.setGoods_remark(json.getString("remark"));
					goodDetailed.setGoods_particular(json.getString("wash_con"));
					goodDetailed.setService_type_id(json.getString("service_type_id"));
					goodDetailed.setB_id(json.getString("b_id"));
					goodDetailed.setB_name(json.getString("b_name"));
					// Unlike movehouse and train, the wash and fruit branches also tag the entry
					// with a typeInfo of "1" and a goodsTypeInfo label.
					goodDetailed.setTypeInfo("1");
					goodDetailed.setGoodsTypeInfo("Iaundry");
				}else if(!json.isNull("movehouse_id")){
					goodDetailed.setGoods_id(json.getString("movehouse_id"));
					goodDetailed.setGoods_cat_name(json.getString("movehouse_cat_name"));
					goodDetailed.setGoods_name(json.getString("movehouse_name"));
					goodDetailed.setGoods_price(json.getString("movehouse_price"));
					goodDetailed.setGoods_mem_price(json.getString("movehouse_mem_price"));
					goodDetailed.setGoods_count(json.getString("count"));
					goodDetailed.setServer_tel(json.getString("movehouse_tel"));
					goodDetailed.setGoods_remark(json.getString("remark"));
					goodDetailed.setGoods_particular(json.getString("movehouse_con"));
					goodDetailed.setService_type_id(json.getString("service_type_id"));
					goodDetailed.setB_id(json.getString("b_id"));
					goodDetailed.setB_name(json.getString("b_name"));
				}else if(!json.isNull("fruit_id")){
					goodDetailed.setGoods_id(json.getString("fruit_id"));
					goodDetailed.setGoods_cat_name(json.getString("fruit_cat_name"));
					goodDetailed.setGoods_name(json.getString("fruit_name"));
					goodDetailed.setGoods_price(json.getString("fruit_price"));
					goodDetailed.setGoods_mem_price(json.getString("fruit_mem_price"));
					goodDetailed.setGoods_count(json.getString("count"));
					goodDetailed.setServer_tel(json.getString("fruit_tel"));
					goodDetailed.setGoods_remark(json.getString("remark"));
					goodDetailed.setGoods_particular(json.getString("fruit_con"));
					goodDetailed.setService_type_id(json.getString("service_type_id"));
					goodDetailed.setB_id(json.getString("b_id"));
					goodDetailed.setB_name(json.getString("b_name"));
					goodDetailed.setTypeInfo("1");
					goodDetailed.setGoodsTypeInfo("Fruit");
				}else if(!json.isNull("train_id")){
					goodDetailed.setGoods_id(json.getString("train_id"));
					goodDetailed.setGoods_cat_name(json.getString("train_cat_name"));
					goodDetailed.setGoods_name(json.getString("train_name"));
					goodDetailed.setGoods_price(json.getString("train_price"));
					goodDetailed.setGoods_mem_price(json.getString("train_mem_price"));
					goodDetailed.setGoods_count(json.getString("count"));
					goodDetailed.setServer_tel(json.getString("train_tel"));
					goodDetailed.setGoods_remark(json.getString("remark"));
					goodDetailed.setGoods_particular(json.getString("train_con"));
					goodDetailed.setService_type_id(json.getString("service_type_id"));
					goodDetailed.setB_id(json.getString("b_id"));
					goodDetailed.setB_name(json.getString("b_name"));
				}
				// The entry is added even when no id key matched; it then carries only goodsBool
				// false and, if a notice was present, wuImage.
				goodsData.add(goodDetailed);
				map.put("goodsData", goodsData);
				
			}else if(!jsonR.isNull("error_info")){
				// Reached for any status other than "1"; the error text is stored on the shared
				// entry under "errorInfo". Without error_info nothing is put and the map stays
				// empty.
				goodDetailed.setError_info(jsonR.getString("error_info"));
				goodsData.add(goodDetailed);
				map.put("errorInfo", goodsData);
			}
			
		} catch (JSONException e) {
			// Parse errors are only logged, and the partly filled map is still returned, so
			// "pageTop" can appear without "goodsData".
			e.printStackTrace();
		}
		return map;
	}
	
	/** 提取asset 读取返回 string */
	public static String getFromAssets(Context context,String FileName) {
		// Stays empty if opening or reading the asset throws, so callers get an empty string
		// rather than null. Passing that to getJsonParseData raises JSONException inside its try
		// and yields an empty map.
		String Result = "";
		try {
			InputStream in = context.getAssets().open(FileName);
			// The buffer is sized from available() and filled by a single read call, and the bytes
			// are then decoded as UTF-8 through EncodingUtils.
			int lenght = in.available();
			byte[] buffer = new byte[lenght];
			in.read(buffer);
			in.close();
			Result = EncodingUtils.getString(buffer, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Result;
	}
}
