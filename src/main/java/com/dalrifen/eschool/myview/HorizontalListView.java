/*
 * Lays out every adapter row side by side as a child and scrolls by shifting their positions with
 * a pixel offset instead of the view's own scroll. Adapter changes only set mDataChanged and
 * request a layout, and onMeasure then rebuilds the rows through fillViews before measuring them.
 * onLayout works out the scroll limit and places the rows. Touch events go through
 * dispatchTouchEvent to the gesture detector. Drags move the offset directly through scrollToX.
 * Flings run the Scroller, which computeScroll steps frame by frame.
 */
package com.dalrifen.eschool.myview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * Horizontally scrolling list for short lists: every row is kept as a child. Item-click positions
 * are adapter indexes. With a wrap_content height it is as tall as its tallest row.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter mAdapter;
    private boolean mDataChanged;
    /**
     * Pixels scrolled from the left edge of the first row, kept within 0..mMaxX by scrollToX and
     * onLayout.
     */
    private int mOffsetX;
    /**
     * Total row width minus the inner width, or 0 when all rows fit; e.g. three 200px rows in a
     * 400px view without padding give 200.
     */
    private int mMaxX;
    private final Scroller mScroller;
    private final GestureDetector mGesture;

    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mDataChanged = true;
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    private final GestureDetector.SimpleOnGestureListener mOnGesture = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // Stops a running fling so the new touch takes over from where the rows are now.
            mScroller.forceFinished(true);
            // Asks the parent not to intercept the rest of this gesture, so a scrolling parent
            // cannot take the drag away.
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // distanceX is positive when the finger moves left, so adding it brings rows further
            // right into view.
            scrollToX(mOffsetX + (int) distanceX);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // The velocity is negated because a leftward fling (negative velocityX) must raise the
            // offset; the Scroller bounds keep it within 0..mMaxX.
            mScroller.fling(mOffsetX, 0, (int) -velocityX, 0, 0, mMaxX, 0, 0);
            postInvalidateOnAnimation();
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // The child index is the adapter position, because fillViews adds exactly one child
            // per row in adapter order.
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (e.getX() >= child.getLeft() && e.getX() < child.getRight()
                        && e.getY() >= child.getTop() && e.getY() < child.getBottom()) {
                    performItemClick(child, i, mAdapter.getItemId(i));
                    break;
                }
            }
            return true;
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mGesture = new GestureDetector(context, mOnGesture);
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataObserver);
        }
        // Scrolling restarts at the left; removing the rows here means the new adapter's getView
        // gets no old views to reuse.
        mOffsetX = 0;
        removeAllViewsInLayout();
        mDataChanged = true;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    /**
     * Rebuilds the rows, handing the old row at the same index to getView for reuse.
     */
    private void fillViews() {
        // The old rows are copied out before removal so they can be offered to getView as convert
        // views.
        int oldCount = getChildCount();
        View[] old = new View[oldCount];
        for (int i = 0; i < oldCount; i++) {
            old[i] = getChildAt(i);
        }
        removeAllViewsInLayout();
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        for (int i = 0; i < count; i++) {
            // Indexes past the old child count get null, so the adapter inflates new rows only
            // when the list grew.
            View child = mAdapter.getView(i, i < oldCount ? old[i] : null, this);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            if (lp == null) {
                lp = generateDefaultLayoutParams();
            }
            addViewInLayout(child, -1, lp, true);
        }
        mDataChanged = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Rows are rebuilt during measure so that they exist before being sized and laid out.
        if (mDataChanged) {
            fillViews();
        }
        int vPadding = getPaddingTop() + getPaddingBottom();
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            // An unspecified width lets each row take its natural width, since the rows are not
            // limited by the view's width; the height follows the parent's spec minus vertical
            // padding.
            child.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0, lp.width),
                    getChildMeasureSpec(heightMeasureSpec, vPadding, lp.height));
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // E.g. rows 120 and 150 tall with 10px padding give 160 when unspecified, and min(100,
        // 160) = 100 under AT_MOST 100; EXACTLY keeps the given size.
        if (heightMode == MeasureSpec.UNSPECIFIED) {
            height = maxHeight + vPadding;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            height = Math.min(height, maxHeight + vPadding);
        }
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int total = 0;
        for (int i = 0; i < getChildCount(); i++) {
            total += getChildAt(i).getMeasuredWidth();
        }
        // Recomputed on every layout so a new width or a changed row set moves the scroll limit.
        mMaxX = Math.max(0, total - (getWidth() - getPaddingLeft() - getPaddingRight()));
        // After the list shrinks, the offset is pulled back so the last row still ends at the
        // right edge.
        mOffsetX = Math.min(mOffsetX, mMaxX);
        positionChildren();
    }

    private void positionChildren() {
        // Starting left of the padding by the offset is what scrolls the rows; rows outside the
        // view are still laid out.
        int x = getPaddingLeft() - mOffsetX;
        int y = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
    }

    private void scrollToX(int x) {
        // Clamps to 0..mMaxX, so drags and flings past either end stop at the edge.
        mOffsetX = Math.max(0, Math.min(x, mMaxX));
        positionChildren();
        invalidate();
    }

    @Override
    public void computeScroll() {
        // Returns true while a fling is running; each frame moves the rows and schedules the next
        // frame until the Scroller finishes.
        if (mScroller.computeScrollOffset()) {
            scrollToX(mScroller.getCurrX());
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Children see the event first, and the gesture detector is fed every event even if a
        // child consumed it, so scrolling also works when the drag starts on a clickable row.
        boolean handled = super.dispatchTouchEvent(ev);
        handled |= mGesture.onTouchEvent(ev);
        return handled;
    }
}
