/*
 * Binds a list of Train entries to rows of the item_cleaning layout and reuses recycled rows
 * through a ViewHolder stored in the view's tag. Each bind loads the training image with Picasso
 * and copies type, name, price, phone and company name into text views. getCount, getItem and
 * getItemId index straight into the list given to the constructor.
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
import com.telrito.jiazhengapp.entity.Train;
import com.squareup.picasso.Picasso;

import java.util.List;

public class TrainAdapter extends BaseAdapter {

	private List<Train> list;
	private Context context;
	private Train train;
	public TrainAdapter(Context context, List<Train> list) {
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
		// A fresh row is inflated and its views looked up once. A recycled row returns the same
		// holder from its tag.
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
		// train is a shared field replaced on each bind, so it only reflects the row currently
		// being bound.
		train=this.list.get(position);
		holder.ImaegUrl.setScaleType(ImageView.ScaleType.FIT_XY);
		// The default image covers both the loading time and a failed load. FIT_XY stretches the
		// picture to fill the view.
		Picasso.with(context).load(train.train_img).placeholder(R.drawable.default_goods_image_240).error(R.drawable.default_goods_image_240).into(holder.ImaegUrl );
		holder.designAtion.setText(train.train_type);
		holder.introDuce.setText(train.train_name);
		// The raw price string gets a per-month unit appended, so "3000" shows as 3000元/月.
		holder.price.setText(train.train_price+"元/月");
		// The phone number is prefixed with a service-phone label and is not formatted.
		holder.phoneImage.setText("服务电话："+train.train_tel);
		holder.companyText.setText(train.b_name);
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
