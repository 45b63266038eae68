/*
 * A screen with one text box, limited to 500 through MyUtil.setInputLimit. Its send button
 * forwards non-empty text to SendEmailPresenter, which onCreate creates before the views are
 * wired. sendSuccess shows a toast and closes the screen; nothing in this class calls it.
 */
package com.dalrifen.eschool.ui.activity.mine;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.dalrifen.eschool.R;
import com.dalrifen.eschool.presenter.mine.SendEmailPresenter;
import com.dalrifen.eschool.ui.activity.base.BaseActivity;
import com.dalrifen.eschool.util.MyUtil;
import com.dalrifen.eschool.util.T;

public class SendEmailActivity extends BaseActivity {
    private View back, send;
    private EditText infoET;
    private SendEmailPresenter mPresenter;

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.send_email_back){
                finish();
            }else if (v.getId() == R.id.send_email_send){
                //发送Email
                String info = infoET.getText().toString();
                // The text is not trimmed, so input made only of spaces passes this check and is
                // sent.
                if (TextUtils.isEmpty(info)){
                    T.showShort(getString(R.string.qingshuruneirong));
                }else {
                    mPresenter.sendEmail(info);
                }

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_email);
        // The presenter is created before initView so it exists by the time the buttons have
        // listeners.
        mPresenter = new SendEmailPresenter(this);
        initView();
    }

    private void initView() {
        back = findViewById(R.id.send_email_back);
        back.setOnClickListener(mOnClickListener);

        send = findViewById(R.id.send_email_send);
        send.setOnClickListener(mOnClickListener);

        infoET = (EditText) findViewById(R.id.send_email_info);

        MyUtil.setInputLimit(infoET,500);
    }

    /**
     * 发送成功
     * */
    public void sendSuccess(){
        // The toast is shown before finish() so it can appear as the screen closes.
        T.showShort(getString(R.string.fasongchenggong));
        finish();
    }
}
