/*
 * Draws a row of dots for a ViewPager's pages and redraws when a page is selected. setViewPager
 * registers the view as page listener and takes the count from the pager's getAdapter, which for
 * AutoLoopViewPager is the real adapter. onPageSelected maps the pager position into 0..count-1.
 * onMeasure sizes the view for count dots spaced three radii apart, and onDraw places them with
 * the same spacing, centred when mCentered is set.
 */
package com.dalrifen.eschool.widget.loopindicator;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.dalrifen.eschool.R;

/**
 * A row of dots, one per page of the bound ViewPager, with the current page filled. Positions are
 * taken modulo the adapter's count, so it also follows an AutoLoopViewPager.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private final Paint mPaintPage = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mRadius;
    private boolean mCentered;
    private ViewPager mViewPager;
    private int mCurrentPage;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Styled attributes give centring, fill colour, page colour and radius; the defaults are
        // centred, opaque white fill, translucent white unselected dots and a 3 dp radius.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CirclePageIndicator);
        mCentered = a.getBoolean(R.styleable.CirclePageIndicator_centered, true);
        mPaintFill.setColor(a.getColor(R.styleable.CirclePageIndicator_fillColor, 0xFFFFFFFF));
        mPaintPage.setColor(a.getColor(R.styleable.CirclePageIndicator_pageColor, 0x88FFFFFF));
        mRadius = a.getDimension(R.styleable.CirclePageIndicator_circlePageradius,
                3 * context.getResources().getDisplayMetrics().density);
        a.recycle();
        mPaintPage.setStyle(Paint.Style.FILL);
        mPaintFill.setStyle(Paint.Style.FILL);
    }

    public void setCentered(boolean centered) {
        mCentered = centered;
        invalidate();
    }

    /**
     * Binds to the pager, leaving the previously bound one.
     */
    public void setViewPager(ViewPager view) {
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        mViewPager = view;
        // view must not be null; the previous pager stops notifying this view before the new one
        // is bound.
        mViewPager.addOnPageChangeListener(this);
        int count = getCount();
        // The modulo maps a looping pager's position to a real page: position 2503 with 5 pages
        // marks dot 3.
        mCurrentPage = count > 0 ? mViewPager.getCurrentItem() % count : 0;
        requestLayout();
        invalidate();
    }

    /**
     * Zero when no pager or adapter is bound, which makes onDraw draw nothing and onMeasure size
     * for padding only.
     */
    private int getCount() {
        if (mViewPager == null) {
            return 0;
        }
        PagerAdapter adapter = mViewPager.getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        int count = getCount();
        mCurrentPage = count > 0 ? position % count : 0;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        if (count == 0) {
            return;
        }
        // Dot centres sit 3 radii apart, which leaves a one-radius gap between dots of diameter
        // 2r.
        float threeRadius = mRadius * 3;
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2.0f;
        float x = getPaddingLeft() + mRadius;
        if (mCentered) {
            // The row spans count*3r - r, so the first centre shifts by half the leftover width:
            // for width 100, r 3 and 5 dots, (100-45+3)/2=29, putting the first centre at 32.
            x += ((getWidth() - getPaddingLeft() - getPaddingRight()) - count * threeRadius + mRadius) / 2.0f;
        }
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(x + i * threeRadius, y, mRadius, i == mCurrentPage ? mPaintFill : mPaintPage);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width;
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
            width = MeasureSpec.getSize(widthMeasureSpec);
        } else {
            int count = getCount();
            // The natural width is count diameters plus count-1 one-radius gaps, plus one pixel
            // against truncation; AT_MOST caps it at the parent's size.
            width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * mRadius + (count - 1) * mRadius + 1);
            if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST) {
                width = Math.min(width, MeasureSpec.getSize(widthMeasureSpec));
            }
        }
        int height;
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        } else {
            // The natural height fits one dot plus the padding and one pixel; AT_MOST caps it the
            // same way as the width.
            height = (int) (2 * mRadius + getPaddingTop() + getPaddingBottom() + 1);
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
                height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
            }
        }
        setMeasuredDimension(width, height);
    }
}
