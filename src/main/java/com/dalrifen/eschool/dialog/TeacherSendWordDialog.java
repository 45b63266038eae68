/*
 * Collects a text message for a named recipient, with send and cancel buttons that both report to
 * the caller's listener. The caller reads the typed text through getContent() and closes the
 * dialog with dissmiss(). Neither button nor an outside touch closes it here. show() widens the
 * window once it is visible.
 */
package com.dalrifen.eschool.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.dalrifen.eschool.R;
import com.dalrifen.eschool.util.MyUtil;
import com.dalrifen.eschool.util.ScreenUtils;

public class TeacherSendWordDialog {
	private Context mContext;
	private Dialog mDialog;
	private View.OnClickListener mOnClickListener;
	private View yes;
	private View cancel;
	private TextView mName;
	private EditText content;
	
	private String name;

	public TeacherSendWordDialog(Context context, String name, View.OnClickListener listener) {
		mContext = context;
		mOnClickListener = listener;
		this.name = name;
		initData();
		
	}
	
	private void initData() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.teacher_send_word_dialog_content, null);
		
		yes = view.findViewById(R.id.teacher_send_word_dialog_send);
		yes.setOnClickListener(mOnClickListener);
		cancel = view.findViewById(R.id.teacher_send_word_dialog_cancel);
		// Cancel uses the same listener as send; the caller tells them apart by view id.
		cancel.setOnClickListener(mOnClickListener);
		mName = (TextView) view.findViewById(R.id.teacher_send_word_dialog_name);
		mName.setText(name);
		content = (EditText) view.findViewById(R.id.teacher_send_word_dialog_content);

		// The field is handed to MyUtil with 500 as its limit before the dialog is built.
		MyUtil.setInputLimit(content, 500);
		
		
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
	 * Returns the typed text, or null when the field is empty, so callers can test a single value.
	 * Text made only of spaces is not empty and comes back unchanged.
	 */
	public String getContent() {
		String contentString = content.getText().toString();
		if(TextUtils.isEmpty(contentString)) {
			contentString = null;
		}
		return contentString;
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
		// The width is the screen width less 90, e.g. 1080 gives 990.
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
