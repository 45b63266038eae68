/*
 * Shows lessons as tiles with a fitted image and a name label. The label's width is fixed to a
 * quarter of the screen width minus 30dp, computed once when the adapter is built and applied on
 * every bind.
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
import com.dalrifen.eschool.bean.LessonBean;
import com.dalrifen.eschool.util.Constant;
import com.dalrifen.eschool.util.ScreenUtils;
import com.dalrifen.eschool.util.ViewHolderUtil;

import java.util.List;

public class ClassSubjectListAdapter extends BaseAdapter<LessonBean> {
    private Context mContext;
    private int width;
    private ViewGroup.LayoutParams lp;

    public ClassSubjectListAdapter(Context ct, List<LessonBean> list) {
        super(ct, list);
        this.mContext = ct;
        // For example, a 1080px-wide screen where 30dp comes to 90px gives (1080 − 90) / 4 = 990 /
        // 4, which integer division truncates to 247px.
        this.width = (ScreenUtils.getScreenWidth(mContext) - ScreenUtils.dp2px(30.0F, mContext)) / 4;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final LessonBean bean = list.get(position);
        View view = convertView;
        if (view == null) {
            // Inflating against the parent with attachToRoot false lets the item keep the layout
            // params from its XML without being added to the parent.
            view = inflater.inflate(R.layout.class_subject_item, parent, false);
        }
        ImageView img = ViewHolderUtil.get(view, R.id.class_subject_item_image);
        Glide.with(mContext)
                .load(Constant.IMAGE_URL + bean.getBigImageUrl())
                .fitCenter()
                .placeholder(R.drawable.white_bg)
                .crossFade()
                .into(img);
        TextView className = ViewHolderUtil.get(view, R.id.class_subject_item_name);
        // lp is a field but is reloaded from each row's label before use, so nothing carries over
        // between rows. setLayoutParams applies the new width.
        lp = className.getLayoutParams();
        lp.width = width;
        className.setLayoutParams(lp);
        className.setText(bean.getLessonHomeworkName());
        return view;
    }
}
