package com.dalrifen.eschool.widget.loopindicator;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.dalrifen.eschool.util.L;

import java.lang.reflect.Field;

/**
 * Banner pager that loops and turns pages by itself. The adapter's pages are repeated over a long
 * range of pages, and the pager starts in its middle. getAdapter() returns the adapter that was
 * set, so position % getAdapter().getCount() is the real page.
 */
public class AutoLoopViewPager extends ViewPager {

    /** How many times the real pages are repeated when there are at least two. */
    private static final int LOOP_TIMES = 1000;

    private PagerAdapter mRealAdapter;
    private long mInterval = 1500L;
    private double mAutoScrollDurationFactor = 1.0;
    private boolean mIsAutoScroll;
    private boolean mStopByTouch;
    private DurationScroller mScroller;

    private final Runnable mScrollTask = new Runnable() {
        @Override
        public void run() {
            scrollOnce();
            postDelayed(this, mInterval);
        }
    };

    public AutoLoopViewPager(Context context) {
        super(context);
        initScroller();
    }

    public AutoLoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScroller();
    }

    /**
     * ViewPager has no public way to change its slide duration, so its scroller is replaced.
     */
    private void initScroller() {
        try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            mScroller = new DurationScroller(getContext());
            field.set(this, mScroller);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            L.d(e.getMessage());
        }
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        mRealAdapter = adapter;
        super.setAdapter(adapter == null ? null : new LoopAdapter(adapter));
        if (adapter != null && adapter.getCount() > 1) {
            super.setCurrentItem(adapter.getCount() * (LOOP_TIMES / 2), false);
        }
    }

    @Override
    public PagerAdapter getAdapter() {
        return mRealAdapter;
    }

    /**
     * Pages near the ends are not special here, so there is nothing to cache.
     */
    public void setBoundaryCaching(boolean flag) {
    }

    /**
     * Slide duration of automatic page turns, as a multiple of the normal duration.
     */
    public void setAutoScrollDurationFactor(double factor) {
        mAutoScrollDurationFactor = factor;
    }

    public void setInterval(long interval) {
        mInterval = interval;
    }

    /**
     * Turns to the next page every interval ms. Calling it again restarts the timer.
     */
    public void startAutoScroll() {
        mIsAutoScroll = true;
        removeCallbacks(mScrollTask);
        postDelayed(mScrollTask, mInterval);
    }

    public void stopAutoScroll() {
        mIsAutoScroll = false;
        removeCallbacks(mScrollTask);
    }

    private void scrollOnce() {
        PagerAdapter loop = super.getAdapter();
        if (loop == null || loop.getCount() <= 1) {
            return;
        }
        int next = getCurrentItem() + 1;
        if (next >= loop.getCount()) {
            // End of the long range: jump back to the same page in the middle.
            super.setCurrentItem(mRealAdapter.getCount() * (LOOP_TIMES / 2), false);
            return;
        }
        if (mScroller != null) {
            mScroller.mFactor = mAutoScrollDurationFactor;
        }
        setCurrentItem(next, true);
        if (mScroller != null) {
            mScroller.mFactor = 1.0;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Pauses while the user touches the banner.
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN && mIsAutoScroll) {
            mStopByTouch = true;
            stopAutoScroll();
        } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mStopByTouch) {
            mStopByTouch = false;
            startAutoScroll();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mIsAutoScroll) {
            startAutoScroll();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mScrollTask);
        super.onDetachedFromWindow();
    }

    /**
     * Repeats the real adapter's pages LOOP_TIMES times; one page is not repeated.
     */
    private static class LoopAdapter extends PagerAdapter {
        private final PagerAdapter mAdapter;

        LoopAdapter(PagerAdapter adapter) {
            mAdapter = adapter;
        }

        private int toReal(int position) {
            return position % mAdapter.getCount();
        }

        @Override
        public int getCount() {
            int count = mAdapter.getCount();
            return count > 1 ? count * LOOP_TIMES : count;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return mAdapter.isViewFromObject(view, object);
        }

        @Override
        public void startUpdate(ViewGroup container) {
            mAdapter.startUpdate(container);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return mAdapter.instantiateItem(container, toReal(position));
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            mAdapter.destroyItem(container, toReal(position), object);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            mAdapter.finishUpdate(container);
        }
    }

    private static class DurationScroller extends Scroller {
        double mFactor = 1.0;

        DurationScroller(Context context) {
            super(context, new Interpolator() {
                @Override
                public float getInterpolation(float t) {
                    t -= 1.0f;
                    return t * t * t * t * t + 1.0f;
                }
            });
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, (int) (duration * mFactor));
        }
    }
}
