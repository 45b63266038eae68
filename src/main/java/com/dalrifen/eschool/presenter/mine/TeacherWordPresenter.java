/*
 * Loads the students of a class and sends a teacher's message to one student, both as GET requests
 * through NetWorkUtils with a dialog. A single callback branches on the OPT code: 470 replaces
 * mList with the parsed students and asks the activity to refresh, while 471 only shows a success
 * toast. mList is the same instance that getmList hands out, so the view reads the new contents
 * once refreshData is called.
 */
package com.dalrifen.eschool.presenter.mine;

import com.dalrifen.eschool.R;
import com.dalrifen.eschool.bean.StudentBean;
import com.dalrifen.eschool.ui.activity.mine.TeacherWordActivity;
import com.dalrifen.eschool.util.ContentCheckUtil;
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

public class TeacherWordPresenter {
    private TeacherWordActivity mView;
    /**
     * Filled only from OPT 470 replies, in the order of the resultData array.
     */
    private final List<StudentBean> mList = new ArrayList<>();

    public TeacherWordPresenter(TeacherWordActivity view) {
        mView = view;
    }

    public List<StudentBean> getmList() {
        return mList;
    }

    private NetWorkUtils.ResponseCallBack mResponseCallBack = new NetWorkUtils.ResponseCallBack() {
        @Override
        public void response(JSONObject obj, String opt) throws JSONException {
            if (ContentCheckUtil.isNetWorkSuccess(obj)) {
                L.d(obj.toString());
                if ("470".equals(opt)) {
                    // Cleared before parsing. If a later element lacks name or id, getString
                    // throws JSONException, the list keeps only the entries parsed so far, and
                    // refreshData is never reached.
                    mList.clear();
                    // For example, a resultData of two objects yields two StudentBean entries in
                    // the same order, each with only name and id set.
                    JSONArray studentJA = obj.getJSONArray("resultData");
                    for (int i = 0; i < studentJA.length(); i++) {
                        JSONObject studentJB = studentJA.getJSONObject(i);
                        StudentBean bean = new StudentBean();
                        bean.setName(studentJB.getString("name"));
                        bean.setId(studentJB.getString("id"));
                        mList.add(bean);
                    }
                    mView.refreshData();
                }
                else if ("471".equals(opt)) {
                    // No list change or refresh follows a sent message.
                    T.showShort(mView.getString(R.string.fasongchenggong));
                }
            }
        }
    };


    public void requestStudentList(String classId) {
        Map<String, String> map = new HashMap<>();
        map.put("OPT", "470");
        map.put("classId", classId);
        NetWorkUtils.volleyHttpGetWithDialog(mView, map, mResponseCallBack, null);

    }

    /**
     * Sends content under the word key, together with the class and student ids. Its success toast
     * is the 471 branch of the shared callback.
     */
    public void teacherSendWord(String classId, String content,String studentId) {
        Map<String, String> map = new HashMap<>();
        map.put("OPT", "471");
        map.put("word", content);
        map.put("studentId", studentId);
        map.put("classId", classId);
        NetWorkUtils.volleyHttpGetWithDialog(mView, map, mResponseCallBack, null);
    }
}
