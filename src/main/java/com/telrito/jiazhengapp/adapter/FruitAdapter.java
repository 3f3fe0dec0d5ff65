/*
 * Adapter that turns each Fruit in the given list into an item_cleaning row: Picasso loads
 * fruit_img, and the row shows the category, name, price with a per-unit suffix and the merchant
 * name. Rows are recycled through convertView, with a ViewHolder kept as the view's tag. The
 * adapter keeps the caller's list reference, so changes to that list appear after
 * notifyDataSetChanged.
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
import com.telrito.jiazhengapp.entity.Fruit;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 果品配送适配器
 *
 */
public class FruitAdapter extends BaseAdapter {
	
	private Context context;
	private List<Fruit> list;
	/**
	 * Overwritten on every getView call and used only within that call.
	 */
	private Fruit fruit;
	
	public FruitAdapter(Context context, List<Fruit> list) {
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
		// The ID is just the position, so it does not follow an item when the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row and holder are built only when there is no view to recycle; otherwise the
		// holder comes back from the tag.
		if(convertView == null) {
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
			holder = (ViewHolder) convertView.getTag();
		}
		fruit = list.get(position);
		// The same default drawable is shown while the image loads and when it fails to load.
		Picasso.with(context).load(fruit.fruit_img)
		.placeholder(R.drawable.default_goods_image_240)
		.error(R.drawable.default_goods_image_240).into(holder.ImaegUrl);
		holder.designAtion.setText(fruit.fruit_cat_name);
		holder.introDuce.setText(fruit.fruit_name);
		// The price text plus a fixed suffix, so 12 becomes 12元/GK.
		holder.price.setText(fruit.fruit_price+"元/GK");
		holder.companyText.setText(fruit.b_name);
		//没有服务电话，不显示
		holder.phoneImage.setVisibility(View.GONE);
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
