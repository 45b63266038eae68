/*
 * Builds each row of the score history from a TestScoreBean: date, title, a summary line with the
 * current student's rank and total score, a head image, a colored circle marker and a banded
 * background. The student name is read from the UserModel singleton on every bind, so all rows
 * show that one name. The row is inflated only when no recycled view is passed in, and every view
 * is set again each time.
 */
package com.dalrifen.eschool.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalrifen.eschool.R;
import com.dalrifen.eschool.adapter.base.BaseAdapter;
import com.dalrifen.eschool.bean.TestScoreBean;
import com.dalrifen.eschool.model.UserModel;
import com.dalrifen.eschool.util.Constant;
import com.dalrifen.eschool.util.ViewHolderUtil;

import java.util.List;

public class ScoreListAdapter extends BaseAdapter<TestScoreBean> {

    private Context mContext;

    public ScoreListAdapter(Context ct, List<TestScoreBean> list) {
        super(ct, list);
        mContext = ct;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TestScoreBean bean = list.get(position);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.score_list_item, null);
        }

        TextView timeTv = ViewHolderUtil.get(convertView, R.id.score_list_item_time);
        // The bean formats its time with the pattern given, here year, month and day separated by
        // dots.
        timeTv.setText(bean.getTime("yyyy.MM.dd"));

        TextView titleTv = ViewHolderUtil.get(convertView, R.id.score_list_item_title);
        titleTv.setText(bean.getTitle());

        TextView contentTv = ViewHolderUtil.get(convertView, R.id.score_list_item_content);
        // Joined in this order: student name, the tongxuebanjipaiming string, the rank, a comma,
        // the fenshu string, then the total score.
        contentTv.setText(UserModel.getInstance().getStudentName() +
                ct.getResources().getString(R.string.tongxuebanjipaiming)
                + bean.getRanking() + "," + ct.getResources().getString(R.string.fenshu) + bean.getTotalScore());

        ImageView headv = ViewHolderUtil.get(convertView, R.id.score_list_item_teacher_head);
        String url = bean.getImgUrl();
        Glide.with(mContext)
                .load(Constant.IMAGE_URL + url)
                .centerCrop()
                .placeholder(R.drawable.white_bg)
                .crossFade()
                .into(headv);

        ImageView circleFlag = ViewHolderUtil.get(convertView, R.id.score_list_item_circle_icon);
        // The circle marker repeats every three rows: red, blue, then yellow. For example,
        // position 5 gives 5 % 3 = 2, the yellow circle.
        if (position % 3 == 0) {
            circleFlag.setImageResource(R.drawable.red_circle_line);
        } else if (position % 3 == 1) {
            circleFlag.setImageResource(R.drawable.blue_circle_line);
        } else if (position % 3 == 2) {
            circleFlag.setImageResource(R.drawable.yellow_circle_line);
        }

        // Even and odd rows alternate between two opaque background colors. Both cases are set,
        // because a recycled row may have had the other one.
        if (position % 2 == 0) {
            convertView.setBackgroundColor(0xffffffff);
        } else {
            convertView.setBackgroundColor(0xfff5f5f5);
        }

        return convertView;
    }

}
