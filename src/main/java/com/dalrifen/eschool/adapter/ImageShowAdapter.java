/*
 * Feeds a ViewPager one full-screen ImageView per path. Each page is created on demand, loaded by
 * Glide from Constant.IMAGE_URL plus the path with a placeholder while it loads, and removed when
 * the pager drops it. The page count follows the list given at construction, which is held by
 * reference, so later edits to that list need notifyDataSetChanged on this adapter.
 */
package com.dalrifen.eschool.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dalrifen.eschool.R;
import com.dalrifen.eschool.util.Constant;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看大图的ViewPager适配器，paths are server-relative image paths.
 */
public class ImageShowAdapter extends PagerAdapter {
    private Context mContext;
    private List<String> mPaths = new ArrayList<String>();

    public ImageShowAdapter(Context ctx, List<String> paths) {
        mContext = ctx;
        // A null list leaves the empty default in place, so getCount returns 0 instead of
        // throwing.
        if (paths != null) {
            mPaths = paths;
        }
    }

    @Override
    public int getCount() {
        return mPaths.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page object is the ImageView itself, so an identity check matches a view to its
        // page.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView image = new ImageView(mContext);
        image.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        Glide.with(mContext)
                .load(Constant.IMAGE_URL + mPaths.get(position))
                .fitCenter()
                .placeholder(R.drawable.defalt_image)
                .into(image);
        container.addView(image);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
