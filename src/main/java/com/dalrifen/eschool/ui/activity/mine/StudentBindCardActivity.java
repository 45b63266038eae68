/*
 * A form that binds a campus card to a phone number. The done handler checks the card number and
 * then the phone number, showing a toast for the first empty one. Only when both are filled does
 * it call StudentBindCardPresenter.bindCard. bindSuccess shows a confirmation and closes the
 * screen; nothing in this class calls it.
 */
package com.dalrifen.eschool.ui.activity.mine;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.dalrifen.eschool.R;
import com.dalrifen.eschool.presenter.mine.StudentBindCardPresenter;
import com.dalrifen.eschool.ui.activity.base.BaseActivity;
import com.dalrifen.eschool.util.T;

public class StudentBindCardActivity extends BaseActivity {
    private View back, done;
    private EditText cardNumET, phoneNumET;
    private StudentBindCardPresenter mPresenter;

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.bind_card_back){
                finish();
            }else if (v.getId() == R.id.bind_card_done){
                //检查是否填写了校园卡号和电话号码
                String cardID = cardNumET.getText().toString();
                if (TextUtils.isEmpty(cardID)){
                    T.showShort(getString(R.string.qingshuruxiaoyuankakahao));
                }else {
                    String phone = phoneNumET.getText().toString();
                    if (TextUtils.isEmpty(phone)){
                        T.showShort(getString(R.string.qingshurusimkakahao));
                    }else {
                        mPresenter.bindCard(cardID,phone);
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_bind_card);
        // The presenter is created before initView so the done button never reaches a null
        // presenter.
        mPresenter =  new StudentBindCardPresenter(this);
        initView();
    }

    private void initView() {
        back = findViewById(R.id.bind_card_back);
        back.setOnClickListener(mOnClickListener);

        done = findViewById(R.id.bind_card_done);
        done.setOnClickListener(mOnClickListener);

        cardNumET = (EditText)findViewById(R.id.bind_card_card_num);
        phoneNumET = (EditText)findViewById(R.id.bind_card_phone_num);
    }

    public void bindSuccess(){
        // The toast is shown before finish() so it can appear while the screen closes.
        T.showShort(getString(R.string.bangdingchenggong));
        finish();
    }
}
