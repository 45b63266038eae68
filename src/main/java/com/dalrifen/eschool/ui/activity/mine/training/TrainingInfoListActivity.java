/*
 * Shows a pull-to-refresh list of either course details or course evaluations. The choice comes
 * from TYPE_EXTRA, which defaults to COURSE_DETAILS, and the course id comes from COURSE_ID_EXTRA.
 * The type sets the title, the adapter over the presenter's matching list, and which presenter
 * loader runs. Pull-down calls that loader with true and pull-up with false. The public refersh
 * methods redraw the list and end the refresh indicator.
 */
package com.dalrifen.eschool.ui.activity.mine.training;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrifen.eschool.R;
import com.dalrifen.eschool.adapter.CourseDetailsListAdapter;
import com.dalrifen.eschool.adapter.EvaluateListAdapter;
import com.dalrifen.eschool.presenter.mine.training.CourseInfoListPresenter;
import com.dalrifen.eschool.ui.activity.base.BaseActivity;
import com.dalrifen.eschool.widget.pulltorefresh.PullToRefreshBase;
import com.dalrifen.eschool.widget.pulltorefresh.PullToRefreshListView;

public class TrainingInfoListActivity extends BaseActivity {

    public static final String COURSE_ID_EXTRA = "COURSE_ID_EXTRA";
    public static final String TYPE_EXTRA = "TYPE_EXTRA";
    public static final int COURSE_DETAILS = 1;
    public static final int COURSE_EVALUATE = 2;

    /**
     * Set from the intent in onCreate before the presenter and views are created; it is null when
     * the extra is absent.
     */
    public String trainingCouseId;
    /**
     * Only 1 or 2 match a case in the switches. Any other value sets no title or adapter and loads
     * nothing, and pulling then does nothing.
     */
    public int type;

    private CourseInfoListPresenter mPresenter;
    private EvaluateListAdapter mEvaluateListAdapter;
    private CourseDetailsListAdapter mCourseDetailsListAdapter;

    private PullToRefreshListView mListView;

    //UI
    private View back;
    private TextView title;

    private PullToRefreshBase.OnRefreshListener2<ListView> pullListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Pull-down passes true and pull-up passes false to the same loader, so that flag
            // alone tells the presenter which gesture happened.
            switch (type) {
                case COURSE_DETAILS:
                    mPresenter.getDetailsData(true);
                    break;
                case COURSE_EVALUATE:
                    mPresenter.getEvaluateData(true);
                    break;
            }
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            switch (type) {
                case COURSE_DETAILS:
                    mPresenter.getDetailsData(false);
                    break;
                case COURSE_EVALUATE:
                    mPresenter.getEvaluateData(false);
                    break;
            }

        }
    };
    //点击事件
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.info_list_back) {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_list);
        trainingCouseId = getIntent().getStringExtra(COURSE_ID_EXTRA);
        // With no extra, the type falls back to 1, the details list.
        type = getIntent().getIntExtra(TYPE_EXTRA, COURSE_DETAILS);//这边默认为课程详情

        // Created after the extras are read and before initView, because initView hands the
        // presenter's lists to the adapters.
        mPresenter = new CourseInfoListPresenter(this);

        initView();
    }

    private void initView() {
        back = findViewById(R.id.info_list_back);
        back.setOnClickListener(mOnClickListener);

        title = (TextView) findViewById(R.id.info_list_title);

        mListView = (PullToRefreshListView) findViewById(R.id.info_list_list);
        // Attached before the first load, so later pulls go through the same switch on type.
        mListView.setOnRefreshListener(pullListener);
        switch (type) {
            case COURSE_DETAILS:
                title.setText(R.string.kechengxiangqing);
                mCourseDetailsListAdapter = new CourseDetailsListAdapter(this, mPresenter.mDetailsList);
                mListView.setAdapter(mCourseDetailsListAdapter);
                // The first load uses true, the same as a pull-down.
                mPresenter.getDetailsData(true);
                break;
            case COURSE_EVALUATE:
                title.setText(R.string.kechengpingjia);
                mEvaluateListAdapter = new EvaluateListAdapter(this, mPresenter.mEvaluateList);
                mListView.setAdapter(mEvaluateListAdapter);
                mPresenter.getEvaluateData(true);
                break;
        }
    }


    /**
     * 刷新数据
     */
    public void refershEvaluateData() {
        // Valid only on an evaluation screen; on a details screen mEvaluateListAdapter is null and
        // this throws a NullPointerException. refershCourseDetailsData below is the same in
        // reverse.
        mEvaluateListAdapter.notifyDataSetChanged();
        mListView.onRefreshComplete();
    }

    public void refershCourseDetailsData() {
        mCourseDetailsListAdapter.notifyDataSetChanged();
        mListView.onRefreshComplete();
    }

    /**
     * Ends the refresh indicator without redrawing, for cases where the list data did not change.
     */
    public void refershRefreshComplete() {
        mListView.onRefreshComplete();
    }

}
