/*
 * A modal progress dialog for downloading an update. The constructor inflates the layout, keeps
 * the bar and the two text views, blocks dismissal by back press or outside touch, and dims what
 * lies behind. show then widens it to almost the full screen. The download code updates the views
 * through the getters, and since the dialog cannot be cancelled, the code must call dismiss itself
 * to close it.
 */
package com.dalrifen.eschool.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalrifen.eschool.R;
import com.dalrifen.eschool.util.ScreenUtils;

/**
 * APK download progress. The downloader writes the bar (0..100), tv1 ("n/100") and tv2 (size in
 * MB). It cannot be cancelled.
 */
public class DownLoadDialog extends Dialog {
    private Context mContext;
    private ProgressBar mProgressBar;
    private TextView tv1;
    private TextView tv2;

    public DownLoadDialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_download, null);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_horizontal);
        tv1 = (TextView) view.findViewById(R.id.tv1);
        tv2 = (TextView) view.findViewById(R.id.tv2);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(view);

        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Dims the background to 80%; FLAG_DIM_BEHIND is what turns the dimming on.
        lp.dimAmount = 0.8f;
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setAttributes(lp);
    }

    @Override
    public void show() {
        super.show();
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Set after super.show() so the width applies to the window as shown; a 1080 px screen
        // gives 990 px. The 90 is in pixels, not dp, so the margin looks smaller on denser
        // screens.
        lp.width = ScreenUtils.getScreenWidth(mContext) - 90;
        window.setAttributes(lp);
    }

    public ProgressBar getmProgressBar() {
        return mProgressBar;
    }

    public TextView getTv1() {
        return tv1;
    }

    public TextView getTv2() {
        return tv2;
    }
}
