/*
 * Lists training entries by name with a 1-based row number and two background colours that
 * alternate by row.
 */
package com.dalrifen.eschool.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrifen.eschool.R;
import com.dalrifen.eschool.adapter.base.BaseAdapter;
import com.dalrifen.eschool.bean.BlackTrainingBean;
import com.dalrifen.eschool.util.ViewHolderUtil;

import java.util.List;

public class BlackTrainingListAdapter extends BaseAdapter<BlackTrainingBean> {
    public BlackTrainingListAdapter(Context ct, List<BlackTrainingBean> list) {
        super(ct, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BlackTrainingBean bean = list.get(position);
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.black_training_item, null);
        }

        TextView name = ViewHolderUtil.get(view, R.id.black_training_item_name);
        name.setText(bean.name);
        TextView num = ViewHolderUtil.get(view, R.id.black_training_item_num);
        // Position starts at 0, so the first row shows "1". Concatenating with "" turns the int
        // into text.
        num.setText("" + (position + 1));

        // Even positions (0, 2, …) are white and odd ones get the fixed ARGB colour. Both branches
        // set a colour so recycled rows never keep the old one.
        if (position % 2 == 0) {
            view.setBackgroundColor(Color.WHITE);
        } else {
            view.setBackgroundColor(0xfffff797);
        }
        return view;
    }
}
