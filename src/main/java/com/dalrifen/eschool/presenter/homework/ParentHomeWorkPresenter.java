/*
 * Loads a student's homework in pages of five for a parent-facing fragment and keeps the growing
 * list that the fragment reads through getWorkList. requestHomework sends request "601" with an
 * offset, and the shared callback turns each returned item into a HomeworkBean, appends it to
 * workList and asks the view to refresh. The list is cleared first when the request was a fresh
 * load. needClear is written when a request is issued and read when a response arrives, so it
 * reflects the most recently issued request. requestCourse sends "602" through the same callback,
 * which acts only on "601".
 */
package com.dalrifen.eschool.presenter.homework;

import com.dalrifen.eschool.bean.HomeworkBean;
import com.dalrifen.eschool.model.UserModel;
import com.dalrifen.eschool.ui.fragment.ParentHomeworkFragment;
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

public class ParentHomeWorkPresenter {

    /**
     * Page size sent as the "limit" parameter, kept as a string because request parameters travel
     * in a string map.
     */
    private String limit = "5";

    private final List<HomeworkBean> workList = new ArrayList<>();

    /**
     * True when the pending load should replace the list rather than extend it.
     */
    private boolean needClear;

    private ParentHomeworkFragment mView;

    private NetWorkUtils.ResponseCallBack mResponseCallBack = new NetWorkUtils.ResponseCallBack() {
        @Override
        public void response(JSONObject obj, String opt) throws JSONException {
            // Unsuccessful responses change nothing: the list keeps its items and the view is not
            // refreshed.
            if (ContentCheckUtil.isNetWorkSuccess(obj)) {
                L.d(obj.toString());
                // Only the homework-list reply is parsed, so a "602" reply from requestCourse
                // passes through with no effect.
                if ("601".equals(opt)) {
                    if (needClear)
                        workList.clear();
                    JSONArray hwJA = obj.getJSONArray("resultData");
                    for (int i = 0; i < hwJA.length(); i++) {
                        JSONObject hwJB = hwJA.getJSONObject(i);
                        HomeworkBean bean = new HomeworkBean();
                        bean.setId(hwJB.getString("id"));
                        bean.setInfo(hwJB.getString("content"));
                        // The server sends "time" as an object whose nested "time" field holds the
                        // timestamp.
                        bean.setTime(hwJB.getJSONObject("time").getLong("time"));
                        bean.setWorkType(hwJB.getString("courseId"));
                        bean.setReason(hwJB.optString("auditOpinion"));
                        bean.setStatus(hwJB.optString("status"));
                        // The account is "teacher" followed by teacherId, for example teacherId 12
                        // gives "teacher12". A missing teacherId gives just "teacher".
                        bean.setTeacherAccount("teacher" + hwJB.optString("teacherId"));
                        bean.setImVoiceId(hwJB.optString("imVoiceId"));
                        // A missing attachmentList throws JSONException out of the callback, so
                        // items already appended stay and refreshData is not reached.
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
        }


    };

    public ParentHomeWorkPresenter(ParentHomeworkFragment view) {
        mView = view;
    }

    public List<HomeworkBean> getWorkList() {
        return workList;
    }


    public void requestCourse() {
        Map<String, String> map = new HashMap<>();
        map.put("OPT", "602");
        map.put("studentId", UserModel.getInstance().getStudentId());
        NetWorkUtils.volleyHttpGetWithDialog(mView.getActivity(), map, mResponseCallBack, null);
    }

    public void requestHomework(boolean isNew) {
        needClear = isNew;
        Map<String, String> map = new HashMap<>();
        map.put("OPT", "601");
        map.put("studentId", UserModel.getInstance().getStudentId());
        // A fresh load starts at offset 0. Loading more uses the current list size, so after two
        // full pages of five the offset is "10".
        if (isNew)
            map.put("offset", "0");
        else
            map.put("offset", "" + workList.size());
        map.put("limit", limit);
        // On failure the view is still refreshed, with the list unchanged.
        NetWorkUtils.volleyHttpGetWithDialog(mView.getActivity(), map, mResponseCallBack, new NetWorkUtils.ErrorListener() {
            @Override
            public void errorCallBack(String msg) {
                mView.refreshData();
            }
        });
    }
}
