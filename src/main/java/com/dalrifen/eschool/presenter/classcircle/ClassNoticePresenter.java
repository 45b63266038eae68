/*
 * Loads class notices page by page into a shared list that the activity reads through getmList.
 * The teacher and student requests differ only in where the class id comes from and in the student
 * request passing an error listener. Each request records in needClear whether it is a fresh load,
 * and sends an offset and a limit. mResponseCallBack clears the list on a fresh load, appends
 * every parsed notice and calls refreshData; the error listener also calls refreshData.
 */
package com.dalrifen.eschool.presenter.classcircle;

import com.dalrifen.eschool.bean.ClassNoticeBean;
import com.dalrifen.eschool.model.UserModel;
import com.dalrifen.eschool.ui.activity.classcircle.ClassNoticeActivity;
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
 * 班级通知presenter
 */
public class ClassNoticePresenter {

    private ClassNoticeActivity mView;

    public ClassNoticePresenter(ClassNoticeActivity view) {
        this.mView = view;
    }

    /**
     * Page size, sent as the string "5".
     */
    private String limit = "5";
    /**
     * Written by each request and read by the shared callback, so it holds the flag of the most
     * recent request.
     */
    private boolean needClear;
    private final List<ClassNoticeBean> mList = new ArrayList<>();

    public List<ClassNoticeBean> getmList() {
        return mList;
    }

    /**
     * 获取班级通知列表
     */
    public void teacherRequestNoticeInfo(boolean isNew, String classId) {
        needClear = isNew;
        Map<String, String> map = new HashMap<>();
        map.put("OPT", "441");
        map.put("classId", classId);
        if (isNew) {
            map.put("offset", "0");
        } else {
            // The offset equals the number of notices already held: after two pages of 5 it is
            // "10", so the next page follows on.
            map.put("offset", "" + mList.size());
        }
        map.put("limit", limit);
        NetWorkUtils.volleyHttpGetWithDialog(mView, map, mResponseCallBack, null);
    }

    /**
     * 获取班级通知列表
     */
    public void studentRequestNoticeInfo(boolean isNew) {
        needClear = isNew;
        Map<String, String> map = new HashMap<>();
        map.put("OPT", "441");
        // The student path takes the class id from the user model instead of from a parameter.
        map.put("classId", UserModel.getInstance().getStudentClassId());
        if (isNew) {
            map.put("offset", "0");
        } else {
            map.put("offset", "" + mList.size());
        }
        map.put("limit", limit);
        NetWorkUtils.volleyHttpGetWithDialog(mView, map, mResponseCallBack, mErrorListener);
    }

    private NetWorkUtils.ResponseCallBack mResponseCallBack = new NetWorkUtils.ResponseCallBack() {
        @Override
        public void response(JSONObject obj, String opt) throws JSONException {
            if (ContentCheckUtil.isNetWorkSuccess(obj)) {
                L.d(obj.toString());
                // Old items are dropped only inside a successful reply, so a refresh that fails
                // leaves the earlier list in place.
                if (needClear) {
                    mList.clear();
                }
                JSONArray noticeJA = obj.getJSONArray("resultData");
                for (int i = 0; i < noticeJA.length(); i++) {
                    JSONObject noticeJB = noticeJA.getJSONObject(i);
                    ClassNoticeBean bean = new ClassNoticeBean();
                    bean.setId(noticeJB.getString("id"));
                    // optJSONArray gives null when the key is absent, so a notice with no picture
                    // list adds no images and does not throw.
                    JSONArray picJA = noticeJB.optJSONArray("classNoticePicList");
                    if (picJA != null) {
                        for (int j = 0; j < picJA.length(); j++) {
                            bean.getImgList().add(picJA.getJSONObject(j).getString("picUrl"));
                        }
                    }
                    // The timestamp sits in a nested object under its own "time" field.
                    bean.setTime(noticeJB.getJSONObject("time").getLong("time"));
                    bean.setTitle(noticeJB.getString("title"));
                    bean.setInfo(noticeJB.getString("content"));
                    bean.setCreator(noticeJB.getString("teacherName"));
                    bean.setCreatorHeadImage(noticeJB.getString("headerPicUrl"));
                    mList.add(bean);
                }
                mView.refreshData();
            }
        }
    };

    /**
     * Only the student request passes this listener; it redraws with the list unchanged.
     */
    private NetWorkUtils.ErrorListener mErrorListener = new NetWorkUtils.ErrorListener() {
        @Override
        public void errorCallBack(String msg) {
            mView.refreshData();
        }
    };

}
