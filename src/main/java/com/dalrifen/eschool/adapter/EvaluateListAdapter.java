/*
 * Renders evaluation rows with a student name, the parent's head picture and a star rating image.
 * The head picture is loaded by Glide from IMAGE_URL plus the bean's relative path, with a default
 * head icon shown until it arrives. The rating image is picked from starNum.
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
import com.dalrifen.eschool.bean.EvaluateBean;
import com.dalrifen.eschool.util.Constant;
import com.dalrifen.eschool.util.ViewHolderUtil;

import java.util.List;

/**
 * The ListView item adapter for evaluations.
 */

public class EvaluateListAdapter extends BaseAdapter<EvaluateBean> {

    /**
     * Kept for the Glide.with calls in getView.
     */
    private Context mContext;

    /**
     * Create EvaluateListAdapter.
     *
     * @param ct   The Context object.
     * @param list The List for ListView item.
     */
    public EvaluateListAdapter(Context ct, List<EvaluateBean> list) {
        super(ct, list);
        mContext = ct;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EvaluateBean bean = list.get(position);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.evaluate_list_item, null);
        }

        TextView name = (TextView) ViewHolderUtil.get(convertView,
                R.id.evaluate_item_name);
        name.setText(bean.studentName);

        ImageView head = (ImageView) ViewHolderUtil.get(convertView,
                R.id.evaluate_item_head);
        // centerCrop fills the head view and crops overflow; crossFade animates from the
        // placeholder to the loaded picture.
        Glide.with(mContext).load(Constant.IMAGE_URL+bean.parentHeadPicUrl)
                .centerCrop()
                .placeholder(R.drawable.default_head_icon)
                .crossFade()
                .into(head);


        ImageView hotImg = (ImageView)ViewHolderUtil.get(convertView,
                R.id.evaluate_item_hot);
        // starNum 1 to 5 select the matching icon, and any other value, such as 0, -1 or 7, falls
        // to hot_icon0. Every branch sets an image, so a recycled row never shows the old rating.
        if(bean.starNum == 1) hotImg.setImageResource(R.drawable.hot_icon1);
        else if(bean.starNum == 2)hotImg.setImageResource(R.drawable.hot_icon2);
        else if(bean.starNum == 3)hotImg.setImageResource(R.drawable.hot_icon3);
        else if(bean.starNum == 4)hotImg.setImageResource(R.drawable.hot_icon4);
        else if(bean.starNum == 5)hotImg.setImageResource(R.drawable.hot_icon5);
        else hotImg.setImageResource(R.drawable.hot_icon0);


        return convertView;
    }
}
