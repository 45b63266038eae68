/*
 * Binds teacher profile rows: a name, up to three honor lines and a photo loaded with Glide from
 * Constant.IMAGE_URL plus the bean's image path. getView fills three fixed info TextViews from the
 * bean's honors array and hides any it does not need.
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
import com.dalrifen.eschool.bean.TeacherPowerBean;
import com.dalrifen.eschool.util.Constant;
import com.dalrifen.eschool.util.ViewHolderUtil;

import java.util.List;

/**
 * 
 * TeacherPowerBean 师资力量引导页列表
 */
public class TeacherPowerListAdapter
        extends BaseAdapter<TeacherPowerBean> {

    /**
     * This is the same context as the inherited ct, used only by Glide.
     */
    private Context mContext;

    public TeacherPowerListAdapter(Context ct,
            List<TeacherPowerBean> list) {
        super(ct, list);
        mContext = ct;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final TeacherPowerBean tpb = list.get(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.teacher_power_item, null);
        }
        TextView text = ViewHolderUtil.get(convertView, R.id.teacher_power_item_name);
        text.setText(tpb.getName());
        // The size 3 matches the three info view ids looked up below, so adding a slot needs a
        // matching view in the row layout.
        TextView[] info = new TextView[3];
        info[0] = ViewHolderUtil.get(convertView, R.id.teacher_power_item_info1);
        info[1] = ViewHolderUtil.get(convertView, R.id.teacher_power_item_info2);
        info[2] = ViewHolderUtil.get(convertView, R.id.teacher_power_item_info3);
        // Lines with an honor are shown and the rest hidden, since convertView may come from
        // another teacher; honors past the third are left out.
        for (int i = 0; i < info.length; i++) {
            info[i].setVisibility(i < tpb.getHonors().length ? View.VISIBLE : View.GONE);
            // Hidden lines are also cleared. For example, two honors fill info1 and info2 and
            // leave info3 GONE with empty text.
            info[i].setText(i < tpb.getHonors().length ? tpb.getHonors()[i] : "");
        }
        ImageView image = ViewHolderUtil.get(convertView, R.id.teacher_power_item_image);
        String url = tpb.getImageUrl();
        // white_bg shows as the placeholder while the photo loads, and centerCrop makes the image
        // fill the view.
        Glide.with(mContext).load(Constant.IMAGE_URL + url).centerCrop().
                placeholder(R.drawable.white_bg).crossFade().into(image);
        return convertView;
    }
}
