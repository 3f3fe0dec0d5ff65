/*
 * Keeps one shared ImageView and a one-second, linear, endlessly repeating 360-degree spin about
 * its centre. RotateAnimation(view) must run before start or cancel, and each call replaces the
 * view for every caller.
 */
package com.telrito.jiazhengapp.util;

import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * 加载图标旋转动画
 */
public class RotateImage {

	private static ImageView imageView;
	private static RotateAnimation animation;

	public static void RotateAnimation(ImageView view) {
		imageView = view;
		animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(1000);
		animation.setRepeatCount(Animation.INFINITE);
		animation.setInterpolator(new LinearInterpolator());
	}

	public static void start() {
		imageView.startAnimation(animation);
	}

	public static void cancel() {
		imageView.clearAnimation();
	}
}
