/*
 * Loads leave requests for one class page by page and keeps them in mList for the view.
 * requsetData sets needClear and an offset, then the response callback either replaces or extends
 * mList and refreshes the view.
 */
package com.dalrifen.eschool.presenter.classcircle;

import com.dalrifen.eschool.bean.AskForLeaveBean;
import com.dalrifen.eschool.ui.activity.classcircle.TeacherCheckAskForLeaveActivity;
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

public class TeacherCheckAskForLeavePresenter {


    private final List<AskForLeaveBean> mList = new ArrayList<>();
    private TeacherCheckAskForLeaveActivity mView;
    /**
     * Set by requsetData and read when the response arrives: true replaces the list, false appends
     * the next page.
     */
    private boolean needClear;

    public TeacherCheckAskForLeavePresenter(TeacherCheckAskForLeaveActivity view){
        this.mView = view;
    }

    public List<AskForLeaveBean> getmList() {
        return mList;
    }

    /**
     * Page size sent with every request.
     */
    private String limit = "5";
    private NetWorkUtils.ResponseCallBack mResponseCallBack = new NetWorkUtils.ResponseCallBack() {

        @Override
        public void response(JSONObject obj, String opt) throws JSONException {
            if (ContentCheckUtil.isNetWorkSuccess(obj)) {
                L.d(obj.toString());
                if(needClear){
                    mList.clear();
                }
                // Every field read with a get method is required; a missing one throws
                // JSONException. Only auditTime is optional.
                JSONArray leaveJA = obj.getJSONArray("resultData");
                for (int i = 0; i < leaveJA.length(); i++) {
                    JSONObject leaveJB = leaveJA.getJSONObject(i);
                    AskForLeaveBean bean = new AskForLeaveBean();
                    bean.setType(leaveJB.getInt("type"));
                    JSONObject startDateJB = leaveJB.getJSONObject("startDate");
                    bean.setStartTime(startDateJB.getLong("time"));
                    JSONObject endDateJB = leaveJB.getJSONObject("endDate");
                    bean.setEndTime(endDateJB.getLong("time"));
                    bean.setName(leaveJB.getString("studentName"));
                    bean.setReason(leaveJB.getString("content"));
                    bean.setStatus(leaveJB.getInt("status"));
                    bean.setId(leaveJB.getString("id"));
                    bean.setTeacherOpinion(leaveJB.getString("auditOpinion"));
                    JSONObject auditTimeJB = leaveJB.optJSONObject("auditTime");
                    if(auditTimeJB != null){
                        bean.setAuditTime(auditTimeJB.getLong("time"));
                    }
                    JSONObject TimeJB = leaveJB.getJSONObject("time");
                    bean.setTime(TimeJB.getLong("time"));
                    mList.add(bean);
                }
                mView.refreshData();
            }
        }

    };

    /**
     * With a null classId no request is sent and the list stays as it is.
     */
    public void requsetData(Boolean isNew, String type, String classId){
        if(classId == null){
            return;
        }
        needClear = isNew;
        Map<String, String> map = new HashMap<>();
        map.put("OPT", "460");
        map.put("status", type);
        map.put("classId", classId);
        // A new load starts at offset 0. Otherwise the offset is the current count, so with 10
        // rows loaded the next request asks for rows 10 to 14.
        if(isNew){
            map.put("offset", "0");
        }else{
            map.put("offset", mList.size() + "");
        }
        map.put("limit", limit);
        NetWorkUtils.volleyHttpGetWithDialog(mView, map, mResponseCallBack, null);
    }
}
