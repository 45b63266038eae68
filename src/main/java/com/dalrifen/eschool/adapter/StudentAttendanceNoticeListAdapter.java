/*
 * Binds each attendance record to a list row that shows its date, an arrival block and a leaving
 * block. getView takes the record at the position from the inherited list and inflates the row
 * layout only when no recycled view is given. It looks up the child views through ViewHolderUtil.
 * Each block is shown only when its time is present, and the time text gets a suffix chosen from
 * the first entry of the matching status array.
 */
package com.dalrifen.eschool.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrifen.eschool.R;
import com.dalrifen.eschool.adapter.base.BaseAdapter;
import com.dalrifen.eschool.bean.AttendanceBean;
import com.dalrifen.eschool.util.ViewHolderUtil;

import java.util.List;

/**
 * 学生上课通告列表
 *
 */
public class StudentAttendanceNoticeListAdapter extends BaseAdapter<AttendanceBean> {

    /**
     * Hands the context and list to BaseAdapter, whose ct, list and inflater fields getView relies
     * on.
     */
    public StudentAttendanceNoticeListAdapter(Context ct, List<AttendanceBean> list) {
        super(ct, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final AttendanceBean tb = list.get(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.attendance_notice_item, parent, false);
        }
        View inParent = ViewHolderUtil.get(convertView, R.id.attendance_notice_item_in_parent);
        View outParent = ViewHolderUtil.get(convertView, R.id.attendance_notice_item_out_parent);
        TextView date = ViewHolderUtil.get(convertView, R.id.attendance_notice_item_date);
        TextView inTime = ViewHolderUtil.get(convertView, R.id.attendance_notice_item_in_time);
        TextView outTime = ViewHolderUtil.get(convertView, R.id.attendance_notice_item_out_time);
        TextView inPosition = ViewHolderUtil.get(convertView, R.id.attendance_notice_item_in_position);
        TextView outPosition = ViewHolderUtil.get(convertView, R.id.attendance_notice_item_out_position);

        date.setText(tb.timeFlag);
        String yes = ct.getString(R.string.zhengchangdaka);
        String chidao = ct.getString(R.string.chidaodaka);
        String zaotui = ct.getString(R.string.zaotuidaka);

        // A time that is empty or the literal text "null" counts as absent, so the block is set to
        // GONE. The else branches are needed because a recycled row may have shown this block for
        // another record.
        if (!TextUtils.isEmpty(tb.inTime) && !"null".equals(tb.inTime)) {
            inParent.setVisibility(View.VISIBLE);
            // Only comeStatus[0] is read. When it equals AttendanceBean.OK the zhengchangdaka
            // string is appended, otherwise chidaodaka, so 08:10 with a non-OK status shows 08:10
            // followed by the chidaodaka text.
            inTime.setText(tb.inTime + (tb.comeStatus[0] == AttendanceBean.OK ? yes : chidao));
            inPosition.setText(tb.inPosition);
        } else {
            inParent.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(tb.outTime) && !"null".equals(tb.outTime)) {
            outParent.setVisibility(View.VISIBLE);
            // Leaving follows the same rule using goStatus[0], with zaotuidaka for any value other
            // than OK.
            outTime.setText(tb.outTime + (tb.goStatus[0] == AttendanceBean.OK ? yes : zaotui));
            outPosition.setText(tb.outPosition);
        } else {
            outParent.setVisibility(View.GONE);
        }
        return convertView;
    }
}
