/*
 * Signs a teacher or a parent in by phone and password, fills the UserModel singleton from the
 * reply, and opens the main screen. The click listener lets login go ahead only when the agreement
 * box is checked and the inputs are filled; login then posts with an operation code chosen by
 * MyApplication.isTeacher. For a teacher, the callback stores profile fields and the classes they
 * lead, then starts requestTeachClass, whose static callback adds taught classes and courses to
 * the same model. For a parent, the callback builds a student list and then stops, signs in with
 * the only student, or offers a picker; initStudentInfo copies the chosen student into UserModel.
 */
package com.dalrifen.eschool.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;

import com.dalrifen.eschool.MyApplication;
import com.dalrifen.eschool.R;
import com.dalrifen.eschool.bean.ClassBean;
import com.dalrifen.eschool.bean.LessonBean;
import com.dalrifen.eschool.bean.StudentBean;
import com.dalrifen.eschool.dialog.AddClassDialog;
import com.dalrifen.eschool.model.UserModel;
import com.dalrifen.eschool.ui.activity.base.BaseActivity;
import com.dalrifen.eschool.util.Constant;
import com.dalrifen.eschool.util.ContentCheckUtil;
import com.dalrifen.eschool.util.NetWorkUtils;
import com.dalrifen.eschool.util.PreferenceManager;
import com.dalrifen.eschool.util.T;
import com.dalrifen.eschool.util.UISwitchUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
    private EditText mUserIdEditText;
    private EditText mPasswordEditText;
    /**
     * These are kept so that the success callback can pass the same credentials to
     * UserModel.login.
     */
    private String phoneNo;
