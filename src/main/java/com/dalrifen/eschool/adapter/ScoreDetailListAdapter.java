/*
 * Shows one test's per-subject results as tiles. The adapter's String list only sets how many rows
 * there are. The score and course text for each row come from the TestScoreBean given to the
 * constructor, indexed by the same position.
 */
package com.dalrifen.eschool.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrifen.eschool.R;
import com.dalrifen.eschool.adapter.base.BaseAdapter;
import com.dalrifen.eschool.bean.TestScoreBean;
import com.dalrifen.eschool.util.ViewHolderUtil;

import java.util.List;

public class ScoreDetailListAdapter extends BaseAdapter<String> {

    /**
     * Source of the score and course text. Its getScoreList() and getCourseList() must each have
     * an entry at every position the list can reach, or get(position) throws.
     */
    private TestScoreBean mTestScoreBean;

    public ScoreDetailListAdapter(Context ct, List<String> list, TestScoreBean bean) {
        super(ct, list);
        mTestScoreBean = bean;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.score_detail_list_item, null);
        }

        View imageV = ViewHolderUtil.get(convertView, R.id.score_detail_item_bg);
        TextView sccoreTv = ViewHolderUtil.get(convertView, R.id.score_detail_item_score);
        TextView courseTv = ViewHolderUtil.get(convertView, R.id.score_detail_item_course);

        sccoreTv.setText(mTestScoreBean.getScoreList().get(position));
        courseTv.setText(mTestScoreBean.getCourseList().get(position));

        // The tile style repeats every three rows: remainder 0 uses the blue background, 1 the red
        // and 2 the purple. For example, position 4 gives 4 % 3 = 1, the red tile. Each branch
        // sets both the text color and the background, so a recycled tile never mixes two styles.
        if (position % 3 == 0) {
            courseTv.setTextColor(0xff69a3ea);
            imageV.setBackgroundResource(R.drawable.score_item_blue_bg);
        } else if (position % 3 == 1) {
            courseTv.setTextColor(0xffff7b7b);
            imageV.setBackgroundResource(R.drawable.score_item_red_bg);
        } else if (position % 3 == 2) {
            courseTv.setTextColor(0xffc172ce);
            imageV.setBackgroundResource(R.drawable.score_item_purple_bg);
        }

        return convertView;
    }

}
