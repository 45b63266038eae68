/*
 * Loads the current student's leave requests five at a time into a list that the activity reads
 * through getmList. requestInfoList either restarts at offset 0 or continues from the current list
 * size. On a restart the callback clears the list, then appends one bean per returned record and
 * asks the activity to redraw. The needClear flag written by the latest request decides how the
 * next response is merged.
 */
package com.dalrifen.eschool.presenter.mine;

import com.dalrifen.eschool.bean.AskForLeaveBean;
import com.dalrifen.eschool.model.UserModel;
import com.dalrifen.eschool.ui.activity.mine.StudentAskForLeaveListActivity;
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

public class StudentAskForLeaveListPresenter {

	private StudentAskForLeaveListActivity mView;

	/**
	 * The same list instance is refilled in place, so a reference taken from getmList stays
	 * current.
	 */
	private final List<AskForLeaveBean> mList = new ArrayList<>();

	private String limit = "5";
	private boolean needClear;

	public List<AskForLeaveBean> getmList() {
		return mList;
	}

	private NetWorkUtils.ResponseCallBack mResponseCallBack = new NetWorkUtils.ResponseCallBack() {
		@Override
		public void response(JSONObject obj, String opt) throws JSONException {
			if (ContentCheckUtil.isNetWorkSuccess(obj)) {
				L.d(obj.toString());
				// The list is cleared only after a successful reply, so a failed reload keeps the
				// old rows.
				if (needClear) {
					mList.clear();
				}
				JSONArray leaveJA = obj.getJSONArray("resultData");
				for(int i=0;i<leaveJA.length();i++){
					JSONObject leaveJB = leaveJA.getJSONObject(i);
					AskForLeaveBean bean = new AskForLeaveBean();
					bean.setType(leaveJB.getInt("type"));
					bean.setStartTime(leaveJB.getJSONObject("startDate").getLong("time"));
					bean.setEndTime(leaveJB.getJSONObject("endDate").getLong("time"));
					bean.setName(leaveJB.getString("studentName"));
					bean.setReason(leaveJB.getString("content"));
					bean.setStatus(leaveJB.getInt("status"));
					bean.setId(leaveJB.getString("id"));
					bean.setTeacherOpinion(leaveJB.getString("auditOpinion"));
					// auditTime is optional: when it is missing or not an object, the bean's audit
					// time keeps its default. Every other key read here is required, and a missing
					// one throws JSONException.
					JSONObject auditTimeJB = leaveJB.optJSONObject("auditTime");
					if (auditTimeJB != null)
						bean.setAuditTime(auditTimeJB.getLong("time"));
					bean.setTime(leaveJB.getJSONObject("time").getLong("time"));
					mList.add(bean);
				}
				mView.refreshData();
			}
		}
	};

	private NetWorkUtils.ErrorListener mErrorListener = new NetWorkUtils.ErrorListener() {
		@Override
		public void errorCallBack(String msg) {
			// On error the view still redraws, with the list unchanged.
			mView.refreshData();
		}
	};

	public StudentAskForLeaveListPresenter(StudentAskForLeaveListActivity view) {
		mView = view;
	}

	public void requestInfoList(boolean isNew){

		needClear = isNew;

		Map<String, String> map = new HashMap<>();
		map.put("OPT", "460");
		map.put("studentId", UserModel.getInstance().getStudentId());
		if (isNew) {
			map.put("offset", "0");
		} else {
			// The offset equals the number of rows already held. For example, after two full pages
			// mList.size() is 10, so the next call asks for offset 10 with limit 5.
			map.put("offset", ""+mList.size());
		}
		map.put("limit", limit);

		NetWorkUtils.volleyHttpGetWithDialog(mView, map, mResponseCallBack, mErrorListener);
	}

}
