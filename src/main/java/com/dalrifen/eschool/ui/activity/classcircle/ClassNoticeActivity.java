/*
 * Lists class notices in a pull-to-refresh list backed by the presenter's list. Teachers pick a
 * class from a dialog and load that class's notices; other users load theirs without a class.
 * onResume, pull-down and a class change request with true, pull-up requests with false, and
 * refreshData redraws the list and ends the refresh indicator. Tapping a notice hands its bean to
 * NoticeDetailActivity through a static field, and the add button shows only for classes among the
 * user's own class ids.
 */
package com.dalrifen.eschool.ui.activity.classcircle;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrifen.eschool.MyApplication;
import com.dalrifen.eschool.R;
import com.dalrifen.eschool.adapter.ClassNoticeListAdapter;
import com.dalrifen.eschool.bean.ClassBean;
import com.dalrifen.eschool.bean.ClassNoticeBean;
import com.dalrifen.eschool.dialog.AddClassDialog;
import com.dalrifen.eschool.model.UserModel;
import com.dalrifen.eschool.presenter.classcircle.ClassNoticePresenter;
import com.dalrifen.eschool.ui.activity.base.BaseActivity;
import com.dalrifen.eschool.util.UISwitchUtil;
import com.dalrifen.eschool.widget.pulltorefresh.PullToRefreshBase;
import com.dalrifen.eschool.widget.pulltorefresh.PullToRefreshListView;

public class ClassNoticeActivity extends BaseActivity {
    private View back;
    private View addNotice;
    private ClassNoticePresenter mPresenter;
    private PullToRefreshListView noticeList;
    private ClassNoticeListAdapter mAdapter;
    private TextView selectClass;
    private AddClassDialog mClassSelectDialog;
    /**
     * Stays null for non-teachers and for teachers with no classes; requestData then sends a null
     * class id.
     */
    private ClassBean selectedClassBean;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_notice);
        mPresenter = new ClassNoticePresenter(this);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here also refreshes the list after returning from AddNoticeActivity or
        // NoticeDetailActivity.
        requestData(true);
    }

    private void initView() {
        addNotice = findViewById(R.id.class_notice_add_notice);
        addNotice.setOnClickListener(mOnClickListener);
        selectClass = (TextView) findViewById(R.id.class_notice_select_class);
        selectClass.setOnClickListener(mOnClickListener);
        // Only teachers get the selector made visible, and refreshAddIcon runs here only for a
        // teacher with at least one class.
        if (MyApplication.isTeacher()){
            selectClass.setVisibility(View.VISIBLE);
            if (UserModel.getInstance().getClasses().size()>0){
                selectedClassBean = UserModel.getInstance().getClasses().get(0);
                selectClass.setText(selectedClassBean.getName());
                refreshAddIcon();
            }
        }
        mClassSelectDialog = new AddClassDialog(this, getString(R.string.xuanzebanji),
                2, UserModel.getInstance().getClassNameList(), classSelectListener, null);
        back = findViewById(R.id.class_notice_back);
        back.setOnClickListener(mOnClickListener);
        noticeList = (PullToRefreshListView) findViewById(R.id.class_notice_list);
        noticeList.setOnRefreshListener(pullListener);
        // The adapter shares the presenter's list, so refreshData only has to notify it.
        mAdapter = new ClassNoticeListAdapter(ClassNoticeActivity.this, mPresenter.getmList());
        noticeList.setAdapter(mAdapter);
        noticeList.setOnItemClickListener(mOnItemClickListener);
    }

    public void refreshData(){
        mAdapter.notifyDataSetChanged();
        // Ends the pull-to-refresh indicator started by a pull.
        noticeList.onRefreshComplete();
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.class_notice_back){
                finish();
            }else if (v.getId() == R.id.class_notice_add_notice){
                UISwitchUtil.switcher(ClassNoticeActivity.this,AddNoticeActivity.class);
            }else if (v.getId() == R.id.class_notice_select_class){
                mClassSelectDialog.show();
            }
        }
    };

    private PullToRefreshBase.OnRefreshListener2<ListView> pullListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            requestData(true);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            requestData(false);
        }
    };

    /**
     * isNew is true for a fresh load (resume, pull-down, class change) and false for pull-up;
     * teachers also send the selected class id.
     */
    private void requestData(boolean isNew){
        if (MyApplication.isTeacher()){
            mPresenter.teacherRequestNoticeInfo(isNew,selectedClassBean==null?null:selectedClassBean.getId());
        }else {
            mPresenter.studentRequestNoticeInfo(isNew);
        }
    }

    private AdapterView.OnItemClickListener classSelectListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position indexes getClasses() directly, so the dialog's name list must be in the
            // same order.
            selectedClassBean = UserModel.getInstance().getClasses().get(position);
            selectClass.setText(selectedClassBean.getName());
            mClassSelectDialog.dissmiss();
            requestData(true);
            // Rechecked because whether notices can be added depends on the selected class.
            refreshAddIcon();
        }
    };

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Position is offset by the pull-to-refresh header
            ClassNoticeBean bean = mAdapter.getItem(position-1);
            // The detail screen reads the bean from this static field, so it is set before
            // launching.
            NoticeDetailActivity.mClassNoticeBean = bean;
            UISwitchUtil.switcher(ClassNoticeActivity.this,NoticeDetailActivity.class);
        }
    };
    
    private void refreshAddIcon(){
        // selectedClassBean must be non-null here; the button is shown only when its id is among
        // the user's own class ids.
        if (UserModel.getInstance().getClassId().contains(selectedClassBean.getId())){
            addNotice.setVisibility(View.VISIBLE);
        }else {
            addNotice.setVisibility(View.GONE);
        }
    }
}
