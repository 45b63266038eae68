/*
 * Provides a RecyclerView adapter base that adds a load-more footer row after the list items and
 * shows one of three loading states in it. getItemViewType marks the last position as the footer
 * while hasFooter is set. onCreateViewHolder inflates the footer layout for that type, and
 * onBindViewHolder sets the spinner, loading text and end text from loadState. Subclasses supply
 * the item rows and the count, and that count must include the footer row. setLoadState stores a
 * new state and refreshes the list so the footer is bound again.
 */
package com.dalrifen.eschool.adapter.base;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalrifen.eschool.R;

/**
 * 下拉加载更多的适配器
 */
public class RecyclerBaseAdapter extends RecyclerView.Adapter {
    /**
     * 正在加载
     */
    public static final int LOADING = 1;
    /**
     * 加载完成
     */
    public static final int LOADING_COMPLETE = 2;
    /**
     * 加载全部完成
     */
    public static final int LOADING_END = 3;

    /**
     * Defaults to true, so the last position counts as the footer unless a caller turns it off
     * with setHasFooter.
     */
    protected boolean hasFooter = true;
    protected final int TYPE_ITEM = 1;
    protected final int TYPE_FOOTER = 2;
    /**
     * Starts at LOADING, so a new footer shows the spinner and loading text until setLoadState is
     * called.
     */
    protected int loadState = LOADING;

    public void setHasFooter(boolean hasFooter) {
        this.hasFooter = hasFooter;
    }

    @Override
    public int getItemViewType(int position) {
        if (!hasFooter) {
            return TYPE_ITEM;
        }
        // For example, when getItemCount returns 11, position 10 is the footer and positions 0 to
        // 9 are items.
        if (position + 1 == getItemCount()) {
            return TYPE_FOOTER;
        }
        return TYPE_ITEM;
    }

    public void setLoadState(int state) {
        loadState = state;
        // notifyDataSetChanged rebinds every visible row, not only the footer.
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.load_more_item_content, parent, false);
            return new FootViewHolder(view);
        }
        // Item view types get no holder here, so a subclass must override this method and hand the
        // footer type back to it.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FootViewHolder) {
            FootViewHolder footViewHolder = (FootViewHolder) holder;
            // A state other than the three constants matches no case, so a recycled footer keeps
            // the visibilities from its last bind.
            switch (loadState) {
                case LOADING: // 正在加载
                    footViewHolder.pbLoading.setVisibility(View.VISIBLE);
                    footViewHolder.tvLoading.setVisibility(View.VISIBLE);
                    footViewHolder.llEnd.setVisibility(View.GONE);
                    break;
                case LOADING_COMPLETE: // 加载完成
                    // INVISIBLE keeps the spinner and text space in the layout, while LOADING_END
                    // uses GONE, which removes it.
                    footViewHolder.pbLoading.setVisibility(View.INVISIBLE);
                    footViewHolder.tvLoading.setVisibility(View.INVISIBLE);
                    footViewHolder.llEnd.setVisibility(View.GONE);
                    break;
                case LOADING_END: // 加载到底
                    footViewHolder.pbLoading.setVisibility(View.GONE);
                    footViewHolder.tvLoading.setVisibility(View.GONE);
                    footViewHolder.llEnd.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    @Override
    public int getItemCount() {
        // The base has no items, so a subclass must override this and count its items plus one
        // when hasFooter is set.
        return 0;
    }

    /**
     * Looks up the three footer views once by id when the holder is created, so binding only
     * changes their visibility.
     */
    protected class FootViewHolder extends RecyclerView.ViewHolder {
        ProgressBar pbLoading;
        TextView tvLoading;
        TextView llEnd;

        FootViewHolder(View itemView) {
            super(itemView);
            pbLoading = (ProgressBar) itemView.findViewById(R.id.loadmore_item_loading);
            tvLoading = (TextView) itemView.findViewById(R.id.loadmore_item_content);
            llEnd = (TextView) itemView.findViewById(R.id.loadmore_item_end);
        }
    }
}
