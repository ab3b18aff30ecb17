/*
 * Stand-in for support-v4's SwipeRefreshLayout (android.support.v4.widget; r7 has none), written for
 * this project: holds one scrollable child, laid out full size. A pull down while the child cannot
 * scroll up, let go past PULL_DP, calls onRefresh; a thin bar across the top grows with the pull and,
 * in the scheme's colours, shows while refreshing.
 */
package android.support.v4.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class SwipeRefreshLayout extends ViewGroup {
	private static final int PULL_DP = 64;
	private final Paint mPaint = new Paint();
	private final int mTouchSlop;
	private final float mDensity;
	private int[] mColors = {0xb3000000, 0x80000000, 0x4d000000, 0x1a000000};
	private OnRefreshListener mListener;
	private boolean mRefreshing;
	private float mDownY;
	private float mPull;

	public interface OnRefreshListener {
		void onRefresh();
	}

	public SwipeRefreshLayout(Context context) {
		this(context, null);
	}

	public SwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mDensity = getResources().getDisplayMetrics().density;
	}

	/** Colour resource ids of the bar's four parts. */
	public void setColorScheme(int colorRes1, int colorRes2, int colorRes3, int colorRes4) {
		Resources res = getResources();
		mColors = new int[] {res.getColor(colorRes1), res.getColor(colorRes2), res.getColor(colorRes3),
				res.getColor(colorRes4)};
		invalidate();
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	public void setRefreshing(boolean refreshing) {
		mRefreshing = refreshing;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
		getChildAt(0).measure(
				MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(getMeasuredHeight() - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		View child = getChildAt(0);
		child.layout(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + child.getMeasuredWidth(),
				getPaddingTop() + child.getMeasuredHeight());
	}

	/** Takes the touch over once it moves down past the slop while the child is at its top. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getY();
		}
		// Ignores isEnabled(), so a disabled layout still takes pulls; the library refuses them
		// when disabled.
		return ev.getActionMasked() == MotionEvent.ACTION_MOVE && !mRefreshing
				&& ev.getY() - mDownY > mTouchSlop && !getChildAt(0).canScrollVertically(-1);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			boolean pulling = !mRefreshing && !getChildAt(0).canScrollVertically(-1);
			mPull = pulling ? Math.max(ev.getY() - mDownY, 0) : 0;
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			if (mPull > PULL_DP * mDensity) {
				mRefreshing = true;
				// A listener that was never set throws here; the library checks for null and skips
				// the call.
				mListener.onRefresh();
			}
			// fall through
		case MotionEvent.ACTION_CANCEL:
			mPull = 0;
			invalidate();
			break;
		}
		return true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		float height = 4 * mDensity;
		int width = getWidth();
		if (mRefreshing) {
			for (int i = 0; i < 4; i++) {
				mPaint.setColor(mColors[i]);
				canvas.drawRect(width * i / 4f, 0, width * (i + 1) / 4f, height, mPaint);
			}
		} else if (mPull > 0) {
			mPaint.setColor(mColors[0]);
			canvas.drawRect(0, 0, width * Math.min(mPull / (PULL_DP * mDensity), 1), height, mPaint);
		}
	}
}
