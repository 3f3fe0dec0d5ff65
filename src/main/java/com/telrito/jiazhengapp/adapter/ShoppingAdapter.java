/*
 * Binds shopping-cart rows (ShoppingData) to the item_shopping layout and sends user actions back
 * to ShoppingFragment. Selection state lives in the fragment's static selectedMap, keyed by
 * car_id, and getView reads it to set each checkbox. The plus and minus buttons change the
 * displayed count. For selected rows they also call ShoppingFragment.goodsAllPrice to update the
 * running total and record the new count in the static checkNumMap. Deleting goes through a
 * confirmation dialog before the fragment's deleteShoppingCart is called, and tapping the picture
 * opens GoodsDetailedActivity for that entry.
 */
package com.telrito.jiazhengapp.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrito.jiazhengapp.R;
import com.telrito.jiazhengapp.entity.ShoppingData;
import com.telrito.jiazhengapp.fragment.ShoppingFragment;
import com.telrito.jiazhengapp.other.activity.GoodsDetailedActivity;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 购物车列表的界面适配器
 */
@SuppressLint("InflateParams")
public class ShoppingAdapter extends BaseAdapter {

	private List<ShoppingData> lists;
	private Context context;
	private ShoppingData item;
	private ShoppingFragment fragment;
	boolean checked = false;
	/**
	 * Static, so all instances share it, and each constructor call replaces it with an empty map.
	 * Keys are row positions as strings and values are count text, so position 2 with count "3" is
	 * stored as "2" -> "3".
	 */
	public static Map<String, String> checkNumMap;
	double b;
	public ShoppingAdapter(Context context, List<ShoppingData> lists,
			ShoppingFragment fragment) {
		this.context = context;
		this.lists = lists;
		this.fragment = fragment;
		checkNumMap = new HashMap<String, String>();
	}

	@Override
	public int getCount() {
		return this.lists.size();
	}

