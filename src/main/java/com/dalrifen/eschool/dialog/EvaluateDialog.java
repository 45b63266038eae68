/*
 * Builds a bottom-anchored input dialog whose three text fields are public, so the caller can read
 * them when the post button is tapped. The constructor inflates the layout, fills the name from
 * the user model and wires post to the caller's listener. show() then sizes the window and
 * dissmiss() hides it.
 */
package com.dalrifen.eschool.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.dalrifen.eschool.R;
import com.dalrifen.eschool.model.UserModel;
import com.dalrifen.eschool.util.ScreenUtils;

public class EvaluateDialog {
	/**
	 * Filled with the student name at construction; the caller can still edit it or read it after
	 * post is tapped.
	 */
	public EditText name;
	public EditText phone;
	public EditText remark;
	
	
	private Context mContext;
	private Dialog mDialog;
	private View.OnClickListener mOnClickListener;
	private View post;
	public EvaluateDialog(Context context, View.OnClickListener listener) {
		mContext = context;
		mOnClickListener = listener;
		initData();
		
	}
	
	private void initData() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.evaluate_dialog_content, null);
		
		post = view.findViewById(R.id.evaluate_dialog_post);
		// Post goes only to the caller's listener, which must call dissmiss() itself if the dialog
		// should close.
		post.setOnClickListener(mOnClickListener);
		name = (EditText) view.findViewById(R.id.evaluate_dialog_name);
		name.setText(UserModel.getInstance().getStudentName());
		phone = (EditText) view.findViewById(R.id.evaluate_dialog_phone);
		remark = (EditText) view.findViewById(R.id.evaluate_dialog_remark);
		
		mDialog = new Dialog(mContext, R.style.dialog);
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.setContentView(view);

		Window mPositionWindow = mDialog.getWindow();
		WindowManager.LayoutParams positionLP = mPositionWindow.getAttributes();
		//设置dialog在窗体中的位置
		positionLP.gravity = Gravity.BOTTOM;
		//设置显示区域之外的透明度
		positionLP.dimAmount = 0.8f;
		mPositionWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		
		mPositionWindow.setAttributes(positionLP);
		
	}
	
	/**
	 * 显示弹窗
	 */
	public void show() {
		
		// A second show() while visible returns here, so the width is not set again.
		if(mDialog.isShowing()) {
			return;
		}
		
		mDialog.show();
		
		Window mSizeWindow = mDialog.getWindow();
		WindowManager.LayoutParams l = mSizeWindow.getAttributes();
		//对话框的宽度
		l.width = ScreenUtils.getScreenWidth(mContext) - 90;
		// The width is the screen width less 90, e.g. 1080 gives 990. It is written after show()
		// onto the window's current attributes.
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
