/*
 * Shows a list of views in a ViewPager that moves one page ahead every four seconds. With two or
 * more views the pager appears endless: the adapter reports ten thousand times the view count and
 * maps each position back with modulo, so positions passed to onPageSelected can run far beyond
 * the list size. Clicks report the plain list index. The cycle runnable reposts itself on one
 * main-looper Handler, but it only pages once an adapter with more than one page is set. Detaching
 * from the window cancels it.
 */
package com.telrito.jiazhengapp.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 自动循环滚动的广告图片
 * 两张以上图片时页数很大，位置会超出图片数量，回调里的位置需要对图片数量取余
 */
public class MyPagerView extends ViewPager {

	//滚动间隔
	private static final int CYCLE_TIME = 4000;

	private Handler handler = new Handler(Looper.getMainLooper());
	private ViewCallBack callBack;

	/**
	 * 回调接口
	 */
	public interface ViewCallBack {
		//选中某页
		void onPageSelected(int position);
		//点击图片
		void onImageClick(int position, View imageView);
	}

	public MyPagerView(Context context) {
		super(context);
	}

	public MyPagerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 设置图片
	 */
	public void setImageResources(final List<View> views, ViewCallBack viewCallBack) {
		// The listeners below read this field when they fire, so a later call replaces the
		// callback for every earlier listener.
		callBack = viewCallBack;
		for (int i = 0; i < views.size(); i++) {
			// Captures the list index, so image clicks report 0 to size-1 even though pager
			// positions go much higher.
			final int index = i;
			views.get(i).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					callBack.onImageClick(index, v);
				}
			});
		}
		setOnPageChangeListener(new SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				callBack.onPageSelected(position);
			}
		});
		setAdapter(new LoopAdapter(views));
	}

	/**
	 * 开始自动滚动
	 */
	public void startImageCycle() {
		// Removing the pending runnable first keeps only one queued, so repeated starts do not
		// make the pages move faster.
		handler.removeCallbacks(cycleRunnable);
		handler.postDelayed(cycleRunnable, CYCLE_TIME);
	}

	/**
	 * 停止自动滚动
	 */
	public void pushImageCycle() {
		handler.removeCallbacks(cycleRunnable);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		pushImageCycle();
	}

	private Runnable cycleRunnable = new Runnable() {
		@Override
		public void run() {
			if (getAdapter() != null && getAdapter().getCount() > 1) {
				setCurrentItem(getCurrentItem() + 1, true);
			}
			// Reposts itself even when there is nothing to page, so the cycle runs until
			// pushImageCycle or detaching removes it.
			handler.postDelayed(this, CYCLE_TIME);
		}
	};

	/**
	 * 循环适配器：同一个View可能对应多个位置，只在它仍属于被销毁的位置时移除
	 */
	private static class LoopAdapter extends PagerAdapter {

		private List<View> views;
		private Map<View, Integer> owner = new HashMap<View, Integer>();

		LoopAdapter(List<View> views) {
			this.views = views;
		}

		@Override
		public int getCount() {
			// With no views or one view the pager is plain. For example, 3 views give 30000 pages,
			// and position 7 shows views.get(1).
			return views.size() < 2 ? views.size() : views.size() * 10000;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = views.get(position % views.size());
			// One view can serve several positions, for example positions 1 and 3 with two views.
			// It is detached from its current parent first, because adding a view that still has a
			// parent throws.
			if (view.getParent() != null) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			container.addView(view);
			// Records the latest position that placed this view, overwriting the older one.
			owner.put(view, position);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			View view = (View) object;
			Integer p = owner.get(view);
			// Removes the view only while the destroyed position still owns it; if a newer
			// position reused the view, removing it would blank that live page.
			if (p != null && p == position) {
				container.removeView(view);
				owner.remove(view);
			}
		}
	}
}
