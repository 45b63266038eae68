/*
 * Shows a list screen whose rows come from BlackListPresenter. onCreate builds the presenter
 * first, then initView binds a BlackTrainingListAdapter to the presenter's mList, and only then
 * asks the presenter for data. The list is redrawn only when refreshData is called after that list
 * changes.
 */
package com.dalrifen.eschool.ui.activity.mine.training;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrifen.eschool.R;
import com.dalrifen.eschool.adapter.BlackTrainingListAdapter;
import com.dalrifen.eschool.presenter.mine.training.BlackListPresenter;
import com.dalrifen.eschool.ui.activity.base.BaseActivity;

public class BlackListActivity extends BaseActivity {

    private BlackTrainingListAdapter mAdapter;

    private ListView mListView;

    private BlackListPresenter mPresenter;

    //UI
    private View back;

    private TextView title;

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.black_list_back) {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_black_list);
        // Must come before initView, because the adapter is built from mPresenter.mList.
        mPresenter = new BlackListPresenter(this);
        initView();
        // Runs after initView, so mAdapter already exists if refreshData is called as a result of
        // this request.
        mPresenter.requestData();
    }

    private void initView() {
        back = findViewById(R.id.black_list_back);
        back.setOnClickListener(mOnClickListener);

        title = (TextView) findViewById(R.id.black_list_content);

        // The adapter is handed the presenter's mList, and rows added to that list appear only
        // after refreshData calls notifyDataSetChanged.
        mAdapter = new BlackTrainingListAdapter(this, mPresenter.mList);

        mListView = (ListView) findViewById(R.id.black_list_list);

        mListView.setAdapter(mAdapter);

    }

    /**
     * Calling this before initView has run would throw a NullPointerException, because mAdapter is
     * still null.
     */
    public void refreshData() {
        mAdapter.notifyDataSetChanged();
    }
}
