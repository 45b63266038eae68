/*
 * Drives the lesson screen for the course whose id the activity holds in courseId: it loads the
 * course, its syllabus and its evaluations, and posts sign-ups and star ratings. All five request
 * methods share one callback, which dispatches on the OPT code. A course reply (853) carries
 * teacher info, syllabusList and assessmentList together, and from that single reply the callback
 * fills both lists and refreshes three view sections. Sign-up and rating replies only show a
 * toast; nothing is reloaded after them.
 */
package com.dalrifen.eschool.presenter.mine.training;

import com.dalrifen.eschool.R;
import com.dalrifen.eschool.bean.CourseDetailsBean;
import com.dalrifen.eschool.bean.EvaluateBean;
import com.dalrifen.eschool.model.UserModel;
import com.dalrifen.eschool.ui.activity.mine.training.TrainingLessonInfoActivity;
import com.dalrifen.eschool.util.ContentCheckUtil;
import com.dalrifen.eschool.util.FastJsonUtils;
import com.dalrifen.eschool.util.L;
import com.dalrifen.eschool.util.NetWorkUtils;
import com.dalrifen.eschool.util.T;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrainingLessonInfoPresenter {

    /**
     * Used by the evaluation and details requests, which always send offset 0, so each asks for
     * the first three items only.
     */
    private String limit = "3";

    public final List<EvaluateBean> mList = new ArrayList<>();

    public final List<CourseDetailsBean> mDetailsList = new ArrayList<>();

    private NetWorkUtils.ResponseCallBack mResponseCallBack = new NetWorkUtils.ResponseCallBack() {

        @Override
        public void response(JSONObject response, String optMsg)
                throws JSONException {
            boolean flag = ContentCheckUtil.isNetWorkSuccess(response);
            if (flag) {
                L.d(response.toString());

                // Only 858, 857 and 853 are handled; replies to getEvaluateData (856) and
                // getDetailsData (855) pass the success check but change nothing here.
                if ("858".equals(optMsg)) {
                    T.showShort(mView.getString(R.string.baomingchenggong));
                } else if ("857".equals(optMsg)) {
                    T.showShort(mView.getString(R.string.pingjiachenggong));
                } else if ("853".equals(optMsg)) {
                    // getJSONObject and getString throw JSONException when teacher or any of its
                    // three fields is missing, which ends the handler before either list is
                    // touched.
                    JSONObject teacherJB = response.getJSONObject("teacher");
                    String teacherName = teacherJB.getString("name");
                    String teacherHonor = teacherJB.getString("honor");
                    String teacherIntruduction = teacherJB.getString("introduction");
                    mView.refreshTeacherData(teacherName,teacherHonor,teacherIntruduction);

                    // Cleared on each course reply, so the syllabus shown is always that reply's
                    // list, and it stays empty when syllabusList is missing.
                    mDetailsList.clear();
                    JSONArray TrainingJA = response.optJSONArray("syllabusList");
                    if (TrainingJA != null) {
                        mDetailsList.addAll(FastJsonUtils.getBeans(TrainingJA.toString().replaceAll("<br>", "\n"), CourseDetailsBean.class));
                    }
                    mView.refreshCourseDetails();

                    // Filled after the teacher and syllabus refreshes, so the evaluation section
                    // updates last.
                    mList.clear();
                    JSONArray evaluateJA = response.optJSONArray("assessmentList");
                    if (evaluateJA != null) {
                        mList.addAll(FastJsonUtils.getBeans(evaluateJA.toString().replaceAll("<br>", "\n"), EvaluateBean.class));
                    }
                    mView.refreshEvaluate();
                }
            }
        }
    };

    private TrainingLessonInfoActivity mView;

    public TrainingLessonInfoPresenter(TrainingLessonInfoActivity view) {
        this.mView = view;
    }

    /**
     * 获取课程信息
     */
    public void getCourseData() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("OPT", "853");
        // courseId is read from the activity at send time, so it must be set before any request
        // method runs.
        map.put("trainingCourseId", mView.courseId);
        NetWorkUtils.volleyHttpGetWithDialog(mView, map, mResponseCallBack, null);
    }

    /**
     * 获取评价信息
     */
    public void getEvaluateData() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("OPT", "856");
        map.put("trainingCourseId", mView.courseId);
        map.put("offset", "0");
        map.put("limit", limit);
        NetWorkUtils.volleyHttpGetWithDialog(mView, map, mResponseCallBack, null);
    }

    /**
     * 获取课程详情
     */
    public void getDetailsData() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("OPT", "855");
        map.put("trainingCourseId", mView.courseId);
        map.put("offset", "0");
        map.put("limit", limit);
        NetWorkUtils.volleyHttpGetWithDialog(mView, map, mResponseCallBack, null);
    }

    /**
     * 提交课程报名信息
     */
    public void postSignUp(String name, String phone, String remark) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("OPT", "858");
        map.put("trainingCourseId", mView.courseId);
        map.put("studentId", UserModel.getInstance().getStudentId());
        map.put("name", name);
        map.put("mobile", phone);
        // A null remark is sent as an empty string; name and phone are passed unchanged.
        map.put("remark", remark == null ? "" : remark);
        NetWorkUtils.volleyHttpGetWithDialog(mView, map, mResponseCallBack, null);
    }

    /**
     * 提交评价
     */
    public void postEvaluate(String star) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("OPT", "857");
        map.put("trainingCourseId", mView.courseId);
        map.put("studentId", UserModel.getInstance().getStudentId());
        // The star count goes out as the caller's string, with no range check here.
        map.put("starNum", star);
        NetWorkUtils.volleyHttpGetWithDialog(mView, map, mResponseCallBack, null);
    }

}
