/*
 * Presents one test result: a title, total score, class ranking and a grid of per-item scores. All
 * of these are read once from the bean at construction. The bean must be non-null, because
 * initData() reads it at once. The only button is wired to a listener defined here that just
 * closes the dialog, and touching outside does not cancel it.
 */
package com.dalrifen.eschool.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.TextView;

import com.dalrifen.eschool.R;
import com.dalrifen.eschool.adapter.ScoreDetailListAdapter;
import com.dalrifen.eschool.bean.TestScoreBean;
import com.dalrifen.eschool.util.ScreenUtils;

public class TestScoreDialog {
	private Context mContext;
	private Dialog mDialog;
	private View yes;
	/**
	 * Created as a field initializer, so it already exists when the constructor calls initData()
	 * and binds it to the button.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			dissmiss();
		}
	};
	private TestScoreBean mTestScoreBean;
	private TextView title;
	private TextView scoreValue;
	private TextView scoreTitle;
	private TextView rankingTitle;
	private TextView rankingValue;
	private GridView scoreList;
	private ScoreDetailListAdapter mAdapter;

	public TestScoreDialog(Context context, TestScoreBean bean) {
		mContext = context;
		mTestScoreBean = bean;
		initData();
		
	}
	
	private void initData() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.test_score_dialog_content, null);
		
		yes = view.findViewById(R.id.test_score_dialog_make_sure);
		yes.setOnClickListener(mOnClickListener);
		title = (TextView) view.findViewById(R.id.test_score_dialog_title);
		title.setText(mTestScoreBean.getTitle());
		scoreTitle = (TextView) view.findViewById(R.id.test_score_dialog_score_title);
		// Each heading is a string resource followed by a colon.
		scoreTitle.setText(mContext.getString(R.string.zongchengji) + ":");
		scoreValue = (TextView) view.findViewById(R.id.test_score_dialog_score_value);
		scoreValue.setText(mTestScoreBean.getTotalScore());
		rankingTitle = (TextView) view.findViewById(R.id.test_score_dialog_ranking_title);
		rankingTitle.setText(mContext.getString(R.string.banjipaiming) + ":");
		rankingValue = (TextView) view.findViewById(R.id.test_score_dialog_ranking_value);
		// The ranking is turned into a String by concatenation before setText.
		rankingValue.setText(mTestScoreBean.getRanking() + "");
		
		scoreList = (GridView) view.findViewById(R.id.test_score_dialog_score_list);
		// The adapter is given both the score list and the whole bean.
		mAdapter = new ScoreDetailListAdapter(mContext, mTestScoreBean.getScoreList(), mTestScoreBean);
		scoreList.setAdapter(mAdapter);
		
		mDialog = new Dialog(mContext, R.style.dialog);
		mDialog.setCanceledOnTouchOutside(false);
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
