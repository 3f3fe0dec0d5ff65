// Stand-in (small replacement) for XListView (com.handmark.pulltorefresh.library.xlistView),
// the pull-to-refresh ListView merged into the app with the Android-PullToRefresh library, which
// is not available here. Only what the app calls. A pull down of at least PULL_THRESHOLD_DP while
// the list is at its top calls onRefresh; when pull load is enabled, a pull up of as much at its
// end, or a click on the footer ("查看更多"), calls onLoadMore. There is no header view, so list
// positions are the adapter's positions and the refresh time is not shown.
package com.handmark.pulltorefresh.library.xlistView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class XListView extends ListView {

	/** 触发刷新/加载所需的拉动距离(dp) */
	public static final int PULL_THRESHOLD_DP = 50;

	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}

	private IXListViewListener mListViewListener;
	private TextView mFooterText;
	private boolean mEnablePullLoad;
	private boolean mPullRefreshing, mPullLoading;
	private float mDownY;
	private boolean mReadyStart, mReadyEnd;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		// 底部“查看更多”，放在一个外层里：文字隐藏时这一行高度为0
		LinearLayout footer = new LinearLayout(context);
		mFooterText = new TextView(context);
		mFooterText.setText("查看更多");
		mFooterText.setGravity(Gravity.CENTER);
		int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
		mFooterText.setPadding(padding, padding, padding, padding);
		mFooterText.setVisibility(View.GONE);
		mFooterText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		footer.addView(mFooterText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		// 不可选：点击底部不会当作列表项点击
		addFooterView(footer, null, false);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		setFooterVisibility(enable);
	}

	public void setFooterVisibility(boolean visible) {
		mFooterText.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	public void stopRefresh() {
		mPullRefreshing = false;
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterText.setText("查看更多");
		}
	}

	/** 没有头部，刷新时间不显示 */
	public void setRefreshTime(String time) {
	}

	private void startRefresh() {
		if (!mPullRefreshing && mListViewListener != null) {
			mPullRefreshing = true;
			mListViewListener.onRefresh();
		}
	}

	private void startLoadMore() {
		if (mEnablePullLoad && !mPullLoading && mListViewListener != null) {
			mPullLoading = true;
			mFooterText.setText("正在加载...");
			mListViewListener.onLoadMore();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mReadyStart = getChildCount() == 0
					|| (getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= getPaddingTop());
			mReadyEnd = getChildCount() == 0 || getLastVisiblePosition() >= getCount() - 1;
			break;
		case MotionEvent.ACTION_UP:
			float dy = ev.getY() - mDownY;
			float threshold = PULL_THRESHOLD_DP * getResources().getDisplayMetrics().density;
			if (mReadyStart && dy >= threshold) {
				startRefresh();
			} else if (mReadyEnd && -dy >= threshold) {
				startLoadMore();
			}
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
