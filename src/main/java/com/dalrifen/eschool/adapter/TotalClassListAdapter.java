/*
 * Backs an expandable list where each group is a grade and each child is a row of up to four class
 * names. Grades and classes live in static lists shared by every instance, and mClassList.get(i)
 * holds the classes of grade i. Because of that pairing, both lists must stay the same length.
 * getChildrenCount turns a grade's class count into a row count, and getChildView fills the four
 * TextViews of a row from that grade's list.
 */
package com.dalrifen.eschool.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.dalrifen.eschool.R;
import com.dalrifen.eschool.util.ViewHolderUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 教师总班级列表模块，用于传阅引导图的总班级选择Dialog的展示
 *
 */
public class TotalClassListAdapter extends BaseExpandableListAdapter {

    private LayoutInflater mLayoutInflater;
    private Context mContext;
    /**
     * These lists are static, so every adapter instance reads and shows the same data.
     */
    private static final List<String> mGradeList = new ArrayList<String>();
    private static final List<List<String>> mClassList = new ArrayList<List<String>>();

    public TotalClassListAdapter(Context c) {
        mContext = c;
        mLayoutInflater = LayoutInflater.from(c);
    }

    @Override
    public int getGroupCount() {
        return mGradeList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // This is ceiling division by four: 9 classes give (9+3)/4 = 3 rows, 8 give 2, and 0 give
        // 0.
        return (mClassList.get(groupPosition).size() + 3) / 4;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mGradeList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mClassList.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are just positions, which matches hasStableIds returning false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
            View convertView, ViewGroup parent) {
        if (null == convertView) {
            convertView = mLayoutInflater.inflate(
                R.layout.total_class_dialog_parent_item, null);
        }
        TextView tv = ViewHolderUtil.get(convertView,
            R.id.total_class_dialog_parent_item_text);
        tv.setText(mGradeList.get(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent) {
        if (null == convertView) {
            convertView = mLayoutInflater.inflate(
                R.layout.total_class_dialog_child_item, null);
        }
        // All four cells start INVISIBLE, which keeps their space, so a recycled row cannot keep
        // names from another row.
        TextView[] tv = new TextView[4];
        List<String> list = mClassList.get(groupPosition);
        tv[0] = ViewHolderUtil.get(convertView,
            R.id.total_class_dialog_child_item_tv1);
        tv[0].setVisibility(View.INVISIBLE);
        tv[1] = ViewHolderUtil.get(convertView,
            R.id.total_class_dialog_child_item_tv2);
        tv[1].setVisibility(View.INVISIBLE);
        tv[2] = ViewHolderUtil.get(convertView,
            R.id.total_class_dialog_child_item_tv3);
        tv[2].setVisibility(View.INVISIBLE);
        tv[3] = ViewHolderUtil.get(convertView,
            R.id.total_class_dialog_child_item_tv4);
        tv[3].setVisibility(View.INVISIBLE);
        // 每行最多显示4个班级
        for (int i = 0 + childPosition * 4; i < list.size() && i < childPosition * 4 + 4; i++) {
            tv[i % 4].setText(list.get(i));
            tv[i % 4].setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows report themselves as not selectable.
        return false;
    }
}
