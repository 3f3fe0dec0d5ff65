// Stand-in (small replacement) for PullToRefreshScrollView of the Android-PullToRefresh library
// (com.handmark.pulltorefresh.library): a PullToRefreshBase holding a ScrollView. The child views
// given in XML go into the ScrollView (see PullToRefreshBase.addView).
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

	public PullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
		return new ScrollView(context);
	}

	@Override
	protected boolean isReadyForPullStart() {
		return mRefreshableView.getScrollY() == 0;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		View child = mRefreshableView.getChildAt(0);
		if (child == null) {
			return true;
		}
		return mRefreshableView.getScrollY() >= child.getHeight() - mRefreshableView.getHeight();
	}
}
