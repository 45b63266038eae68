/*
 * Lists leave requests for a teacher, filtered by one of three radio-button states and by a class
 * picked from a dialog. Every filter change, pull gesture and resume hands the current type string
 * and selected class id to the presenter. The presenter owns the list the adapter draws, and calls
 * refreshData to redraw it and stop the pull indicator. Tapping a row opens a detail screen, but
 * only for classes whose id appears in UserModel's class id list.
 */
package com.dalrifen.eschool.ui.activity.classcircle;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dalrifen.eschool.R;
import com.dalrifen.eschool.adapter.AskForLeaveListAdapter;
import com.dalrifen.eschool.bean.AskForLeaveBean;
import com.dalrifen.eschool.bean.ClassBean;
import com.dalrifen.eschool.dialog.AddClassDialog;
import com.dalrifen.eschool.model.UserModel;
import com.dalrifen.eschool.presenter.classcircle.TeacherCheckAskForLeavePresenter;
import com.dalrifen.eschool.ui.activity.base.BaseActivity;
import com.dalrifen.eschool.util.ScreenUtils;
import com.dalrifen.eschool.util.UISwitchUtil;
import com.dalrifen.eschool.widget.pulltorefresh.PullToRefreshBase;
import com.dalrifen.eschool.widget.pulltorefresh.PullToRefreshListView;

