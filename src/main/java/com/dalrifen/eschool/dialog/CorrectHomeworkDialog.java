/*
 * Shows a dialog for grading homework, with pass and not-pass buttons and a free-text reason
 * field. The constructor builds it, and both buttons call one caller-supplied listener, which can
 * read getReason before closing the dialog. Outside touches do not close it, the background dims
 * to 0.8, and the width is set to the screen width minus 90 on the first show while hidden.
 */
package com.dalrifen.eschool.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.dalrifen.eschool.R;
import com.dalrifen.eschool.util.MyUtil;
import com.dalrifen.eschool.util.ScreenUtils;

public class CorrectHomeworkDialog {

	private Context mContext;
	private Dialog mDialog;
	private View pass;
	private View notPass;
	private EditText reason;
	private View.OnClickListener mOnClickListener;

	public CorrectHomeworkDialog(Context context, View.OnClickListener listener) {
		super();
		mContext = context;
		mOnClickListener = listener;
		initData();
	}

	private void initData() {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.correct_homework_dialog, null);
		pass = view.findViewById(R.id.correct_hw_dialog_pass);
		// Pass and not-pass share this listener, so it must check the clicked view's id.
		pass.setOnClickListener(mOnClickListener);
		notPass = view.findViewById(R.id.correct_hw_dialog_notpass);
		notPass.setOnClickListener(mOnClickListener);
		reason = (EditText) view.findViewById(R.id.correct_hw_dialog_reason);
		// The field is passed to MyUtil.setInputLimit with 500.
		MyUtil.setInputLimit(reason, 500);

		mDialog = new Dialog(mContext, R.style.dialog);
		mDialog.setCanceledOnTouchOutside(false);// 控制屏幕外是否可以点击
		mDialog.setContentView(view);

		Window mPositionWindow = mDialog.getWindow();
		WindowManager.LayoutParams positionLP = mPositionWindow.getAttributes();
		positionLP.dimAmount = 0.8f;
		mPositionWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		mPositionWindow.setAttributes(positionLP);
	}

	/**
	 * Trims surrounding whitespace, so "  late  " returns "late" and a field of spaces returns an
	 * empty string.
	 */
	public String getReason() {
		return reason.getEditableText().toString().trim();
	}

	/**
	 * Width is applied only after show, so on a 1080-pixel screen the dialog is 990 wide.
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
