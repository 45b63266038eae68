/*
 * Lets the user change their password. The done button's handler checks the three password fields
 * in turn and shows a short toast for the first failed check. Only when all checks pass does it
 * call resetMyPassword. That method builds POST parameters whose OPT code and id key depend on
 * MyApplication.isTeacher(), and sends them through NetWorkUtils with mResponseCallBack. The
 * callback closes the screen only when the returned JSON passes the success check; otherwise
 * nothing here reacts.
 */
package com.dalrifen.eschool.ui.activity.mine;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.dalrifen.eschool.MyApplication;
import com.dalrifen.eschool.R;
import com.dalrifen.eschool.model.UserModel;
import com.dalrifen.eschool.ui.activity.base.BaseActivity;
import com.dalrifen.eschool.util.ContentCheckUtil;
import com.dalrifen.eschool.util.NetWorkUtils;
import com.dalrifen.eschool.util.T;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordActivity extends BaseActivity {

    private View back, Done;
    private EditText oldPW, newPW, newPWAgain;

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.reset_password_back){
                finish();
            }else if (v.getId() == R.id.reset_password_done){
                //判断旧密码是否为空
               String oldpw =  oldPW.getText().toString();
                if (TextUtils.isEmpty(oldpw)){
                    T.showShort(getString(R.string.qingshurujiumima));
                }else {
                    String newpw = newPW.getText().toString().trim();
                    if (TextUtils.isEmpty(newpw)){
                        T.showShort(getString(R.string.qingshuruxinmima));
                    }else {
                        String newpw1 = newPWAgain.getText().toString().trim();
                        // The comparison uses the trimmed values, so "abc " and "abc" count as
                        // equal, and "abc" is what gets sent.
                        if (!newpw.equals(newpw1)){
                            T.showShort(getString(R.string.xinmimabuyizhi));
                        }else {
                            //发送网络请求
                            resetMyPassword(oldpw,newpw);
                        }
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        initView();
    }

    private void initView() {
        back = findViewById(R.id.reset_password_back);
        back.setOnClickListener(mOnClickListener);

        Done = findViewById(R.id.reset_password_done);
        Done.setOnClickListener(mOnClickListener);

        oldPW = (EditText)findViewById(R.id.reset_password_old_password);
        newPW = (EditText)findViewById(R.id.reset_password_new_password);
        newPWAgain = (EditText)findViewById(R.id.reset_password_new_password_again);
    }

    /**
     * OPT 202 with teacherId is used for teachers and OPT 502 with parentId for everyone else.
     * Both password and confirmPassword carry the same new value, because the click handler has
     * already checked that the two entries match.
     */
    public void resetMyPassword(String oldPW,String newPW){
        Map<String, String > map = new HashMap<String, String>();
        if (MyApplication.isTeacher()){
            map.put("OPT", "202");
            map.put("teacherId", UserModel.getInstance().getTeacherId());
        }else {
            map.put("OPT", "502");
            map.put("parentId", UserModel.getInstance().getParentId());
        }
        map.put("originPwd",oldPW);
        map.put("password",newPW);
        map.put("confirmPassword",newPW);

        // The screen stays open after this call; only mResponseCallBack closes it.
        NetWorkUtils.volleyHttpPost(this,map,null,mResponseCallBack,null);
    }

    private NetWorkUtils.ResponseCallBack mResponseCallBack = new NetWorkUtils.ResponseCallBack() {
        @Override
        public void response(JSONObject obj, String opt) throws JSONException {
            // Only a response that ContentCheckUtil accepts as success shows the toast and
            // finishes the activity. Any other response leaves the form as it was, with no message
            // from this class.
            if (ContentCheckUtil.isNetWorkSuccess(obj)){
                T.showShort(getString(R.string.shezhichenggong));
                finish();
            }
        }
    };
}
