/*
 * Edits the card's white list in ten text fields. initView fills the fields from the whiteNumber
 * entries of UserModel's cached SchoolCardBean. The post button joins all ten trimmed texts into
 * one comma-separated string for WhiteNumberPresenter.setWhiteNumList.
 */
package com.dalrifen.eschool.ui.activity.mine.devicesetting;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.dalrifen.eschool.R;
import com.dalrifen.eschool.model.UserModel;
import com.dalrifen.eschool.presenter.mine.devicesetting.WhiteNumberPresenter;
import com.dalrifen.eschool.ui.activity.base.BaseActivity;

public class WhiteNumberActivity extends BaseActivity {
    private WhiteNumberPresenter mPresenter;

    private View back;
    private View post;

    /**
     * Fixed at ten fields, which initView fills in order. A whiteNumber list longer than ten would
     * index past the end, and a shorter one leaves the remaining fields empty.
     */
    private EditText[] numbers = new EditText[10];

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.white_number_back) {
                finish();
            } else if (v.getId() == R.id.white_number_post) {
                // Empty fields still take a slot, so the string always has ten entries and nine
                // commas and each number keeps its position. For example, only the first field
                // holding 123 gives "123,,,,,,,,,".
                StringBuilder sb = new StringBuilder();
                int i = 0;
                for (EditText et : numbers) {
                    i++;
                    sb.append(et.getText().toString().trim());
                    if (i < 10) {
                        sb.append(",");
                    }
                }
                mPresenter.setWhiteNumList(sb.toString());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_white_number);
        mPresenter = new WhiteNumberPresenter(this);
        initView();
    }

    private void initView() {
        back = findViewById(R.id.white_number_back);
        back.setOnClickListener(mOnClickListener);

        post = findViewById(R.id.white_number_post);
        post.setOnClickListener(mOnClickListener);

        numbers[0] = (EditText) findViewById(R.id.white_number1);
        numbers[1] = (EditText) findViewById(R.id.white_number2);
        numbers[2] = (EditText) findViewById(R.id.white_number3);
        numbers[3] = (EditText) findViewById(R.id.white_number4);
        numbers[4] = (EditText) findViewById(R.id.white_number5);
        numbers[5] = (EditText) findViewById(R.id.white_number6);
        numbers[6] = (EditText) findViewById(R.id.white_number7);
        numbers[7] = (EditText) findViewById(R.id.white_number8);
        numbers[8] = (EditText) findViewById(R.id.white_number9);
        numbers[9] = (EditText) findViewById(R.id.white_number10);

        int i = 0;
        for (String s : UserModel.getInstance().getSchoolCardBean().whiteNumber) {
            numbers[i].setText(s);
            i++;
        }
    }
}
