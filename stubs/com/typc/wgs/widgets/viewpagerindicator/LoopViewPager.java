/*
 * Stand-in for the LoopViewPager of com.typc.wgs.widgets.viewpagerindicator, written for this project:
 * a ViewPager (support-v4 r7) that pages round. The caller's adapter is wrapped with one extra page at
 * each end (a copy of the last page before the first, of the first after the last); coming to rest on
 * one of them, the pager jumps without animation to the page it copies. getAdapter(), getCurrentItem()
 * and the page change listener speak real positions. With boundary caching on, the first and last real
 * pages are kept when the pager lets them go and handed back when it wants them again, so the jump
 * reuses the pages on screen instead of building them anew.
 */
package com.typc.wgs.widgets.viewpagerindicator;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

public class LoopViewPager extends ViewPager {
	private LoopAdapter mLoop;
	private boolean mBoundaryCaching;
	private OnPageChangeListener mOuterListener;

	public LoopViewPager(Context context) {
		this(context, null);
	}

	public LoopViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float offset, int offsetPixels) {
				if (mOuterListener != null) {
					mOuterListener.onPageScrolled(mLoop.toReal(position), offset, offsetPixels);
				}
			}

			@Override
			public void onPageSelected(int position) {
				if (mOuterListener != null) {
					mOuterListener.onPageSelected(mLoop.toReal(position));
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (state == SCROLL_STATE_IDLE && mLoop != null) {
					int n = mLoop.real.getCount();
					int current = LoopViewPager.super.getCurrentItem();
					if (n > 1 && (current == 0 || current == n + 1)) {
						setCurrentItem(current == 0 ? n : 1, false);
					}
				}
				if (mOuterListener != null) {
					mOuterListener.onPageScrollStateChanged(state);
				}
			}
		});
	}

	@Override
	public void setAdapter(PagerAdapter adapter) {
		mLoop = new LoopAdapter(adapter);
		super.setAdapter(mLoop);
		setCurrentItem(adapter.getCount() > 1 ? 1 : 0, false);
	}

	/** The caller's adapter (its getCount() is the real page count), or null. */
	@Override
	public PagerAdapter getAdapter() {
		return mLoop == null ? null : mLoop.real;
	}

	@Override
	public int getCurrentItem() {
		return mLoop.toReal(super.getCurrentItem());
	}

	/** The listener hears real positions. */
	@Override
	public void setOnPageChangeListener(OnPageChangeListener listener) {
		mOuterListener = listener;
	}

	public void setBoundaryCaching(boolean flag) {
		mBoundaryCaching = flag;
	}

	/** Pages 0 and n + 1 copy the real pages n - 1 and 0; 1 .. n are the real pages 0 .. n - 1. */
	private class LoopAdapter extends PagerAdapter {
		final PagerAdapter real;
		private final SparseArray<Object> kept = new SparseArray<Object>(); // real position -> page

		LoopAdapter(PagerAdapter real) {
			this.real = real;
		}

		int toReal(int position) {
			int n = real.getCount();
			return n > 1 ? (position + n - 1) % n : position;
		}

		@Override
		public int getCount() {
			int n = real.getCount();
			return n > 1 ? n + 2 : n;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			int r = toReal(position);
			Object page = kept.get(r);
			if (page == null) {
				return real.instantiateItem(container, r);
			}
			kept.remove(r);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			int r = toReal(position);
			if (mBoundaryCaching && (r == 0 || r == real.getCount() - 1)) {
				Object old = kept.get(r);
				if (old != null) {
					real.destroyItem(container, r, old);
				}
				kept.put(r, object);
			} else {
				real.destroyItem(container, r, object);
			}
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return real.isViewFromObject(view, object);
		}

		@Override
		public void startUpdate(ViewGroup container) {
			real.startUpdate(container);
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			real.setPrimaryItem(container, toReal(position), object);
		}

		@Override
		public void finishUpdate(ViewGroup container) {
			real.finishUpdate(container);
		}
	}
}
