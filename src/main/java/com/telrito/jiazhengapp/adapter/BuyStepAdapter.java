/*
 * Adapter that builds one row per BuyStep, showing an image, a name, a shop name, a count, a price
 * and an optional combo label. Rows are recycled through a ViewHolder kept in each view's tag. The
 * price column depends on the user's VIP flag, which is read once from the application when the
 * adapter is built. Tapping a row opens GoodsDetailedActivity for that row's type, goods and
 * package ids.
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
import com.telrito.jiazhengapp.entity.BuyStep;
import com.telrito.jiazhengapp.other.activity.GoodsDetailedActivity;
import com.squareup.picasso.Picasso;

import java.util.List;

public class BuyStepAdapter extends BaseAdapter {
	private Context context;
	private List<BuyStep> buySteps;
	private BuyStep buyStep;
	private JiaZhengApplication application;
	/**
	 * Captured in the constructor, so a later change to the user's VIP flag shows up only in a
	 * newly built adapter.
	 */
	private String userVip;
	
	public BuyStepAdapter(Context context, List<BuyStep> buySteps) {
		this.context = context;
		this.buySteps = buySteps;	
		// The cast means the context passed in must be an Activity.
		application = (JiaZhengApplication) ((Activity) context).getApplication();
		userVip = application.getUser_vip();
	}

	@Override
	public int getCount() {
		return buySteps.size();
	}

	@Override
	public Object getItem(int position) {
		return buySteps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row view is inflated only when there is nothing to recycle; its looked-up children
		// are stored in the tag so recycled rows skip findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_buy_step, null);
			holder = new ViewHolder();
			holder.imageGoodsPic = (ImageView) convertView.findViewById(R.id.imageGoodsPic);
			holder.textGoodsName  = (TextView) convertView.findViewById(R.id.textGoodsName);
			holder.textGoodsType = (TextView) convertView.findViewById(R.id.textGoodsType);
			holder.textGoodsPrice = (TextView) convertView.findViewById(R.id.textGoodsPrice);
			holder.textGoodsNUM = (TextView) convertView.findViewById(R.id.textGoodsNUM);
			holder.textGoodsCombo = (TextView) convertView.findViewById(R.id.textGoodsCombo);
			holder.singleLayout = (LinearLayout) convertView.findViewById(R.id.singleLayout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// This field is shared by all rows and overwritten on each bind, so it holds only the row
		// bound last.
		buyStep = buySteps.get(position);
		holder.imageGoodsPic.setScaleType(ImageView.ScaleType.FIT_XY);
		Picasso.with(context).load(buyStep.getShop_img())
		.placeholder(R.drawable.default_goods_image_240)
		.error(R.drawable.default_goods_image_240).into(holder.imageGoodsPic);
		holder.textGoodsName.setText(buyStep.getCat_name());
		holder.textGoodsType.setText(buyStep.getShop_name());
		holder.textGoodsNUM.setText(buyStep.getCount());
		// The whole condition is true only when userVip is exactly "1", which shows the member
		// price; null, empty or any other value shows the regular price.
		if (userVip != null && !userVip.equals("") && userVip.equals("1")) {
			holder.textGoodsPrice.setText(buyStep.getShop_mem_price());
		} else {
			holder.textGoodsPrice.setText(buyStep.getShop_price());
		}
		
		// A null or empty package name hides the label. A name containing a comma is prefixed
		// "类型：" and any other name "套餐："; for example "A,B" becomes "类型：A,B".
		if (buyStep.getPackage_name() != null && !buyStep.getPackage_name().equals("")) {
			holder.textGoodsCombo.setVisibility(View.VISIBLE);
			if(buyStep.getPackage_name().contains(",")) {
				holder.textGoodsCombo.setText("类型：" + buyStep.getPackage_name());
			} else {
				holder.textGoodsCombo.setText("套餐：" + buyStep.getPackage_name());
			}
		} else {
			holder.textGoodsCombo.setVisibility(View.GONE);
		}
		
		// The listener reads the list by position at click time instead of using the shared
		// buyStep field, which by then may hold a different row.
		holder.singleLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, GoodsDetailedActivity.class);
				intent.putExtra("typeID", buySteps.get(position).getType_id());
				intent.putExtra("goodsID", buySteps.get(position).getShop_id());
				intent.putExtra("package_id", buySteps.get(position).getPackage_id());
				context.startActivity(intent);
			}
		});
		return convertView;
	}
	
	class ViewHolder{
		ImageView imageGoodsPic;
		TextView  textGoodsName;
		TextView  textGoodsType;
		TextView  textGoodsPrice;
		TextView  textGoodsNUM;
		TextView  textGoodsCombo;
		LinearLayout singleLayout;//点进去第一个页面
	}
}
