/*
 * Splash screen that first asks the server whether a newer app version exists, then either shows
 * an upgrade dialog or signs the saved user in silently. Control runs from onCreate to upgrade().
 * Every path that shows no dialog, plus the "later" button, reaches autoLogin, whose success
 * callback fills UserModel and opens MainActivity; every failure hands off to LoginActivity. The
 * fields messages, versionBean, downloadUrl and mUpdateManager carry state between the intent, the
 * network callbacks, the permission result and onResume.
 */
package com.dalrifen.eschool.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;

import com.dalrifen.eschool.MyApplication;
import com.dalrifen.eschool.R;
import com.dalrifen.eschool.bean.ClassBean;
import com.dalrifen.eschool.bean.StudentBean;
import com.dalrifen.eschool.bean.VersionBean;
import com.dalrifen.eschool.dialog.UpgradeDialog;
import com.dalrifen.eschool.manager.UpdateManager;
import com.dalrifen.eschool.model.UserModel;
import com.dalrifen.eschool.ui.activity.base.BaseActivity;
import com.dalrifen.eschool.util.Constant;
import com.dalrifen.eschool.util.ContentCheckUtil;
import com.dalrifen.eschool.util.FastJsonUtils;
import com.dalrifen.eschool.util.L;
import com.dalrifen.eschool.util.NetWorkUtils;
import com.dalrifen.eschool.util.T;
import com.dalrifen.eschool.util.UISwitchUtil;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends BaseActivity {


    /**
     * Notification payload taken from the launching intent; it stays null on a normal launch and
     * is passed on to MainActivity only after a successful login.
     */
    private ArrayList<IMMessage> messages;
    /**
     * Set by the version-check callback and read later by the dialog button listeners to get the
     * download path.
     */
    private VersionBean versionBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When this flag is set, an existing task is only being brought forward, so the activity
        // closes without running the version check or login again.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
        } else {
            setContentView(R.layout.activity_welcome);

            // Starts the launch chain; autoLogin runs only from this request's callbacks or dialog
            // buttons, so login always waits for the version check.
            upgrade();

            Serializable ob = getIntent().getSerializableExtra(
                    "com.netease.nim.EXTRA.NOTIFY_CONTENT");
            if (ob != null) {
                messages = (ArrayList<IMMessage>) ob;
            }
        }

    }

    /**
     * Signs in with the mobile and password saved in UserModel; only the mobile is checked, and a
     * null mobile means no saved account, so the user goes straight to LoginActivity.
     */
    private void autoLogin() {


        UserModel um = UserModel.getInstance();


        String mobile = um.getMobile();

        String passWord = um.getPassword();

        L.d("mobile:  " + mobile);

        if (mobile != null) {
            Map<String, String> map = new HashMap<>();
            // The OPT value picks the login operation by role: "201" for teachers, "501"
            // otherwise.
            if (MyApplication.isTeacher()) {
                map.put("OPT", "201");
            } else {
                map.put("OPT", "501");
            }

            map.put("mobile", mobile);
            map.put("password", passWord);
            NetWorkUtils.volleyHttpPostWithOutDialog(map, null, mLoginCallBack, new NetWorkUtils.ErrorListener() {
                @Override
                public void errorCallBack(String msg) {
                    // A network failure during silent login falls back to the manual login screen.
                    UISwitchUtil.switcher(WelcomeActivity.this, LoginActivity.class);
                    finish();
                }
            });
        } else {
            UISwitchUtil.switcher(this, LoginActivity.class);
            finish();
        }


    }


    /**
     * Handles the silent-login response; a response that fails ContentCheckUtil.isNetWorkSuccess
     * goes to LoginActivity, otherwise UserModel is rebuilt and MainActivity opens.
     */
    private NetWorkUtils.ResponseCallBack mLoginCallBack = new NetWorkUtils.ResponseCallBack() {
        @Override
        public void response(JSONObject obj, String opt) throws JSONException {
            if (ContentCheckUtil.isNetWorkSuccess(obj)) {

                L.d(obj.toString());

                UserModel um = UserModel.getInstance();
                // UserModel list data is cleared before being refilled from this response.
                um.clearListData();
                um.setLogin(true);

                if (MyApplication.isTeacher()) {
                    // Each getString call throws JSONException if its key is missing, so any
                    // absent teacher field aborts the callback before MainActivity starts.
                    JSONObject teacherJB = obj.getJSONObject("resultData");
                    um.setNickName(teacherJB.getString("nickName"));
                    um.setEduIdea(teacherJB.getString("eduIdea"));
                    um.setHeaderPicUrl(teacherJB.getString("headerPicUrl"));
                    um.setIMToken(teacherJB.getString("imToken"));
                    um.setSchoolId(teacherJB.getString("schoolId"));
                    um.setSchoolName(teacherJB.getString("schoolName"));
                    um.setTeacherName( teacherJB.getString("name"));
                    um.setTeacherId(teacherJB.getString("id"));
                    um.setSelfIntroduction(teacherJB.getString("selfIntroduction"));
                    um.setTitle(teacherJB.getString("title"));
                    um.setHonor(teacherJB.getString("honors"));

                    //get class IDs from myClasses
                    JSONArray classIdJA = obj.optJSONArray("myClasses");
                    // myClasses is read with optJSONArray, so a response without it leaves the
                    // class lists unfilled instead of failing.
                    if (classIdJA != null) {
                        for (int i = 0; i < classIdJA.length(); i++) {
                            JSONObject classJB = classIdJA.getJSONObject(i);
                            um.getClassId().add(classJB.getString("id"));

                            ClassBean cb = new ClassBean();
                            cb.setId(classJB.getString("id"));
                            String cName = classJB.getString("name");
                            cb.setName(cName);
                            cb.setStudentCount(classJB.getInt("studentNum"));
                            cb.setSchoolName(classJB.getString("schoolName"));
                            // Each class overwrites the school name taken from resultData, so with
                            // several classes the last one's school wins.
                            um.setSchoolName(classJB.getString("schoolName"));

                            // Every class listed under myClasses is marked as led by this teacher;
                            // taught classes come from the separate request in requestTeachClass.
                            cb.setClassLeader(true);


                            um.getClassNameList().add(cName);
                            um.getClasses().add(cb);

                        }
                    }

                    // Fired without waiting for its result; MainActivity is started right after
                    // this block.
                    requestTeachClass();


                } else {
                    // Non-teacher branch: the students array is required, and every student field
                    // is required except imToken, which optString turns into an empty string when
                    // absent.
                    JSONArray studentJA = obj.getJSONArray("students");
                    List<StudentBean> stList = new ArrayList<>();
                    for (int i = 0; i < studentJA.length(); i++) {
                        JSONObject studentJB = studentJA.getJSONObject(i);
                        StudentBean bean = new StudentBean();
                        bean.setClassId(studentJB.getString("classId"));
                        bean.setName(studentJB.getString("name"));
                        bean.setId(studentJB.getString("id"));
                        bean.setClassName(studentJB.getString("className"));
                        bean.setStatus(studentJB.getString("status"));
                        bean.setWord(studentJB.getString("word"));
                        bean.setSchoolId(studentJB.getString("schoolId"));
                        bean.setSchoolName(studentJB.getString("schoolName"));
                        //家长信息
                        bean.setParentUrl(studentJB.getString("parentHeadPicUrl"));
                        bean.setParentName(studentJB.getString("parentName"));

                        bean.address = studentJB.getString("address");
                        bean.isBuyCard = studentJB.getString("isBuyCard");
                        bean.setParentId(studentJB.getString("parentId"));
                        bean.setParentNickName(studentJB.getString("parentNickName"));
                        bean.setImToken(studentJB.optString("imToken"));
                        bean.setImeiNo(studentJB.getString("imeiNo"));
                        stList.add(bean);
                    }

                    // Zero students goes back to login with a message, one student is used
                    // directly, and with several the student id saved in UserModel picks the
                    // entry.
                    if (stList.size() == 0) {
                        T.showShort(R.string.weihuoquxshxx);
                        UISwitchUtil.switcher(WelcomeActivity.this, LoginActivity.class);
                        finish();
                        return;
                    } else if (stList.size() == 1) {
                        LoginActivity.initStudentInfo(stList.get(0));
                    } else {
                        String studentId = UserModel.getInstance().getStudentId();
                        // No saved choice among several students means the user must choose again
                        // on the login screen.
                        if (studentId == null) {
                            UISwitchUtil.switcher(WelcomeActivity.this, LoginActivity.class);
                            finish();
                            return;
                        } else {
                            // If no entry matches the saved id, the loop ends without calling
                            // initStudentInfo and the flow still continues to MainActivity.
                            for (StudentBean bean : stList) {
                                if (studentId.equals(bean.getId())) {
                                    LoginActivity.initStudentInfo(bean);
                                    break;
                                }
                            }
                        }
                    }
                }

                Intent intent = new Intent();
                intent.setClass(WelcomeActivity.this, MainActivity.class);
                if (messages != null) {
                    // Forwards the notification payload under the same extra key it arrived with.
                    intent.putExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT", messages);
                }
                startActivity(intent);
                finish();
            } else {
                UISwitchUtil.switcher(WelcomeActivity.this, LoginActivity.class);
                finish();
            }


        }
    };

    /**
     * Requests the teacher's taught classes with OPT "420", using the teacher id just stored from
     * the login response; the reply goes to LoginActivity's shared class callback and no error
     * listener is passed.
     */
    private void requestTeachClass() {
        Map<String, String> map = new HashMap<>();
        map.put("OPT", "420");
        map.put("teacherId", UserModel.getInstance().getTeacherId());
        NetWorkUtils.volleyHttpGetWithOutDialog(map, LoginActivity.mCLassCallBack, null);
    }

    /**
     * Version check: "type" is "1" for teachers and "2" otherwise, and "deviceType" is fixed at
     * "2". Only a code of "1" is read as carrying version data; any other code, or a request
     * error, moves straight on to autoLogin.
     */
    public void upgrade() {
        Map<String, String> map = new HashMap<>();
        if (MyApplication.isTeacher()) {
            map.put("type", "1");
        } else {
            map.put("type", "2");
        }


        map.put("deviceType", "2");
        //验证更新
        map.put("OPT", "101");
        NetWorkUtils.volleyHttpGetWithOutDialog(map, new NetWorkUtils.ResponseCallBack() {
            @Override
            public void response(JSONObject obj, String opt) throws JSONException {
                String pcode;
                pcode = obj.opt("code").toString();
                if ("1".equals(pcode)) {
                    // Stays 1 if the package lookup fails, so any server versionCode above 1 then
                    // triggers the dialog.
                    int localVersion = 1;
                    try {
                        // Line breaks sent as "<br>" become newlines before parsing. If resultData
                        // is missing, versionBean keeps its earlier value, which is null on the
                        // first check.
                        versionBean = FastJsonUtils.getBean(obj.getJSONObject("resultData").toString().replaceAll("<br>", "\n"), VersionBean.class);
                        localVersion = WelcomeActivity.this.getPackageManager().getPackageInfo(WelcomeActivity.this.getPackageName(), 0).versionCode;
                    } catch (JSONException | PackageManager.NameNotFoundException ignored) {
                    }
                    if (versionBean != null && !TextUtils.isEmpty(versionBean.versionCode)) {
                        // Example: installed versionCode 5 against server "7" gives 5 < 7 and
                        // shows the dialog; against "5" the check fails and autoLogin runs.
                        if (localVersion < Integer.valueOf(versionBean.versionCode)) {

                            // The server sends a relative path, so the base address from
                            // Constant.SERVER is prefixed before the dialog and downloader use it.
                            versionBean.path = Constant.SERVER + versionBean.path;
                            final UpgradeDialog upgradeDialog = new UpgradeDialog(WelcomeActivity.this, R.style.UpgradeDialog, versionBean);
                            upgradeDialog.show();
                            // promotionType "1" is a forced update whose only choices are exit or
                            // download; "0" is optional and its "later" button continues to
                            // autoLogin. Any other value shows the dialog with its buttons as
                            // UpgradeDialog sets them, and login is not started here.
                            if ("1".equals(versionBean.promotionType)) {
                                upgradeDialog.getLeftButton().setText(R.string.guanbi);
                                upgradeDialog.getLeftButton().setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Ends the whole process, since a forced update gives no
                                        // way past this screen without updating.
                                        System.exit(0);
                                    }
                                });

                                upgradeDialog.getRightButton().setText(R.string.lijigengxin);
                                upgradeDialog.getRightButton().setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        upgradeDialog.dismiss();
                                        downLoadDialog(versionBean.path);
                                    }
                                });

                            } else if ("0".equals(versionBean.promotionType)) {
                                upgradeDialog.getLeftButton().setText(R.string.shaohoutixing);
                                upgradeDialog.getLeftButton().setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        autoLogin();
                                        upgradeDialog.dismiss();
                                    }
                                });

                                upgradeDialog.getRightButton().setText(R.string.lijigengxin);
                                upgradeDialog.getRightButton().setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        upgradeDialog.dismiss();
                                        downLoadDialog(versionBean.path);

                                    }
                                });
                            }


                            // Skips the autoLogin call below while the dialog is open; login
                            // resumes only through a dialog button.
                            return;
                        }
                    }
                    autoLogin();
                } else {
                    autoLogin();
                }
            }
        }, new NetWorkUtils.ErrorListener() {
            @Override
            public void errorCallBack(String msg) {
                L.d(msg);
                // A failed version check must not block launch, so login proceeds anyway.
                autoLogin();
            }
        });
    }


    /**
     * Stays null until a download starts; onResume only acts once it is set.
     */
    private UpdateManager mUpdateManager;
    /**
     * Kept so the permission callback can start the download after the user answers the prompt.
     */
    private String downloadUrl;

    /**
     * Starts the APK download at once when storage write permission is held; otherwise it asks for
     * it with request code 2 and the download continues in onRequestPermissionsResult.
     */
    private void downLoadDialog(String url) {
        downloadUrl = url;
        if (ContextCompat.checkSelfPermission(WelcomeActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            //未获取到权限
            ActivityCompat.requestPermissions(WelcomeActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
        } else {
            mUpdateManager = new UpdateManager(WelcomeActivity.this, url);
            mUpdateManager.run();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Matches the request code used in downLoadDialog.
            case 2:
                // grantResults can be empty when the permission request is interrupted, so length
                // is checked before reading the first entry.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mUpdateManager = new UpdateManager(WelcomeActivity.this, downloadUrl);
                    mUpdateManager.run();
                } else {
                    // Refusal repeats the version check, which shows the upgrade dialog again
                    // instead of downloading.
                    upgrade();
                }

                break;
            default:

                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Once a download has started, every later resume calls installAPK2; before that nothing
        // happens.
        if (mUpdateManager != null) {
            mUpdateManager.installAPK2();
        }

    }


}
