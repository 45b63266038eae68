/*
 * Lists the students' submissions for one homework of one class and opens the grading screen for
 * the tapped entry. The class and homework ids come from intent extras in onCreate.
 * TeacherHomeworkManagerPresenter loads entries into the list whose reference it hands out, the
 * adapter shows that list, and the presenter calls refreshData when loading is done. The list is
 * requested again on every onResume and on a pull in either direction, so returning from the
 * detail screen shows updated statuses.
 */
package com.dalrifen.eschool.ui.activity.homework;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrifen.eschool.R;
import com.dalrifen.eschool.adapter.TeacherHomeworkManagerListAdapter;
import com.dalrifen.eschool.presenter.homework.TeacherHomeworkManagerPresenter;
import com.dalrifen.eschool.ui.activity.base.BaseActivity;
import com.dalrifen.eschool.util.UISwitchUtil;
import com.dalrifen.eschool.widget.pulltorefresh.PullToRefreshBase;
import com.dalrifen.eschool.widget.pulltorefresh.PullToRefreshListView;

public class TeacherHomeworkManagerActivity extends BaseActivity {
    private View back;
    private PullToRefreshListView mWorkList;
    private TeacherHomeworkManagerListAdapter mAdapter;
    private TeacherHomeworkManagerPresenter mPresenter;
    private TextView postCount;


    public static final String CLASS_ID_TAG = "CLASS_ID_TAG"; //classId参数的键值
    public static final String TEACHER_IMAGE_TAG = "TEACHER_IMAGE_TAG"; //老师发布的图片的 key值
    public static final String HOMEWORK_CONTENT_TAG = "HOMEWORK_CONTENT_TAG"; //作业文字内容 键值
    public static final String HOMEWORK_ID_TAG = "HOMEWORK_ID_TAG"; //作业id 键值
    public String selectClassId;
    public String selectHomeworkId;

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position is reduced by one before reading the adapter, so row 1 maps to item 0;
            // the chosen item travels through the detail screen's static field rather than the
            // intent.
            TeacherHomeworkDetailActivity.selectedStudnetHW = mAdapter.getItem(position-1);
            UISwitchUtil.switcher(TeacherHomeworkManagerActivity.this, TeacherHomeworkDetailActivity.class);
        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.teacher_hw_mamager_back){
                finish();
            }
        }
    };

    /**
     * Both pull directions issue the same request with the same ids; nothing here tells a pull-up
     * apart from a pull-down.
     */
    private PullToRefreshBase.OnRefreshListener2<ListView> pullListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            mPresenter.requestHomeworkList(selectClassId, selectHomeworkId);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            mPresenter.requestHomeworkList(selectClassId, selectHomeworkId);

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_homework_manager);
        mPresenter = new TeacherHomeworkManagerPresenter(this);
        selectClassId = getIntent().getStringExtra(CLASS_ID_TAG);
        selectHomeworkId = getIntent().getStringExtra(HOMEWORK_ID_TAG);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on the first show as well as on each return to this screen, which is why onCreate
        // makes no separate initial request.
        mPresenter.requestHomeworkList(selectClassId, selectHomeworkId);
    }


    private void initView() {
        back = findViewById(R.id.teacher_hw_mamager_back);
        back.setOnClickListener(mOnClickListener);
        postCount = (TextView) findViewById(R.id.teacher_hw_mamager_post_count);
        mWorkList = (PullToRefreshListView) findViewById(R.id.teacher_hw_mamager_list);
        mWorkList.setOnItemClickListener(mOnItemClickListener);
        // The adapter is built over the list returned by the presenter, so refreshData only needs
        // notifyDataSetChanged after the presenter fills it.
        mAdapter = new TeacherHomeworkManagerListAdapter(this, mPresenter.getWorkList());
        mWorkList.setAdapter(mAdapter);
        mWorkList.setOnRefreshListener(pullListener);
    }

    /**
     * Presenter callback: sets the submission summary text, redraws the rows and ends the
     * pull-to-refresh animation, which would otherwise keep showing.
     */
    public void refreshData(String submitText) {
        postCount.setText(submitText);
        mAdapter.notifyDataSetChanged();
        mWorkList.onRefreshComplete();
    }
}
