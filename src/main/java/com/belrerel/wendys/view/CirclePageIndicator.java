/*
 * Draws one outlined dot per adapter page and fills the dot at mCurrentPage. It registers itself
 * as the pager's page-change listener and forwards each callback to an optional extra listener.
 * setViewPager, setCurrentItem, notifyDataSetChanged and onPageSelected each update mCurrentPage
 * and then call invalidate, so onDraw repaints. Auto-sliding needs both setViewPager and
 * setHandler before startTimer.
 */
package com.belrerel.wendys.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.belrerel.wendys.interfaces.PageIndicator;

/**
 * A row of dots under a ViewPager, one per page, the current page's dot filled. With a handler
 * set it can also advance the pager by itself: startTimer moves to the next page every
 * SLIDE_INTERVAL ms (wrapping to the first) until stopTimer.
 */
public class CirclePageIndicator extends View implements PageIndicator {

	private static final long SLIDE_INTERVAL = 4000;

	private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Radius in pixels is 4 dp scaled by density, e.g. 8 px at density 2. It is also the unit for
	 * the gap between dots.
	 */
	private final float mRadius;

	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private int mCurrentPage;

	private Handler mHandler;
	/**
	 * Keeps startTimer from posting a second copy of mTimer while one is already scheduled.
	 */
	private boolean mTimerRunning;
	private final Runnable mTimer = new Runnable() {
		@Override
		public void run() {
			int count = getPageCount();
			// Wraps with modulo: with 3 pages, page 2 goes to (2+1)%3 = 0. With one page or none
			// nothing moves, but the runnable still reposts itself, so the loop lasts until
			// stopTimer.
			if (count > 1) {
				mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % count, true);
			}
			mHandler.postDelayed(this, SLIDE_INTERVAL);
		}
	};

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		mRadius = 4 * density;
		mPaintFill.setStyle(Paint.Style.FILL);
		mPaintFill.setColor(Color.DKGRAY);
		mPaintStroke.setStyle(Paint.Style.STROKE);
		mPaintStroke.setStrokeWidth(density);
		mPaintStroke.setColor(Color.GRAY);
	}

	@Override
	public void setViewPager(ViewPager view) {
		// Returning early for the same pager keeps this listener from being added to it twice.
		if (mViewPager == view) {
			return;
		}
		if (mViewPager != null) {
			mViewPager.removeOnPageChangeListener(this);
		}
		mViewPager = view;
		mViewPager.addOnPageChangeListener(this);
		mCurrentPage = mViewPager.getCurrentItem();
		// requestLayout is needed because the new adapter's page count can change the measured
		// width.
		requestLayout();
		invalidate();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		if (mViewPager == null) {
			return;
		}
		mViewPager.setCurrentItem(item);
		mCurrentPage = item;
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void notifyDataSetChanged() {
		if (mViewPager != null) {
			mCurrentPage = mViewPager.getCurrentItem();
		}
		requestLayout();
		invalidate();
	}

	/**
	 * The slides move on the main thread through this handler.
	 */
	public void setHandler(Handler handler) {
		// Stops first because stopTimer can only remove mTimer from the handler it currently
		// holds, and that handler is about to be replaced.
		stopTimer();
		mHandler = handler;
	}

	/**
	 * Does nothing until both a pager and a handler are set, or while the timer already runs.
	 */
	public void startTimer() {
		if (mHandler == null || mViewPager == null || mTimerRunning) {
			return;
		}
		mTimerRunning = true;
		mHandler.postDelayed(mTimer, SLIDE_INTERVAL);
	}

	public void stopTimer() {
		if (mHandler != null) {
			mHandler.removeCallbacks(mTimer);
		}
		mTimerRunning = false;
	}

	private int getPageCount() {
		if (mViewPager == null) {
			return 0;
		}
		PagerAdapter adapter = mViewPager.getAdapter();
		return adapter == null ? 0 : adapter.getCount();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		mCurrentPage = position;
		invalidate();
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Worked example: 5 pages at radius 8 px give (5*3-1)*8 = 112 px, plus padding and 2 px.
		int count = getPageCount();
		// Dots are 2 radii wide with one radius between them.
		int width = (int) Math.ceil(getPaddingLeft() + getPaddingRight()
				+ Math.max(0, count * 3 - 1) * mRadius + 2);
		int height = (int) Math.ceil(getPaddingTop() + getPaddingBottom() + 2 * mRadius + 2);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getPageCount();
		if (count == 0) {
			return;
		}
		// Uses the same row width as onMeasure and splits the leftover space evenly on both sides,
		// which centres the row.
		float rowWidth = (count * 3 - 1) * mRadius;
		float left = getPaddingLeft()
				+ (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < count; i++) {
			// Each centre is one radius in from left, plus 3 radii per earlier dot: 8, 32 and 56
			// px at radius 8.
			float cx = left + mRadius + i * 3 * mRadius;
			if (i == mCurrentPage) {
				canvas.drawCircle(cx, cy, mRadius, mPaintFill);
			}
			// The outline goes on every dot after any fill, so the current dot is both filled and
			// outlined.
			canvas.drawCircle(cx, cy, mRadius, mPaintStroke);
		}
	}
}
