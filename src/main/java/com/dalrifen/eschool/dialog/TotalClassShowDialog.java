/*
 * Shows an expandable list of classes in a dimmed dialog that closes on an outside touch. The
 * adapter is built from the context alone and set once at construction. show() widens the window
 * once it is visible and dissmiss() hides it.
 */
package com.dalrifen.eschool.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ExpandableListView;

import com.dalrifen.eschool.R;
import com.dalrifen.eschool.adapter.TotalClassListAdapter;
import com.dalrifen.eschool.util.ScreenUtils;

public class TotalClassShowDialog {
	private Context mContext;
	private Dialog mDialog;
	private TotalClassListAdapter mAdapter;

	public TotalClassShowDialog(Context context) {
		mContext = context;
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
		initData();
		
	}
	private Display display;
	private void initData() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.total_class_show_dialog_content, null);

		ExpandableListView list = (ExpandableListView) view.findViewById(R.id.total_class_dialog_list);
		
		// The adapter gets no data here; whatever it lists comes from the context it is given.
		mAdapter = new TotalClassListAdapter(mContext);
		list.setAdapter(mAdapter);
		
		mDialog = new Dialog(mContext, R.style.dialog);
		// A tap outside closes the dialog, and this class reports no callback for it.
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
		
		// Returning while visible keeps a repeated show() from resetting the width.
		if(mDialog.isShowing()) {
			return;
		}
		
		mDialog.show();
		
		Window mSizeWindow = mDialog.getWindow();
		WindowManager.LayoutParams l = mSizeWindow.getAttributes();
		//对话框的宽度
		l.width = ScreenUtils.getScreenWidth(mContext) - 100;
		// The width is the screen width less 100, e.g. 720 gives 620.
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
