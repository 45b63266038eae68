/*
 * Lists the homework of one course, whose id and title arrive as intent extras, and reloads the
 * list from the presenter on every resume and on each pull gesture. Tapping a row stores that
 * homework in the detail screen's static bean before switching there, which the detail screen
 * needs in order to stay open.
 */
package com.dalrifen.eschool.ui.activity.homework;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrifen.eschool.R;
import com.dalrifen.eschool.adapter.HomeworkListAdapter;
import com.dalrifen.eschool.presenter.homework.StudentHomeworkListPresenter;
import com.dalrifen.eschool.ui.activity.base.BaseActivity;
import com.dalrifen.eschool.util.UISwitchUtil;
import com.dalrifen.eschool.widget.pulltorefresh.PullToRefreshBase;
import com.dalrifen.eschool.widget.pulltorefresh.PullToRefreshListView;

public class StudentHomeworkListActivity extends BaseActivity {
    public static final String COURSE_ID_TAG = "COURSE_ID_TAG";
    public static final String TITLE_TAG = "TITLE";
    private TextView title;
    private PullToRefreshListView mWorkList;
    private HomeworkListAdapter mAdapter;
    private StudentHomeworkListPresenter mPresenter;
    private String courseId;
    private View back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_homework_list);
        mPresenter = new StudentHomeworkListPresenter(this);
        initView();
        // Read after initView but before onResume, which makes the first request with it; a
        // missing extra leaves it null.
        courseId = getIntent().getStringExtra(COURSE_ID_TAG);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on each resume fetches the list again after returning from the detail screen.
        mPresenter.requestHomeworkList(courseId, true);
    }

    private void initView() {
        title = (TextView) findViewById(R.id.student_hw_list_title);
        String titleText = getIntent().getStringExtra(TITLE_TAG);
        title.setText(titleText);
        back = findViewById(R.id.student_hw_list_back);
        back.setOnClickListener(mOnClickListener);

        mWorkList = (PullToRefreshListView) findViewById(R.id.student_hw_list_list);
        mWorkList.setOnRefreshListener(pullListener);
        // The adapter wraps the presenter's own list, so refreshData only has to notify it.
        mAdapter = new HomeworkListAdapter(this, mPresenter.getWorkList(), true);

        mWorkList.setAdapter(mAdapter);
        mWorkList.setOnItemClickListener(mOnItemClickListener);
    }

    public void refreshData() {
        mAdapter.notifyDataSetChanged();
        // Also ends the pull animation started by either gesture.
        mWorkList.onRefreshComplete();
    }

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The list's positions sit one above the adapter's indices, so tapping position 1
            // opens item 0. The bean must be set before the switch.
            StudentHomeworkDetailActivity.bean = mAdapter.getItem(position - 1);
            UISwitchUtil.switcher(StudentHomeworkListActivity.this, StudentHomeworkDetailActivity.class);
        }
    };
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.student_hw_list_back) {
                finish();
            }
        }
    };
    private PullToRefreshBase.OnRefreshListener2<ListView> pullListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

            // Pull-down passes true, the same as onResume; pull-up passes false.
            mPresenter.requestHomeworkList(courseId, true);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            mPresenter.requestHomeworkList(courseId, false);
        }
    };

}
