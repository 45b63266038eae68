/*
 * Draws the entries of a two-level type picker for TrainingListActivity. mType chooses which level
 * this adapter draws. Which entry is highlighted is not stored here: getView reads the activity's
 * seeTypeIndex1, selectTypeIndex1 and selectType2 fields at bind time. A change to those fields
 * shows only once the rows are bound again.
 */
package com.dalrifen.eschool.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrifen.eschool.R;
import com.dalrifen.eschool.adapter.base.BaseAdapter;
import com.dalrifen.eschool.bean.SearchTypeBean;
import com.dalrifen.eschool.ui.activity.mine.training.TrainingListActivity;
import com.dalrifen.eschool.util.ViewHolderUtil;

import java.util.List;

public class SearchTypeListAdapter extends BaseAdapter<SearchTypeBean> {

    /**
     * The constructor casts the Context to this activity, so passing any other Context throws
     * ClassCastException.
     */
    private TrainingListActivity mContext;

    /**
     * 0 means the first-level list, and any other value means the second-level list.
     */
    private int mType;

    public SearchTypeListAdapter(Context ct, List<SearchTypeBean> list, int type) {
        super(ct, list);
        mContext = (TrainingListActivity) ct;
        mType = type;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SearchTypeBean bean = list.get(position);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.search_type_item, null);
        }

        TextView contentTv = ViewHolderUtil.get(convertView, R.id.search_type_item_content);
        contentTv.setText(bean.name);

        View lineV = ViewHolderUtil.get(convertView, R.id.search_type_item_line);
        if (mType == 0) {
            // In the first level, only the entry whose position equals seeTypeIndex1 shows its
            // underline and the accent text color. All other entries keep their underline space
            // with INVISIBLE.
            if (mContext.seeTypeIndex1 == position) {
                lineV.setVisibility(View.VISIBLE);
                contentTv.setTextColor(0xff488ffc);
            } else {
                lineV.setVisibility(View.INVISIBLE);
                contentTv.setTextColor(0xff666666);
            }
        } else {
            // A second-level entry is highlighted only when the first-level group being viewed is
            // the one the selection came from, and selectType2 is this same bean object. The ==
            // test compares references, so an equal but separate bean is not highlighted.
            if (mContext.selectTypeIndex1 == mContext.seeTypeIndex1
                    && mContext.selectType2 == bean) {
                convertView.setBackgroundColor(0xffffffff);
                contentTv.setTextColor(0xff488ffc);
            } else {
                // An alpha byte of 00 makes this background fully transparent, so the unselected
                // row shows whatever is behind it.
                convertView.setBackgroundColor(0x00ffffff);
                contentTv.setTextColor(0xff666666);
            }
        }
        return convertView;
    }

}