public class TeacherCheckAskForLeaveActivity extends BaseActivity {
    private PullToRefreshListView mList;
    private AskForLeaveListAdapter mAdapter;
    private View back;
    private TeacherCheckAskForLeavePresenter mPresenter;
    private RadioGroup typeRG;
    private RadioButton holdiing,passed,refused;
    private Drawable checkedIcon;
    /**
     * Starts as an empty ClassBean, so requests still have a class id to send when the user has no
     * classes. It is replaced by the first class when one exists.
     */
    private ClassBean selectedClassBean = new ClassBean();
    private TextView selectClass;
    private AddClassDialog mClassSelectDialog;
    /**
     * The status filter sent with every request. It is set to "0", "1" or "2" by the radio button
     * with id check_leave_hold, check_leave_pass or check_leave_refused.
     */
    private String mType = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_check_ask_for_leave);
        mPresenter = new TeacherCheckAskForLeavePresenter(this);
        initView();
    }

    private void initView() {
        selectClass = (TextView) findViewById(R.id.check_leave_class_select);
        selectClass.setOnClickListener(mOnClickListener);
        mList = (PullToRefreshListView) findViewById(R.id.check_leave_list);
        // With at least one class, the first class is preselected and row clicks are enabled or
        // disabled for it. With none, the label stays unset and rows stay unclickable.
        if(UserModel.getInstance().getClasses().size() > 0){
            selectedClassBean = UserModel.getInstance().getClasses().get(0);
            selectClass.setText(selectedClassBean.getName());
            refreshCheckPermission();
        }
        checkedIcon = getResources().getDrawable(R.drawable.rb_checked_brown_line);
        // setCompoundDrawables draws a drawable within its own bounds, so the underline is given a
        // fixed size here: 20dp wide and 3dp tall.
        checkedIcon.setBounds(0,0, ScreenUtils.dp2px(20,this),ScreenUtils.dp2px(3,this));
        back = findViewById(R.id.check_leave_back);
        back.setOnClickListener(mOnClickListener);
        // The adapter is built over the presenter's list, so refreshData only has to notify it
        // after the presenter updates that list.
        mAdapter = new AskForLeaveListAdapter(this,mPresenter.getmList());
        mList.setAdapter(mAdapter);
        mList.setOnRefreshListener(pullListener);

        typeRG = (RadioGroup) findViewById(R.id.check_leave_rg);
        typeRG.setOnCheckedChangeListener(mOnCheckedChangeListener);
        holdiing = (RadioButton) findViewById(R.id.check_leave_hold);
        passed = (RadioButton) findViewById(R.id.check_leave_pass);
        refused = (RadioButton) findViewById(R.id.check_leave_refused);
        // The dialog rows come from getClassNameList, and classSelectListener reads getClasses()
        // at the clicked position, so both lists must keep the same order.
        mClassSelectDialog = new AddClassDialog(this, getString(R.string.xuanzebanji), 2, UserModel.getInstance().getClassNameList(), classSelectListener,null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and on every return to this screen, reloading the current filter and
        // class with the first argument true.
        mPresenter.requsetData(true,mType,selectedClassBean.getId());
    }

    /**
     * Called from outside this class once data arrives. It redraws the rows and ends any
     * pull-to-refresh animation in progress.
     */
    public void refreshData() {
        mAdapter.notifyDataSetChanged();
        mList.onRefreshComplete();
    }

    private RadioGroup.OnCheckedChangeListener mOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Each branch stores the new type, reloads, then moves the underline so only the
            // checked button carries it at the bottom.
            if (checkedId == R.id.check_leave_hold) {
                mType = "0";
                mPresenter.requsetData(true,mType,selectedClassBean.getId());
                holdiing.setCompoundDrawables(null, null, null, checkedIcon);
                passed.setCompoundDrawables(null, null, null, null);
                refused.setCompoundDrawables(null, null, null, null);
            } else if (checkedId == R.id.check_leave_pass) {
                mType = "1";
                mPresenter.requsetData(true,mType,selectedClassBean.getId());
                holdiing.setCompoundDrawables(null, null, null, null);
                passed.setCompoundDrawables(null, null, null, checkedIcon);
                refused.setCompoundDrawables(null, null, null, null);
            } else if (checkedId == R.id.check_leave_refused) {
                mType = "2";
                mPresenter.requsetData(true,mType,selectedClassBean.getId());
                holdiing.setCompoundDrawables(null, null, null, null);
                passed.setCompoundDrawables(null, null, null, null);
                refused.setCompoundDrawables(null, null, null, checkedIcon);
            }
        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.check_leave_back){
                finish();
            }else if(v.getId() == R.id.check_leave_class_select){
                mClassSelectDialog.show();
            }
        }
    };

    private AdapterView.OnItemClickListener classSelectListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position indexes the same list the dialog names were taken from, e.g. tapping
            // the second name selects getClasses().get(1).
            selectedClassBean = UserModel.getInstance().getClasses().get(position);
            selectClass.setText(selectedClassBean.getName());
            mClassSelectDialog.dissmiss();
            mPresenter.requsetData(true,mType,selectedClassBean.getId());
            // Must run after selectedClassBean changes, since it tests the new class id.
            refreshCheckPermission();
        }
    };

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The list's click position is one above the adapter index, so position 1 reads item
            // 0.
            AskForLeaveBean bean = mAdapter.getItem(position - 1);
            // The detail screen reads the request from this static field, so it is set before the
            // screen is started.
            LeaveDetailInfoForTeacherActivity.mAskForLeaveBean = bean;
            UISwitchUtil.switcher(TeacherCheckAskForLeaveActivity.this, LeaveDetailInfoForTeacherActivity.class);
        }
    };

    private PullToRefreshBase.OnRefreshListener2<ListView> pullListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            // A pull-down passes true, the same as a filter change.
            mPresenter.requsetData(true,mType,selectedClassBean.getId());
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // A pull-up passes false with the same type and class.
            mPresenter.requsetData(false,mType,selectedClassBean.getId());
        }
    };

    private void refreshCheckPermission(){
        // Row clicks are attached only when the selected class id is in UserModel's class id list.
        // Otherwise the listener is cleared, so rows stay visible but do nothing.
        if(UserModel.getInstance().getClassId().contains(selectedClassBean.getId())){
            mList.setOnItemClickListener(mOnItemClickListener);
        }else{
            mList.setOnItemClickListener(null);
        }
    }
}
