/*
 * Binds each CommonInfoBean to a school_show_item row showing its time, title and image. The row
 * is inflated only when no recycled view is passed in. All three child views are set again on
 * every call, so a reused row shows only the current bean.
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

public class SchoolShowListAdapter extends BaseAdapter<CommonInfoBean> {

    /**
     * Kept so Glide can be started from the adapter's Context.
     */
    private Context mContext;

    public SchoolShowListAdapter(Context ct, List<CommonInfoBean> list) {
        super(ct, list);
        mContext = ct;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CommonInfoBean bean = list.get(position);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.school_show_item, null);
        }

        TextView timeTv = ViewHolderUtil.get(convertView, R.id.show_item_time);
        timeTv.setText(bean.getTime());

        TextView titleTv = ViewHolderUtil.get(convertView, R.id.show_item_title);
        titleTv.setText(bean.getTitle());

        ImageView iv = ViewHolderUtil.get(convertView, R.id.show_item_image);
        // The path is joined to Constant.IMAGE_URL, so a null path becomes the text "null".
        // white_bg shows while the image loads.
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