	@Override
	public Object getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_shopping, null);
			holder = new ViewHolder();
			holder.textCartStoreName = (TextView) convertView
					.findViewById(R.id.textCartStoreName);
			holder.textCartGoodsName = (TextView) convertView
					.findViewById(R.id.textCartGoodsName);
			holder.textCartGoodsPrice = (TextView) convertView
					.findViewById(R.id.textCartGoodsPrice);
			holder.imageCartPic = (ImageView) convertView
					.findViewById(R.id.imageCartPic);
			holder.imageCartDetele = (ImageView) convertView
					.findViewById(R.id.imageCartDetele);
			holder.textCartNumber = (TextView) convertView
					.findViewById(R.id.textCartNumber);
			holder.buttonGoodsNumberMinus = (Button) convertView
					.findViewById(R.id.buttonGoodsNumberMinus);
			holder.buttonGoodsNumberADD = (Button) convertView
					.findViewById(R.id.buttonGoodsNumberADD);
			holder.checkBoxCart = (CheckBox) convertView
					.findViewById(R.id.checkBoxCart);
			holder.textGoodsComboName=(TextView) convertView.findViewById(R.id.textGoodsComboName);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		item = this.lists.get(position);
		holder.imageCartPic.setScaleType(ImageView.ScaleType.FIT_XY);
		Picasso.with(context).load(item.wash_img).placeholder(R.drawable.default_goods_image_240).error(R.drawable.default_goods_image_240).into(holder.imageCartPic);
		holder.textCartStoreName.setText("名称："+item.cat_name);
		holder.textCartGoodsName.setText(item.wash_name);
		// A non-empty package name shows with the 类型 prefix when it contains a comma and the 套餐
		// prefix otherwise. An empty or null name hides the view with GONE.
		if(item.package_name!=null&&!item.package_name.equals("")){
			holder.textGoodsComboName.setVisibility(View.VISIBLE);
			if(item.package_name.contains(",")){
				holder.textGoodsComboName.setText("类型："+item.package_name);
			}else{
				holder.textGoodsComboName.setText("套餐："+item.package_name);
			}
		}else{
			holder.textGoodsComboName.setVisibility(View.GONE);
		}
		if(item.getFlas() != null && !item.getFlas().equals("")){
			if (item.getFlas().equals("1")) {
				holder.textCartGoodsPrice.setText("单价："+item.wash_price + "元/件");
			} else {
				holder.textCartGoodsPrice.setText("单价："+item.wash_price + "元/件");
			}
		}else{
			holder.textCartGoodsPrice.setText("单价："+item.wash_price + "元/件");
		}
		
		// The buttons below parse this text as the current count, so count must be an integer
		// string.
		holder.textCartNumber.setText(item.count);

		// Selection is looked up by car_id in the fragment's static map, so it is shared with the
		// fragment's total handling.
		if (ShoppingFragment.selectedMap.get(item.car_id) != null) {
			checked = ShoppingFragment.selectedMap.get(item.car_id);
		}
		holder.checkBoxCart.setChecked(checked);
		// Records the count shown for this position on every bind, whether the row is selected or
		// not.
		checkNumMap.put(String.valueOf(position),
				holder.textCartNumber.getText().toString());

		holder.buttonGoodsNumberMinus
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						
						// The count is read back from the text view, not from the data entry, so
						// item.count is never changed by these buttons.
						int num = Integer.parseInt(holder.textCartNumber
								.getText().toString());
						// At 1 or below the count stays as it is and only the minus button
						// switches to its disabled background. A count of 3 becomes 2.
						if (num <= 1) {
							holder.buttonGoodsNumberMinus
									.setBackgroundResource(R.drawable.edit_product_num_des_no_enable);

						} else {
							num = num - 1;
							holder.textCartNumber.setText(num+ "");
							// The running total and checkNumMap change only when the row is selected.
							// Otherwise only the displayed number changes. wash_price must parse
							// as a double or the total update throws.
							if (ShoppingFragment.selectedMap.get(lists.get(position).car_id)) {
								ShoppingFragment.goodsAllPrice(Double.parseDouble(lists.get(position).wash_price),
										"minus", num, lists.get(position).car_id);
								checkNumMap.put(String.valueOf(position),
										String.valueOf(num));
							}
						}
					}
				});

		holder.buttonGoodsNumberADD
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						// Any increase restores the normal minus background, which undoes the
						// disabled look set at 1.
						holder.buttonGoodsNumberMinus
								.setBackgroundResource(R.drawable.edit_product_num_des_normal);
						int num= Integer.parseInt(holder.textCartNumber
								.getText().toString());
						num = num + 1;
						holder.textCartNumber.setText(num + "");
						// goodsAllPrice receives the new count, so going from 2 to 3 passes 3 with
						// "add" for this row's car_id.
						if (ShoppingFragment.selectedMap.get(lists.get(position).car_id)) {
							ShoppingFragment.goodsAllPrice(Double.parseDouble(lists.get(position).wash_price), "add",
									num, lists.get(position).car_id);
							checkNumMap.put(String.valueOf(position),
									String.valueOf(num));
						}
					}
				});

		// 删除商品
		holder.imageCartDetele.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Only the positive button deletes. The negative button just dismisses the dialog.
				new AlertDialog.Builder(context).setTitle("提示信息")
						.setMessage("你确定要删除吗？？？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int which) {
							     // car_id is read from the list at click time through the position
							     // captured when the row was bound.
							     fragment.deleteShoppingCart(lists.get(position).car_id);
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						})
						.create().show();
			}
		});
		
		
		holder.imageCartPic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				// Passes the same typeID, goodsID and package_id extras that the order list uses
				// to open the detail screen.
				Intent intent=new Intent(context,GoodsDetailedActivity.class);
				intent.putExtra("typeID", lists.get(position).type_id);
				intent.putExtra("goodsID", lists.get(position).shop_id);
				intent.putExtra("package_id", lists.get(position).getPackage_id());
				context.startActivity(intent);
				
			}
		});
		
		

		return convertView;
	}

	/**
	 * Static nested class, so each holder keeps no reference to its adapter.
	 */
	public static	class ViewHolder {
		
		TextView textCartStoreName,textCartGoodsName,
		textCartGoodsPrice,textCartNumber;
		ImageView imageCartPic,imageCartDetele;
		CheckBox checkBoxCart;
		Button buttonGoodsNumberADD,buttonGoodsNumberMinus;
		TextView textGoodsComboName;
	}
}
