/*
 * Adapter that shows each Member package as an itme_member row: Picasso loads clean_img, and the
 * row shows clean_name, three priced lines and the merchant name. Rows are recycled through a
 * ViewHolder kept as the view's tag. Unlike the adapters built on item_cleaning, there is no phone
 * view to hide.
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
import com.telrito.jiazhengapp.entity.Member;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 会员套餐适配器
 *
 */
public class MemberAdapter extends BaseAdapter {

	private Context context;
	private List<Member> list;
	/**
	 * Overwritten on each getView call and used only inside it.
	 */
	private Member member;

	public MemberAdapter(Context context, List<Member> list) {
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
		// The position is returned as the ID, so IDs shift when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.itme_member, null);
			holder = new ViewHolder();
			holder.ImaegUrl = (ImageView) convertView.findViewById(R.id.ImaegUrl);
			holder.introDuce = (TextView) convertView.findViewById(R.id.introDuce);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			holder.price2 = (TextView) convertView.findViewById(R.id.price2);
			// The tv2 view carries the third price line, the one built from price3.
			holder.tv2 = (TextView) convertView.findViewById(R.id.tv2);
			holder.companyText = (TextView) convertView.findViewById(R.id.companyText);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		member = list.get(position);
		Picasso.with(context).load(member.clean_img)
		.placeholder(R.drawable.default_goods_image_240)
		.error(R.drawable.default_goods_image_240).into(holder.ImaegUrl);
		holder.introDuce.setText(member.clean_name);
		//单次、包周、包月价格
		holder.price.setText("单次：" + member.price1 + "元");
		holder.price2.setText("包周：" + member.price2 + "元");
		holder.tv2.setText("包月：" + member.price3 + "元");
		holder.companyText.setText(member.b_name);
		return convertView;
	}

	class ViewHolder {
		ImageView ImaegUrl;
		TextView introDuce;
		TextView price;
		TextView price2;
		TextView tv2;
		TextView companyText;
	}
}
