/*
 * Binds a list of ordered goods to rows of the item_orderlist2 layout, one row per MyIndentGoods
 * entry. The constructor reads the user's VIP flag from the application once. getView then uses
 * that flag to pick the member or normal price, shows the count, combo text and a status label
 * taken from shop_state, and makes a tap on the row's goods layout open GoodsDetailedActivity with
 * that entry's type, goods and package ids. Recycled rows keep their found views in a ViewHolder
 * stored in the view's tag.
 */
package com.telrito.jiazhengapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrito.jiazhengapp.JiaZhengApplication;
import com.telrito.jiazhengapp.R;
import com.telrito.jiazhengapp.entity.MyIndentGoods;
import com.telrito.jiazhengapp.other.activity.GoodsDetailedActivity;
import com.squareup.picasso.Picasso;

import java.util.List;

public class MyIndentGoosdAdapter extends BaseAdapter {
	
	private Context context;
	private List<MyIndentGoods> indentGoods;
	private JiaZhengApplication application;
	private String userVip;
	
	public MyIndentGoosdAdapter(Context context,List<MyIndentGoods> indentGoods){
		this.context=context;
		this.indentGoods=indentGoods;
		// The context must be an Activity or this cast throws ClassCastException. The VIP flag is
		// read only here, so a later change to the application's value does not reach rows bound
		// afterwards.
		application = (JiaZhengApplication) ((Activity) context).getApplication();
		userVip = application.getUser_vip();
	}
	@Override
	public int getCount() {
		return indentGoods.size();
	}

