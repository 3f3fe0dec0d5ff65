/*
 * Adapter for MaternityMatron rows that reuses the item_cleaning layout and its ViewHolder
 * pattern, so it shares the view ids with CleaningAdapter. Each row shows an image, a type, a
 * name, a monthly price, a service phone number and a business name taken from the entry's fields.
 */
package com.telrito.jiazhengapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrito.jiazhengapp.R;
import com.telrito.jiazhengapp.entity.MaternityMatron;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 保姆适配器
 *
 */
public class MaternityMatronAdapter extends BaseAdapter {
	
	private Context context;
	private List<MaternityMatron> list;
	/**
	 * Overwritten on each bind; it only ever holds the row bound last.
	 */
	private MaternityMatron matron;
	
	public MaternityMatronAdapter(Context context, List<MaternityMatron> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null) {
			// The same layout as the cleaning list, so the ids looked up here must keep matching
			// item_cleaning.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_cleaning, null);
			holder = new ViewHolder();
			holder.ImaegUrl = (ImageView ) convertView.findViewById(R.id.ImaegUrl);
			holder.designAtion = (TextView) convertView.findViewById(R.id.designAtion);
			holder.introDuce = (TextView) convertView.findViewById(R.id.introDuce);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			holder.phoneImage = (TextView) convertView.findViewById(R.id.phoneImage);
			holder.companyText = (TextView ) convertView.findViewById(R.id.companyText);	
			convertView.setTag(holder);
		} else {
			// Recycled rows take their cached child views from the tag instead of looking them up
			// again.
			holder = (ViewHolder) convertView.getTag();
		}
		matron = list.get(position);
		Picasso.with(context).load(matron.ma_ad_img)
		.placeholder(R.drawable.default_goods_image_240)
		.error(R.drawable.default_goods_image_240).into(holder.ImaegUrl);
		holder.designAtion.setText(matron.ma_ad_type);
		holder.introDuce.setText(matron.ma_ad_name);
		// Unlike the cleaning list there is no remark; the price only gets the suffix "元/月", so
		// "6000" shows as "6000元/月".
		holder.price.setText(matron.ma_ad_price+"元/月");
		// The phone number is prefixed with "服务电话：" for display.
		holder.phoneImage.setText("服务电话："+ matron.ma_ad_tel);
		holder.companyText.setText(matron.b_name);
		return convertView;
	}
	
	class ViewHolder{
		ImageView ImaegUrl;
		TextView designAtion;
		TextView introDuce;
		TextView price;
		TextView phoneImage;
		TextView companyText;
	}
}
