/*
 * Base activity for the app's screens: it removes the title bar and locks portrait orientation, so
 * a subclass must call super.onCreate before its setContentView.
 */
package com.dalrifen.eschool.ui.activity.base;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

public class BaseActivity extends FragmentActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//竖屏显示
	}
}
