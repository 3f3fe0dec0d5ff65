package com.telrito.jiazhengapp.util;

import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;

/***
 * 动画实现类
 */

public class FramebyFrame {
	private AnimationDrawable animationDrawable;

	public FramebyFrame(ImageView imageView, int id) {
		imageView.setImageResource(id);
		// The animation is the image set above, so id must name an animation-list.
		animationDrawable = (AnimationDrawable) imageView.getDrawable();
	}

	/**
	 * 
	 * @param oneShot
	 *            true 只循环一次
	 */
	public void start(boolean oneShot) {
		if (animationDrawable != null) {
			// AnimationDrawable.start() is ignored while it is already running, so it is stopped
			// first. This lets the new one-shot setting apply and restarts the animation.
			if (animationDrawable.isRunning()) {
				animationDrawable.stop();
			}
			animationDrawable.setOneShot(oneShot);
			animationDrawable.start();
		}
	}

	public void stop() {
		if (animationDrawable != null && animationDrawable.isRunning()) {
			animationDrawable.stop();
		}
	}
}
