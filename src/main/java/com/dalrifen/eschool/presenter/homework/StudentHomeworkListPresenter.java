/*
 * Loads a student's homework for one course in pages of five for the list activity, and keeps the
 * growing list it reads through getWorkList. requestHomeworkList records whether this is a fresh
 * load and sends "601" with the course id and offset. The callback parses every successful
 * response, whatever its opt, into HomeworkBeans appended to workList, and then refreshes the
 * view. needClear is written per request and read per response, so it reflects the latest request.
 */
package com.dalrifen.eschool.presenter.homework;

import com.dalrifen.eschool.bean.HomeworkBean;
import com.dalrifen.eschool.model.UserModel;
import com.dalrifen.eschool.ui.activity.homework.StudentHomeworkListActivity;
import com.dalrifen.eschool.util.ContentCheckUtil;
import com.dalrifen.eschool.util.L;
import com.dalrifen.eschool.util.NetWorkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudentHomeworkListPresenter {

    private String limit = "5";

    private final List<HomeworkBean> workList = new ArrayList<>();

    private boolean needClear;

    private StudentHomeworkListActivity mView;

    private NetWorkUtils.ResponseCallBack mResponseCallBack = new NetWorkUtils.ResponseCallBack() {
        @Override
        public void response(JSONObject obj, String opt) throws JSONException {
            // No opt check here: any successful response is parsed as a homework page.
            if (ContentCheckUtil.isNetWorkSuccess(obj)) {
                // The list is cleared only after a successful reply, so a failed refresh keeps the
                // old items.
                if (needClear)
                    workList.clear();
                L.d(obj.toString());
                JSONArray hwJA = obj.getJSONArray("resultData");
                for (int i = 0; i < hwJA.length(); i++) {
                    JSONObject hwJB = hwJA.getJSONObject(i);
                    HomeworkBean bean = new HomeworkBean();
                    bean.setId(hwJB.getString("id"));
                    bean.setInfo(hwJB.getString("content"));
                    // The timestamp sits inside a nested "time" object.
                    bean.setTime(hwJB.getJSONObject("time").getLong("time"));
                    bean.setWorkType(hwJB.getString("courseId"));
                    bean.setReason(hwJB.optString("auditOpinion"));
                    bean.setStatus(hwJB.optString("status"));
                    bean.setImVoiceId(hwJB.optString("imVoiceId"));
                    // Account is "teacher" plus teacherId, for example "teacher7"; the detail
                    // screen uses it as the voice-message session.
                    bean.setTeacherAccount("teacher" + hwJB.optString("teacherId"));
                    // A missing attachmentList throws JSONException, leaving earlier items added
                    // and skipping refreshData.
                    JSONArray imgUrlJA = hwJB.getJSONArray("attachmentList");
                    for (int j = 0; j < imgUrlJA.length(); j++) {
                        JSONObject imgJB = imgUrlJA.getJSONObject(j);
                        bean.getTeacherImageList().add(imgJB.getString("picUrl"));
                    }
                    workList.add(bean);
                }
                mView.refreshData();
            }
        }


    };

    public StudentHomeworkListPresenter(StudentHomeworkListActivity view) {
        mView = view;
    }

    public List<HomeworkBean> getWorkList() {
        return workList;
    }

    public void requestHomeworkList(String lessonType, boolean isNew) {
        needClear = isNew;
        Map<String, String> map = new HashMap<>();
        map.put("OPT", "601");
        map.put("studentId", UserModel.getInstance().getStudentId());
        map.put("courseId", lessonType);
        // A fresh load starts at offset 0; loading more uses the list size, so 5 items give offset
        // "5".
        if (isNew)
            map.put("offset", "0");
        else
            map.put("offset", "" + workList.size());
        map.put("limit", limit);
        // No error listener is passed, so on failure the view is not refreshed.
        NetWorkUtils.volleyHttpGetWithDialog(mView, map, mResponseCallBack, null);
    }
}
