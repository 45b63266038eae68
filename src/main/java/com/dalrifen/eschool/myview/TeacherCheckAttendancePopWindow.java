/*
 * Shows a small popup with the leave time, leave type, reason and sign status of one
 * AttendanceBean entry, placed next to an anchor view. setData must run before showPopUpWindow,
 * because it stores the anchor that caculatePosition and showAsDropDown use. caculatePosition
 * picks the offsets, the background drawable and the side that gets padding from where the anchor
 * sits, so the popup opens toward the roomier part of the screen.
 */
package com.dalrifen.eschool.myview;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalrifen.eschool.MyApplication;
import com.dalrifen.eschool.R;
import com.dalrifen.eschool.bean.AttendanceBean;
import com.dalrifen.eschool.util.L;
import com.dalrifen.eschool.util.ScreenUtils;

public class TeacherCheckAttendancePopWindow {

    private View rootView;

    private TextView mStatus;

    private TextView mType;

    private TextView mTime;

    private TextView mReason;

    private View mAnchor;

    private Activity mContext;

    private PopupWindow mWindow;

    private int yOff;

    private int xOff;

    private AttendanceBean mBean;

    private int index;

    public TeacherCheckAttendancePopWindow(Activity context){
        mContext = context;
        initPopUpWindow();
    }

    /**
     * index selects one entry across the bean's parallel arrays and must be within their length.
     */
    public void setData(View v, AttendanceBean bean, int index){
        mAnchor = v;
        mBean = bean;
        mTime.setText(mContext.getString(R.string.qingjiashijian)+":"+bean.sickStartDate[index]+"-"+bean.sickEndDate[index]);
        String s = mContext.getString(R.string.weidaoyuanyin)+":" ;
        // Any sickType other than WORK_TYPE and SICK_TYPE falls back to the qita text.
        if (bean.sickType[index] == AttendanceBean.WORK_TYPE) {
            mType.setText(s+mContext.getString(R.string.shijia));
        } else if (bean.sickType[index] == AttendanceBean.SICK_TYPE) {
            mType.setText(s+mContext.getString(R.string.bingjia));
        } else {
            mType.setText(s+mContext.getString(R.string.qita));
        }
        mReason.setText(bean.sickContent[index]);

        // Checks run in order, so a missing arrival or leave record wins over lateness, and
        // lateness wins over leaving early.
        if (bean.comeStatus[index] == AttendanceBean.NO_INFO || bean.goStatus[index] == AttendanceBean.NO_INFO) {
            //未签到
            mStatus.setText(mContext.getString(R.string.weiqiandao));
        } else if (bean.comeStatus[index] == AttendanceBean.COME_LATE) {
            //迟到
            mStatus.setText(mContext.getString(R.string.chidao));

        } else if(bean.goStatus[index] == AttendanceBean.OUT_EARLY){
            //早退
            mStatus.setText(mContext.getString(R.string.zaotui));
        } else {
            //签到
            mStatus.setText(mContext.getString(R.string.qiandao));
        }
    }

    private void initPopUpWindow(){
        // Inflated with the application context and no parent; the PopupWindow created below is
        // the only holder of this view.
        rootView = LayoutInflater.from(MyApplication.getContext()).inflate(R.layout.teacher_attendance_info_pop_content, null, false);
        mStatus = (TextView) rootView.findViewById(R.id.teacher_attendance_info_pop_status);
        mType = (TextView) rootView.findViewById(R.id.teacher_attendance_info_pop_type);
        mTime = (TextView) rootView.findViewById(R.id.teacher_attendance_info_pop_time);
        mReason = (TextView) rootView.findViewById(R.id.teacher_attendance_info_pop_reason);
        // Fixed size of 189 by 124 dp and focusable, with animation style 0 for no animation; the
        // offsets in caculatePosition are chosen around this size.
        mWindow = new PopupWindow(rootView, ScreenUtils.dp2px(189, mContext), ScreenUtils.dp2px(124, mContext), true);
        mWindow.setOutsideTouchable(true);
        mWindow.setTouchable(true);
        mWindow.setAnimationStyle(0);

    }

    public void showPopUpWindow(){

        caculatePosition();
        mWindow.showAsDropDown(mAnchor, xOff, yOff);
    }

    /**
     * @param bgAlpha
     *            1f 为完全不透明，0f为完全透明
     */
    private void setBackgroundAlpha(float bgAlpha) {
        // Dims and fades the whole activity window, not the popup.
        mContext.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams lp = mContext.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        mContext.getWindow().setAttributes(lp);
    }

    private void caculatePosition(){
        // x is relative to the anchor's parent while y is taken on screen, so the horizontal test
        // measures position inside the parent.
        float x = mAnchor.getX();
        int[] pos = new int[2];
        mAnchor.getLocationOnScreen(pos);
        float y = pos[1];
        int width = mAnchor.getWidth();
        int height = mAnchor.getHeight();
        L.d("x:  " +x +"  y:  " + y + "  width:  " + width + "  height  " + height + "   "+ ScreenUtils.dp2px(1, mContext) );


        // With equal-width cells, x of at least four widths means the fifth column or later: width
        // 100 px and x 400 px takes this branch and puts the popup's left edge 154 dp left of the
        // anchor's centre.
        if (x >= width * 4) {
            xOff = width / 2 - ScreenUtils.dp2px(154, mContext);
            // When the anchor's top is within 170 dp of the screen bottom, the popup is raised 156
            // dp from its drop-down spot and pads its bottom by 9 dp; otherwise it overlaps the
            // anchor by 9 dp and pads its top.
            if ( y >= ScreenUtils.getScreenHeight(mContext) - ScreenUtils.dp2px(170, mContext)) {
                yOff = -ScreenUtils.dp2px(156, mContext);
                rootView.setBackgroundResource(R.drawable.info_show_bg_right_bottom);
                rootView.setPadding(0,0,0, ScreenUtils.dp2px(9, mContext));
            } else {

                rootView.setPadding(0, ScreenUtils.dp2px(9, mContext),0,0);
                yOff = -ScreenUtils.dp2px(9, mContext);
                rootView.setBackgroundResource(R.drawable.info_show_bg_right);
            }
        } else {
            // Anchors nearer the left get the popup's left edge only 35 dp left of the anchor's
            // centre.
            xOff = width / 2 - ScreenUtils.dp2px(35, mContext);
            if ( y >= ScreenUtils.getScreenHeight(mContext) - ScreenUtils.dp2px(170, mContext) ) {
                yOff = -ScreenUtils.dp2px(156, mContext);
                rootView.setBackgroundResource(R.drawable.info_show_bg_left_bottom);
                rootView.setPadding(0,0,0, ScreenUtils.dp2px(9, mContext));
            } else {
                rootView.setPadding(0, ScreenUtils.dp2px(9, mContext),0,0);
                yOff = -ScreenUtils.dp2px(9, mContext);
                rootView.setBackgroundResource(R.drawable.info_show_bg);
            }
        }
    }
}
