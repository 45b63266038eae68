/*
 * Shows a pull-to-refresh list of attendance notices backed by StudentAttendancePresenter's list,
 * plus a button that opens the calendar screen. Pull-down always calls requestDataInfo(true).
 * Pull-up reads the public isEnd flag: it either asks for requestDataInfo(false) or just ends the
 * pull and says everything is loaded. The presenter fills the shared list and calls refreshData to
 * redraw.
 */
package com.dalrifen.eschool.ui.activity.mine;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;

import com.dalrifen.eschool.R;
import com.dalrifen.eschool.adapter.StudentAttendanceNoticeListAdapter;
import com.dalrifen.eschool.presenter.mine.StudentAttendancePresenter;
import com.dalrifen.eschool.ui.activity.base.BaseActivity;
import com.dalrifen.eschool.util.T;
import com.dalrifen.eschool.util.UISwitchUtil;
import com.dalrifen.eschool.widget.pulltorefresh.PullToRefreshBase;
import com.dalrifen.eschool.widget.pulltorefresh.PullToRefreshListView;

public class StudentAttendanceActivity extends BaseActivity {
    private View back, calender;
    private StudentAttendanceNoticeListAdapter mAdapter;
    private PullToRefreshListView mList;
    private StudentAttendancePresenter mPresenter;
    /**
     * Nothing in this class sets isEnd. While it is false, every pull-up requests more data.
     */
    public boolean isEnd;

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.attendance_list_back){
                finish();
            }else if (v.getId() == R.id.attendance_list_calender){
                //切换到日历界面
                UISwitchUtil.switcher(StudentAttendanceActivity.this, StudentAttendanceCalenderActivity.class);
            }
        }
    };
    private PullToRefreshBase.OnRefreshListener2<ListView> pullListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Runs on every pull-down regardless of isEnd, so refreshing is never blocked.
            mPresenter.requestDataInfo(true);

        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            if (!isEnd){
                mPresenter.requestDataInfo(false);
            }else{
                // Posting delays the reset and the toast until this pull callback has returned.
                // The no-argument Handler runs them on the looper of the thread making the call.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        mList.onRefreshComplete();
                        T.showShort(getString(R.string.yiquanbujiazai));
                    }
                });

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_attendance);
        mPresenter = new StudentAttendancePresenter(this);
        initView();
        // The first load comes after initView, so the adapter is already attached when rows
        // arrive.
        mPresenter.requestDataInfo(true);
    }

    private void initView() {
        back = findViewById(R.id.attendance_list_back);
        back.setOnClickListener(mOnClickListener);

        calender = findViewById(R.id.attendance_list_calender);
        calender.setOnClickListener(mOnClickListener);

        mList = (PullToRefreshListView)findViewById(R.id.attendance_list_list);
        // The adapter gets the presenter's list; refreshData only notifies it, so the presenter
        // has to change that same list.
        mAdapter = new StudentAttendanceNoticeListAdapter(this, mPresenter.getmList());

        mList.setAdapter(mAdapter);
        mList.setOnRefreshListener(pullListener);
    }

    /**
     * Meant to be called after each load: it redraws the rows and ends the pull-to-refresh state.
     */
    public void refreshData(){
        mAdapter.notifyDataSetChanged();
        mList.onRefreshComplete();
    }
}
