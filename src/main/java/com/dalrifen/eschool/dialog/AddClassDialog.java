/*
 * Wraps a Dialog that shows a title and a grid of strings in a given number of columns. The
 * constructor builds everything through initData, so setData, setOnDoneListener, show and dissmiss
 * can be used right after it. Item taps go straight to the caller's item listener. The checked
 * list is passed to the adapter and, when non-null, also reveals the done button, whose click
 * listener is attached separately. The window dims behind, closes on an outside touch, and gets
 * its width when shown.
 */
package com.dalrifen.eschool.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.dalrifen.eschool.R;
import com.dalrifen.eschool.adapter.AddClassDIalogAdapter;
import com.dalrifen.eschool.util.ScreenUtils;

import java.util.List;

public class AddClassDialog {

	private Context mContext;
	private Dialog mDialog;
	private Display display;
	private String mTitle;
	private int mColumns;
	private List<String> dataList;
	private AddClassDIalogAdapter mAdapter;
	private AdapterView.OnItemClickListener mOnItemClickListener;
	private View.OnClickListener mOnClickListener;
	private View done;
	/**
	 * A non-null value makes the done button visible; null leaves the layout's own visibility.
	 */
	private List<String> checkedList;

	public AddClassDialog(Context context, String title, int columns,
			List<String> list, AdapterView.OnItemClickListener listener,
			List<String> checkedList) {
		super();
		this.mContext = context;
		this.mTitle = title;
		this.mColumns = columns;
		this.dataList = list;
		this.mOnItemClickListener = listener;
		this.checkedList = checkedList;
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		this.display = windowManager.getDefaultDisplay();
		initData();
	}

	/**
	 * Delegates to the adapter created in initData.
	 */
	public void setData(List<String> list) {
		mAdapter.setData(list);
	}

	private void initData() {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.add_class_dialog_content, null);
		done = view.findViewById(R.id.add_class_dialog_done);
		if (checkedList != null) {
			done.setVisibility(View.VISIBLE);
		}
		TextView title = (TextView) view
				.findViewById(R.id.add_class_dialog_title);
		title.setText(mTitle);
		GridView list = (GridView) view.findViewById(R.id.add_class_dialog_list);
		list.setNumColumns(mColumns);
		mAdapter = new AddClassDIalogAdapter(mContext, dataList);
		mAdapter.setCheckedList(checkedList);
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(mOnItemClickListener);
		mDialog = new Dialog(mContext, R.style.dialog);
		mDialog.setCanceledOnTouchOutside(true);// 控制屏幕外是否可以点击
		mDialog.setContentView(view);

		Window mPositionWindow = mDialog.getWindow();
		WindowManager.LayoutParams positionLP = mPositionWindow.getAttributes();
		// dimAmount has effect only together with FLAG_DIM_BEHIND, which is added next.
		positionLP.dimAmount = 0.8f;
		mPositionWindow
				.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		mPositionWindow.setAttributes(positionLP);
	}

	public void setOnDoneListener(View.OnClickListener listener) {
		mOnClickListener = listener;
		done.setOnClickListener(mOnClickListener);
	}

	/**
	 * Width is applied only after the dialog is shown and only when it was hidden. On a
	 * 1080-pixel-wide screen it becomes 980.
	 */
	public void show() {
		if (!mDialog.isShowing()) {
			mDialog.show();
			Window mSizeWindow = mDialog.getWindow();
			WindowManager.LayoutParams l = mSizeWindow.getAttributes();
			l.width = ScreenUtils.getScreenWidth(mContext) - 100;
			mSizeWindow.setAttributes(l);
		}
	}

	/**
	 * Does nothing when already hidden, so repeated calls are harmless.
	 */
	public void dissmiss() {
		if (mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}
}
