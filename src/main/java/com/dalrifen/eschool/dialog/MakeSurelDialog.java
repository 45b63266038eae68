/*
 * Asks the user to confirm a message with yes and cancel buttons that both report to one caller
 * listener. Neither button closes the dialog by itself, and touching outside does not cancel it.
 * The listener must therefore work out which button was hit and call dissmiss(). show() widens the
 * window after displaying it.
 */
package com.dalrifen.eschool.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dalrifen.eschool.R;
import com.dalrifen.eschool.util.ScreenUtils;

public class MakeSurelDialog {
	private Context mContext;
	private Dialog mDialog;
	private View.OnClickListener mOnClickListener;
	private View yes;
	private View cancel;
	private TextView info;
	private String infoString;

	public MakeSurelDialog(Context context, String info, View.OnClickListener listener) {
		mContext = context;
		mOnClickListener = listener;
		infoString = info;
		initData();
		
	}
	
	private void initData() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.make_sure_dialog_content, null);
		
		yes = view.findViewById(R.id.make_sure_dialog_yes);
		yes.setOnClickListener(mOnClickListener);
		cancel = view.findViewById(R.id.make_sure_dialog_cancel);
		// Cancel shares the yes listener; the caller tells them apart by view id.
		cancel.setOnClickListener(mOnClickListener);
		info = (TextView) view.findViewById(R.id.make_sure_dialog_info);
		info.setText(infoString);
		
		mDialog = new Dialog(mContext, R.style.dialog);
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setContentView(view);

		Window mPositionWindow = mDialog.getWindow();
		WindowManager.LayoutParams positionLP = mPositionWindow.getAttributes();
		//设置显示区域之外的透明度
		positionLP.dimAmount = 0.8f;
		mPositionWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		
		mPositionWindow.setAttributes(positionLP);
		
	}
	
	/**
	 * 显示弹窗
	 */
	public void show() {
		
		// Returning while visible keeps a repeated show() from resetting the width.
		if(mDialog.isShowing()) {
			return;
		}
		
		mDialog.show();
		
		Window mSizeWindow = mDialog.getWindow();
		WindowManager.LayoutParams l = mSizeWindow.getAttributes();
		//对话框的宽度
		l.width = ScreenUtils.getScreenWidth(mContext) - 90;
		// The width is the screen width less 90, e.g. 720 gives 630.
		mSizeWindow.setAttributes(l);
	}
	
	/**
	 * 关闭弹窗
	 */
	public void dissmiss() {
		if(mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}
}
