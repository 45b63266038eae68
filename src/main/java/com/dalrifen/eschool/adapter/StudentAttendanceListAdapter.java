/*
 * Shows a week of attendance per student. Each row has a name and seven day slots, and each slot
 * has an arrival icon and a departure icon. The images array holds the pairs in order, so slot i
 * uses images[2 * i] for arrival and images[2 * i + 1] for departure. enableIndex, set from
 * outside, limits which slots are filled. Slots after it are blanked and untagged. Slots up to it
 * get status icons and carry the row's bean as their tag.
 */
package com.dalrifen.eschool.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrifen.eschool.R;
import com.dalrifen.eschool.adapter.base.BaseAdapter;
import com.dalrifen.eschool.bean.AttendanceBean;
import com.dalrifen.eschool.util.ViewHolderUtil;

import java.util.List;

public class StudentAttendanceListAdapter extends BaseAdapter<AttendanceBean> {

    /**
     * Highest slot index that is filled. It starts at 0, so only the first slot shows until
     * setEnableIndex is called. A negative value blanks all seven slots, and 6 or more fills all
     * of them.
     */
    private int enableIndex;

    public StudentAttendanceListAdapter(Context ct, List<AttendanceBean> list) {
        super(ct, list);
    }

    public void setEnableIndex(int index) {
        // Only takes effect on rows bound after this call.
        enableIndex = index;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        AttendanceBean bean = list.get(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.student_attendance_item, null);
        }

        TextView nameTv = ViewHolderUtil.get(convertView, R.id.sutdent_attendance_item_name);
        nameTv.setText(bean.getStudentName());

        // Fourteen icons, two per slot, and seven slot containers. These counts match the loop
        // bound of 7.
        ImageView[] images = new ImageView[14];
        View[] infoParents = new View[7];

        infoParents[0] = ViewHolderUtil.get(convertView, R.id.sutdent_attendance_item_info_parent1);
        infoParents[1] = ViewHolderUtil.get(convertView, R.id.sutdent_attendance_item_info_parent2);
        infoParents[2] = ViewHolderUtil.get(convertView, R.id.sutdent_attendance_item_info_parent3);
        infoParents[3] = ViewHolderUtil.get(convertView, R.id.sutdent_attendance_item_info_parent4);
        infoParents[4] = ViewHolderUtil.get(convertView, R.id.sutdent_attendance_item_info_parent5);
        infoParents[5] = ViewHolderUtil.get(convertView, R.id.sutdent_attendance_item_info_parent6);
        infoParents[6] = ViewHolderUtil.get(convertView, R.id.sutdent_attendance_item_info_parent7);

        images[0] = ViewHolderUtil.get(convertView, R.id.sutdent_attendance_item_info_in1);
        images[1] = ViewHolderUtil.get(convertView, R.id.sutdent_attendance_item_info_out1);
        images[2] = ViewHolderUtil.get(convertView, R.id.sutdent_attendance_item_info_in2);
        images[3] = ViewHolderUtil.get(convertView, R.id.sutdent_attendance_item_info_out2);
        images[4] = ViewHolderUtil.get(convertView, R.id.sutdent_attendance_item_info_in3);
        images[5] = ViewHolderUtil.get(convertView, R.id.sutdent_attendance_item_info_out3);
        images[6] = ViewHolderUtil.get(convertView, R.id.sutdent_attendance_item_info_in4);
        images[7] = ViewHolderUtil.get(convertView, R.id.sutdent_attendance_item_info_out4);
        images[8] = ViewHolderUtil.get(convertView, R.id.sutdent_attendance_item_info_in5);
        images[9] = ViewHolderUtil.get(convertView, R.id.sutdent_attendance_item_info_out5);
        images[10] = ViewHolderUtil.get(convertView, R.id.sutdent_attendance_item_info_in6);
        images[11] = ViewHolderUtil.get(convertView, R.id.sutdent_attendance_item_info_out6);
        images[12] = ViewHolderUtil.get(convertView, R.id.sutdent_attendance_item_info_in7);
        images[13] = ViewHolderUtil.get(convertView, R.id.sutdent_attendance_item_info_out7);

        // For example, with enableIndex 2, slots 0, 1 and 2 show status icons, and slots 3 to 6
        // get trans_picture and a null tag.
        for (int i = 0; i < 7; i++) {
            if (i > enableIndex) {
                // A null tag marks the slot as having no data. A recycled row therefore keeps no
                // bean from a student it showed before.
                infoParents[i].setTag(null);
                images[i * 2].setImageResource(R.drawable.trans_picture);
                images[i * 2 + 1].setImageResource(R.drawable.trans_picture);
            } else {
                // The tag lets code that holds the slot view reach this student's bean.
                infoParents[i].setTag(bean);

                // comeStatus and goStatus must each have an entry for every slot up to
                // enableIndex. A status matching none of the listed constants sets no image, so
                // the icon keeps whatever the view already showed.
                if (bean.comeStatus[i] == AttendanceBean.OK) {
                    images[i * 2].setImageResource(R.drawable.yes);
                } else if (bean.comeStatus[i] == AttendanceBean.COME_LATE) {
                    images[i * 2].setImageResource(R.drawable.chi);
                } else if (bean.comeStatus[i] == AttendanceBean.NO_INFO) {
                    images[i * 2].setImageResource(R.drawable.no);
                }

                if (bean.goStatus[i] == AttendanceBean.OK) {
                    images[i * 2 + 1].setImageResource(R.drawable.yes);
                } else if (bean.goStatus[i] == AttendanceBean.OUT_EARLY) {
                    images[i * 2 + 1].setImageResource(R.drawable.tui);
                } else if (bean.goStatus[i] == AttendanceBean.NO_INFO) {
                    images[i * 2 + 1].setImageResource(R.drawable.no);
                }
            }
        }
        return convertView;
    }

}
