/*
 * Renders leave requests. Each row shows the name, a type label, and a status label with its own
 * colour. The type label is a shared prefix string followed by the text for that type. The date
 * depends on the status: unchecked requests show the submission time, and passed or refused ones
 * show the audit time, both formatted as yyyy.MM.dd.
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

public class AskForLeaveListAdapter extends BaseAdapter<AskForLeaveBean> {
    private Context mContext;

    public AskForLeaveListAdapter(Context ct, List<AskForLeaveBean> list) {
        super(ct, list);
        this.mContext = ct;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AskForLeaveBean bean = list.get(position);
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.ask_for_leave_item, null);
        }

        TextView time = ViewHolderUtil.get(view, R.id.ask_for_leave_item_time);
        TextView name = ViewHolderUtil.get(view, R.id.ask_for_leave_item_name);
        name.setText(bean.getName());

        TextView type = ViewHolderUtil.get(view, R.id.ask_for_leave_item_type);
        // The prefix is read once here and joined to whichever type text matches below.
        String temp = mContext.getResources().getString(R.string.qingjialeixing);
        // A type that matches none of the three constants leaves the label as it was, so a
        // recycled view keeps the previous row's text.
        if (bean.getType() == AskForLeaveBean.WORK_TYPE) { //事假1
            type.setText(temp + mContext.getResources().getString(R.string.shijia));
        } else if (bean.getType() == AskForLeaveBean.SICK_TYPE) { //病假2
            type.setText(temp + mContext.getResources().getString(R.string.bingjia));
        } else if (bean.getType() == AskForLeaveBean.OTHER_TYPE) { //其他9
            type.setText(temp + mContext.getResources().getString(R.string.qita));
        }

        TextView status = ViewHolderUtil.get(view, R.id.ask_for_leave_item_status);
        // The status picks the label text, its colour and which timestamp is shown. A status
        // outside the three constants changes none of the three fields.
        if (bean.getStatus() == AskForLeaveBean.UNCHECKED) { //未审核
            status.setText(mContext.getResources().getString(R.string.weishenhe));
            status.setTextColor(mContext.getColor(R.color.dark_yellow));
            time.setText(bean.getTime("yyyy.MM.dd"));
        } else if (bean.getStatus() == AskForLeaveBean.PASSED) { //已审核
            status.setText(mContext.getResources().getString(R.string.yishenhe));
            status.setTextColor(mContext.getColor(R.color.blue_color));
            time.setText(bean.getAuditTime("yyyy.MM.dd"));
        } else if (bean.getStatus() == AskForLeaveBean.REFUSED) { //已驳回
            status.setText(mContext.getResources().getString(R.string.yijujue));
            status.setTextColor(mContext.getColor(R.color.text_color_dark_red));
            time.setText(bean.getAuditTime("yyyy.MM.dd"));
        }
        return view;
    }


}