	@Override
	public Object getItem(int position) {
		return indentGoods.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	private String use_integral;
	public void setUserIntegral(String useIntegral) {
		this.use_integral = useIntegral;
	}
	private MyIndentGoods goods;
	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated and its views looked up once. A recycled row gets them back from
		// its tag, so every field set below must be set on every path, or old values from another
		// position stay visible.
		if(view==null){
			view=LayoutInflater.from(context).inflate(R.layout.item_orderlist2, null);
			holder=new ViewHolder();
			holder.imageGoodsPic=(ImageView) view.findViewById(R.id.imageGoodsPic);
			holder.textGoodsPrice=(TextView) view.findViewById(R.id.textGoodsPrice);
			holder.textGoodsNUM=(TextView) view.findViewById(R.id.textGoodsNUM);
			holder.textGoodsName=(TextView) view.findViewById(R.id.textGoodsName);
			holder.textGoodsType=(TextView) view.findViewById(R.id.textGoodsType);
			holder.textGoodsCombo=(TextView) view.findViewById(R.id.textGoodsCombo);
			holder.textGoodsState=(TextView) view.findViewById(R.id.textGoodsState);
			holder.goodsLayout=(LinearLayout) view.findViewById(R.id.goodsLayout);
			view.setTag(holder);
		}else{
			holder=(ViewHolder) view.getTag();
		}
		// goods is a shared field overwritten on every bind, so it only reflects the row being
		// bound right now. The click listener below looks its entry up again by position instead.
		goods=indentGoods.get(position);
		holder.imageGoodsPic.setScaleType(ImageView.ScaleType.FIT_XY);
		// The default goods image is shown while loading and also when the load fails.
		Picasso.with(context).load(goods.getShop_img()).placeholder(R.drawable.default_goods_image_240).error(R.drawable.default_goods_image_240).into(holder.imageGoodsPic);
		//加载网络图片
		
		if(goods.getCount()!=null&&!goods.getCount().equals("")&&!goods.getCount().equals("0")){
			// Reached only when count is non-empty and not "0". A user_vip of exactly "1" shows
			// the member price, and any other value, including null, shows the normal price. A
			// null, empty or "0" count sets the price text to "0".
			if(userVip!=null&&!userVip.equals("")&&userVip.equals("1")){
				holder.textGoodsPrice.setText(goods.getShop_mem_price());

			}else{
				holder.textGoodsPrice.setText(goods.getShop_price());
			}
		}else{
			holder.textGoodsPrice.setText("0");
		}
		holder.textGoodsType.setText(goods.getShop_name());
		// Only a null or empty count hides the number with GONE. A count of "0" is still shown,
		// even though the price and combo checks treat "0" as no count.
		if (goods.getCount() == null || goods.getCount().equals("")) {
			holder.textGoodsNUM.setVisibility(View.GONE);
		} else {
			holder.textGoodsNUM.setVisibility(View.VISIBLE);
			holder.textGoodsNUM.setText(goods.getCount());	
		}
		holder.textGoodsName.setText(goods.getCat_name());
		
		// The combo text shows only when package_name is non-empty and count is non-empty and not
		// "0". Otherwise it is made INVISIBLE, which keeps its space in the layout. A comma in the
		// name picks the 类型 prefix and anything else the 套餐 prefix, so "a,b" shows 类型：a,b.
		if(goods.getPackage_name()!=null&&!goods.getPackage_name().equals("")){
			holder.textGoodsCombo.setVisibility(View.VISIBLE);
			if(goods.getCount()!=null&&!goods.getCount().equals("")&&!goods.getCount().equals("0")){
				holder.textGoodsCombo.setVisibility(View.VISIBLE);
				if(goods.getPackage_name().contains(",")){
					holder.textGoodsCombo.setText("类型："+goods.getPackage_name());
				}else{
					holder.textGoodsCombo.setText("套餐："+goods.getPackage_name());
				}
				
			}else{
				holder.textGoodsCombo.setVisibility(View.INVISIBLE);
			}
		}else{
			holder.textGoodsCombo.setVisibility(View.INVISIBLE);
		}
		
		// shop_state codes "1" to "9" each map to a fixed status label. Any other value, or null
		// or empty, clears the text so a recycled row does not keep an earlier label.
		if(goods.getShop_state()!=null&&!goods.getShop_state().equals("")){
			if(goods.getShop_state().equals("1")){
				holder.textGoodsState.setText("未收取");
			}else if(goods.getShop_state().equals("2")){
				holder.textGoodsState.setText("已收取");
			}else if(goods.getShop_state().equals("3")){
				holder.textGoodsState.setText("已归还");
			}else if(goods.getShop_state().equals("4")){
				holder.textGoodsState.setText("未送到");
			}else if(goods.getShop_state().equals("5")){
				holder.textGoodsState.setText("已送到");
			}else if(goods.getShop_state().equals("6")){
				holder.textGoodsState.setText("未送洗");
			}else if(goods.getShop_state().equals("7")){
				holder.textGoodsState.setText("已送洗");
			}else if(goods.getShop_state().equals("8")){
				holder.textGoodsState.setText("未服务");
			}else if(goods.getShop_state().equals("9")){
				holder.textGoodsState.setText("已服务");
			}else{
				holder.textGoodsState.setText("");
			}
		}else{
			holder.textGoodsState.setText("");
		}
		// Each bind sets a new listener, replacing the one left from the view's previous position.
		// The final position picks the entry at click time.
		holder.goodsLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent intent=new Intent(context,GoodsDetailedActivity.class);
				intent.putExtra("typeID", indentGoods.get(position).type_id);
				intent.putExtra("goodsID", indentGoods.get(position).shop_id);
				intent.putExtra("package_id", indentGoods.get(position).getPackage_id());
				context.startActivity(intent);
			}
		});
		return view;
	}
	
	/**
	 * Holds the views found in one inflated row, so recycled rows skip findViewById.
	 */
	class ViewHolder{
		ImageView imageGoodsPic;
		TextView textGoodsPrice;
		TextView textGoodsNUM;
		TextView textGoodsName;
		TextView textGoodsType;
		TextView textGoodsCombo,textGoodsState;
		LinearLayout goodsLayout;
	}

}
