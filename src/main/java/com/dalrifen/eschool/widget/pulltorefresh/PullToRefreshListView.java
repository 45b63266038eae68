/*
 * Puts a ListView in the pull-to-refresh base and draws its indicators with two inflated loading
 * views, one in a header row and one in a footer row of the list. The base asks the ready checks
 * when a drag starts, then calls onPull while the finger moves, onRefreshing on a release past the
 * distance and onReset to hide them. Each of these only sets the height, text and progress of a
 * loading view, and moves the selection so the view in use stays in sight.
 */
package com.dalrifen.eschool.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrifen.eschool.R;

/**
 * ListView with pull-to-refresh. The indicators sit in a header row and a footer row of the list,
 * so item-click positions are the adapter index + 1.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    /**
     * Neither field has an initializer: both are set in createRefreshableView, which the super
     * constructor calls, and an initializer would run after it and overwrite them with null.
     */
    private View mHeaderLoading;
    private View mFooterLoading;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        // The XML attributes (divider, selector...) apply to the list too.
        ListView lv = new ListView(context, attrs);
        lv.setId(android.R.id.list);
        // Inflated with the frame as parent, the loading view gets FrameLayout.LayoutParams, the
        // type showLoading casts to; the frame stays a list row while the view inside is GONE.
        FrameLayout headerFrame = new FrameLayout(context);
        mHeaderLoading = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header_vertical, headerFrame, false);
        mHeaderLoading.setVisibility(View.GONE);
        headerFrame.addView(mHeaderLoading);
        // The header cannot be selected. Header and footer exist before setAdapter, so ListView
        // wraps the adapter given later, and getAdapter() then counts these two rows too.
        lv.addHeaderView(headerFrame, null, false);
        FrameLayout footerFrame = new FrameLayout(context);
        mFooterLoading = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header_vertical, footerFrame, false);
        mFooterLoading.setVisibility(View.GONE);
        footerFrame.addView(mFooterLoading);
        lv.addFooterView(footerFrame, null, false);
        return lv;
    }

    public void setAdapter(ListAdapter adapter) {
        mRefreshableView.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mRefreshableView.setOnItemClickListener(listener);
    }

    @Override
    protected boolean isReadyForPullStart() {
        ListAdapter adapter = mRefreshableView.getAdapter();
        if (adapter == null || adapter.isEmpty()) {
            return true;
        }
        // Position 0 is the header; with its view GONE the first item may be first at position 1,
        // so both count, and a first-child top at 0 or lower means nothing is scrolled off the
        // top.
        if (mRefreshableView.getFirstVisiblePosition() <= 1) {
            View first = mRefreshableView.getChildAt(0);
            if (first != null) {
                return first.getTop() >= 0;
            }
        }
        return false;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ListAdapter adapter = mRefreshableView.getAdapter();
        if (adapter == null || adapter.isEmpty()) {
            return true;
        }
        int lastVisible = mRefreshableView.getLastVisiblePosition();
        // The wrapped count includes header and footer: with 10 items it is 12, so lastVisible
        // must be 10, the last item, or 11, the footer, and that row must end within the list's
        // height.
        if (lastVisible >= adapter.getCount() - 2) {
            View last = mRefreshableView.getChildAt(lastVisible - mRefreshableView.getFirstVisiblePosition());
            if (last != null) {
                return last.getBottom() <= mRefreshableView.getHeight();
            }
        }
        return false;
    }

    @Override
    protected void onPull(boolean fromStart, int distance, boolean releaseToRefresh) {
        String text;
        if (fromStart) {
            text = releaseToRefresh ? "松开刷新" : "下拉刷新";
        } else {
            text = releaseToRefresh ? "松开加载更多" : "上拉加载更多";
        }
        showLoading(fromStart ? mHeaderLoading : mFooterLoading, distance, text, false);
        // The footer grows with the pull, so selecting the last position, the footer, keeps it in
        // sight.
        if (!fromStart) {
            mRefreshableView.setSelection(mRefreshableView.getCount() - 1);
        }
    }

    @Override
    protected void onRefreshing(boolean fromStart) {
        View loading = fromStart ? mHeaderLoading : mFooterLoading;
        showLoading(loading, FrameLayout.LayoutParams.WRAP_CONTENT, fromStart ? "正在刷新..." : "正在加载...", true);
        if (fromStart) {
            mRefreshableView.setSelection(0);
        } else {
            mRefreshableView.setSelection(mRefreshableView.getCount() - 1);
        }
    }

    @Override
    protected void onReset() {
        mHeaderLoading.setVisibility(View.GONE);
        mFooterLoading.setVisibility(View.GONE);
    }

    private void showLoading(View loading, int height, String text, boolean progress) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) loading.getLayoutParams();
        lp.height = height;
        loading.setLayoutParams(lp);
        loading.setVisibility(View.VISIBLE);
        ((TextView) loading.findViewById(R.id.pull_to_refresh_text)).setText(text);
        loading.findViewById(R.id.pull_to_refresh_progress).setVisibility(progress ? View.VISIBLE : View.GONE);
    }
}
