/*
 * Lists photo albums. Each row shows a formatted time, the album text, and a cover image taken
 * from the album's first picture. The cover is loaded through Glide from Constant.IMAGE_URL plus
 * that path.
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
import com.dalrifen.eschool.bean.PhotoAlbumBean;
import com.dalrifen.eschool.util.Constant;
import com.dalrifen.eschool.util.ViewHolderUtil;

import java.util.List;

public class ClassPhotoListAdapter extends BaseAdapter<PhotoAlbumBean> {
    private Context mContext;

    public ClassPhotoListAdapter(Context ct, List<PhotoAlbumBean> list) {
        super(ct, list);
        this.mContext = ct;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PhotoAlbumBean bean = list.get(position);
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.class_photo_item, null);
        }
        TextView time = ViewHolderUtil.get(view, R.id.photo_item_time);
        time.setText(bean.getTime("yyyy.MM.dd  HH:mm"));

        TextView title = ViewHolderUtil.get(view, R.id.photo_item_title);
        title.setText(bean.getInfo());

        ImageView image = ViewHolderUtil.get(view, R.id.photo_item_image);
        // If the picture list is empty, url stays null. String concatenation then gives Glide the
        // base URL followed by the text "null", and the white placeholder is shown while it loads.
        String url=null;
        if (bean.getPicList().size()>0){
            url=bean.getPicList().get(0);
        }
        Glide.with(mContext)
                .load(Constant.IMAGE_URL +url)
                .centerCrop()
                .placeholder(R.drawable.white_bg)
                .crossFade()
                .into(image);

        return view;
    }
}
