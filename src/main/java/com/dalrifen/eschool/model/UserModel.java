/*
 * Holds the logged-in user's profile and the class and course data in memory, as one process-wide
 * instance from getInstance. Only mobile, password and studentId are persisted: the constructor
 * reads them through PreferenceManager, and login and setStudentId write them. logout nulls most
 * fields and clears the lists. It leaves title, studentId, studentName, parentId, schoolName,
 * imToken, isBuyCard, address and schoolCardBean untouched. The list getters return the live
 * lists, so callers fill and read them in place.
 */
package com.dalrifen.eschool.model;

import android.os.Handler;

import com.dalrifen.eschool.bean.ClassBean;
import com.dalrifen.eschool.bean.LessonBean;
import com.dalrifen.eschool.bean.SchoolCardBean;
import com.dalrifen.eschool.util.Constant;
import com.dalrifen.eschool.util.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

public class UserModel {
    /**
     * volatile, so a write from login on one thread is seen by reads on other threads. The other
     * fields carry no such guarantee.
     */
    private volatile String mobile;
    private volatile String mPassword;
    private boolean isLogin;
    private String schoolId;
    private String teacherId;
    private String headerPicUrl;
    private String imToken;
    private String eduIdea;
    private String selfIntroduction;
    private String title;
    private String honor;
    public String isBuyCard;
    public String address;
    private String teacherName;
    private String nickName;
    private String word;
    private String schoolName;
    private String status;


    private String studentClassName, studentClassId, studentName, parentId, parentName, studentId;

    /**
     * Replaces the list reference itself, so later clearListData or logout calls clear the
     * caller's list.
     */
    public void setClassId(List<String> classId) {
        this.classId = classId;
    }

    private List<String> classId = new ArrayList<>();

    /**
     * final references: callers holding a list keep seeing its current contents, since the model
     * only clears the list and never swaps it.
     */
    private final List<ClassBean> classes = new ArrayList<>();

    private final List<String> classNameList = new ArrayList<>();

    private final List<LessonBean> courseList = new ArrayList<>();

    private final List<String> courseNameList = new ArrayList<>();

    private final List<LessonBean> lessonList = new ArrayList<>();

    /**
     * One instance for the whole process. It is never replaced and is not reset by logout.
     */
    private final SchoolCardBean schoolCardBean = new SchoolCardBean();

    /**
     * Stored as given and returned to any caller. logout does not clear it.
     */
    private Handler mineViewHandler;

    /**
     * Holder idiom: the JVM creates INSTANCE on the first getInstance call and guarantees it is
     * created once, even with concurrent callers.
     */
    private static class SingletonHolder {
        private static final UserModel INSTANCE = new UserModel();
    }

    /**
     * Runs PreferenceManager reads, so PreferenceManager must be ready before the first
     * getInstance. Values never stored come back as null.
     */
    public UserModel() {
        mobile = PreferenceManager.getInstance().getSaveStringData(Constant.USER_MOBILE, null);
        mPassword = PreferenceManager.getInstance().getSaveStringData(Constant.PASSWORD, null);
        studentId = PreferenceManager.getInstance().getSaveStringData(Constant.STUDENT_ID, null);
    }

    public SchoolCardBean getSchoolCardBean() {
        return schoolCardBean;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public String getIMToken() {
        return imToken;
    }

    public void setIMToken(String token) {
        this.imToken = token;
    }

    public List<String> getCourseNameList() {

        return courseNameList;
    }

    public List<LessonBean> getCourseList() {
        return courseList;
    }

    public String getStudentClassName() {
        return studentClassName;
    }

    public void setStudentClassName(String studentClassName) {
        this.studentClassName = studentClassName;
    }

    public List<LessonBean> getLessonList() {
        return lessonList;
    }

    public List<String> getClassNameList() {
        return classNameList;
    }

    public String getStudentClassId() {
        return studentClassId;
    }

    public void setStudentClassId(String studentClassId) {
        this.studentClassId = studentClassId;
    }

    public List<String> getClassId() {
        return classId;
    }

    public List<ClassBean> getClasses() {
        return classes;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Empties the six lists but keeps every scalar field and the login state.
     */
    public void clearListData() {
        classes.clear();
        classNameList.clear();
        courseList.clear();
        courseNameList.clear();
        classId.clear();
        lessonList.clear();
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getParentName() {
        return parentName;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public String getStudentId() {
        return studentId;
    }

    /**
     * Writes through to PreferenceManager at once, so the value survives a restart and comes back
     * in the constructor.
     */
    public void setStudentId(String studentId) {
        this.studentId = studentId;
        PreferenceManager.getInstance().saveData(Constant.STUDENT_ID, studentId);
    }

    public String getHeaderPicUrl() {
        return headerPicUrl;
    }

    public void setHeaderPicUrl(String headerPicUrl) {
        this.headerPicUrl = headerPicUrl;
    }

    public String getEduIdea() {
        return eduIdea;
    }

    public void setEduIdea(String eduIdea) {
        this.eduIdea = eduIdea;
    }

    public String getSelfIntroduction() {
        return selfIntroduction;
    }

    public void setSelfIntroduction(String selfIntroduction) {
        this.selfIntroduction = selfIntroduction;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getHonor() {
        return honor;
    }

    public void setHonor(String honor) {
        this.honor = honor;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public boolean isLogin() {
        return isLogin;
    }

    public void setLogin(boolean login) {
        isLogin = login;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getTeacherId() {
        return teacherId;
    }

    public void setTeacherId(String id) {
        this.teacherId = id;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setTeacherName(String name) {
        teacherName = name;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public static final UserModel getInstance() {
        return UserModel.SingletonHolder.INSTANCE;
    }

    /**
     * Stores the credentials in memory and in preferences but does not change isLogin. Callers set
     * that separately with setLogin.
     */
    public void login(String mob, String password) {
        this.mobile = mob;
        this.mPassword = password;
        PreferenceManager.getInstance().saveData(Constant.USER_MOBILE, mobile);
        PreferenceManager.getInstance().saveData(Constant.PASSWORD, mPassword);
    }

    /**
     * The mobile and password saved in PreferenceManager are not removed here, so they remain on
     * disk after logout.
     */
    public void logout() {
        isLogin = false;
        mobile = null;
        mPassword = null;
        headerPicUrl = null;
        nickName = null;
        word = null;
        schoolId = null;
        classes.clear();
        classNameList.clear();
        courseList.clear();
        courseNameList.clear();
        classId.clear();
        lessonList.clear();
        teacherName = null;
        eduIdea = null;
        selfIntroduction = null;
        honor = null;
        teacherId = null;
        parentName = null;
        studentClassName = null;
        studentClassId = null;
        status = null;

    }

    public Handler getMineViewHandler() {
        return mineViewHandler;
    }

    public void setMineViewHandler(Handler mineViewHandler) {
        this.mineViewHandler = mineViewHandler;
    }

    /**
     * Returns a new list of class names, in the order of classes, whose ids appear in classId,
     * e.g. classes with ids 1, 2, 3 and classId [1, 3] give the names of classes 1 and 3. Ids with
     * no matching class are skipped.
     */
    public List<String> getMyClassNameList() {
        List<String> list = new ArrayList<>();

        for (ClassBean classBean : classes) {
            if (classId.contains(classBean.getId())) {
                list.add(classBean.getName());
            }
        }
        return list;
    }
}
