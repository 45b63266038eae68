package com.dalrifen.eschool.adapter.base;

import android.content.Context;
import android.view.LayoutInflater;

import java.util.List;

/**
 * ListView适配器的基类。The caller's list object is kept itself (no copy), so a caller that
 * changes its list only needs notifyDataSetChanged(). The list may be null.
 */
public abstract class BaseAdapter<T> extends android.widget.BaseAdapter {
    protected List<T> list;
    protected Context ct;
    protected LayoutInflater inflater;

    public BaseAdapter(Context ct, List<T> list) {
        this.ct = ct;
        this.list = list;
        this.inflater = LayoutInflater.from(ct);
    }

    public List<T> getData() {
        return list;
    }

    /**
     * Replaces the list and refreshes.
     */
    public void setData(List<T> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
