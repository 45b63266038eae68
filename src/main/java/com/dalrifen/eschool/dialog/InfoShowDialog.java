/*
 * Shows a message with a single button. If no label is given, the button keeps the text from the
 * layout. The button closes the dialog unless the caller supplies a listener, which then replaces
 * that closing. show() sizes the window once it is displayed and dissmiss() hides it.
 */
package com.dalrifen.eschool.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dalrifen.eschool.R;
import com.dalrifen.eschool.util.ScreenUtils;

/**
 * 只有确定按钮，并且说明信息
 *
 */
public class InfoShowDialog {
	private Context mContext;
	private Dialog mDialog;
	private View.OnClickListener mOnClickListener;
	private TextView yes;
	private TextView info;
	private String mButtonInfo;
	private String infoString;

	public InfoShowDialog(Context context, String info, String buttonInfo, View.OnClickListener listener) {
		mOnClickListener = listener;
		mButtonInfo = buttonInfo;
		mContext = context;
		infoString = info;
		initData();
		
	}
	
	private void initData() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.info_show_dialog_content, null);
		
		yes = (TextView) view.findViewById(R.id.info_show_dialog_yes);
		// A null or empty label leaves the layout's text in place.
		if(!TextUtils.isEmpty(mButtonInfo)) {
			yes.setText(mButtonInfo);
		}
		
		// A supplied listener replaces the built-in dismissal, so it must call dissmiss() itself
		// if the dialog should close.
		if (mOnClickListener != null) {
			yes.setOnClickListener(mOnClickListener);
		} else {
			yes.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dissmiss();
					
				}
			});
		}

		info = (TextView) view.findViewById(R.id.info_show_dialog_info);
		info.setText(infoString);
		
		mDialog = new Dialog(mContext, R.style.dialog);
		// Touching outside the dialog cancels it.
		mDialog.setCanceledOnTouchOutside(true);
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
		
		// Returning while visible keeps a repeated show() from setting the width again.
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
