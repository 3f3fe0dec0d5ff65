/*
 * Adapter that shows each Home item as an item_home row with its second_img picture, second_name
 * and second_time, and makes the whole row a link. A tap opens GoodsDetailedActivity and passes
 * the item's shop_id and service_type_id as the goodsID and typeID extras. Rows are recycled
 * through a ViewHolder kept as the view's tag, and the caller's list is kept by reference.
 */
package com.telrito.jiazhengapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrito.jiazhengapp.R;
import com.telrito.jiazhengapp.entity.Home;
import com.telrito.jiazhengapp.other.activity.GoodsDetailedActivity;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 首页适配器
 *
 */
public class HomeAdapter extends BaseAdapter {

	private Context context;
	private List<Home> list;
	/**
	 * Overwritten on each getView call; the click listener does not use it.
	 */
	private Home home;

	public HomeAdapter(Context context, List<Home> list) {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_home, null);
			holder = new ViewHolder();
			holder.twoPagerView = (ImageView) convertView.findViewById(R.id.twoPagerView);
			holder.one_dataText = (TextView) convertView.findViewById(R.id.one_dataText);
			holder.one_timeText = (TextView) convertView.findViewById(R.id.one_timeText);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		home = list.get(position);
		// The same default drawable is shown while loading and on failure.
		Picasso.with(context).load(home.second_img)
		.placeholder(R.drawable.default_goods_image_240)
		.error(R.drawable.default_goods_image_240).into(holder.twoPagerView);
		holder.one_dataText.setText(home.second_name);
		holder.one_timeText.setText(home.second_time);
		//点击进入商品详情
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, GoodsDetailedActivity.class);
				// The list is read when the tap happens, so if the list changed after binding, the
				// item now at that position is the one opened.
				intent.putExtra("goodsID", list.get(position).shop_id);
				intent.putExtra("typeID", list.get(position).service_type_id);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	class ViewHolder {
		ImageView twoPagerView;
		TextView one_dataText;
		TextView one_timeText;
	}
}
