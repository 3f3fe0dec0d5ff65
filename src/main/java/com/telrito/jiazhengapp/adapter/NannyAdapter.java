/*
 * Binds a list of Nanny entries to rows of the item_cleaning layout and reuses recycled rows
 * through a ViewHolder kept in the view's tag. Each bind loads the nanny image with Picasso and
 * copies type, name, price, company name and phone into text views. getCount, getItem and
 * getItemId read the list passed to the constructor directly by position.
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
import com.telrito.jiazhengapp.entity.Nanny;
import com.squareup.picasso.Picasso;

import java.util.List;

public class NannyAdapter extends BaseAdapter{

	private List<Nanny> list;
	private Context context;
	private Nanny nanny;
	
	public NannyAdapter(Context context, List<Nanny> list) {
		super();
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
		ViewHolder holder;
		// Only a fresh row is inflated and searched for its views. A recycled row gets them back
		// from its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_cleaning, null);
			holder = new ViewHolder();
			holder.ImaegUrl = (ImageView) convertView.findViewById(R.id.ImaegUrl);
			holder.designAtion = (TextView) convertView.findViewById(R.id.designAtion);
			holder.introDuce = (TextView) convertView.findViewById(R.id.introDuce);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			holder.phoneImage = (TextView) convertView.findViewById(R.id.phoneImage);
			holder.companyText = (TextView) convertView.findViewById(R.id.companyText);
			convertView.setTag(holder);
			
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// nanny is a shared field overwritten on each bind, so it only holds the row being bound
		// at that moment.
		nanny=this.list.get(position);
		holder.ImaegUrl.setScaleType(ImageView.ScaleType.FIT_XY);
		// FIT_XY stretches the image to the view's bounds. The default image shows while loading
		// and when the load fails.
		Picasso.with(context).load(nanny.nanny_img).placeholder(R.drawable.default_goods_image_240).error(R.drawable.default_goods_image_240).into(holder.ImaegUrl );
		holder.designAtion.setText(nanny.nanny_type);
		holder.introDuce.setText(nanny.nanny_name);
		// The price string is shown as it is, with no unit added.
		holder.price.setText(nanny.nanny_price);
		holder.companyText.setText(nanny.b_name);
		holder.phoneImage.setText("服务电话："+nanny.nanny_tel);
		return convertView;
	}

	class ViewHolder {
		ImageView ImaegUrl; //logo
		TextView designAtion;//图片加logo标示	
		TextView companyText;//企业名称
		TextView introDuce;//介绍
		TextView price;//价格
		TextView phoneImage;//电话
	}
}
