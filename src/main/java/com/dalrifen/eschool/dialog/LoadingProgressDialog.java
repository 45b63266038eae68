/*
 * Shows a waiting GIF in a dialog that an outside touch cannot close. The constructor fetches the
 * default display before initData() runs, because initData() reads it to size the root layout.
 * show() only acts while the dialog is hidden and dissmiss() only while it is showing.
 */
package com.dalrifen.eschool.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.ant.liao.GifView;
import com.dalrifen.eschool.R;
import com.dalrifen.eschool.util.L;
import com.dalrifen.eschool.util.ScreenUtils;

public class LoadingProgressDialog {
	private Dialog mDialog;
	private Context mContext;
	private AnimationDrawable waitingAnimation;
	private volatile boolean isDismiss;
	
	private DialogInterface.OnKeyListener dialogKeyListener = new DialogInterface.OnKeyListener() { 
		
		@Override 
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) { 
			return ((keyCode == KeyEvent.KEYCODE_BACK)); 
		} 
	};
	
	public LoadingProgressDialog(Context context) {
		mContext = context;
		
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		// This must be set before initData(), which reads display to compute the layout width.
		display = windowManager.getDefaultDisplay();
		initData();
		
	}
	
	private Display display;
	private void initData() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_wait_progressbar, null);
		
		RelativeLayout rootLayout = (RelativeLayout) view.findViewById(R.id.root);
		
		GifView gf1 = (GifView) view.findViewById(R.id.gif);
		gf1.setGifImage(R.drawable.progressbar);
		// The GIF is drawn as a square whose side is what dp2px returns for 50.
		int size = ScreenUtils.dp2px(50, mContext);
		gf1.setShowDimension(size, size);
		gf1.setGifImageType(GifView.GifImageType.COVER);
		
		mDialog = new Dialog(mContext, R.style.dialog);
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setContentView(view);
		
		// The width is 85% of the display width, cut to an int, e.g. 1080 gives 918. The height is
		// fixed at 300.
		rootLayout.setLayoutParams(new FrameLayout.LayoutParams(
				(int) (display.getWidth() * 0.85), 300));
		
	}
	
	public void show() {
		if(mDialog.isShowing()) {
			return;
		}
		
		mDialog.show();
	}
	
	public void dissmiss() {
		L.d("isAttachedToWindow()   " + mDialog.getWindow().getDecorView().isAttachedToWindow());
	// The dialog is dismissed only while showing, so a call while it is hidden only logs.
	if(mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}
}
