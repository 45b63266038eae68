/*
 * Shows the teacher's classes from UserModel in a list, with a back button and an add button that
 * opens a TotalClassShowDialog.
 */
package com.dalrifen.eschool.ui.activity.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.dalrifen.eschool.R;
import com.dalrifen.eschool.adapter.TeacherMyClassAdapter;
import com.dalrifen.eschool.dialog.TotalClassShowDialog;
import com.dalrifen.eschool.model.UserModel;
import com.dalrifen.eschool.presenter.mine.TeacherMyClassPresenter;
import com.dalrifen.eschool.ui.activity.base.BaseActivity;

public class TeacherMyClassActivity extends BaseActivity {

    private TeacherMyClassPresenter mPresenter;

    private View back;
    private ListView mList;
    private TeacherMyClassAdapter mAdapter;
    private View addClass;

    private TotalClassShowDialog mClassSelectDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_my_class);
        mPresenter = new TeacherMyClassPresenter(this);
        initView();
    }

    private void initView() {
        // The dialog is built once here and shown again on every tap of the add button.
        mClassSelectDialog = new TotalClassShowDialog(this);
        back = findViewById(R.id.my_class_back);
        back.setOnClickListener(mOnClickListener);
        mList = (ListView) findViewById(R.id.my_class_list);
        // The adapter is built once over UserModel's class list, and nothing on this screen calls
        // it to refresh.
        mAdapter = new TeacherMyClassAdapter(this, UserModel.getInstance().getClasses());
        mList.setAdapter(mAdapter);
        addClass = findViewById(R.id.my_class_add_class);
        addClass.setOnClickListener(mOnClickListener);
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.my_class_back) {
                finish();
            } else if (v.getId() == R.id.my_class_add_class) {
                mClassSelectDialog.show();
            }
        }
    };
}
