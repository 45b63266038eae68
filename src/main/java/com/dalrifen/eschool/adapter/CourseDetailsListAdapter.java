/*
 * Shows one text row per course detail entry, copying the bean's public name field into a recycled
 * or newly inflated row.
 */
package com.dalrifen.eschool.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrifen.eschool.R;
import com.dalrifen.eschool.adapter.base.BaseAdapter;
import com.dalrifen.eschool.bean.CourseDetailsBean;
import com.dalrifen.eschool.util.ViewHolderUtil;

import java.util.List;

/**
 * The ListView item adapter for course details.
 */

public class CourseDetailsListAdapter extends BaseAdapter<CourseDetailsBean> {

    /**
     * Holds the same Context as the inherited ct; getView here reads neither.
     */
    private Context mContext;

    /**
     * Create CourseDetailsListAdapter.
     *
     * @param ct   The Context object.
     * @param list The List for ListView item.
     */
    public CourseDetailsListAdapter(Context ct, List<CourseDetailsBean> list) {
        super(ct, list);
        mContext = ct;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CourseDetailsBean bean = list.get(position);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.course_detail_list_item, null);
        }

        TextView title = (TextView) ViewHolderUtil.get(convertView,
                R.id.course_details_item_content);
        title.setText(bean.name);

        return convertView;
    }
}
