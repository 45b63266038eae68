/*
 * Shows a list of TV items on one pull-to-refresh list view, switching between a video list and a
 * live list by changing which adapter is attached. Both adapters wrap lists owned by the
 * presenter, which the activity asks for data once on creation and again on each pull.
 * refreshVideoData and refreshLiveData are public hooks that redraw one adapter and close the pull
 * indicator.
 */
package com.dalrifen.eschool.ui.activity.mine.mediaplay;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import com.dalrifen.eschool.R;
import com.dalrifen.eschool.adapter.TVListAdapter;
import com.dalrifen.eschool.presenter.mine.mediaplay.TVListPresenter;
import com.dalrifen.eschool.ui.activity.base.BaseActivity;
import com.dalrifen.eschool.widget.pulltorefresh.PullToRefreshBase;
import com.dalrifen.eschool.widget.pulltorefresh.PullToRefreshListView;

public class TVListActivity extends BaseActivity {
    private View back;
    private TVListAdapter mAdapter;
    private TVListAdapter mLiveAdapter;
    private TVListPresenter mPresenter;
    private PullToRefreshListView mListView;
    private RadioButton videoRB;
    private RadioButton liveRB;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tvlist);
        // The presenter must exist before initView runs, because initView reads its mList and
        // mLiveList to build the two adapters.
        mPresenter = new TVListPresenter(this);
        initView();
        // default
        mPresenter.requestTVList(true);
    }

    private void initView() {
        back = findViewById(R.id.tv_list_back);
        back.setOnClickListener(mOnClickListener);
        mListView = (PullToRefreshListView) findViewById(R.id.tv_list_list);
        mAdapter = new TVListAdapter(this, mPresenter.mList);
        mListView.setAdapter(mAdapter);
        // The live adapter is built here but is attached only when the live button is clicked, so
        // the video adapter is the one shown at start.
        mLiveAdapter = new TVListAdapter(this, mPresenter.mLiveList);
        mListView.setOnRefreshListener(pullListener);
        videoRB = (RadioButton)findViewById(R.id.tv_list_video_rb);
        videoRB.setOnClickListener(mOnClickListener);
        liveRB = (RadioButton)findViewById(R.id.tv_list_live_rb);
        liveRB.setOnClickListener(mOnClickListener);
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (v.getId() == R.id.tv_list_back) {
                onBackPressed();
            } else if (v.getId() == R.id.tv_list_video_rb) {
                // video
                mListView.setAdapter(mAdapter);
            } else if (v.getId() == R.id.tv_list_live_rb) {
                // live
                mListView.setAdapter(mLiveAdapter);
            }
        }
    };

    public void refreshVideoData() {
        // Only the video adapter is notified here, but the pull indicator is closed whichever
        // adapter is on screen.
        mAdapter.notifyDataSetChanged();
        mListView.onRefreshComplete();
    }

    public void refreshLiveData() {
        mLiveAdapter.notifyDataSetChanged();
        mListView.onRefreshComplete();
    }

    private PullToRefreshBase.OnRefreshListener2<ListView> pullListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

        // Pulls call the presenter the same way whichever list is shown: true for a pull-down,
        // matching the first request in onCreate, and false for a pull-up.
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            mPresenter.requestTVList(true);
        }

        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            mPresenter.requestTVList(false);
        }
    };
}
