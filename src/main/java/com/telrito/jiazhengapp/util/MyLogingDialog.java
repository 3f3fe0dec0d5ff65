package com.telrito.jiazhengapp.util;

import android.app.Dialog;
import android.content.Context;
import android.widget.ImageView;

import com.telrito.jiazhengapp.R;

public class MyLogingDialog extends Dialog {

	public ImageView imageView;

	public MyLogingDialog(Context context) {
		super(context, R.style.logingDialog);
		setContentView(R.layout.loging_dialog);

		imageView = (ImageView) findViewById(R.id.imageView);

	}

	public void start() {
		RotateImage.RotateAnimation(imageView);
		RotateImage.start();
	}

	@Override
	public void cancel() {
		RotateImage.RotateAnimation(imageView);
		RotateImage.cancel();
		super.cancel();
	}
}
