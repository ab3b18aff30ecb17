/*
 * Stand-in for the XListView of com.typc.wgs (a maxwin-style pull-to-refresh list), written for this
 * project: a header row of its own, added before any adapter, that grows as the list is pulled down at
 * its top (let go past REFRESH_DP: onRefresh, once until stopRefresh); while load-more is on, a footer
 * row "查看更多" (tap it, or push the list up with it in sight: onLoadMore, once until stopLoadMore).
 */
package com.typc.wgs.maxwin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class XListView extends ListView {
	private static final int REFRESH_DP = 60;
	private final TextView mHeader; // its height follows the pull
	private final TextView mFooter;
	private final int mRefreshHeight;
	private final int mTouchSlop;
	private IXListViewListener mListener;
	private int mId;
	private boolean mRefreshEnable = true, mLoadEnable, mRefreshing, mLoading, mPulling;
	private int mPull;
	private float mStartY, mLastY = -1;
	private String mTime;

	public interface IXListViewListener {
		void onRefresh(int id);

		void onLoadMore(int id);
	}

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		mRefreshHeight = (int) (REFRESH_DP * density);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		LinearLayout header = new LinearLayout(context);
		mHeader = new TextView(context);
		mHeader.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		mHeader.setPadding(0, 0, 0, (int) (8 * density));
		header.addView(mHeader, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(header, null, false);
		LinearLayout footer = new LinearLayout(context);
		mFooter = new TextView(context);
		mFooter.setGravity(Gravity.CENTER);
		mFooter.setPadding(0, (int) (12 * density), 0, (int) (12 * density));
		mFooter.setText("查看更多");
		mFooter.setVisibility(View.GONE);
		mFooter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
		footer.addView(mFooter, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		addFooterView(footer, null, false);
	}

	public void setPullRefreshEnable(boolean enable) {
		mRefreshEnable = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		mLoadEnable = enable;
		mLoading = false;
		mFooter.setText("查看更多");
		mFooter.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setXListViewListener(IXListViewListener listener, int id) {
		mListener = listener;
		mId = id;
	}

	public void stopRefresh() {
		if (mRefreshing) {
			mRefreshing = false;
			setPull(0);
		}
	}

	public void stopLoadMore() {
		if (mLoading) {
			mLoading = false;
			mFooter.setText("查看更多");
		}
	}

	/** The header's "last updated" time becomes now. */
	public void setRefreshTime() {
		mTime = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date());
		setPull(mPull);
	}

	/**
	 * A move down past the touch slop with the header row in sight becomes a pull: the list's own
	 * handling is cancelled and the rest of the gesture only sizes the header.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		float y = ev.getRawY();
		if (action == MotionEvent.ACTION_DOWN || mLastY < 0) {
			mStartY = y;
		} else if (action == MotionEvent.ACTION_MOVE) {
			float dy = y - mLastY;
			if (!mPulling && mRefreshEnable && !mRefreshing && getFirstVisiblePosition() == 0
					&& y - mStartY > mTouchSlop) {
				mPulling = true;
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
			}
			if (mPulling) {
				mLastY = y;
				setPull(mPull + (int) (dy / 2));
				return true;
			}
			if (dy < 0 && getLastVisiblePosition() == getCount() - 1) {
				loadMore();
			}
		}
		boolean end = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL;
		mLastY = end ? -1 : y;
		if (end && mPulling) {
			mPulling = false;
			if (mPull > mRefreshHeight) {
				mRefreshing = true;
				mListener.onRefresh(mId);
			}
			setPull(mRefreshing ? mRefreshHeight : 0);
			return true;
		}
		return super.onTouchEvent(ev);
	}

	private void loadMore() {
		if (mLoadEnable && !mLoading) {
			mLoading = true;
			mFooter.setText("加载中...");
			mListener.onLoadMore(mId);
		}
	}

	/** Sets the header's height and its text for that height. */
	private void setPull(int height) {
		mPull = Math.max(height, 0);
		mHeader.setText((mRefreshing ? "正在加载..." : mPull > mRefreshHeight ? "松开刷新数据" : "下拉刷新")
				+ (mTime == null ? "" : "\n最后更新：" + mTime));
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeader.getLayoutParams();
		lp.height = mPull;
		mHeader.setLayoutParams(lp);
	}
}
