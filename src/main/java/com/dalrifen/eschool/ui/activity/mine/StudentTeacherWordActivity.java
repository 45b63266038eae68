/*
 * Shows the teacher's message to the logged-in student. On creation it sends a GET request through
 * NetWorkUtils carrying the student id and class id from the UserModel singleton. When the
 * response passes ContentCheckUtil's success check, it fills the message text and the teacher name
 * from resultData.
 */
package com.dalrifen.eschool.ui.activity.mine;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalrifen.eschool.R;
import com.dalrifen.eschool.model.UserModel;
import com.dalrifen.eschool.ui.activity.base.BaseActivity;
import com.dalrifen.eschool.util.ContentCheckUtil;
import com.dalrifen.eschool.util.L;
import com.dalrifen.eschool.util.NetWorkUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StudentTeacherWordActivity extends BaseActivity {
    private View back;
    private TextView info;
    private TextView name;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_teacher_word);
        initView();
        requstData();
    }

    private void initView() {
        back = findViewById(R.id.student_teacher_word_back);
        back.setOnClickListener(mOnClickListener);
        info = (TextView) findViewById(R.id.student_teacher_word_info);
        name = (TextView) findViewById(R.id.student_teacher_word_name);
        // The teacher name uses a custom font that is loaded from the app's assets each time the
        // screen is created.
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/lcnd.ttf");
        name.setTypeface(tf);
    }

    private void requstData() {
        Map<String, String> map = new HashMap<>();
        map.put("OPT", "472");
        // Both ids are read from UserModel at request time, so they reflect whichever student is
        // loaded when the screen opens.
        map.put("studentId", UserModel.getInstance().getStudentId());
        map.put("classId", UserModel.getInstance().getStudentClassId());
        NetWorkUtils.volleyHttpGetWithDialog(this, map, mResponseCallBack, null);
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.student_teacher_word_back) {
                finish();
            }
        }
    };

    private NetWorkUtils.ResponseCallBack mResponseCallBack = new NetWorkUtils.ResponseCallBack() {

        @Override
        public void response(JSONObject obj, String opt) throws JSONException {
            // A response that fails the success check is ignored, and both views keep their layout
            // text.
            if (ContentCheckUtil.isNetWorkSuccess(obj)) {
                L.d(obj.toString());
                // getJSONObject and getString throw JSONException when a key is missing, and that
                // exception leaves response through its throws clause. Because the message text is
                // set before teacherName is read, a missing name still leaves the message shown.
                JSONObject resultJB = obj.getJSONObject("resultData");
                String word = resultJB.getString("word");
                info.setText(word);
                name.setText(resultJB.getString("teacherName"));
            }
        }
    };
}
