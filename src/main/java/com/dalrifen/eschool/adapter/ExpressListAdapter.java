/*
 * A RecyclerView adapter for shipment tracking steps, where each ExpressBean becomes a row with
 * status and time text. Only the row at position 0 shows the marker circle. View types other than
 * TYPE_ITEM are created by RecyclerBaseAdapter, and holders that are not the local ViewHolder are
 * bound by it too. When hasFooter is set, the count adds one position past the list for that
 * base-handled row.
 */
package com.dalrifen.eschool.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrifen.eschool.R;
import com.dalrifen.eschool.adapter.base.RecyclerBaseAdapter;
import com.dalrifen.eschool.bean.ExpressBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The RecyclerView adapter for express items.
 */

public class ExpressListAdapter extends RecyclerBaseAdapter {

    /**
     * The constructor replaces this empty list with the caller's list object, so later changes by
     * the caller show after a notify.
     */
    private List<ExpressBean> list = new ArrayList<>();
    private Activity mActivity;


    public ExpressListAdapter(List<ExpressBean> list, Activity activity) {
        this.list = list;
        mActivity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        // a content item; other view types are handled by the base adapter
        if (viewType == TYPE_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.express_item_content, parent, false);
            holder = new ViewHolder(v);
        } else
            holder = super.onCreateViewHolder(parent, viewType);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder h, int position) {

        if(h instanceof ViewHolder){
            ViewHolder holder = (ViewHolder)h;
            // Indexing by position works only if content holders are bound to positions below
            // list.size().
            ExpressBean bean = list.get(position);
            holder.statusTv.setText(bean.status);
            holder.timeTv.setText(bean.time);

            // Both branches set visibility, so a holder recycled from the top row loses its
            // circle.
            if(position == 0) holder.circle.setVisibility(View.VISIBLE);
            else holder.circle.setVisibility(View.GONE);

        }else{
            super.onBindViewHolder(h, position);
        }
    }

    @Override
    public int getItemCount() {
        // Example: 4 beans with a footer give 5 positions.
        return hasFooter ? list.size() + 1 : list.size();
    }


    /**
     * Looks up the row's views once when the holder is created, so binding needs no further
     * findViewById calls.
     */
    static class ViewHolder extends RecyclerView.ViewHolder{

        View line;
        View circle;
        TextView statusTv;
        TextView timeTv;

        public ViewHolder(View itemView) {
            super(itemView);
            statusTv = (TextView)itemView.findViewById(R.id.express_item_status);
            timeTv = (TextView)itemView.findViewById(R.id.express_item_time);
            circle = itemView.findViewById(R.id.express_item_first_circle);
        }
    }
}
