/*
 * Lists a teacher's classes with school name, class name and student count. Each row has a delete
 * control that only shows a message. getView binds one ClassBean per row and reuses convertView
 * when one is given.
 */
package com.dalrifen.eschool.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrifen.eschool.R;
import com.dalrifen.eschool.adapter.base.BaseAdapter;
import com.dalrifen.eschool.bean.ClassBean;
import com.dalrifen.eschool.util.T;
import com.dalrifen.eschool.util.ViewHolderUtil;

import java.util.List;

/**
 * 教师我的班级列表
 *
 */
public class TeacherMyClassAdapter extends BaseAdapter<ClassBean> {

    public TeacherMyClassAdapter(Context ct, List<ClassBean> list) {
        super(ct, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ClassBean cb = list.get(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.my_class_item, null);
        }
        TextView schoolName = ViewHolderUtil.get(convertView, R.id.my_class_item_school_name);
        schoolName.setText(cb.getSchoolName());
        TextView className = ViewHolderUtil.get(convertView, R.id.my_class_item_class_name);
        className.setText(cb.getName());
        TextView studentCount = ViewHolderUtil.get(convertView, R.id.my_class_item_student_count);
        // Prepending an empty string turns the count into text before setText receives it.
        studentCount.setText("" + cb.getStudentCount());
        View delete = ViewHolderUtil.get(convertView, R.id.my_class_item_delete);
        // The listener is set on every bind. It reads nothing from the bean, so every row shows
        // the same message and no list data changes.
        delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 班级只能由管理员删除，这里只做提示
                T.showShort(ct.getString(R.string.qinglianxiguanliyuan));
            }
        });
        return convertView;
    }

}
