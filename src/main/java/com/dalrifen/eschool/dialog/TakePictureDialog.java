/*
 * Offers a choice between camera and album in a bottom-anchored sheet. Both choices go to the
 * caller's listener, while cancel is handled here by closing the dialog. Touching outside does not
 * close it. show() sets the width after the window appears.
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
import com.dalrifen.eschool.util.ScreenUtils;

public class TakePictureDialog {
	private Context mContext;
	private Dialog mDialog;
	private View.OnClickListener mOnClickListener;

	public TakePictureDialog(Context context, View.OnClickListener listener) {
		mContext = context;
		mOnClickListener = listener;
		initData();

	}

	private void initData() {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.take_picture_dialog_content, null);

		View camera = view.findViewById(R.id.take_picture_by_camera);
		// Camera and album share one listener, so the caller must branch on the clicked view's id
		// and close the dialog itself.
		camera.setOnClickListener(mOnClickListener);
		View album = view.findViewById(R.id.take_picture_by_album);
		album.setOnClickListener(mOnClickListener);
		View cancel = view.findViewById(R.id.take_picture_by_cancel);
		// Cancel is the only button this class closes on its own.
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dissmiss();
			}
		});

		mDialog = new Dialog(mContext, R.style.dialog);
		mDialog.setCanceledOnTouchOutside(false);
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

		if (mDialog.isShowing()) {
			return;
		}

		mDialog.show();

		Window mSizeWindow = mDialog.getWindow();
		WindowManager.LayoutParams l = mSizeWindow.getAttributes();
		// 对话框的宽度
		l.width = ScreenUtils.getScreenWidth(mContext) - 100;
		// The width is the screen width less 100, e.g. 1080 gives 980.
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

}
