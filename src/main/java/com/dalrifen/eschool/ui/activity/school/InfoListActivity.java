/*
 * Shows one of three school information lists (parent class, school show or notice) in a
 * pull-to-refresh list, chosen by the "type" intent extra read once in initView. The list adapters
 * are built over lists held by InfoListPresenter. The presenter is asked to load data on start, on
 * pull-down (argument true) and on pull-up (argument false). It is expected to call the public
 * refresh methods and completeRefresh back on this activity. Tapping an item builds a map of URL,
 * titles and optional image and opens ShowWebActivity through UISwitchUtil.
 */
package com.dalrifen.eschool.ui.activity.school;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrifen.eschool.R;
import com.dalrifen.eschool.adapter.ParentClassListAdapter;
import com.dalrifen.eschool.adapter.SchoolShowListAdapter;
import com.dalrifen.eschool.bean.CommonInfoBean;
import com.dalrifen.eschool.presenter.school.InfoListPresenter;
import com.dalrifen.eschool.ui.activity.ShowWebActivity;
import com.dalrifen.eschool.ui.activity.base.BaseActivity;
import com.dalrifen.eschool.util.Constant;
import com.dalrifen.eschool.util.UISwitchUtil;
import com.dalrifen.eschool.widget.pulltorefresh.PullToRefreshBase;
import com.dalrifen.eschool.widget.pulltorefresh.PullToRefreshListView;

import java.util.HashMap;
import java.util.Map;

/**
 * 名称显示列表
 * 1、亲子课堂
 * 2、校园风采
 * 3、通知公告
 */
public class InfoListActivity extends BaseActivity {

    /**
     * These are the only values the "type" extra is matched against. Any other value leaves the
     * title unset, creates no adapter and sends no request. The pull and item-click listeners then
     * fall through their switches and do nothing.
     */
    public static final int PARENT_CLASS = 1;
    public static final int SCHOOL_SHOW = 2;
    public static final int SCHOOL_NOTICE = 3;

    private View back;
    private TextView title;
    private PullToRefreshListView mListView;

    private InfoListPresenter mPresenter;

