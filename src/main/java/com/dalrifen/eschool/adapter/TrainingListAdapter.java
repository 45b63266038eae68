/*
 * Binds training venue rows: name, address, a distance line, phone number, banner image and a heat
 * icon chosen by star count. getView reuses convertView when one is given and reads widgets
 * through ViewHolderUtil. The call button gets the row's bean as its tag, and no listener is
 * attached to it here.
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
import com.dalrifen.eschool.bean.TrainingBean;
import com.dalrifen.eschool.util.Constant;
import com.dalrifen.eschool.util.ViewHolderUtil;

import java.util.List;

/**
 * 
 * TrainingBean 培训列表
 */
public class TrainingListAdapter extends BaseAdapter<TrainingBean> {

    /**
     * This is the same context as the inherited ct, used only by Glide.
     */
    private Context mContext;

    public TrainingListAdapter(Context ct, List<TrainingBean> list) {
        super(ct, list);
        mContext = ct;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final TrainingBean tb = list.get(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.training_list_item, null);
        }
        TextView name = ViewHolderUtil.get(convertView, R.id.training_item_title);
        name.setText(tb.name);
        TextView pos = ViewHolderUtil.get(convertView,
                R.id.training_item_position);
        pos.setText(tb.address);
        TextView distance = ViewHolderUtil.get(convertView,
                R.id.training_item_distance);
        distance.setText(ct.getString(R.string.xiangju) + "5.6"
                + ct.getString(R.string.gongli));
        TextView phone = ViewHolderUtil.get(convertView,
                R.id.training_item_phone);
        phone.setText(tb.telephone);

        View makePhone = ViewHolderUtil.get(convertView,
                R.id.training_item_make_phone);
        // The tag is overwritten on each bind, so a recycled button is tied to the bean now shown
        // and not the one it held before.
        makePhone.setTag(tb);

        ImageView img = ViewHolderUtil.get(convertView, R.id.training_item_img);
        // The banner path is appended to Constant.IMAGE_URL, and white_bg shows until Glide
        // finishes loading.
        Glide.with(mContext).load(Constant.IMAGE_URL + tb.bannerImgUrl).centerCrop()
                .placeholder(R.drawable.white_bg).crossFade().into(img);
        ImageView hotImg = ViewHolderUtil.get(convertView,
                R.id.training_item_hot);
        // starNum values 1 to 5 pick hot_icon1 to hot_icon5, and every other value, such as 0, 6
        // or a negative number, falls through to hot_icon0. Every branch sets an image, so a
        // recycled row never keeps the previous row's icon.
        if (tb.starNum == 1) {
            hotImg.setImageResource(R.drawable.hot_icon1);
        } else if (tb.starNum == 2) {
            hotImg.setImageResource(R.drawable.hot_icon2);
        } else if (tb.starNum == 3) {
            hotImg.setImageResource(R.drawable.hot_icon3);
        } else if (tb.starNum == 4) {
            hotImg.setImageResource(R.drawable.hot_icon4);
        } else if (tb.starNum == 5) {
            hotImg.setImageResource(R.drawable.hot_icon5);
        } else {
            hotImg.setImageResource(R.drawable.hot_icon0);
        }
        return convertView;
    }
}
