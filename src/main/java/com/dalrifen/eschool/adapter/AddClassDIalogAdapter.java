/*
 * Shows a list of strings where an item is drawn black when it is in the checked list and white
 * otherwise. Tapping an item adds it to that list or removes it, then redraws. The list is held by
 * reference, so whoever passed it in sees the selection as it changes. Until setCheckedList is
 * called, items are white and this code attaches no click listener.
 */
package com.dalrifen.eschool.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrifen.eschool.R;
import com.dalrifen.eschool.adapter.base.BaseAdapter;
import com.dalrifen.eschool.util.ViewHolderUtil;

import java.util.List;

public class AddClassDIalogAdapter extends BaseAdapter<String> {

    private List<String> checkedList;

    public AddClassDIalogAdapter(Context ct, List<String> list) {
        super(ct, list);
    }


    public void setCheckedList(List<String> checkedList) {
        this.checkedList = checkedList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final String text = list.get(position);
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.add_class_dialog_list_item, null);
        }

        final TextView name = ViewHolderUtil.get(view, R.id.add_class_dialog_list_item_name);
        // Reset to white on every bind because a recycled view keeps the colour of the item it
        // showed before.
        name.setTextColor(Color.WHITE);
        if (checkedList != null) {
            for (String temp : checkedList) {
                if (temp.equals(text)) {
                    name.setTextColor(Color.BLACK);
                    break;
                }
            }
            name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggle: remove drops the first equal entry, and add appends the item.
                    // notifyDataSetChanged then recolours every row.
                    if (checkedList.contains(text)) {
                        checkedList.remove(text);
                    } else {
                        checkedList.add(text);
                    }
                    notifyDataSetChanged();

                }
            });
        }
        name.setText(text);
        return view;
    }
}
