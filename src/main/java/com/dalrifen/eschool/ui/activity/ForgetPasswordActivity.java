/*
 * Resets a user's password from a phone number, a verification code and a new password typed
 * twice. One click listener serves the back, get-code and confirm buttons, telling them apart by
 * view id. Confirm checks the input and calls resetPassWord, which posts with an operation code
 * chosen by MyApplication.isTeacher. On a successful reply, the callback shows a toast and closes
 * the screen.
 */
package com.dalrifen.eschool.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.dalrifen.eschool.MyApplication;
import com.dalrifen.eschool.R;
import com.dalrifen.eschool.ui.activity.base.BaseActivity;
import com.dalrifen.eschool.util.ContentCheckUtil;
import com.dalrifen.eschool.util.L;
import com.dalrifen.eschool.util.NetWorkUtils;
import com.dalrifen.eschool.util.T;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordActivity extends BaseActivity{

    private View back;
    private View getVerification;
    private View mDone;
    private EditText phoneET;
    private EditText verificationET;
    private EditText pwET;
    private EditText pwAgainET;
    /**
     * These are filled from the inputs by the click handler, and resetPassWord reads them
     * afterwards, so the handler has to set them before it calls resetPassWord.
     */
    private String phoneNo;
    private String verification;
    private String password;
    private String passwordAgain;

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(R.id.reset_pw_make_sure == v.getId()){
                phoneNo = phoneET.getText().toString().trim();
                password = pwET.getText().toString().trim();
                passwordAgain = pwAgainET.getText().toString().trim();
                verification = verificationET.getText().toString().trim();
                // The checks run in order, and only the first failed check shows a toast.
                if(TextUtils.isEmpty(verification)){
                    T.showShort(getString(R.string.qingshuruyanzhengma));
                }else if(TextUtils.isEmpty(password)){
                    T.showShort(getString(R.string.qingshuruxinmima));
                }else if(!password.equals(passwordAgain)){
                    T.showShort(getString(R.string.xinmimabuyizhi));
                }else{
                    resetPassWord();
                }
            }else if(R.id.reset_pw_back == v.getId()){
                finish();
            }else if(R.id.reset_pw_get_verification == v.getId()){
                phoneNo = phoneET.getText().toString().trim();
                // If the phone number is empty, a toast is shown and the code field is left
                // untouched.
                if(TextUtils.isEmpty(phoneNo)) {
                    T.showShort(getString(R.string.qingshurushoujihao));
                }else{
                    // fills in a fixed code instead of requesting one
                    verificationET.setText("111111");
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        initView();
    }

    /**
     * This has to run after setContentView, because findViewById searches the inflated layout; all
     * three buttons share one listener.
     */
    private void initView(){
        back = findViewById(R.id.reset_pw_back);
        back.setOnClickListener(mOnClickListener);
        getVerification = findViewById(R.id.reset_pw_get_verification);
        getVerification.setOnClickListener(mOnClickListener);
        mDone = findViewById(R.id.reset_pw_make_sure);
        mDone.setOnClickListener(mOnClickListener);
        phoneET = (EditText)findViewById(R.id.reset_pw_phone_number);
        verificationET = (EditText)findViewById(R.id.reset_pw_verification_code);
        pwET = (EditText)findViewById(R.id.reset_pw_first_pw);
        pwAgainET = (EditText)findViewById(R.id.reset_pw_second_pw);
    }

    private void resetPassWord(){
        Map<String ,String> map = new HashMap<>();
        // The operation code is split on the same teacher flag as in login, so teacher and parent
        // accounts use different operations.
        if(MyApplication.isTeacher()) {
            map.put("OPT", "203");
        }else{
            map.put("OPT", "503");
        }
        map.put("mobile" , phoneNo);
        map.put("verifyCode", verification);
        map.put("password" , password);
        // password is sent as the confirmation too; the click handler has already required
        // passwordAgain to equal it, so both values match.
        map.put("confirmPassword" , password);
        NetWorkUtils.volleyHttpPost(this ,
                map , null , mResponseCallBack , null);
    }

    private NetWorkUtils.ResponseCallBack mResponseCallBack
            =new NetWorkUtils.ResponseCallBack() {
        @Override
        public void response(JSONObject obj, String opt) throws JSONException {
            // Apart from this check the callback does nothing, so on a failed reply the screen
            // stays open with its inputs.
            if(ContentCheckUtil.isNetWorkSuccess(obj)){
                L.d(obj.toString());
                T.showShort(getString(R.string.shezhichenggong));
                finish();
            }
        }
    };

}
