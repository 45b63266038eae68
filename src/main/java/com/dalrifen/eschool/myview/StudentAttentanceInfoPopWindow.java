/*
 * Shows a small popup beside a tapped attendance cell with the student's check-in and check-out
 * times, status and positions. setData must run first, because it records the anchor view and
 * fills the four text views from an AttendanceBean. showPopUpWindow then picks offsets, background
 * and padding from where the anchor sits in its parent. That way the popup opens to the left or
 * right of the cell and above or below it.
 */
package com.dalrifen.eschool.myview;

import android.app.Activity;
import android.text.TextUtils;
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

public class StudentAttentanceInfoPopWindow {
    private PopupWindow mWindow;
    private Activity mContext;
    private View rootView;
    private TextView outTime;
    private TextView outPosition;
    private TextView inTime;
    private TextView inPosition;

    private View mAnchor;

    private AttendanceBean mBean;

    private int xOff;
    private int yOff;

    public StudentAttentanceInfoPopWindow(Activity context) {
        mContext = context;
        initPopUpWindow();
    }

    public void setData(View v, AttendanceBean bean) {
        mAnchor = v;
        mBean = bean;

        String ok = mContext.getString(R.string.zhengchangdaka);
        String late = mContext.getString(R.string.chidaodaka);
        String early = mContext.getString(R.string.zaotuidaka);

        // A time that is empty, or is the literal text "null", counts as missing and shows the
        // placeholder strings instead.
        if (TextUtils.isEmpty(bean.inTime) || "null".equals(bean.inTime)) {
            inTime.setText(mContext.getString(R.string.ruxiaodaka));
            inPosition.setText(mContext.getString(R.string.weiqiandao));
        } else {
            // Only the first element of the status array is checked: OK appends the normal label,
            // and any other value appends the late label.
            inTime.setText(bean.inTime + (bean.comeStatus[0] == AttendanceBean.OK ? " " + ok : " " + late));
            inPosition.setText(bean.inPosition);
        }

        if (TextUtils.isEmpty(bean.outTime) || "null".equals(bean.outTime)) {
            outTime.setText(mContext.getString(R.string.chuxiaodaka));
            outPosition.setText(mContext.getString(R.string.weiqiandao));
        } else {
            // Same rule for check-out, but a non-OK status appends the early-leave label.
            outTime.setText(bean.outTime + (bean.goStatus[0] == AttendanceBean.OK ? " " + ok : " " + early));
            outPosition.setText(bean.outPosition);
        }
    }

    private void initPopUpWindow() {
        rootView = LayoutInflater.from(MyApplication.getContext()).inflate(R.layout.attendance_info_pop_content, null, false);
        inTime = (TextView) rootView.findViewById(R.id.attendance_info_pop_in_time);
        inPosition = (TextView) rootView.findViewById(R.id.attendance_info_pop_in_position);
        outTime = (TextView) rootView.findViewById(R.id.attendance_info_pop_out_time);
        outPosition = (TextView) rootView.findViewById(R.id.attendance_info_pop_out_position);
        // Fixed at 189dp by 138dp and focusable, so a tap outside dismisses it.
        mWindow = new PopupWindow(rootView, ScreenUtils.dp2px(189, mContext), ScreenUtils.dp2px(138, mContext), true);
        mWindow.setOutsideTouchable(true);
        mWindow.setTouchable(true);
        mWindow.setAnimationStyle(0);
    }

    public void showPopUpWindow() {
        caculatePosition();
        mWindow.showAsDropDown(mAnchor, xOff, yOff);
    }

    /**
     * Compares the anchor's position in its parent with multiples of its own size. An x of at
     * least four widths counts as the right side, and a y of at least three heights counts as the
     * lower part. For example, a 100px-wide cell at x 400 is on the right side.
     */
    private void caculatePosition() {
        float x = mAnchor.getX();
        float y = mAnchor.getY();
        int width = mAnchor.getWidth();
        int height = mAnchor.getHeight();

        L.d("x:  " + x + "  y:  " + y + "  width:  " + width + "  height  " + height + "   " + ScreenUtils.dp2px(1, mContext));
        if (x >= width * 4) {
            // Right side: the popup's left edge sits 154dp left of the anchor's centre, so the
            // 189dp-wide popup ends 35dp right of that centre and extends mostly to the left.
            xOff = width / 2 - ScreenUtils.dp2px(154, mContext);
            if (y >= height * 3) {
                // Opens above the anchor. showAsDropDown starts at the anchor's bottom edge, so
                // moving up 168dp puts the bottom of the 138dp popup 30dp above that edge, with
                // 10dp of bottom padding.
                yOff = -ScreenUtils.dp2px(168, mContext);
                rootView.setBackgroundResource(R.drawable.info_show_bg_right_bottom);
                rootView.setPadding(0,0,0,ScreenUtils.dp2px(10, mContext));
            } else {
                rootView.setPadding(0,ScreenUtils.dp2px(10, mContext), 0, 0);
                // Opens below instead, overlapping the anchor's bottom by 10dp, with 10dp of top
                // padding in place of bottom padding.
                yOff = -ScreenUtils.dp2px(10, mContext);
                rootView.setBackgroundResource(R.drawable.info_show_bg_right);
            }
        } else {
            // Left side: the popup starts 35dp left of the anchor's horizontal centre and extends
            // to the right.
            xOff = width / 2 - ScreenUtils.dp2px(35, mContext);
            if (y >= height * 3) {
                yOff = -ScreenUtils.dp2px(168, mContext);
                rootView.setBackgroundResource(R.drawable.info_show_bg_left_bottom);
                rootView.setPadding(0,0,0,ScreenUtils.dp2px(10, mContext));
            } else {
                rootView.setPadding(0,ScreenUtils.dp2px(10, mContext), 0, 0);
                yOff = -ScreenUtils.dp2px(10, mContext);
                rootView.setBackgroundResource(R.drawable.info_show_bg);
            }
        }
    }

    private void setBackgroundAlpha(float bgAlpha) {
        (mContext).getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams lp = (mContext).getWindow().getAttributes();
        lp.alpha = bgAlpha;
        mContext.getWindow().setAttributes(lp);
    }
}
