/*
 * Pages through the teachers of the current student's class, six per request, into a list that the
 * activity reads through getmList. requestClassTeacherInfo stores the fresh-load flag in needClear
 * and sends an offset based on how many teachers are already held. mResponseCallBack clears the
 * list when needed, maps each teacher's profile fields and honors into a TeacherPowerBean, and
 * calls refreshData.
 */
package com.dalrifen.eschool.presenter.classcircle;

import com.dalrifen.eschool.bean.TeacherPowerBean;
import com.dalrifen.eschool.model.UserModel;
import com.dalrifen.eschool.ui.activity.classcircle.ClassTeacherActivity;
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

/**
 * 班级老师presenter
 */
public class ClassTeacherPresenter {

    private ClassTeacherActivity mView;

    public ClassTeacherPresenter(ClassTeacherActivity view) {
        this.mView = view;
    }

    /**
     * Page size, sent as the string "6".
     */
    private String limit = "6";
    private final List<TeacherPowerBean> mList = new ArrayList<>();
    /**
     * Carries the fresh-load flag of the latest request into the callback.
     */
    private boolean needClear;

    public List<TeacherPowerBean> getmList() {
        return mList;
    }

    /**
     * 获取班级老师列表
     */
    public void requestClassTeacherInfo(boolean isNew) {
        needClear = isNew;
        Map<String, String> map = new HashMap<>();
        map.put("OPT", "212");
        map.put("classId", UserModel.getInstance().getStudentClassId());
        if (isNew) {
            map.put("offset", "0");
        } else {
            // After one page the offset is "6", and after two pages it is "12".
            map.put("offset", "" + mList.size());
        }
        map.put("limit", limit);
        NetWorkUtils.volleyHttpGetWithDialog(mView, map, mResponseCallBack, null);
    }

    private NetWorkUtils.ResponseCallBack mResponseCallBack = new NetWorkUtils.ResponseCallBack() {
        @Override
        public void response(JSONObject obj, String opt) throws JSONException {
            if (ContentCheckUtil.isNetWorkSuccess(obj)) {
                L.d(obj.toString());
                // Clearing happens only on a successful reply, so a failed refresh keeps the shown
                // teachers.
                if (needClear) {
                    mList.clear();
                }
                JSONArray teachersJA = obj.getJSONArray("resultData");
                for (int i = 0; i < teachersJA.length(); i++) {
                    JSONObject teacherJB = teachersJA.getJSONObject(i);
                    TeacherPowerBean bean = new TeacherPowerBean();
                    // getString throws JSONException if any of these keys is missing, and that
                    // stops parsing for the rest of the page.
                    bean.setImageUrl(teacherJB.getString("headerPicUrl"));
                    bean.setTypeName(teacherJB.getString("typeName"));
                    bean.setId(teacherJB.getString("id"));
                    bean.setEduIdea(teacherJB.getString("eduIdea"));
                    bean.setMobile(teacherJB.getString("mobile"));
                    bean.setNickName(teacherJB.getString("nickName"));
                    bean.setSelfIntroduce(teacherJB.getString("selfIntroduction"));
                    String title = teacherJB.getString("title");
                    bean.setTitle(title);
                    bean.setName(teacherJB.getString("name"));
                    // The regex matches a newline character, so "A\nB" becomes ["A","B"];
                    // String.split drops trailing empty strings.
                    String[] hs = teacherJB.getString("honors").split("\\n");
                    bean.setHonors(hs);
                    mList.add(bean);
                }
                mView.refreshData();
            }
        }
    };
}
