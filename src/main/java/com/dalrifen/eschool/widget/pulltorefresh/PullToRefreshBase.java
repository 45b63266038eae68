package com.dalrifen.eschool.widget.pulltorefresh;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.dalrifen.eschool.R;

/**
 * Holds a refreshable view. Dragging past its start (top) or end (bottom) and releasing after
 * REFRESH_DISTANCE_DP calls the OnRefreshListener2. The refresh indicator stays until
 * onRefreshComplete().
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** ptrMode flag values, the same as in attrs.xml. */
    private static final int MODE_PULL_FROM_START = 0x1;
    private static final int MODE_PULL_FROM_END = 0x2;
    private static final int MODE_BOTH = 0x3;

    /** The indicator moves half as far as the finger. */
    private static final float FRICTION = 2.0f;
    private static final int REFRESH_DISTANCE_DP = 60;

    protected T mRefreshableView;
    private OnRefreshListener2<T> mOnRefreshListener;
    private int mMode;
    private int mTouchSlop;
    private int mRefreshDistance;
    private float mInitialY;
    private boolean mIsBeingDragged;
    private boolean mPullFromStart;
    private int mPullDistance;
    private boolean mIsRefreshing;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
        // Every screen pages on pull-up, so both directions are the default.
        mMode = a.getInt(R.styleable.PullToRefresh_ptrMode, MODE_BOTH);
        a.recycle();
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mRefreshDistance = (int) (REFRESH_DISTANCE_DP * context.getResources().getDisplayMetrics().density + 0.5f);
        mRefreshableView = createRefreshableView(context, attrs);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    /** Shows the indicator at the start or end, distance px tall. */
    protected abstract void onPull(boolean fromStart, int distance, boolean releaseToRefresh);

    protected abstract void onRefreshing(boolean fromStart);

    /** Hides both indicators. */
    protected abstract void onReset();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener = listener;
    }

    /**
     * Shows the start indicator and calls onPullDownToRefresh, as a pull-down does.
     */
    public final void setRefreshing() {
        if (!mIsRefreshing) {
            startRefreshing(true);
        }
    }

    /**
     * Hides the indicator. Nothing happens when no refresh is running.
     */
    public final void onRefreshComplete() {
        if (mIsRefreshing) {
            mIsRefreshing = false;
            onReset();
        }
    }

    private void startRefreshing(boolean fromStart) {
        mIsRefreshing = true;
        onRefreshing(fromStart);
        if (mOnRefreshListener != null) {
            if (fromStart) {
                mOnRefreshListener.onPullDownToRefresh(this);
            } else {
                mOnRefreshListener.onPullUpToRefresh(this);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mMode == 0 || mIsRefreshing) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = ev.getY();
                mIsBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                checkDragStart(ev.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                break;
            default:
                break;
        }
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mMode == 0 || mIsRefreshing) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Reached when no child took the touch, e.g. an empty list.
                mInitialY = ev.getY();
                mIsBeingDragged = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                checkDragStart(ev.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    mIsBeingDragged = false;
                    if (ev.getAction() == MotionEvent.ACTION_UP && mPullDistance >= mRefreshDistance) {
                        startRefreshing(mPullFromStart);
                    } else {
                        onReset();
                    }
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    /**
     * Starts a drag once the finger moved past the touch slop toward an edge the view is at, then
     * updates the indicator.
     */
    private void checkDragStart(float y) {
        float dy = y - mInitialY;
        if (!mIsBeingDragged && Math.abs(dy) > mTouchSlop) {
            if (dy > 0 && (mMode & MODE_PULL_FROM_START) != 0 && isReadyForPullStart()) {
                mIsBeingDragged = true;
                mPullFromStart = true;
            } else if (dy < 0 && (mMode & MODE_PULL_FROM_END) != 0 && isReadyForPullEnd()) {
                mIsBeingDragged = true;
                mPullFromStart = false;
            }
        }
        if (mIsBeingDragged) {
            float d = mPullFromStart ? dy : -dy;
            mPullDistance = Math.max(0, Math.round(d / FRICTION));
            onPull(mPullFromStart, mPullDistance, mPullDistance >= mRefreshDistance);
        }
    }

    public interface OnRefreshListener2<V extends View> {

        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }
}
