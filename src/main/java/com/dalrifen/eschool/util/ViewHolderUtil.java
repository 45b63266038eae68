/*
 * Finds the child views of a list row once and caches them by id in a SparseArray stored as the
 * row's tag, so later calls skip findViewById.
 */
package com.dalrifen.eschool.util;

import android.util.SparseArray;
import android.view.View;

/**
 * ViewHolder，子view缓存在convertView的tag里
 */
public class ViewHolderUtil {

    @SuppressWarnings("unchecked")
    public static <V extends View> V get(View convertView, int id) {
        Object tag = convertView.getTag();
        // Some rows put their own tag on the row view; then nothing is cached.
        if (tag != null && !(tag instanceof SparseArray)) {
            return (V) convertView.findViewById(id);
        }
        SparseArray<View> holder = (SparseArray<View>) tag;
        if (holder == null) {
            holder = new SparseArray<View>();
            convertView.setTag(holder);
        }
        View child = holder.get(id);
        if (child == null) {
            child = convertView.findViewById(id);
            // An id that is not found caches null, so it is searched again on the next call.
            holder.put(id, child);
        }
        return (V) child;
    }
}
