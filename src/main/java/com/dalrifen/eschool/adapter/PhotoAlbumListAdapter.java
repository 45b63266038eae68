/*
 * Shows a grid or list of photos whose paths are the adapter's String items. The image height
 * depends on how many photos there are. Each path is joined to Constant.IMAGE_URL and loaded with
 * Glide into a photo_album_list_item row.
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
import com.dalrifen.eschool.util.ScreenUtils;
import com.dalrifen.eschool.util.ViewHolderUtil;

import java.util.List;

public class PhotoAlbumListAdapter extends BaseAdapter<String> {

    private Context mContext;

    public PhotoAlbumListAdapter(Context ct, List<String> list) {
        super(ct, list);
        mContext = ct;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.photo_album_list_item, null);
        }

        ImageView photoIv = ViewHolderUtil.get(convertView, R.id.photo_album_list_item_img);
        // Fewer photos give taller cells. One photo gets 200dp, and two to four get 160dp, both
        // converted to pixels for this Context. With five or more photos the height is left as the
        // layout params already hold it.
        if (list.size() < 2) {
            photoIv.getLayoutParams().height = ScreenUtils.dp2px(200, mContext);
        } else if (list.size() < 5) {
            photoIv.getLayoutParams().height = ScreenUtils.dp2px(160, mContext);
        }

        String uri = list.get(position);
        Glide.with(mContext)
                .load(Constant.IMAGE_URL + uri)
                .centerCrop()
                .placeholder(R.drawable.defalt_image)
                .crossFade()
                .into(photoIv);

        return convertView;
    }

}
