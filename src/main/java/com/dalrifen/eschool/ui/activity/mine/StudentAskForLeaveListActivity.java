/*
 * Shows a pull-to-refresh list of leave requests kept by StudentAskForLeaveListPresenter. The
 * adapter is built over the list returned by the presenter's getmList, so new rows must go into
 * that list, followed by a call to refreshData. Pulling down calls requestInfoList(true) and
 * pulling up calls requestInfoList(false); onCreate makes the first true request once the views
 * are wired. Tapping a row hands its bean to LeaveDetailInfoForTeacherActivity through a static
 * field and opens it view-only. The add button opens StudentMakeLeaveActivity.
 */
package com.dalrifen.eschool.ui.activity.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dalrifen.eschool.R;
import com.dalrifen.eschool.adapter.StudentAskForLeaveListAdapter;
import com.dalrifen.eschool.bean.AskForLeaveBean;
import com.dalrifen.eschool.presenter.mine.StudentAskForLeaveListPresenter;
import com.dalrifen.eschool.ui.activity.base.BaseActivity;
import com.dalrifen.eschool.ui.activity.classcircle.LeaveDetailInfoForTeacherActivity;
import com.dalrifen.eschool.util.UISwitchUtil;
import com.dalrifen.eschool.widget.pulltorefresh.PullToRefreshBase;
import com.dalrifen.eschool.widget.pulltorefresh.PullToRefreshListView;

import java.util.HashMap;
import java.util.Map;

public class StudentAskForLeaveListActivity extends BaseActivity {
    private View back, makeLeave;
    private StudentAskForLeaveListAdapter mAdapter;
    private PullToRefreshListView mList;
    private StudentAskForLeaveListPresenter mPresenter;

    private AdapterView.OnItemClickListener OnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Click positions run one ahead of adapter indices, so position 1 maps to item 0. This
            // relies on the list reporting one extra leading row.
            AskForLeaveBean bean = mAdapter.getItem(position - 1);
            // The bean travels through a static field instead of the switch map, so it has to be
            // set before the switch below.
            LeaveDetailInfoForTeacherActivity.mAskForLeaveBean = bean;
            //带值切换
            Map<String, Object> map = new HashMap<String, Object>();
            // The true flag asks the detail screen to open in view-only mode, passed along through
            // UISwitchUtil.
            map.put(LeaveDetailInfoForTeacherActivity.ONLY_SEE_FLAG, true);
            UISwitchUtil.switcher(StudentAskForLeaveListActivity.this, map, LeaveDetailInfoForTeacherActivity.class);
        }
    };
    private PullToRefreshBase.OnRefreshListener2<ListView> pullListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            mPresenter.requestInfoList(true);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            mPresenter.requestInfoList(false);
        }
    };
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.leave_list_back){
                finish();
            }else if (v.getId() == R.id.leave_list_add){
                //添加请假条
                UISwitchUtil.switcher(StudentAskForLeaveListActivity.this, StudentMakeLeaveActivity.class);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_ask_for_leave_list);
        // The presenter must exist before initView, because initView reads its list to build the
        // adapter.
        mPresenter = new StudentAskForLeaveListPresenter(this);
        initView();
        // The first load runs after the adapter is attached, so its rows go into the list already
        // on screen.
        mPresenter.requestInfoList(true);
    }

    private void initView() {
        back = findViewById(R.id.leave_list_back);
        back.setOnClickListener(mOnClickListener);

        makeLeave = findViewById(R.id.leave_list_add);
        makeLeave.setOnClickListener(mOnClickListener);

        mList = (PullToRefreshListView)findViewById(R.id.leave_list_list);
        // refreshData only notifies this adapter. Any change must therefore happen inside the list
        // object returned by getmList to show up.
        mAdapter = new StudentAskForLeaveListAdapter(this,mPresenter.getmList());

        mList.setAdapter(mAdapter);
        mList.setOnRefreshListener(pullListener);
        mList.setOnItemClickListener(OnItemClickListener);
    }

    /**
     * Meant to be called when a request finishes: it redraws the rows and ends the pull-to-refresh
     * state, whichever direction started it.
     */
    public void refreshData(){
        mAdapter.notifyDataSetChanged();
        mList.onRefreshComplete();
    }
}
