/*
 * Lets the user pick days of the week with seven checkboxes and reports the picks as zero-based
 * indices. The list passed to the constructor is held directly and shared with the caller. show()
 * copies that list onto the boxes. The done button rebuilds the list from the boxes, sorts it,
 * hands it to the listener and closes the dialog.
 */
package com.dalrifen.eschool.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;

import com.dalrifen.eschool.R;
import com.dalrifen.eschool.util.ScreenUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FlyModeSettingDialog {
	private Context mContext;
	private Dialog mDialog;
	/**
	 * Holds indices into weekCBs. Every value must be from 0 to 6, or show() throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private List<Integer> weekList = new ArrayList<Integer>();
	private CheckBox[] weekCBs = new CheckBox[7];
	private OnWeekcheckListener mOnWeekcheckListener;
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The id check means only the done button saves the selection.
			if(v.getId() == R.id.fly_mode_dialog_done) {
				weekList.clear();
				
				for(int i=0; i<weekCBs.length; i++) {
					CheckBox tempCB = weekCBs[i];
					if (tempCB.isChecked()) {
						weekList.add(i);
					}
				}
				Collections.sort(weekList);
				// The listener gets indices in ascending order, e.g. ticking the first and third
				// boxes gives [0, 2]. It must be non-null or this call throws.
				mOnWeekcheckListener.onWeekSelect(weekList);
				dissmiss();
			} 
		}
	};

	public FlyModeSettingDialog(Context context, OnWeekcheckListener listener, List<Integer> data) {
		mContext = context;
		mOnWeekcheckListener = listener;
		// With null the dialog starts from an empty list. Otherwise the caller's own list is
		// cleared and refilled each time done is tapped.
		if (data != null) {
			this.weekList = data;
		}
		initData();

	}

	private void initData() {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.fly_mode_setting_dialog_content, null);

		weekCBs[0] = (CheckBox) view.findViewById(R.id.fly_mode_week1);
		weekCBs[1] = (CheckBox) view.findViewById(R.id.fly_mode_week2);
		weekCBs[2] = (CheckBox) view.findViewById(R.id.fly_mode_week3);
		weekCBs[3] = (CheckBox) view.findViewById(R.id.fly_mode_week4);
		weekCBs[4] = (CheckBox) view.findViewById(R.id.fly_mode_week5);
		weekCBs[5] = (CheckBox) view.findViewById(R.id.fly_mode_week6);
		weekCBs[6] = (CheckBox) view.findViewById(R.id.fly_mode_week7);
		
		View done = view.findViewById(R.id.fly_mode_dialog_done);
		done.setOnClickListener(mOnClickListener);

		mDialog = new Dialog(mContext, R.style.dialog);
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.setContentView(view);

		Window mPositionWindow = mDialog.getWindow();
		WindowManager.LayoutParams positionLP = mPositionWindow.getAttributes();
		// 设置dialog在窗体中的位置
		positionLP.gravity = Gravity.BOTTOM;
		// With bottom gravity, y lifts the dialog above the bottom edge by what dp2px returns for
		// 30.
		positionLP.y = ScreenUtils.dp2px(30, mContext);
		// 设置显示区域之外的透明度
		positionLP.dimAmount = 0.8f;
		mPositionWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		mPositionWindow.setAttributes(positionLP);

	}

	/**
	 * 显示弹窗
	 */
	public void show() {

		if (mDialog.isShowing()) {
			return;
		}
		
		// Every box is cleared first, so ticks left from an earlier opening that were never saved
		// with done do not carry over. The saved list alone decides what is checked.
		for (CheckBox cb : weekCBs) {
			cb.setChecked(false);
		}
		for (int i : weekList) {
			weekCBs[i].setChecked(true);
		}
		

		mDialog.show();

		Window mSizeWindow = mDialog.getWindow();
		WindowManager.LayoutParams l = mSizeWindow.getAttributes();
		// 对话框的宽度
		l.width = ScreenUtils.getScreenWidth(mContext) - 100;
		mSizeWindow.setAttributes(l);
	}

	/**
	 * 关闭弹窗
	 */
	public void dissmiss() {
		if (mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}
	
	public interface OnWeekcheckListener {
		void onWeekSelect(List<Integer> weekList);
	}

}
