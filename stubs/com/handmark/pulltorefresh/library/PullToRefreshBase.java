// Stand-in (small replacement) for PullToRefreshBase of the Android-PullToRefresh library
// (com.handmark.pulltorefresh.library), which is not available here. Only what the app calls:
// OnRefreshListener2, setOnRefreshListener, onRefreshComplete. A pull down of at least
// PULL_THRESHOLD_DP while the refreshable view is at its top calls onPullDownToRefresh; a pull up
// of as much while it is at its end calls onPullUpToRefresh. No header, footer or animation.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** 触发刷新所需的拉动距离(dp) */
	public static final int PULL_THRESHOLD_DP = 50;

	public static interface OnRefreshListener2<V extends View> {
		public void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		public void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	protected T mRefreshableView;
	private OnRefreshListener2<T> mOnRefreshListener2;
	private boolean mRefreshing;
	private float mDownY;
	private boolean mReadyStart, mReadyEnd;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		mRefreshableView = createRefreshableView(context, attrs);
		super.addView(mRefreshableView, -1, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 可刷新控件是否在顶部 */
	protected abstract boolean isReadyForPullStart();

	/** 可刷新控件是否在底部 */
	protected abstract boolean isReadyForPullEnd();

	/** XML 里写的子控件放进可刷新控件里 */
	@Override
	public void addView(View child, int index, android.view.ViewGroup.LayoutParams params) {
		if (mRefreshableView instanceof android.view.ViewGroup) {
			((android.view.ViewGroup) mRefreshableView).addView(child, index, params);
		} else {
			throw new UnsupportedOperationException("Refreshable View is not a ViewGroup so can't addView");
		}
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener2 = listener;
	}

	public final void onRefreshComplete() {
		mRefreshing = false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mReadyStart = isReadyForPullStart();
			mReadyEnd = isReadyForPullEnd();
			break;
		case MotionEvent.ACTION_UP:
			float dy = ev.getY() - mDownY;
			float threshold = PULL_THRESHOLD_DP * getResources().getDisplayMetrics().density;
			if (!mRefreshing && mOnRefreshListener2 != null) {
				if (mReadyStart && dy >= threshold) {
					mRefreshing = true;
					mOnRefreshListener2.onPullDownToRefresh(this);
				} else if (mReadyEnd && -dy >= threshold) {
					mRefreshing = true;
					mOnRefreshListener2.onPullUpToRefresh(this);
				}
			}
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
