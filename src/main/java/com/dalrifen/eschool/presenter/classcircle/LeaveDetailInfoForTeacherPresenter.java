/*
 * Sends a teacher's decision on a student's leave request. postTeacherOpinion sends the leave id,
 * status, opinion text and current teacher id as a GET with a progress dialog. When the server
 * reports success, the callback calls postOpinionSuccess on the view.
 */
package com.dalrifen.eschool.presenter.classcircle;

import com.dalrifen.eschool.model.UserModel;
import com.dalrifen.eschool.ui.activity.classcircle.LeaveDetailInfoForTeacherActivity;
import com.dalrifen.eschool.util.ContentCheckUtil;
import com.dalrifen.eschool.util.L;
import com.dalrifen.eschool.util.NetWorkUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 老师审批请假详情presenter
 */
public class LeaveDetailInfoForTeacherPresenter {
    private LeaveDetailInfoForTeacherActivity mView;

    public LeaveDetailInfoForTeacherPresenter(LeaveDetailInfoForTeacherActivity view) {
        this.mView = view;
    }

    /**
     * 审批请假
     */
    public void postTeacherOpinion(String leaveId, String status, String opinion) {
        Map<String, String> map = new HashMap<>();
        map.put("OPT", "463");
        map.put("teacherId", UserModel.getInstance().getTeacherId());
        map.put("studentLeaveId", leaveId);
        map.put("auditOpinion", opinion);
        // Status and opinion are passed exactly as given; this class checks neither value.
        map.put("status", status);
        NetWorkUtils.volleyHttpGetWithDialog(mView, map, mResponseCallBack, null);
    }

    private NetWorkUtils.ResponseCallBack mResponseCallBack = new NetWorkUtils.ResponseCallBack() {
        @Override
        public void response(JSONObject obj, String opt) throws JSONException {
            // The view hears nothing on a reply that is not successful, so it is told only about a
            // completed decision.
            if (ContentCheckUtil.isNetWorkSuccess(obj)) {
                L.d(obj.toString());
                mView.postOpinionSuccess();
            }
        }
    };
}
