/*
 * Shows a list of remote images, appending each entry's path to IMAGE_URL and loading it with
 * Glide into the row's image view. The image is centre-cropped, with a default placeholder shown
 * until it loads.
 */
package com.dalrifen.eschool.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dalrifen.eschool.R;
import com.dalrifen.eschool.adapter.base.BaseAdapter;
import com.dalrifen.eschool.util.Constant;
import com.dalrifen.eschool.util.ViewHolderUtil;

import java.util.List;

/**
 * The ListView item adapter for images.
 */

public class ImageListAdapter extends BaseAdapter<String> {

    /**
     * Kept for the Glide.with call in getView.
     */
    private Context mContext;

    public ImageListAdapter(Context ct, List<String> list) {
        super(ct, list);
        mContext = ct;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        if (convertView == null) {
            convertView = inflater.inflate(R.layout.image_list_item, null);
        }

        ImageView image = (ImageView) ViewHolderUtil.get(convertView,
                R.id.image_list_item_img);
        String uri = list.get(position);
        // Glide's into() replaces any earlier request on a reused view, so a recycled row does not
        // later show the old image.
        Glide.with(mContext).load(Constant.IMAGE_URL+uri).centerCrop()
                .placeholder(R.drawable.defalt_image)
                .crossFade()
                .into(image);

        return convertView;

    }
}
