/*
 * A page view that inflates one layout into itself and shows the given text in its single
 * TextView.
 */
package com.dalrifen.eschool.myview;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalrifen.eschool.R;

public class TrainingIntroductionPagerView
		extends FrameLayout {

	private Activity mContext;
	
	private View rootView;
	
	private String mInfo;
	
	public TrainingIntroductionPagerView(Context context, String info) {
		super(context);
		// The context must be an Activity, since it is cast here.
		mContext = (Activity) context;
		mInfo = info;
		initView();
	}

	public void initView(){
		rootView = LayoutInflater.from(mContext).inflate(
				R.layout.training_intoduction_page_item, this, true);
		TextView info = (TextView) rootView.findViewById(R.id.training_introduction);
		info.setText(mInfo);
	}
}
