/*
 * Pages banner images in a ViewPager, one page per image path, and shows a bundled demo banner as
 * a single page when there are no paths. instantiateItem takes an ImageView from the views queue
 * or builds a new one, then loads the image through LogoManager from Constant.IMAGE_URL plus the
 * path. It adds the view to the container and returns the view itself as the page key. destroyItem
 * puts the view back in the queue and detaches it, so the pager keeps reusing the same ImageView
 * objects.
 */
package com.dalrifen.eschool.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalrifen.eschool.R;
import com.dalrifen.eschool.manager.LogoManager;
import com.dalrifen.eschool.util.Constant;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class ViewPagerImageAdapter extends PagerAdapter {
    /**
     * Holds the next id for a newly built ImageView, starting at 100 and rising by one per view.
     * Recycled views keep the id they already have.
     */
    private int count = 100;
    private Context mContext;
    /**
     * A pool of detached page views, filled by destroyItem and drained by instantiateItem.
     */
    private Queue<View> views = new LinkedList<>();

    private List<String> urlData = new ArrayList<String>();
    private List<String> webUrl = new ArrayList<String>();

    public ViewPagerImageAdapter(Context c, List<String> listNews) {
        mContext = c;
        // A null list leaves the empty default in place, so getCount and instantiateItem never see
        // null.
        if (listNews != null) {
            urlData = listNews;
        }
    }

    public void setWebUrl(List<String> l) {
        webUrl = l;
    }

    @Override
    public int getCount() {
        // This never returns 0: an empty list still gives one page, which instantiateItem fills
        // with banner_demo_image.
        return (urlData.size() <= 0 ? 1 : urlData.size());
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison works because instantiateItem returns the ImageView itself as the
        // key object.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        ImageView mage = (ImageView) views.poll();
        if (mage == null) {
            mage = new ImageView(mContext);
            mage.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            mage.setId(count++);
        }
        mage.setScaleType(ImageView.ScaleType.FIT_XY);
        if (urlData.size() > 0) {
            String imgUrl = Constant.IMAGE_URL + urlData.get(position);
            LogoManager.setImageViewBitmap(mContext, imgUrl, mage);
            mage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            });
        } else {
            mage.setImageResource(R.drawable.banner_demo_image);
        }
        container.addView(mage);
        return mage;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ImageView image = (ImageView) object;
        // The view is queued before it is removed, and it returns to a container only through
        // instantiateItem.
        views.add(image);
        container.removeView(image);
    }

}
