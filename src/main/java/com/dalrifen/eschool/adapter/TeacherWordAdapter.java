/*
 * Lists students by name and lets the list be filtered. setSearchString switches the adapter
 * between the full inherited list and searchList, which holds the students whose names contain the
 * search text. getCount, getItem and getView all read currentList, so the ListView only sees
 * whichever list is active. notifyDataSetChanged is called after each switch.
 */
package com.dalrifen.eschool.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrifen.eschool.R;
import com.dalrifen.eschool.adapter.base.BaseAdapter;
import com.dalrifen.eschool.bean.StudentBean;
import com.dalrifen.eschool.util.ViewHolderUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 教师寄语列表
 *
 */
public class TeacherWordAdapter extends BaseAdapter<StudentBean> {

    /**
     * Points at either list or searchList, never at a copy of them.
     */
    private List<StudentBean> currentList = new ArrayList<StudentBean>();
    /**
     * This list is final and reused: each new search clears it before refilling it, so results
     * from an earlier search never remain.
     */
    private final List<StudentBean> searchList = new ArrayList<StudentBean>();
    private String searchString;

    public TeacherWordAdapter(Context ct, List<StudentBean> list) {
        super(ct, list);
        currentList = list;
    }

    public void setSearchString(String search) {
        searchString = search;
        if (TextUtils.isEmpty(searchString)) {
            currentList = list;
        } else {
            searchList.clear();
            currentList = searchList;
            initSearchData();
        }
        notifyDataSetChanged();
    }

    @Override
    public StudentBean getItem(int position) {
        return currentList.get(position);
    }

    @Override
    public int getCount() {
        return currentList.size();
    }

    private void initSearchData() {
        for (StudentBean sb : list) {
            // Matching uses case-sensitive String.contains, and null names are skipped. For
            // example, searching "an" keeps Jan but not Anna.
            if (sb.getName() != null && sb.getName().contains(searchString)) {
                searchList.add(sb);
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StudentBean sb = currentList.get(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.teacher_word_list_item, null);
        }
        // 学生姓名
        TextView name = ViewHolderUtil.get(convertView, R.id.teacher_word_item_name);
        name.setText(sb.getName());
        // 虚线
        View dashed = ViewHolderUtil.get(convertView, R.id.teacher_word_item_dashed);
        // The dashed divider is hidden only on the last row of the current list, so which row
        // hides it changes when the filter changes the count.
        if (position == currentList.size() - 1) {
            dashed.setVisibility(View.GONE);
        } else {
            dashed.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

}
