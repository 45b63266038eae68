/*
 * Lets a teacher edit three profile texts: introduction, education idea and honors. Each field
 * starts from the UserModel value and has an input limit of 500. Submitting trims all three and
 * passes them to EditSelfPresenter, and postSuccess shows a toast and closes the screen.
 */
package com.dalrifen.eschool.ui.activity.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.dalrifen.eschool.R;
import com.dalrifen.eschool.model.UserModel;
import com.dalrifen.eschool.presenter.mine.EditSelfPresenter;
import com.dalrifen.eschool.ui.activity.base.BaseActivity;
import com.dalrifen.eschool.util.MyUtil;
import com.dalrifen.eschool.util.T;

public class TeacherEditSelfActivity extends BaseActivity {

    private View back;
    private View post;
    private EditText introductionET;
    private EditText eduIdearET;
    private EditText honorET;

    private EditSelfPresenter mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_edit_self);
        mPresenter = new EditSelfPresenter(this);
        initView();
    }

    private void initView() {
        post = findViewById(R.id.edit_self_post);
        post.setOnClickListener(mOnClickListener);
        back = findViewById(R.id.edit_self_back);
        back.setOnClickListener(mOnClickListener);
        UserModel um = UserModel.getInstance();
        introductionET = (EditText) findViewById(R.id.edit_self_introduction);
        introductionET.setText(um.getSelfIntroduction());
        MyUtil.setInputLimit(introductionET, 500);
        eduIdearET = (EditText) findViewById(R.id.edit_self_eduIdea);
        eduIdearET.setText(um.getEduIdea());
        MyUtil.setInputLimit(eduIdearET, 500);
        honorET = (EditText) findViewById(R.id.edit_self_honors);
        // The stored honors text may contain a backslash followed by n. These pairs become real
        // line breaks for editing, so a\nb written with a literal backslash shows as two lines.
        honorET.setText(um.getHonor().replace("\\n", "\n"));
        MyUtil.setInputLimit(honorET, 500);
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.edit_self_post) {
                // Trim strips leading and trailing whitespace, including line breaks at the ends
                // of the honors. Fields left blank are passed on as empty strings.
                String introduction = introductionET.getText().toString().trim();
                String eduIdea = eduIdearET.getText().toString().trim();
                String honors = honorET.getText().toString().trim();
                mPresenter.postSelfInfo(introduction, eduIdea, honors);
            } else if (v.getId() == R.id.edit_self_back) {
                finish();
            }
        }
    };

    public void postSuccess() {
        T.showShort(getString(R.string.bianjichenggong));
        finish();
    }

}
