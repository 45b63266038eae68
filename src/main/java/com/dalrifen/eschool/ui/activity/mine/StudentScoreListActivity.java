/*
 * Lists the student's test scores in a pull-to-refresh list whose adapter wraps the presenter's
 * list, and loads the first data on creation. Tapping a row opens a TestScoreDialog for that
 * entry.
 */
package com.dalrifen.eschool.ui.activity.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dalrifen.eschool.R;
import com.dalrifen.eschool.adapter.ScoreListAdapter;
import com.dalrifen.eschool.bean.TestScoreBean;
import com.dalrifen.eschool.dialog.TestScoreDialog;
import com.dalrifen.eschool.presenter.mine.StudentScoreListPresenter;
import com.dalrifen.eschool.ui.activity.base.BaseActivity;
import com.dalrifen.eschool.widget.pulltorefresh.PullToRefreshBase;
import com.dalrifen.eschool.widget.pulltorefresh.PullToRefreshListView;

public class StudentScoreListActivity extends BaseActivity {

    private StudentScoreListPresenter mPresenter;

    private View back;
    private PullToRefreshListView scoreList;
    private ScoreListAdapter mAdapter;

    private TestScoreDialog mTestScoreDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_score_list);
        mPresenter = new StudentScoreListPresenter(this);
        initView();
        // initView runs first, so mAdapter and scoreList already exist when refreshData is called.
        // The initial load passes true, the same flag a pull-down passes.
        mPresenter.requestScoreInfo(true);
    }

    private void initView() {
        back = findViewById(R.id.score_list_back);
        back.setOnClickListener(mOnClickListener);
        scoreList = (PullToRefreshListView) findViewById(R.id.score_list_list);
        // The adapter wraps the list object returned by getmList(), so changes made to that list
        // appear after notifyDataSetChanged.
        mAdapter = new ScoreListAdapter(this, mPresenter.getmList());
        scoreList.setAdapter(mAdapter);
        scoreList.setOnItemClickListener(mOnItemClickListener);
        scoreList.setOnRefreshListener(pullListener);
    }

    /**
     * Redraws the rows from the shared list and ends the pull-to-refresh state of the list.
     */
    public void refreshData() {
        mAdapter.notifyDataSetChanged();
        scoreList.onRefreshComplete();
    }

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The adapter index is the list position minus one, so position 1 maps to item 0.
            TestScoreBean bean = mAdapter.getItem(position - 1);
            // A new dialog is built on each tap, and the field keeps only the latest one.
            mTestScoreDialog = new TestScoreDialog(StudentScoreListActivity.this, bean);
            mTestScoreDialog.show();
        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.score_list_back) {
                finish();
            }
        }
    };

    /**
     * A pull-down reloads with true and a pull-up requests with false. Both go through the same
     * presenter method.
     */
    private PullToRefreshBase.OnRefreshListener2<ListView> pullListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            mPresenter.requestScoreInfo(true);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            mPresenter.requestScoreInfo(false);
        }
    };
}
