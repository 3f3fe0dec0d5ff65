/*
 * Adapter for Move rows that fills the shared item_cleaning layout with an image, a category name,
 * a name, a per-visit price, a business name and a service phone number. Recycled rows reuse the
 * child views cached in a ViewHolder tag, just as in the other list adapters built on this layout.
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
import com.telrito.jiazhengapp.entity.Move;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 搬迁适配器
 *
 */
public class MoveAdapter extends BaseAdapter {
	
	private Context context;
	private List<Move> list;
	/**
	 * Shared across binds; holds whichever entry was bound last.
	 */
	private Move move;
	
	public MoveAdapter(Context context, List<Move> list) {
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
			// The same layout as the cleaning and matron lists, so the ids looked up below come
			// from item_cleaning.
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
			// A recycled row gets back the holder stored in its tag when it was first inflated.
			holder = (ViewHolder) convertView.getTag();
		}
		move = list.get(position);
		Picasso.with(context).load(move.movehouse_img)
		.placeholder(R.drawable.default_goods_image_240)
		.error(R.drawable.default_goods_image_240).into(holder.ImaegUrl);
		holder.designAtion.setText(move.movehouse_cat_name);
		holder.introDuce.setText(move.movehouse_name);
		// The price gets the suffix "元/次", so "300" shows as "300元/次".
		holder.price.setText(move.movehouse_price+"元/次");
		// These two calls write to different views, so their order has no effect.
		holder.companyText.setText(move.b_name);
		holder.phoneImage.setText("服务电话："+move.movehouse_tel);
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
