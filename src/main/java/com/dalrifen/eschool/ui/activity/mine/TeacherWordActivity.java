/*
 * Lets a teacher pick one of their classes, browse and filter that class's students, and send a
 * message to a chosen student. The presenter owns the student list and the adapter shows that same
 * list, so new students appear after a requestStudentList fetch followed by refreshData. The
 * selected class is used both to fetch students and to send the message. A tap on a student opens
 * the send dialog only when the selected class is marked as class leader. One click listener
 * serves the back button, the class picker and the send dialog's send and cancel buttons.
 */
package com.dalrifen.eschool.ui.activity.mine;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrifen.eschool.R;
import com.dalrifen.eschool.adapter.TeacherWordAdapter;
import com.dalrifen.eschool.bean.ClassBean;
import com.dalrifen.eschool.bean.StudentBean;
import com.dalrifen.eschool.dialog.AddClassDialog;
import com.dalrifen.eschool.dialog.TeacherSendWordDialog;
import com.dalrifen.eschool.model.UserModel;
import com.dalrifen.eschool.presenter.mine.TeacherWordPresenter;
import com.dalrifen.eschool.ui.activity.base.BaseActivity;
import com.dalrifen.eschool.util.T;

public class TeacherWordActivity extends BaseActivity{
	private TeacherSendWordDialog mSendWordDialog;
	private AddClassDialog mClassSelectDialog;
	private TeacherWordPresenter mPresenter;

	private View back;
	private TextView classSelect;
	private EditText search;
	private ListView mList;

	private TeacherWordAdapter mAdapter;
	
	
	/**
	 * Starts as an empty bean so the first request has a class object even when the user has no
	 * classes; initView replaces it with the first class when there is one.
	 */
	private ClassBean selectedClassBean = new ClassBean();
	/** 用来记录留言发送的对象 */
	private StudentBean mStudentBean;
	
	/**
	 * The send dialog is built with this listener, so its send and cancel buttons are handled here
	 * along with the screen's own buttons.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.teacher_word_back){
				finish();
			}else if(v.getId() == R.id.teacher_word_select_class){
				mClassSelectDialog.show();				
			}else if(v.getId() == R.id.teacher_send_word_dialog_send){
				String content = mSendWordDialog.getContent();
				// Only a null content is rejected; the dialog stays open and a prompt is shown.
				if(content == null){
					T.showShort(getString(R.string.qingshuruninxiangshuodehua));
				}else{
					// mStudentBean is set by the list tap that created this dialog, so it is the
					// student named in the dialog.
					mPresenter.teacherSendWord(selectedClassBean.getId(), content, mStudentBean.getId());
					mSendWordDialog.dissmiss();
				}
				
			}else if(v.getId() == R.id.teacher_send_word_dialog_cancel){
				mSendWordDialog.dissmiss();
			}
		}
	};
	
	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Taps are ignored unless the selected class is a class-leader class; each accepted
			// tap builds a new dialog for that student.
			if(selectedClassBean.isClassLeader()){
				mStudentBean = mAdapter.getItem(position);
				mSendWordDialog = new TeacherSendWordDialog(TeacherWordActivity.this,mStudentBean.getName(),mOnClickListener);
				mSendWordDialog.show();				
			}
		}
	};
	
	private AdapterView.OnItemClickListener classSelectListener = new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The position indexes UserModel's class list directly, so the name list given to the
			// picker in initView must keep the same order.
			selectedClassBean = UserModel.getInstance().getClasses().get(position);
			classSelect.setText(selectedClassBean.getName());
			mClassSelectDialog.dissmiss();
			
			mPresenter.requestStudentList(selectedClassBean.getId());
		}
	};
	
	private View.OnKeyListener mOnKeyListener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			boolean ret = false;
			// Enter applies the trimmed search text and consumes the key; other keys return false
			// so the EditText still handles them.
			if (keyCode == KeyEvent.KEYCODE_ENTER) {
				String searchStr = search.getText().toString().trim();
				mAdapter.setSearchString(searchStr);
				ret = true;
			}
			return ret;
		}
	};

	private TextWatcher tw = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		@Override
		public void afterTextChanged(Editable s) {
			// Filtering runs on every edit, so pressing Enter only repeats the current filter.
			String searchStr = search.getText().toString().trim();
			mAdapter.setSearchString(searchStr);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teacher_word);

		// The presenter must exist before initView, which hands its list to the adapter.
		mPresenter = new TeacherWordPresenter(this);

		initView();

		// Runs after initView so the first class, if any, is the one fetched.
		mPresenter.requestStudentList(selectedClassBean.getId());
	}

	private void initView() {
		// The picker lists the class names from UserModel, and a pick is handled by
		// classSelectListener.
		mClassSelectDialog = new AddClassDialog(this, getString(R.string.xuanzebanji),
				2,UserModel.getInstance().getClassNameList(), classSelectListener, null);
		
		back = findViewById(R.id.teacher_word_back);
		back.setOnClickListener(mOnClickListener);

		classSelect = (TextView) findViewById(R.id.teacher_word_select_class);
		classSelect.setOnClickListener(mOnClickListener);
		if(UserModel.getInstance().getClasses().size() > 0){
			selectedClassBean = UserModel.getInstance().getClasses().get(0);
			classSelect.setText(selectedClassBean.getName());
		}

		search = (EditText) findViewById(R.id.teacher_word_search);
		search.setOnKeyListener(mOnKeyListener);
		search.addTextChangedListener(tw);

		mList = (ListView) findViewById(R.id.teacher_word_list);
		mAdapter = new TeacherWordAdapter(this, mPresenter.getmList());
		mList.setAdapter(mAdapter);
		mList.setOnItemClickListener(mOnItemClickListener);
	}

	/**
	 * Redraws the list from the presenter's list, which the adapter reads directly.
	 */
	public void refreshData() {
		mAdapter.notifyDataSetChanged();
	}
}
