/*
 * Shows a dialog pinned to the top of the screen with the attendance date-select layout. The
 * constructor builds it, with the background dimmed to 0.8 and outside touches that do not close
 * it. Its width is set to the screen width minus 90 on the first show while hidden.
 */
package com.dalrifen.eschool.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.dalrifen.eschool.R;
import com.dalrifen.eschool.myview.MyCalenderView;
import com.dalrifen.eschool.util.ScreenUtils;

public class AttentanceDateSelectDialog {

	private Context mContext;
	private Dialog mDialog;
	private View.OnClickListener mOnClickListener;
	private MyCalenderView mCalenderView;

	public AttentanceDateSelectDialog(Context context, View.OnClickListener listener) {
		super();
		this.mContext = context;
		this.mOnClickListener = listener;
		initData();
	}

	private void initData() {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.attendance_date_select_dialog_content, null);

		mDialog = new Dialog(mContext, R.style.dialog);
		mDialog.setCanceledOnTouchOutside(false);// 控制屏幕外是否可以点击
		mDialog.setContentView(view);

		Window mPositionWindow = mDialog.getWindow();
		WindowManager.LayoutParams positionLP = mPositionWindow.getAttributes();
		// TOP gravity anchors the window at the top edge instead of the default centre.
		positionLP.gravity = Gravity.TOP;
		positionLP.dimAmount = 0.8f;
		mPositionWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		mPositionWindow.setAttributes(positionLP);
	}

	/**
	 * Width is applied after show, so on a 1080-pixel screen the dialog is 990 wide.
	 */
	public void show() {
		if (!mDialog.isShowing()) {
			mDialog.show();
			Window mSizeWindow = mDialog.getWindow();
			WindowManager.LayoutParams l = mSizeWindow.getAttributes();
			l.width = ScreenUtils.getScreenWidth(mContext) - 90;
			mSizeWindow.setAttributes(l);
		}
	}

	public void dissmiss() {
		if (mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}
}
