// Stand-in (small replacement) for BitmapUtils of xUtils 2.x (com.lidroid.xutils), which is not
// available here. Only what the app calls; the loading is handed on to Picasso 2.5.2, with the
// configured default loading image as Picasso's placeholder.
package com.lidroid.xutils;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class BitmapUtils {
	private Context context;
	private int defaultLoadingImage;

	public BitmapUtils(Context context) {
		this.context = context;
	}

	public BitmapUtils configDefaultLoadingImage(int resId) {
		defaultLoadingImage = resId;
		return this;
	}

	public void display(ImageView container, String uri) {
		// 空地址交给Picasso时按无图处理(只显示占位图)
		if (uri != null && uri.trim().equals("")) {
			uri = null;
		}
		RequestCreator request = Picasso.with(context).load(uri);
		if (defaultLoadingImage != 0) {
			request.placeholder(defaultLoadingImage);
		}
		request.into(container);
	}
}
