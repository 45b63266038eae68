/*
 * Shows one leave request from the static mAskForLeaveBean and lets a teacher approve or refuse it
 * with a written opinion. onCreate builds the presenter and reads ONLY_SEE_FLAG before initView,
 * because initView branches on that flag. The status code picks the label and colour, and decides
 * whether the approve/refuse bar and the opinion box stay usable. Approve and refuse send the
 * request id, a result code and the opinion through the presenter. postOpinionSuccess, which is
 * public, shows a toast and closes the screen.
 */
package com.dalrifen.eschool.ui.activity.classcircle;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalrifen.eschool.R;
import com.dalrifen.eschool.bean.AskForLeaveBean;
import com.dalrifen.eschool.presenter.classcircle.LeaveDetailInfoForTeacherPresenter;
import com.dalrifen.eschool.ui.activity.base.BaseActivity;
import com.dalrifen.eschool.util.MyUtil;
import com.dalrifen.eschool.util.T;

public class LeaveDetailInfoForTeacherActivity extends BaseActivity {

  /**
   * Intent extra key. When true, a pending request opens read-only; when absent, it defaults to
   * false.
   */
  public static String ONLY_SEE_FLAG = "ONLY_SEE_FLAG";

  /**
   * Static, so the screen shows whatever request was stored there before it opened.
   */
  public static AskForLeaveBean mAskForLeaveBean = new AskForLeaveBean();
  private LeaveDetailInfoForTeacherPresenter mPresenter;


  private View back;
  private View pass;
  private View refuse;
  private TextView title;
  private TextView name;
  private TextView status;
  private TextView type;
  private TextView startTime;
  private TextView endTime;
  private TextView reason;
  private EditText teacherOpinion;
  private View operationParent;
  private boolean onlySee;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_leave_detail_info_for_teacher);

    mPresenter = new LeaveDetailInfoForTeacherPresenter(this);
    onlySee = getIntent().getBooleanExtra(ONLY_SEE_FLAG, false);
    initView();
  }

  private void initView() {
    operationParent = findViewById(R.id.check_leave_info_operation_parent);
    back = findViewById(R.id.check_leave_info_back);
    back.setOnClickListener(mOnClickListener);
    pass = findViewById(R.id.check_leave_info_pass);
    pass.setOnClickListener(mOnClickListener);
    teacherOpinion = (EditText) findViewById(R.id.check_leave_info_opinion);
    // Caps the opinion input at 300 through MyUtil.
    MyUtil.setInputLimit(teacherOpinion, 300);
    refuse = findViewById(R.id.check_leave_info_refuse);
    refuse.setOnClickListener(mOnClickListener);

    title = (TextView) findViewById(R.id.check_leave_info_title);
    // The title is the requester's name followed by a localized suffix.
    title.setText(mAskForLeaveBean.getName() + getString(R.string.deqingjia));
    name = (TextView) findViewById(R.id.check_leave_info_name);
    name.setText(mAskForLeaveBean.getName());

    status = (TextView) findViewById(R.id.check_leave_info_status);
    // A status other than 0, 1 or 2 leaves this null, so the status text is blank, the bar stays
    // visible and the opinion stays editable.
    String statusString = null;
    if (mAskForLeaveBean.getStatus() == 0) {

      // For a pending request, read-only mode hides the approve/refuse bar and disables the
      // opinion box with a waiting hint; otherwise the teacher can act.
      if (onlySee) {
        operationParent.setVisibility(View.GONE);
        teacherOpinion.setHint(getString(R.string.qingdengdaijiaoshishenpi));
        teacherOpinion.setEnabled(false);
      }
      //0:待审批 1 已通过 2 未通过
      statusString = getString(R.string.daishenpin);
      status.setTextColor(getColor(R.color.dark_yellow));
    } else if (mAskForLeaveBean.getStatus() == 1) {
      // Decided requests, whether approved or refused, always show the saved opinion read-only
      // with the bar hidden, whatever onlySee is.
      statusString = getString(R.string.yishenhe);
      status.setTextColor(getColor(R.color.blue_color));
      operationParent.setVisibility(View.GONE);
      teacherOpinion.setText(mAskForLeaveBean.getTeacherOpinion());
      teacherOpinion.setEnabled(false);
    } else if (mAskForLeaveBean.getStatus() == 2) {
      statusString = getString(R.string.yijujue);
      status.setTextColor(getColor(R.color.text_color_dark_red));
      operationParent.setVisibility(View.GONE);
      teacherOpinion.setText(mAskForLeaveBean.getTeacherOpinion());
      teacherOpinion.setEnabled(false);
    }
    status.setText(statusString);

    type = (TextView) findViewById(R.id.check_leave_info_type);
    //1-事假,2-病假,9-其它
    String sickString = null;
    if (mAskForLeaveBean.getType() == 2) {
      sickString = getString(R.string.bingjia);
    } else if (mAskForLeaveBean.getType() == 1) {
      sickString = getString(R.string.shijia);
    } else if (mAskForLeaveBean.getType() == 9) {
      sickString = getString(R.string.qita);
    }
    type.setText(sickString);

    startTime = (TextView) findViewById(R.id.check_leave_info_starttime);
    // Start and end dates use a dotted year.month.day pattern.
    startTime.setText(mAskForLeaveBean.getStartTime("yyyy.MM.dd"));
    endTime = (TextView) findViewById(R.id.check_leave_info_endtime);
    endTime.setText(mAskForLeaveBean.getEndTime("yyyy.MM.dd"));
    reason = (TextView) findViewById(R.id.check_leave_info_reason);
    reason.setText(mAskForLeaveBean.getReason());
  }

  private View.OnClickListener mOnClickListener = new View.OnClickListener() {
    @Override public void onClick(View v) {
      if (v.getId() == R.id.check_leave_info_back) {
        finish();
      } else if (v.getId() == R.id.check_leave_info_pass) {
        String opinion = teacherOpinion.getText().toString();
        // TextUtils.isEmpty checks only for null or zero length, so an opinion of just spaces
        // still gets sent.
        if (TextUtils.isEmpty(opinion)) {
          T.showShort(getString(R.string.qingshurushenpiyijian));
        } else {
          // "1" is the approval code, matching status 1 above. The refuse branch sends "2",
          // matching status 2.
          mPresenter.postTeacherOpinion(mAskForLeaveBean.getId(), "1", opinion);
        }
      } else if (v.getId() == R.id.check_leave_info_refuse) {

        String opinion = teacherOpinion.getText().toString();
        if (TextUtils.isEmpty(opinion)) {
          T.showShort(getString(R.string.qingshurushenpiyijian));
        } else {
          mPresenter.postTeacherOpinion(mAskForLeaveBean.getId(), "2", opinion);
        }
      }
    }
  };

  /**
   * Shows a toast and closes the screen, so the list screen is seen again after a decision.
   */
  public void postOpinionSuccess() {
    T.showShort(getString(R.string.shenpiwancheng));
    finish();
  }
}
