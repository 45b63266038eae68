/*
 * Binds homework awaiting correction into list rows, showing a month.day date, the class name, the
 * info text as the title, and a count line made of a resource prefix followed by
 * supportCount/totalCount. Row views come from ViewHolderUtil on either a recycled or a freshly
 * inflated layout.
 */
package com.dalrifen.eschool.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrifen.eschool.R;
import com.dalrifen.eschool.adapter.base.BaseAdapter;
import com.dalrifen.eschool.bean.HomeworkBean;
import com.dalrifen.eschool.util.ViewHolderUtil;

import java.util.List;

/**
 * The ListView item adapter for homework to correct.
 */

public class CorrectHomeworkListAdapter extends BaseAdapter<HomeworkBean> {


    /**
     * Create CorrectHomeworkListAdapter.
     *
     * @param ct   The Context object.
     * @param list The List for ListView item.
     */
    public CorrectHomeworkListAdapter(Context ct, List<HomeworkBean> list) {
        super(ct, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The list is inherited from BaseAdapter, and position indexes it directly.
        HomeworkBean bean = list.get(position);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.correct_homework_item, null);
        }

        TextView time = (TextView) ViewHolderUtil.get(convertView,
                R.id.correct_hw_item_time);
        time.setText(bean.getTime("MM.dd"));

        TextView className = (TextView) ViewHolderUtil.get(convertView,
                R.id.correct_hw_item_class);
        className.setText(bean.getClassName());

        TextView title = (TextView) ViewHolderUtil.get(convertView,
                R.id.correct_hw_item_title);
        title.setText(bean.getInfo());

        TextView count = (TextView) ViewHolderUtil.get(convertView,
                R.id.correct_hw_item_count);
        // Example: supportCount 12 and totalCount 30 give the prefix followed by "12/30".
        count.setText(ct.getResources().getString(R.string.yijiao)+
                bean.getSupportCount()+"/"+bean.getTotalCount());

        return convertView;
    }
}
