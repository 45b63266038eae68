/*
 * Shows the class's teachers in a pull-to-refresh list backed by the presenter's own list. The
 * first page is asked for at creation with true. A pull-down asks again with true and a pull-up
 * asks with false. The presenter then calls refreshData, which ends the refresh animation and
 * redraws. A tapped row's bean is put into a static field of the detail screen before it is
 * opened.
 */
package com.dalrifen.eschool.ui.activity.classcircle;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dalrifen.eschool.R;
import com.dalrifen.eschool.adapter.TeacherPowerListAdapter;
import com.dalrifen.eschool.presenter.classcircle.ClassTeacherPresenter;
import com.dalrifen.eschool.ui.activity.base.BaseActivity;
import com.dalrifen.eschool.util.UISwitchUtil;
import com.dalrifen.eschool.widget.pulltorefresh.PullToRefreshBase;
import com.dalrifen.eschool.widget.pulltorefresh.PullToRefreshListView;

/**
 * 班级老师列表. Pull-down reloads, pull-up loads the next page; a row opens the teacher's detail.
 */
public class ClassTeacherActivity extends BaseActivity {

    private View back;
    private PullToRefreshListView mListView;

    private TeacherPowerListAdapter mAdapter;
    private ClassTeacherPresenter mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_teacher);
        // The presenter must exist before initView, because the adapter is built on the
        // presenter's list.
        mPresenter = new ClassTeacherPresenter(this);
        initView();
        // The request comes after initView so that refreshData can reach the list and adapter when
        // the presenter answers.
        mPresenter.requestClassTeacherInfo(true);
    }

    private void initView() {
        back = findViewById(R.id.class_teacher_back);
        back.setOnClickListener(mOnClickListener);
        mListView = (PullToRefreshListView) findViewById(R.id.class_teacher_list);
        // The adapter is built on the presenter's list and is redrawn through refreshData.
        mAdapter = new TeacherPowerListAdapter(this, mPresenter.getmList());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(mOnItemClickListener);
        mListView.setOnRefreshListener(pullListener);
    }

    /**
     * Called by the presenter after each loaded page.
     */
    public void refreshData() {
        // Ends the pull animation whether the page was a reload or the next page.
        mListView.onRefreshComplete();
        mAdapter.notifyDataSetChanged();
    }

    private PullToRefreshBase.OnRefreshListener2<ListView> pullListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            mPresenter.requestClassTeacherInfo(true);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            mPresenter.requestClassTeacherInfo(false);
        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.class_teacher_back) {
                finish();
            }
        }
    };

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Position 0 is the refresh header row.
            ClassTeacherDetailActivity.mTeacherBean = mAdapter.getItem(position - 1);
            // The detail screen reads its static mTeacherBean, so the bean must be set before
            // switching, as done on the line above.
            UISwitchUtil.switcher(ClassTeacherActivity.this, ClassTeacherDetailActivity.class);
        }
    };
}
