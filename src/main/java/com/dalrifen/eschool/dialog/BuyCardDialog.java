/*
 * Shows a confirmation dialog with a caller-supplied message and yes and no buttons. The
 * constructor builds it at once. Both buttons share one listener, so the caller tells them apart
 * by the clicked view's id, and the dialog stays open until the caller calls dissmiss. Outside
 * touches do not close it, the background dims to 0.8, and the width is set to the screen width
 * minus 90 on the first show while hidden.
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

public class BuyCardDialog {

	private Context mContext;
	private Dialog mDialog;
	private View.OnClickListener mOnClickListener;
	private View yes;
	private View cancel;
	private TextView info;
	private String infoString;

	public BuyCardDialog(Context context, String info,
			View.OnClickListener listener) {
		super();
		this.mContext = context;
		this.mOnClickListener = listener;
		infoString = info;
		initData();
	}

	private void initData() {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.buy_card_dialog_content, null);
		yes = view.findViewById(R.id.buy_card_dialog_yes);
		// Yes and no share this listener, which must check view ids to tell them apart.
		yes.setOnClickListener(mOnClickListener);
		cancel = view.findViewById(R.id.buy_card_dialog_no);
		cancel.setOnClickListener(mOnClickListener);
		info = (TextView) view.findViewById(R.id.buy_card_dialog_info);
		// The text is set once at construction; there is no setter to change it later.
		info.setText(infoString);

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

	/**
	 * Does nothing when the dialog is already hidden.
	 */
	public void dissmiss() {
		if (mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}
}
