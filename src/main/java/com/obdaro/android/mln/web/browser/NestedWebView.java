/*
 * Wraps a WebView so that its vertical touch scrolling is shared with a nested-scrolling parent,
 * such as a collapsing toolbar layout. onTouchEvent starts a nested scroll on a finger down,
 * offers each move to the parent before and after the WebView handles it, and stops the nested
 * scroll on up or cancel. The NestedScrollingChild methods all hand off to one
 * NestedScrollingChildHelper, which tracks the parent from start to stop. mLastY and
 * mNestedOffsetY carry state from one event of a gesture to the next.
 */
package com.obdaro.android.mln.web.browser;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

import androidx.core.view.NestedScrollingChild;
import androidx.core.view.NestedScrollingChildHelper;
import androidx.core.view.ViewCompat;

public class NestedWebView extends WebView implements NestedScrollingChild

{

	public NestedWebView(Context context) {
		this(context, null);
	}

	public NestedWebView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public NestedWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// mChildHelper already exists here, because field initializers run after super() returns
		// and before the rest of the constructor body.
		this.setNestedScrollingEnabled(true);
	}
	/**
	 * Y of the previous event, corrected for any shift of the view, so each move yields a delta
	 * since the last one.
	 */
	private int mLastY;
	private final int[] mScrollOffset = new int[2];
	private final int[] mScrollConsumed = new int[2];
	/**
	 * Total distance the view has shifted in its window during the current gesture, added to every
	 * event so WebView sees steady coordinates.
	 */
	private int mNestedOffsetY;
	private NestedScrollingChildHelper mChildHelper = new NestedScrollingChildHelper(this);

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The copy takes the offsets below, so the caller's event is left unchanged.
		MotionEvent event2 = MotionEvent.obtain(ev);
		final int action = event2.getActionMasked();
		// A new gesture starts with no shift.
		if (action == MotionEvent.ACTION_DOWN) {
			mNestedOffsetY = 0;
		}
		final int y = (int) event2.getY();
		event2.offsetLocation(0, mNestedOffsetY);
		boolean result = false;
		switch (action) {
			case MotionEvent.ACTION_MOVE:
				// Finger moving up gives a positive delta: from y 500 to 480, deltaY is 20.
				int deltaY = mLastY - y;
				// NestedPreScroll
				if (this.dispatchNestedPreScroll(0, deltaY, mScrollConsumed, mScrollOffset)) {
					// Only what the parent did not consume is left to report: if it takes 15 of
					// 20, deltaY becomes 5.
					deltaY -= mScrollConsumed[1];
					// The view moved in the window by mScrollOffset[1], so the baseline is shifted
					// by that amount and the next delta is not counted twice.
					mLastY = y - mScrollOffset[1];
					event2.offsetLocation(0, -mScrollOffset[1]);
					mNestedOffsetY += mScrollOffset[1];
				}
				result = super.onTouchEvent(event2);
				// NestedScroll
				if (this.dispatchNestedScroll(0, mScrollOffset[1], 0, deltaY, mScrollOffset)) {
					event2.offsetLocation(0, mScrollOffset[1]);
					mNestedOffsetY += mScrollOffset[1];
					mLastY -= mScrollOffset[1];
				}
				return result;

			case MotionEvent.ACTION_DOWN:
				result = super.onTouchEvent(event2);
				mLastY = y;
				// Starting the nested scroll on down lets a parent take part in the moves that
				// follow.
				startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL);
				return result;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				result = super.onTouchEvent(event2);
				// Up and cancel both end the nested scroll, so the parent is not left waiting for
				// more deltas.
				stopNestedScroll();
				return result;

			default:
				// Other actions, such as a second finger's down and up, go to WebView as they are.
				result = super.onTouchEvent(event2);
				break;
		}
		return result;
	}

	/**
	 * Each method from here on hands off to mChildHelper, which keeps the nested-scrolling state.
	 */
	public void setNestedScrollingEnabled(final boolean enabled) {
		mChildHelper.setNestedScrollingEnabled(enabled);
	}

	public boolean isNestedScrollingEnabled() {
		return mChildHelper.isNestedScrollingEnabled();
	}

	public boolean startNestedScroll(final int axes) {
		return mChildHelper.startNestedScroll(axes);
	}

	public void stopNestedScroll() {
		mChildHelper.stopNestedScroll();
	}

	public boolean hasNestedScrollingParent() {
		return mChildHelper.hasNestedScrollingParent();
	}

	public boolean dispatchNestedScroll(final int dxConsumed, final int dyConsumed, final int dxUnconsumed,
										final int dyUnconsumed, final int[] offsetInWindow) {
		return mChildHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
	}

	public boolean dispatchNestedPreScroll(final int dx, final int dy, final int[] consumed, final int[] offsetInWindow) {
		return mChildHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
	}

	public boolean dispatchNestedFling(final float velocityX, final float velocityY, final boolean consumed) {
		return mChildHelper.dispatchNestedFling(velocityX, velocityY, consumed);
	}

	public boolean dispatchNestedPreFling(final float velocityX, final float velocityY) {
		return mChildHelper.dispatchNestedPreFling(velocityX, velocityY);
	}
}
