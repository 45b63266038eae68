/*
 * A modal dialog announcing a new version. The constructor fills in the version name and notes
 * from the given VersionBean, keeps both button views, blocks dismissal by back press or outside
 * touch, and dims the background; show then sets the width. Callers attach click listeners through
 * getLeftButton and getRightButton. A listener that does not call dismiss leaves the dialog on
 * screen.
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
import com.dalrifen.eschool.bean.VersionBean;
import com.dalrifen.eschool.util.ScreenUtils;

/**
 * New-version prompt showing the version name and its notes. The caller sets the texts and
 * actions of both buttons; the dialog only closes through them.
 */
public class UpgradeDialog extends Dialog {
    private Context mContext;
    private TextView leftButton;
    private TextView rightButton;

    public UpgradeDialog(Context context, int themeResId, VersionBean versionBean) {
        super(context, themeResId);
        mContext = context;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_upgrade, null);
        TextView versionName = (TextView) view.findViewById(R.id.versionNameTextView);
        // versionBean must not be null. Its fields are read once here, so later changes to the
        // bean do not update the dialog.
        versionName.setText(versionBean.versionName);
        TextView content = (TextView) view.findViewById(R.id.contentTextView);
        content.setText(versionBean.content);
        leftButton = (TextView) view.findViewById(R.id.leftButton);
        rightButton = (TextView) view.findViewById(R.id.rightButton);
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
        // Width is set after show, 90 px narrower than the screen.
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // A 1080 px wide screen gives a 990 px dialog; the 90 is in pixels, not dp.
        lp.width = ScreenUtils.getScreenWidth(mContext) - 90;
        window.setAttributes(lp);
    }

    public TextView getLeftButton() {
        return leftButton;
    }

    public TextView getRightButton() {
        return rightButton;
    }
}
