/*
 * Shows a waiting dialog holding an animated GIF progress image in a transparent-style Dialog. The
 * constructor only stores the context and display. builder() must run before show or dissmiss
 * because it creates the dialog, and it returns this so the calls can be chained.
 */
package com.dalrifen.eschool.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.ant.liao.GifView;
import com.dalrifen.eschool.R;
import com.dalrifen.eschool.util.ScreenUtils;

public class AlertProDialog {

	private Context context;
	private Dialog dialog;
	private RelativeLayout rootLayout;
	private GifView gf1;
	private Display display;

	public AlertProDialog(Context context) {
		super();
		this.context = context;
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
	}

	public AlertProDialog builder() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_wait_progressbar, null);
		rootLayout = (RelativeLayout) view.findViewById(R.id.root);
		gf1 = (GifView) view.findViewById(R.id.gif);
		gf1.setGifImage(R.drawable.progressbar);
		// A 50 dp square is converted to pixels for the GIF's display size.
		int size = ScreenUtils.dp2px(50.0f, context);
		gf1.setShowDimension(size, size);
		gf1.setGifImageType(GifView.GifImageType.COVER);
		dialog = new Dialog(context, R.style.TransparentStyle);
		dialog.setContentView(view);
		// The root is resized after setContentView to 85 percent of the display width by 300
		// pixels, so 1080 wide gives 918.
		rootLayout
				.setLayoutParams(new FrameLayout.LayoutParams(
						(int) (display.getWidth() * 0.85), 300));
		return this;
	}

	/**
	 * Unlike the other dialogs here, this one has no isShowing check around show or dismiss.
	 */
	public void show() {
		dialog.show();
	}

	public void dissmiss() {
		dialog.dismiss();
	}
}
