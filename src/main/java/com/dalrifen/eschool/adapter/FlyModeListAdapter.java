/*
 * Lists fly mode schedules as rows with weekday names, a start-end time range and an enable
 * switch. When the end time value is not greater than the start, a resource string is placed
 * before the end time. Switch clicks go to the caller's listener, and the bean is tagged on the
 * switch and on the row parent so the listener can find the entry.
 */
package com.dalrifen.eschool.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.dalrifen.eschool.R;
import com.dalrifen.eschool.adapter.base.BaseAdapter;
import com.dalrifen.eschool.bean.FlyModeBean;
import com.dalrifen.eschool.util.Constant;
import com.dalrifen.eschool.util.ViewHolderUtil;

import java.util.List;

/**
 * The ListView item adapter for fly mode entries.
 */

public class FlyModeListAdapter extends BaseAdapter<FlyModeBean> {

    private View.OnClickListener mOnClickListener;

    /**
     * Create FlyModeListAdapter.
     *
     * @param ct   The Context object.
     * @param list The List for ListView item.
     */
    public FlyModeListAdapter(Context ct, List<FlyModeBean> list,
                              View.OnClickListener l) {
        super(ct, list);
        mOnClickListener = l;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FlyModeBean bean = list.get(position);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.fly_mode_item, null);
        }

        StringBuilder sb = new StringBuilder();
        // Each int indexes WEEK_NAME_LIST, and two spaces go before every name but the first; for
        // example [1, 3] gives name 1, two spaces, then name 3. An empty week list leaves the text
        // empty.
        for (int i : bean.getWeekList()) {
            if (sb.length() > 0) {
                sb.append("  " + Constant.WEEK_NAME_LIST[i]);
            } else {
                sb.append(Constant.WEEK_NAME_LIST[i]);
            }
        }
        TextView week = (TextView) ViewHolderUtil.get(convertView,
                R.id.fly_mode_item_week);
        week.setText(sb);

        TextView time = (TextView) ViewHolderUtil.get(convertView,
                R.id.fly_mode_item_time);
        String t = bean.getStartTime("HH:mm")+"-";
        // Compares the raw time values. Example: start 22:00 and end 06:00 give "22:00-", the
        // resource string, then "06:00". Equal times also take this branch.
        if(bean.getEndTime() <= bean.getStartTime()){
            t += ct.getResources().getString(R.string.ciri)+bean.getEndTime("HH:mm");
        }else{
            t += bean.getEndTime("HH:mm");
        }
        time.setText(t);

        Switch sw = (Switch) ViewHolderUtil.get(convertView,
                R.id.fly_mode_item_sw);
        // Set in both branches so a recycled row doesn't keep the old checked state.
        if (bean.isEnable()) sw.setChecked(true);
        else sw.setChecked(false);
        sw.setOnClickListener(mOnClickListener);
        sw.setTag(bean);

        View v = ViewHolderUtil.get(convertView,
                R.id.fly_mode_item_parent);
        v.setTag(bean);

        return convertView;
    }
}
