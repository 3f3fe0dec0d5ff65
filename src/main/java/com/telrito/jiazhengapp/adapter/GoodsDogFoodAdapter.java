/*
 * Reuses GoodsTypeAdapter's grid cells and selection highlight, but shows pp_name and compares
 * pp_id with the selected ID.
 */
package com.telrito.jiazhengapp.adapter;

import android.content.Context;

import com.telrito.jiazhengapp.entity.Type;

import java.util.List;

/**
 * 宠物套餐适配器：显示套餐名称，按套餐ID标记选中
 *
 */
public class GoodsDogFoodAdapter extends GoodsTypeAdapter {

	public GoodsDogFoodAdapter(Context context, List<Type> list) {
		super(context, list);
	}

	@Override
	protected String getName(Type type) {
		return type.pp_name;
	}

	@Override
	protected String getID(Type type) {
		return type.pp_id;
	}
}
