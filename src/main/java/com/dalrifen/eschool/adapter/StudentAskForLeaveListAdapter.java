/*
 * Builds a row for each of a student's leave requests. The row shows the leave type, the start and
 * end dates, the teacher's decision in a status color, and a date and time that depend on that
 * status. Each label is built from a prefix string with a suffix chosen by comparing the bean's
 * type or status with constants in AskForLeaveBean. The row is inflated only when no recycled view
 * is passed in.
 */
package com.dalrifen.eschool.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrifen.eschool.R;
import com.dalrifen.eschool.adapter.base.BaseAdapter;
import com.dalrifen.eschool.bean.AskForLeaveBean;
import com.dalrifen.eschool.util.ViewHolderUtil;

import java.util.List;

public class StudentAskForLeaveListAdapter extends BaseAdapter<AskForLeaveBean> {

    /**
     * Used to read the status colors. The string lookups use the inherited ct.
     */
    private Context mContext;

    public StudentAskForLeaveListAdapter(Context ct, List<AskForLeaveBean> list) {
        super(ct, list);
        mContext = ct;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        AskForLeaveBean bean = list.get(position);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.student_ask_for_leave_list_item, null);
        }

        TextView typeTv = ViewHolderUtil.get(convertView, R.id.student_afl_item_type);
        String type = ct.getString(R.string.qingjialeixing);
        // A type that matches none of the three constants leaves only the qingjialeixing prefix.
        if (bean.getType() == AskForLeaveBean.SICK_TYPE) {
            type += ct.getString(R.string.bingjia);
        } else if (bean.getType() == AskForLeaveBean.WORK_TYPE) {
            type += ct.getString(R.string.shijia);
        } else if (bean.getType() == AskForLeaveBean.OTHER_TYPE) {
            type += ct.getString(R.string.qita);
        }
        typeTv.setText(type);

        TextView startTimeTv = ViewHolderUtil.get(convertView, R.id.student_afl_item_start_time);
        // Adding the char ':' to the String puts a colon between the label and the formatted date.
        startTimeTv.setText(ct.getString(R.string.kaishishijian) + ':' + bean.getStartTime("yyyy.MM.dd"));

        TextView endTimeTv = ViewHolderUtil.get(convertView, R.id.student_afl_item_end_time);
        endTimeTv.setText(ct.getString(R.string.jieshushijian) + ':' + bean.getEndTime("yyyy.MM.dd"));

        TextView teacherOpinionTv = ViewHolderUtil.get(convertView, R.id.student_afl_item_teacher_opinion);
        String opinion = ct.getString(R.string.laoshi);
        // Each known status sets both the suffix and the text color. A status matching none of
        // them leaves only the laoshi prefix and sets no color, so a recycled view keeps the color
        // from its earlier row.
        if (bean.getStatus() == AskForLeaveBean.UNCHECKED) {
            opinion += ct.getString(R.string.shenhezhong);
            teacherOpinionTv.setTextColor(mContext.getColor(R.color.brown));
        } else if (bean.getStatus() == AskForLeaveBean.PASSED) {
            opinion += ct.getString(R.string.yishenhe);
            teacherOpinionTv.setTextColor(mContext.getColor(R.color.green_color_3dd950));
        } else if (bean.getStatus() == AskForLeaveBean.REFUSED) {
            opinion += ct.getString(R.string.yijujue);
            teacherOpinionTv.setTextColor(mContext.getColor(R.color.red_color_d8310a));
        }
        teacherOpinionTv.setText(opinion);

        TextView resultDateTv = ViewHolderUtil.get(convertView, R.id.student_afl_item_result_date);
        TextView resultTimeTv = ViewHolderUtil.get(convertView, R.id.student_afl_item_result_time);
        // A request still awaiting review shows its own time. Every other status, including
        // unknown values, shows the audit time. Date and time are formatted separately from the
        // same source.
        if (bean.getStatus() == AskForLeaveBean.UNCHECKED) {
            resultDateTv.setText(bean.getTime("yyyy.MM.dd"));
            resultTimeTv.setText(bean.getTime("HH:mm"));
        } else {
            resultDateTv.setText(bean.getAuditTime("yyyy.MM.dd"));
            resultTimeTv.setText(bean.getAuditTime("HH:mm"));
        }
        return convertView;
    }

}