    /**
     * Used for both the school show and the notice modes. Which presenter list it wraps depends on
     * type, so refershShowData and refershNoticeData both notify this same adapter.
     */
    private SchoolShowListAdapter schoolShowAndNoticeAdapter;
    /**
     * Created only in PARENT_CLASS mode; in the other modes it stays null.
     */
    private ParentClassListAdapter parentClassAdapter;
    /**
     * Assigned once in initView and not changed afterwards; every listener below switches on it to
     * pick the matching presenter request or adapter.
     */
    private int type;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_list);
        mPresenter = new InfoListPresenter(this);
        initView();
    }

    private void initView() {
        back = findViewById(R.id.info_list_back);
        back.setOnClickListener(mOnClickListener);
        title = (TextView) findViewById(R.id.info_list_title);
        mListView = (PullToRefreshListView) findViewById(R.id.info_list_list);
        mListView.setOnRefreshListener(pullListener);
        mListView.setOnItemClickListener(mOnItemClickListener);
        // A missing extra falls back to SCHOOL_SHOW, so a plain launch shows the school show list.
        type = getIntent().getIntExtra("type", InfoListActivity.SCHOOL_SHOW);
        switch (type){
            case InfoListActivity.SCHOOL_NOTICE:
                title.setText(R.string.school_notify);
                // The adapter is given the presenter's notice list. The refresh methods below only
                // call notifyDataSetChanged, which makes the list view read that list again.
                schoolShowAndNoticeAdapter = new SchoolShowListAdapter(InfoListActivity.this,mPresenter.getSchoolNoticeList());
                mListView.setAdapter(schoolShowAndNoticeAdapter);
                // The first load passes true, the same value as a pull-down, so opening the screen
                // and pulling down issue the same request.
                mPresenter.requestSchoolNoticeInfo(true);
                break;
            case InfoListActivity.SCHOOL_SHOW:
                title.setText(R.string.school_show);
                schoolShowAndNoticeAdapter = new SchoolShowListAdapter(InfoListActivity.this,mPresenter.getSchoolShowList());
                mListView.setAdapter(schoolShowAndNoticeAdapter);
                mPresenter.requestSchoolShowInfo(true);
                break;
            case InfoListActivity.PARENT_CLASS:
                title.setText(R.string.school_parent_class);
                parentClassAdapter = new ParentClassListAdapter(InfoListActivity.this,mPresenter.getParentClassList());
                mListView.setAdapter(parentClassAdapter);
                mPresenter.requestParentClassInfo(true);
                break;
        }
    }

    /**
     * 刷新校园风采数据
     */
    public void refershShowData(){
        schoolShowAndNoticeAdapter.notifyDataSetChanged();
    }

    /**
     * 刷新亲子课堂数据
     */
    public void refershParentClassData(){
        parentClassAdapter.notifyDataSetChanged();
    }


    /**
     * 刷新通知公告
     */
    public void refershNoticeData(){
        // Same adapter as refershShowData, because notice mode reuses SchoolShowListAdapter.
        schoolShowAndNoticeAdapter.notifyDataSetChanged();
    }

    /**
     * Only ends the pull-to-refresh indicator and does not touch adapter data, so showing new
     * items needs one of the refresh methods as well.
     */
    public void completeRefresh(){
        mListView.onRefreshComplete();
    }


    private PullToRefreshBase.OnRefreshListener2<ListView> pullListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Pull-down passes true for the current mode, the same as the initial load in
            // initView.
            switch (type){
                case InfoListActivity.SCHOOL_NOTICE:
                    mPresenter.requestSchoolNoticeInfo(true);
                    break;
                case InfoListActivity.SCHOOL_SHOW:
                    mPresenter.requestSchoolShowInfo(true);
                    break;
                case InfoListActivity.PARENT_CLASS:
                    mPresenter.requestParentClassInfo(true);
                    break;
            }
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Pull-up passes false, the only place the presenter gets false.
            switch (type){
                case InfoListActivity.SCHOOL_NOTICE:
                    mPresenter.requestSchoolNoticeInfo(false);
                    break;
                case InfoListActivity.SCHOOL_SHOW:
                    mPresenter.requestSchoolShowInfo(false);
                    break;
                case InfoListActivity.PARENT_CLASS:
                    mPresenter.requestParentClassInfo(false);
                    break;
            }
        }
    };

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            switch (type){
                case InfoListActivity.PARENT_CLASS:
                    Map<String,Object> map = new HashMap<>();
                    // The clicked position is reduced by one before the adapter lookup, so list
                    // position 1 maps to the adapter's first item.
                    CommonInfoBean bean = parentClassAdapter.getItem(position-1);
                    // These keys and values go unchanged to UISwitchUtil.switcher for
                    // ShowWebActivity. The three cases differ only in the adapter used and in the
                    // detail and share title strings.
                    map.put("URL",bean.getUrl());
                    map.put("TITLE",getString(R.string.ketangxiangqing));
                    map.put("SHARE_TITLE_EXTRA_TAG",getString(R.string.school_parent_class));
                    map.put("content",bean.getTitle());
                    // The image key is added only for a non-empty image path. For example, a path
                    // "a.jpg" becomes Constant.IMAGE_URL followed by "a.jpg"; otherwise the key is
                    // absent from the map.
                    if (!TextUtils.isEmpty(bean.getImageUrl())) {
                        map.put("IMAGE_EXTRA_TAG", Constant.IMAGE_URL + bean.getImageUrl() );
                    }
                    UISwitchUtil.switcher(InfoListActivity.this,map,ShowWebActivity.class);
                    break;
                case InfoListActivity.SCHOOL_SHOW:
                    // School show and notice items both come from schoolShowAndNoticeAdapter; only
                    // the strings put into the map differ between these two cases.
                    CommonInfoBean bean2 = schoolShowAndNoticeAdapter.getItem(position-1);
                    Map<String,Object> map2 = new HashMap<>();
                    map2.put("URL",bean2.getUrl());
                    map2.put("TITLE",getString(R.string.fengcaixiangqing));
                    map2.put("SHARE_TITLE_EXTRA_TAG",getString(R.string.school_show));
                    map2.put("content",bean2.getTitle());
                    if (!TextUtils.isEmpty(bean2.getImageUrl())) {
                        map2.put("IMAGE_EXTRA_TAG", Constant.IMAGE_URL + bean2.getImageUrl());
                    }
                    UISwitchUtil.switcher(InfoListActivity.this,map2,ShowWebActivity.class);
                    break;
                case InfoListActivity.SCHOOL_NOTICE:
                    CommonInfoBean bean3 = schoolShowAndNoticeAdapter.getItem(position-1);
                    Map<String,Object> map3 = new HashMap<>();
                    map3.put("URL",bean3.getUrl());
                    map3.put("TITLE",getString(R.string.gonggaoxiangqing));
                    map3.put("SHARE_TITLE_EXTRA_TAG",getString(R.string.school_notify));
                    map3.put("content",bean3.getTitle());
                    if (!TextUtils.isEmpty(bean3.getImageUrl())) {
                        map3.put("IMAGE_EXTRA_TAG", Constant.IMAGE_URL + bean3.getImageUrl() );
                    }
                    UISwitchUtil.switcher(InfoListActivity.this,map3,ShowWebActivity.class);
                    break;
            }
        }
    };


    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.info_list_back){
                finish();
            }
        }
    };
}
