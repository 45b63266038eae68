/*
 * Shows one row per student in a teacher's homework list: the student name, a coloured status
 * label and the time formatted with the pattern MM.dd HH:mm. getView maps the bean's status string
 * to one of four label strings, each with its own ARGB colour.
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
 * 教师作业管理列表
 *
 */
public class TeacherHomeworkManagerListAdapter extends BaseAdapter<HomeworkBean> {

    public TeacherHomeworkManagerListAdapter(Context ct, List<HomeworkBean> list) {
        super(ct, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HomeworkBean hb = list.get(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.teacher_hw_manager_item, parent, false);
        }
        TextView name = ViewHolderUtil.get(convertView, R.id.teacher_hwm_item_name);
        name.setText(hb.getStudentName());
        TextView state = ViewHolderUtil.get(convertView, R.id.teacher_hwm_item_state);
        // Status is compared as a string with the constant on the left, so a null status matches
        // no branch and throws nothing. Any value other than 0, -1, 1 or 2 leaves the label's text
        // and colour untouched.
        String status = hb.getStatus();
        if ("0".equals(status)) { // 已提交
            state.setText(ct.getString(R.string.yitijiao));
            // Colours are ARGB ints with alpha ff, so they are fully opaque. 0xfff23150 is shared
            // by the -1 and 2 states.
            state.setTextColor(0xffffc931);
        } else if ("-1".equals(status)) {// 未提交
            state.setText(ct.getString(R.string.weitijia));
            state.setTextColor(0xfff23150);
        } else if ("1".equals(status)) {// 老师点了通过
            state.setText(ct.getString(R.string.tongguo));
            state.setTextColor(0xff00b6c9);
        } else if ("2".equals(status)) {// 老师认为需要修改
            state.setText(ct.getString(R.string.weitongguo));
            state.setTextColor(0xfff23150);
        }
        TextView time = ViewHolderUtil.get(convertView, R.id.teacher_hwm_item_time);
        // The pattern is passed to HomeworkBean.getSupportTime, which produces the time text shown
        // here.
        time.setText(hb.getSupportTime("MM.dd HH:mm"));
        return convertView;
    }
}
