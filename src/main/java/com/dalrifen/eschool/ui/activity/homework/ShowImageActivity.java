/*
 * Shows a swipeable set of images whose strings arrive as an intent extra, opening at a given
 * index. A "current/total" counter above the pager is updated from page callbacks. The back view
 * closes the screen.
 */
package com.dalrifen.eschool.ui.activity.homework;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.dalrifen.eschool.R;
import com.dalrifen.eschool.adapter.ImageShowAdapter;
import com.dalrifen.eschool.ui.activity.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class ShowImageActivity extends BaseActivity {
    public static final String IMAGE_LIST_TAG = "IMAGE_LIST_TAG";
    public static final String CURRENT_POSITION_TAG = "CURRENT_POSITION_TAG";
    private View back;
    private TextView mCount;
    private ImageShowAdapter mAdapter;
    private List<String> imgList = new ArrayList<>();
    private ViewPager mViewPager;
    private int currentPosition;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_image);
        // Both extras are read before initView, which needs the list for the adapter and the
        // counter and the index for the start page.
        imgList  = getIntent().getStringArrayListExtra(IMAGE_LIST_TAG);
        currentPosition = getIntent().getIntExtra(CURRENT_POSITION_TAG,0);
        initView();
    }

    private void initView(){
        back = findViewById(R.id.show_image_back);
        back.setOnClickListener(mOnClickListener);
        mCount = (TextView) findViewById(R.id.show_image_count);
        mViewPager = (ViewPager) findViewById(R.id.show_image_view_pager);
        mAdapter = new ImageShowAdapter(this,imgList);
        mViewPager.setAdapter(mAdapter);
        mViewPager.setOnPageChangeListener(mOnPageChangeListener);
        mViewPager.setCurrentItem(currentPosition);
        // Addition runs left to right, so currentPosition + 1 is summed before joining the text.
        // With position 0 and 5 images this shows "1/5", not "01/5".
        mCount.setText(currentPosition+1+"/"+imgList.size());
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.show_image_back){
                finish();
            }
        }
    };

    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Only acts once scrolling has settled exactly on a page (zero offset in both units)
            // that differs from the last recorded one. It then records that page and updates the
            // counter.
            if(positionOffset==0&&positionOffsetPixels==0&&currentPosition!=position){
                currentPosition = position;
                mCount.setText(currentPosition+1+"/"+imgList.size());
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Refreshes the counter as soon as a page is chosen, but leaves currentPosition for
            // onPageScrolled to update when the scroll settles.
            mCount.setText(position+1+"/"+imgList.size());
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

    };
}
