/*
 * Shows menu dates with the selected one highlighted. A selected bean gets a visible background
 * image and white text, and any other bean gets a hidden background and grey text. Selection is
 * read from the beans, so whoever changes the flags must refresh the adapter.
 */
package com.dalrifen.eschool.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrifen.eschool.R;
import com.dalrifen.eschool.adapter.base.BaseAdapter;
import com.dalrifen.eschool.bean.DateBean;
import com.dalrifen.eschool.util.ViewHolderUtil;

import java.util.List;

/**
 * The ListView item adapter for food menu dates.
 */

public class FoodMenuDateAdapter extends BaseAdapter<DateBean> {

    /**
     * Create FoodMenuDateAdapter.
     *
     * @param ct   The Context object.
     * @param list The List for ListView item.
     */
    public FoodMenuDateAdapter(Context ct, List<DateBean> list) {
        super(ct, list);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DateBean bean = list.get(position);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.food_menu_date_item, null);
        }

        ImageView bg = (ImageView) ViewHolderUtil.get(convertView,
                R.id.food_menu_date_bg);

        TextView date = (TextView) ViewHolderUtil.get(convertView,
                R.id.food_menu_date_text);
        // Text and colour are set on every bind, so recycled rows never keep the previous
        // highlight.
        date.setText(bean.getDate());
        if (bean.isSelected()) {
            bg.setVisibility(View.VISIBLE);
            date.setTextColor(0xffffffff);
        } else {
            // INVISIBLE instead of GONE keeps the background's space, so selecting a date does not
            // shift the row.
            bg.setVisibility(View.INVISIBLE);
            date.setTextColor(0xff666666);
        }

        return convertView;
    }
}