private String password;

    private View forgetPassword;
    private ImageView checkFlag;
    private View protocol;
    private View login;

    /**
     * Starts false; the callOnClick in onCreate toggles it to true, so the agreement box begins
     * checked.
     */
    private boolean isChecked;
    private AddClassDialog mChildSelectDialog;
    /**
     * These lists are filled in step: entry i of childNameList is the name of stList entry i, so a
     * position in the picker maps straight to a student.
     */
    private List<String> childNameList = new ArrayList<>();
    private List<StudentBean> stList = new ArrayList<>();

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(R.id.login_view_login == v.getId()){
                if(!isChecked){
                    T.showShort(getString(R.string.qingxianquerenExiaotongxieyi));
                }else{
                    // The flag is saved as soon as login is pressed with the box checked, before
                    // the inputs are checked or the server replies.
                    PreferenceManager.getInstance().saveData("protocolFlag" , 1);
                    phoneNo = mUserIdEditText.getText().toString().trim();
                    password = mPasswordEditText.getText().toString().trim();
                    if(TextUtils.isEmpty(phoneNo)){
                        T.showShort(getString(R.string.qingshurushoujihao));
                    }else if(TextUtils.isEmpty(password)) {
                        T.showShort(getString(R.string.qingshurumima));
                    }else{
                        login(phoneNo, password);
                    }
                }
            }else if(R.id.login_view_forget_password == v.getId()){
                UISwitchUtil.switcher(LoginActivity.this , ForgetPasswordActivity.class);
            }else if(R.id.login_view_makesure == v.getId()){
                Map<String , Object> map = new HashMap<>();
                map.put("TITLE" , getString(R.string.exiaotongxieyi));
                map.put("URL" , Constant.SERVER + "/app/aggreement");
                UISwitchUtil.switcher(LoginActivity.this , map ,ShowWebActivity.class);
            }else if(R.id.login_view_check_flag == v.getId()){
                // Both branches flip isChecked; the branch only picks the icon that matches the
                // new state.
                if(isChecked){
                    isChecked = !isChecked;
                    checkFlag.setImageResource(R.drawable.uncheck_circle_icon);
                }else{
                    isChecked = !isChecked;
                    checkFlag.setImageResource(R.drawable.duigou_icon);
                }
            }
        }
    };

    private NetWorkUtils.ResponseCallBack mResponseCallBack
            = new NetWorkUtils.ResponseCallBack() {
        @Override
        public void response(JSONObject obj, String opt) throws JSONException {
            if(ContentCheckUtil.isNetWorkSuccess(obj)){
                UserModel um = UserModel.getInstance();
                // This runs before the appends below, which add to the model's lists rather than
                // replacing them.
                um.clearListData();
                um.setLogin(true);
                um.login(phoneNo , password);
                if(MyApplication.isTeacher()){
                    JSONObject teacherJB = obj.getJSONObject("resultData");
                    um.setNickName(teacherJB.getString("nickName"));
                    um.setEduIdea(teacherJB.getString("eduIdea"));
                    um.setHeaderPicUrl(teacherJB.getString("headerPicUrl"));
                    um.setIMToken(teacherJB.getString("imToken"));
                    um.setSchoolId(teacherJB.getString("schoolId"));
                    um.setTeacherName(teacherJB.getString("name"));
                    um.setTeacherId(teacherJB.getString("id"));
                    um.setSchoolName(teacherJB.getString("schoolName"));
                    um.setSelfIntroduction(teacherJB.getString("selfIntroduction"));
                    um.setTitle(teacherJB.getString("title"));
                    um.setHonor(teacherJB.getString("honors"));
                    // optJSONArray returns null when myClasses is absent or not an array, so a
                    // teacher with no led classes skips the loop.
                    JSONArray classIdJA = obj.optJSONArray("myClasses");
                    if(classIdJA != null){
                        for(int i = 0 ; i < classIdJA.length() ; i++){
                            JSONObject classJB = classIdJA.getJSONObject(i);
                            // Classes from this array are marked as led (setClassLeader(true)),
                            // unlike the ones mCLassCallBack adds later.
                            um.getClassId().add(classJB.getString("id"));

                            ClassBean cb = new ClassBean();
                            cb.setId(classJB.getString("id"));
                            String cName = classJB.getString("name");
                            cb.setName(cName);
                            cb.setStudentCount(classJB.getInt("studentNum"));
                            cb.setSchoolName(classJB.getString("schoolName"));
                            cb.setClassLeader(true);

                            // The name list is kept in step with getClasses, and mCLassCallBack
                            // checks it to skip classes already added here.
                            um.getClassNameList().add(cName);
                            um.getClasses().add(cb);
                        }
                    }

                    // The request runs without a dialog, and MainActivity opens straight away, so
                    // taught classes and courses reach UserModel only after the main screen has
                    // started.
                    requestTeachClass();

                    UISwitchUtil.switcher(LoginActivity.this , MainActivity.class);
                    finish();
                }else{
                    // Unlike the optional myClasses on the teacher path, getJSONArray throws
                    // JSONException out of response when students is missing.
                    JSONArray studentJA = obj.getJSONArray("students");
                    // Both lists are cleared so that pressing login again, for example after
                    // closing the picker, does not add onto the earlier results.
                    stList.clear();
                    childNameList.clear();
                    for(int i = 0 ; i < studentJA.length() ; i++){
                        JSONObject studentJB = studentJA.getJSONObject(i);
                        StudentBean bean = new StudentBean();
                        childNameList.add(studentJB.getString("name"));
                        bean.setClassId(studentJB.getString("classId"));
                        bean.setName(studentJB.getString("name"));
                        bean.setId(studentJB.getString("id"));
                        bean.setClassName(studentJB.getString("className"));
                        bean.setStatus(studentJB.getString("status"));
                        bean.setWord(studentJB.getString("word"));
                        bean.setSchoolId(studentJB.getString("schoolId"));
                        bean.setSchoolName(studentJB.getString("schoolName"));
                        bean.setParentUrl(studentJB.getString("parentHeadPicUrl"));
                        bean.setParentName(studentJB.getString("parentName"));
                        bean.setParentId(studentJB.getString("parentId"));
                        bean.setParentNickName(studentJB.getString("parentNickName"));
                        // address and isBuyCard are written as public fields, not through setters.
                        bean.address = studentJB.getString("address");
                        bean.isBuyCard = studentJB.getString("isBuyCard");
                        bean.setImToken(studentJB.getString("imToken"));
                        bean.setImeiNo(studentJB.getString("imeiNo"));
                        stList.add(bean);
                    }
                    // With no students a toast is shown and the screen stays on login; with one,
                    // sign-in goes straight ahead; with more, a picker dialog is shown.
                    if(stList.size() == 0){
                        T.showShort(getString(R.string.wuxueshengxinxi));
                    }else if(stList.size() == 1){
                        LoginActivity.initStudentInfo(stList.get(0));
                        UISwitchUtil.switcher(LoginActivity.this , MainActivity.class);
                        finish();
                    }else{
                        // The dialog shows childNameList; its click positions index stList because
                        // both lists were filled in the same order.
                        mChildSelectDialog = new AddClassDialog(LoginActivity.this , getString(R.string.xuanzexuesheng) , 2,childNameList , childSelectListener , null);
                        mChildSelectDialog.show();
                    }
                }
            }
        }
    };

    private AdapterView.OnItemClickListener childSelectListener
            = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position comes from the dialog list, which follows stList's order.
            LoginActivity.initStudentInfo(stList.get(position));
            UISwitchUtil.switcher(LoginActivity.this , MainActivity.class);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        login = findViewById(R.id.login_view_login);
        login.setOnClickListener(mOnClickListener);
        forgetPassword = findViewById(R.id.login_view_forget_password);
        forgetPassword.setOnClickListener(mOnClickListener);
        checkFlag = (ImageView) findViewById(R.id.login_view_check_flag);
        checkFlag.setOnClickListener(mOnClickListener);
        protocol = findViewById(R.id.login_view_makesure);
        protocol.setOnClickListener(mOnClickListener);

        mUserIdEditText = (EditText)findViewById(R.id.login_view_user_id);
        mPasswordEditText = (EditText)findViewById(R.id.login_view_password);

        // This runs the listener's check-flag branch once, turning isChecked from false to true
        // and showing the checked icon.
        checkFlag.callOnClick();
    }

    private void login(String id , String passWord){
        Map<String ,String> map = new HashMap<>();
        if(MyApplication.isTeacher()) {
            map.put("OPT", "201");
        }else{
            map.put("OPT", "501");
        }
        map.put("mobile" , id);
        map.put("password" , passWord);
        NetWorkUtils.volleyHttpPost(this ,
                    map , null , mResponseCallBack , null);
    }

    /**
     * It is static and changes only the shared UserModel, so it can be called without this
     * activity; each call overwrites the fields of the student set before it.
     */
    public static void initStudentInfo(StudentBean bean) {
        UserModel um = UserModel.getInstance();
        um.setStudentClassId(bean.getClassId());
        um.setSchoolId(bean.getSchoolId());
        um.setWord(bean.getWord());
        um.setStatus(bean.getStatus());
        um.setStudentId(bean.getId());
        um.setStudentName(bean.getName());
        um.setStudentClassName(bean.getClassName());
        // The parent's picture and nickname go into the same fields that the teacher path fills
        // with the teacher's own values.
        um.setHeaderPicUrl(bean.getParentUrl());
        um.setParentName(bean.getParentName());
        um.setParentId(bean.getParentId());
        um.setNickName(bean.getParentNickName());
        um.address = bean.address;
        um.isBuyCard = bean.isBuyCard;
        um.setIMToken(bean.getImToken());
        um.setSchoolName(bean.getSchoolName());
        // imeiNo is set on the object that getSchoolCardBean returns.
        um.getSchoolCardBean().imeiNo = bean.getImeiNo();
    }

    /**
     * It is public and static, and it works only on the UserModel singleton, so it does not depend
     * on the activity being alive when the reply arrives.
     */
    public static NetWorkUtils.ResponseCallBack mCLassCallBack = new NetWorkUtils.ResponseCallBack() {
        @Override
        public void response(JSONObject obj, String opt) throws JSONException {
            if(ContentCheckUtil.isNetWorkSuccess(obj)){
                UserModel um = UserModel.getInstance();
                JSONArray classJA = obj.getJSONArray("resultData");
                for(int i = 0 ; i < classJA.length() ; i++){
                    JSONObject classJB = classJA.getJSONObject(i);
                    ClassBean cb = new ClassBean();

                    String cName = classJB.getString("name");
                    // Matching is by name, not by id: a class already added as a led class at
                    // login is not added again with the leader flag set to false.
                    if(UserModel.getInstance().getClassNameList().contains(cName)){
                        continue;
                    }
                    cb.setId(classJB.getString("id"));
                    cb.setName(cName);
                    cb.setStudentCount(classJB.getInt("studentNum"));
                    cb.setClassLeader(false);
                    cb.setSchoolName(classJB.getString("schoolName"));

                    um.getClassNameList().add(cName);
                    um.getClasses().add(cb);
                }
                // courseClassList is optional. Each course becomes a LessonBean with its own class
                // list, and the course names are kept in step in getCourseNameList.
                JSONArray courseJA = obj.optJSONArray("courseClassList");
                if(courseJA != null){
                    for(int i = 0 ; i < courseJA.length() ; i++){
                        JSONObject courseJB = courseJA.getJSONObject(i);
                        LessonBean lb = new LessonBean();
                        String name = courseJB.getString("name");
                        lb.setLessonName(name);
                        lb.setId(courseJB.getString("id"));
                        // Classes inside a course carry only an id and a name, with no student
                        // count or school name.
                        JSONArray cJA = courseJB.optJSONArray("classList");
                        if(cJA != null){
                            for(int j = 0 ; j < cJA.length() ; j++){
                                JSONObject classJB = cJA.getJSONObject(j);
                                ClassBean cb = new ClassBean();
                                cb.setId(classJB.getString("id"));
                                String cName = classJB.getString("name");
                                cb.setName(cName);

                                lb.getClassNameList().add(cName);
                                lb.getClassList().add(cb);
                            }
                        }
                        um.getCourseList().add(lb);
                        um.getCourseNameList().add(name);
                    }
                }

            }
        }
    };

    /**
     * This reads the teacherId that the login callback stores just before calling it, so it must
     * run after setTeacherId.
     */
    private void requestTeachClass(){
        Map<String, String> map = new HashMap<>();
        map.put("OPT", "420");
        map.put("teacherId", UserModel.getInstance().getTeacherId());
        NetWorkUtils.volleyHttpGetWithOutDialog(map, mCLassCallBack, null);
    }

}
