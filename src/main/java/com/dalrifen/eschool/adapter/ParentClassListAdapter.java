/*
 * Binds each CommonInfoBean in the adapter's list to a parent_class_item row showing a time, a
 * title and an image. The row is inflated only when no recycled view is passed in. Every call
 * rewrites all three views from the bean at the position, so a reused row keeps nothing from
 * before.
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
import com.dalrifen.eschool.bean.CommonInfoBean;
import com.dalrifen.eschool.util.Constant;
import com.dalrifen.eschool.util.ViewHolderUtil;

import java.util.List;

public class ParentClassListAdapter extends BaseAdapter<CommonInfoBean> {

    /**
     * Kept so Glide can be started from the same Context the adapter was built with.
     */
    private Context mContext;

    public ParentClassListAdapter(Context ct, List<CommonInfoBean> list) {
        super(ct, list);
        mContext = ct;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommonInfoBean bean = list.get(position);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.parent_class_item, null);
        }

        TextView timeTv = ViewHolderUtil.get(convertView, R.id.parent_class_item_time);
        timeTv.setText(bean.getTime());

        TextView titleTv = ViewHolderUtil.get(convertView, R.id.parent_class_item_title);
        titleTv.setText(bean.getTitle());

        ImageView iv = ViewHolderUtil.get(convertView, R.id.parent_class_item_image);
        // The image path is appended to Constant.IMAGE_URL. Java string joining turns a null path
        // into the text "null". The white_bg placeholder covers the view while the image loads.
        String url = bean.getImageUrl();
        Glide.with(mContext)
                .load(Constant.IMAGE_URL + url)
                .centerCrop()
                .placeholder(R.drawable.white_bg)
                .crossFade()
                .into(iv);

        return convertView;
    }

}
