/*
 * Shows homework images in two modes. When onNet is set, every entry is a remote path loaded by
 * Glide with no removal control. Otherwise entries are local file paths shown as scaled bitmaps,
 * each with a cancel button that removes its path and refreshes the list. In that mode one extra
 * trailing cell shows an add image wired to the caller's listener. Local bitmaps are also stored
 * in the map given to setImgMap, which must be set before any local entry is bound.
 */
package com.dalrifen.eschool.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dalrifen.eschool.R;
import com.dalrifen.eschool.adapter.base.BaseAdapter;
import com.dalrifen.eschool.util.Constant;
import com.dalrifen.eschool.util.FileUtil;
import com.dalrifen.eschool.util.ViewHolderUtil;

import java.util.HashMap;
import java.util.List;

/**
 * The ListView item adapter for homework images.
 */

public class HomeworkImageListAdapter extends BaseAdapter<String> {

    private View.OnClickListener mOnClickListener;
    /**
     * Keyed by file path and filled while rows bind. Cancelling an image removes its path from the
     * list but not from this map.
     */
    private HashMap<String, Bitmap> imgMap;
    private boolean onNet;
    private Context mContext;

    /**
     * Create HomeworkImageListAdapter.
     *
     * @param ct   The Context object.
     * @param list The List for ListView item.
     */
    public HomeworkImageListAdapter(Context ct, List<String> list, boolean onNet,
                                    View.OnClickListener listener) {
        super(ct, list);
        mContext = ct;
        this.onNet = onNet;
        mOnClickListener = listener;
    }

    public void setImgMap(HashMap<String, Bitmap> map) {
        imgMap = map;
    }

    @Override
    public int getCount() {
        // Example: local mode with 2 paths gives 3 cells, and the third is the add button.
        return onNet ? super.getCount() : super.getCount() + 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.home_work_image_item, null);
        }

        ImageView image = (ImageView) ViewHolderUtil.get(convertView,
                R.id.homework_image_item_image);

        ImageView cancel = (ImageView) ViewHolderUtil.get(convertView,
                R.id.homework_image_item_cancel);
        if (onNet) {
            String uri = list.get(position);
            cancel.setVisibility(View.GONE);
            Glide.with(mContext).load(Constant.IMAGE_URL + uri).centerCrop()
                    .placeholder(R.drawable.defalt_image)
                    .crossFade()
                    .into(image);
            // Makes the row itself non-clickable in online mode.
            convertView.setClickable(false);
        } else if (position == list.size()) {
            image.setOnClickListener(mOnClickListener);
            cancel.setVisibility(View.GONE);
            image.setImageResource(R.drawable.tianjia);
            // Clearing the tag means a later bind of this view as an image cell sees no old path
            // and always decodes its bitmap.
            image.setTag(null);
        } else {
            final String path = list.get(position);
            String oldPath = null;
            // Drops the add listener a recycled view may carry from being the trailing add cell.
            image.setOnClickListener(null);
            // the tag holds the path of the bitmap currently shown
            if (image.getTag() == null) {
                image.setTag(path);
            } else {
                oldPath = (String) image.getTag();
                image.setTag(path);
            }

            cancel.setVisibility(View.VISIBLE);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes by value, so with duplicate paths only the first occurrence goes.
                    list.remove(path);
                    notifyDataSetChanged();
                }
            });

            // Skips decoding when the view already shows this path; rebinding the same path keeps
            // the current bitmap and leaves the map untouched.
            if (!path.equals(oldPath)) {
                Bitmap bit = FileUtil.getScaleBitmap(path);
                // A null result is stored as well, and the view then shows the default image.
                imgMap.put(path, bit);
                if (bit != null) image.setImageBitmap(bit);
                else image.setImageResource(R.drawable.defalt_image);
            }
        }
        return convertView;
    }
}
