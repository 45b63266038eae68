/*
 * Shows a pull-to-refresh list of teachers with a header image, both loaded through
 * TeacherPowerPresenter. The adapter wraps the presenter's list. The presenter is expected to call
 * refreshData after loads and setTitleImage with an image path. Pull-down requests with true,
 * pull-up with false. Tapping a teacher opens ShowWebActivity with that teacher's web URL, name
 * and optional image.
 */
package com.dalrifen.eschool.ui.activity.school;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.bumptech.glide.Glide;
import com.dalrifen.eschool.R;
import com.dalrifen.eschool.adapter.TeacherPowerListAdapter;
import com.dalrifen.eschool.bean.TeacherPowerBean;
import com.dalrifen.eschool.presenter.school.TeacherPowerPresenter;
import com.dalrifen.eschool.ui.activity.ShowWebActivity;
import com.dalrifen.eschool.ui.activity.base.BaseActivity;
import com.dalrifen.eschool.util.Constant;
import com.dalrifen.eschool.util.UISwitchUtil;
import com.dalrifen.eschool.widget.pulltorefresh.PullToRefreshBase;
import com.dalrifen.eschool.widget.pulltorefresh.PullToRefreshListView;

import java.util.HashMap;
import java.util.Map;

public class TeacherPowerListActivity extends BaseActivity {

    private ImageView mImage;
    private View back;
    private PullToRefreshListView mListView;

    private TeacherPowerListAdapter mAdapter;
    private TeacherPowerPresenter mPresenter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_power_list);
        mPresenter = new TeacherPowerPresenter(this);
        initView();
        // The list load (with true, like a pull-down) and the banner request both start right
        // after the views are ready. They start in that order, but neither waits for the other.
        mPresenter.requestTeacherPowerInfo(true);
        mPresenter.requstBannerData();
    }

    private void initView() {
        mImage = (ImageView) findViewById(R.id.teacher_power_image);
        mImage.setOnClickListener(mOnClickListener);
        back = findViewById(R.id.teacher_power_back);
        back.setOnClickListener(mOnClickListener);
        mListView = (PullToRefreshListView) findViewById(R.id.teacher_power_list);
        // The adapter reads the presenter's list directly, so refreshData only needs
        // notifyDataSetChanged to show new rows.
        mAdapter = new TeacherPowerListAdapter(this,mPresenter.getmList());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(mOnItemClickListener);
        mListView.setOnRefreshListener(pullListener);
    }

    public void refreshData(){
        // Ends the pull indicator and redraws the list in one call, unlike InfoListActivity where
        // these are separate.
        mListView.onRefreshComplete();
        mAdapter.notifyDataSetChanged();
    }

    public void setTitleImage(String url){
        // The given path is prefixed with Constant.IMAGE_URL; a white placeholder shows until the
        // image loads, then it cross-fades in, center-cropped.
        Glide.with(this).load(Constant.IMAGE_URL + url).centerCrop()
                .placeholder(R.drawable.white_bg)
                .crossFade()
                .into(mImage);
    }


    private PullToRefreshBase.OnRefreshListener2<ListView> pullListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            mPresenter.requestTeacherPowerInfo(true);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Pull-up is the only place false is passed to the presenter.
            mPresenter.requestTeacherPowerInfo(false);
        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.teacher_power_back){
                finish();
            } else if (v.getId() == R.id.teacher_power_image){

            }
        }
    };

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The clicked position is reduced by one, so list position 1 maps to the adapter's
            // first teacher.
            TeacherPowerBean bean = mAdapter.getItem(position - 1);
            Map<String,Object> map = new HashMap<>();
            // The teacher's web URL and name fill the same map keys that InfoListActivity fills
            // from a CommonInfoBean's URL and title.
            map.put("URL",bean.getWebUrl());
            map.put("TITLE",getString(R.string.jiaoshixiangqing));
            map.put("SHARE_TITLE_EXTRA_TAG",getString(R.string.shizililiang));
            map.put("content",bean.getName());
            // The image key is added only for a non-empty image path, prefixed with
            // Constant.IMAGE_URL.
            if (!TextUtils.isEmpty(bean.getImageUrl())){
                map.put("IMAGE_EXTRA_TAG", Constant.IMAGE_URL + bean.getImageUrl() );
            }
            UISwitchUtil.switcher(TeacherPowerListActivity.this,map,ShowWebActivity.class);
        }
    };
}
