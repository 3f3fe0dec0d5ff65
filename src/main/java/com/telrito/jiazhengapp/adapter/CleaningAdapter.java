/*
 * Adapter that turns a list of Cleaning entries into rows of the item_cleaning layout. It shows an
 * image, a type, a name, a price with an optional remark, a service phone number and a business
 * name. Recycled rows reuse the child views cached in a ViewHolder tag.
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
import com.telrito.jiazhengapp.entity.Cleaning;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 清洁适配器
 * 
 */
public class CleaningAdapter extends BaseAdapter {

	private Context context;
	private List<Cleaning> list;
	/**
	 * Reused for every bind, so it only reflects the row bound last.
	 */
	private Cleaning cleaning;

	public CleaningAdapter(Context context, List<Cleaning> list) {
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
		// The first time a row is built, its child views are looked up and cached in the tag;
		// recycled rows read them back from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_cleaning, null);
			holder = new ViewHolder();
			holder.ImaegUrl = (ImageView) convertView
					.findViewById(R.id.ImaegUrl);
			holder.designAtion = (TextView) convertView
					.findViewById(R.id.designAtion);
			holder.introDuce = (TextView) convertView
					.findViewById(R.id.introDuce);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			holder.phoneImage = (TextView) convertView
					.findViewById(R.id.phoneImage);
			holder.companyText = (TextView) convertView
					.findViewById(R.id.companyText);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		cleaning = list.get(position);
		Picasso.with(context).load(cleaning.clean_img)
				.placeholder(R.drawable.default_goods_image_240)
				.error(R.drawable.default_goods_image_240).into(holder.ImaegUrl);
		holder.designAtion.setText(cleaning.clean_type);
		holder.introDuce.setText(cleaning.clean_name);
		// An empty remark shows the price alone; otherwise two spaces and the remark follow it, so
		// "80" with "起" shows as "80  起".
		if (cleaning.clean_remark.equals("")) {
			holder.price.setText(cleaning.clean_price);
		} else {
			holder.price.setText(cleaning.clean_price + "  "
					+ cleaning.clean_remark);
		}
		// The phone number is prefixed with "服务电话：" for display.
		holder.phoneImage.setText("服务电话：" + cleaning.clean_tel);
		holder.companyText.setText(cleaning.b_name);
		return convertView;
	}

	class ViewHolder {
		ImageView ImaegUrl;
		TextView designAtion;
		TextView introDuce;
		TextView price;
		TextView phoneImage;
		TextView companyText;
	}
}
