/*
 * Grid adapter that shows one gridview_color_item cell per Type. The cell whose ID equals the
 * stored selection gets the pressed background and every other cell gets the normal one. Name and
 * ID are read through getName and getID, which subclasses override to use other Type fields.
 */
package com.telrito.jiazhengapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telrito.jiazhengapp.R;
import com.telrito.jiazhengapp.entity.Type;

import java.util.List;

/**
 * 商品规格适配器
 *
 */
public class GoodsTypeAdapter extends BaseAdapter {

	private Context context;
	private List<Type> list;
	//选中的ID
	private String selectID;

	public GoodsTypeAdapter(Context context, List<Type> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * 记录选中的ID，刷新后该格显示选中背景
	 */
	public void setSelectedId(String id) {
		// Passing null clears the highlight, because getView needs a non-null ID equal to this
		// value.
		selectID = id;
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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.gridview_color_item, null);
			holder = new ViewHolder();
			holder.textCheck = (TextView) convertView.findViewById(R.id.textCheck);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Type type = list.get(position);
		holder.textCheck.setText(getName(type));
		// A null ID is never treated as selected; the background is set in both branches because a
		// recycled cell may still carry the last cell's background.
		if (getID(type) != null && getID(type).equals(selectID)) {
			holder.textCheck.setBackgroundResource(R.drawable.product_detail_color_size_press);
		} else {
			holder.textCheck.setBackgroundResource(R.drawable.product_detail_color_size_normal);
		}
		return convertView;
	}

	//格子显示的名称
	protected String getName(Type type) {
		return type.typeName;
	}

	//选中时比较的ID
	protected String getID(Type type) {
		return type.typeID;
	}

	class ViewHolder {
		TextView textCheck;
	}
}
