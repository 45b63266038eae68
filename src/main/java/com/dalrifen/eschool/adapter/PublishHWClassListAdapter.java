/*
 * Lists the class names chosen for publishing, plus one extra row at the end that acts as an add
 * button. getCount reports one more row than the list holds. getView treats the row at index
 * list.size() as that button and wires it to the listener given to the constructor. Tapping the
 * cancel icon on a name row removes that name from the list and redraws.
 */
package com.dalrifen.eschool.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrifen.eschool.R;
import com.dalrifen.eschool.adapter.base.BaseAdapter;
import com.dalrifen.eschool.util.ViewHolderUtil;

import java.util.List;

public class PublishHWClassListAdapter extends BaseAdapter<String> {

    /**
     * Supplied by the caller and attached only to the trailing add row.
     */
    private View.OnClickListener addClassListener;

    public PublishHWClassListAdapter(Context ct, List<String> list, View.OnClickListener listener) {
        super(ct, list);
        addClassListener = listener;
    }

    @Override
    public int getCount() {
        // Adds one row for the add button. For example, three class names give four rows, at
        // indexes 0 to 3.
        return super.getCount() + 1;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.publish_class_item, null);
        }

        View parentV = ViewHolderUtil.get(convertView, R.id.publish_class_item_parent);
        TextView className = ViewHolderUtil.get(convertView, R.id.publish_class_item_name);
        ImageView cancle = ViewHolderUtil.get(convertView, R.id.publish_class_item_cancle);

        // Index list.size() is one past the last name, so this is the add row. Both branches set
        // the click listener and the cancel icon's visibility, because a recycled view may have
        // been either kind of row before.
        if (position == list.size()) {//最后一个添加按钮
            className.setText(ct.getResources().getString(R.string.tianjiabanji));
            cancle.setVisibility(View.GONE);
            parentV.setOnClickListener(addClassListener);
        } else {
            String bean = list.get(position);
            // Clears any add listener left on a recycled view, so a tap on a name row does
            // nothing.
            parentV.setOnClickListener(null);

            className.setText(bean);

            className.setVisibility(View.VISIBLE);
            cancle.setVisibility(View.VISIBLE);

            cancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes by the position captured when the row was bound.
                    // notifyDataSetChanged then rebuilds the rows, so the add button moves up one
                    // place.
                    list.remove(position);
                    notifyDataSetChanged();
                }
            });
        }

        return convertView;
    }

}
