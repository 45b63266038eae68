/*
 * Submits a new leave request for the current student through a dialog-backed GET, with reason
 * text, start and end dates and a type. The activity's postSuccess is called only when the server
 * reports success.
 */
package com.dalrifen.eschool.presenter.mine;

import com.dalrifen.eschool.model.UserModel;
import com.dalrifen.eschool.ui.activity.mine.StudentMakeLeaveActivity;
import com.dalrifen.eschool.util.ContentCheckUtil;
import com.dalrifen.eschool.util.L;
import com.dalrifen.eschool.util.NetWorkUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StudentMakeLeavePresenter {

	private StudentMakeLeaveActivity mView;

	private NetWorkUtils.ResponseCallBack mResponseCallBack = new NetWorkUtils.ResponseCallBack() {
		@Override
		public void response(JSONObject obj, String opt) throws JSONException {
			// A failed reply leaves the activity untouched.
			if (ContentCheckUtil.isNetWorkSuccess(obj)) {
				L.d(obj.toString());
				mView.postSuccess();
			}
		}
	};

	public StudentMakeLeavePresenter(StudentMakeLeaveActivity view) {
		mView = view;
	}

	public void postLeaveInfo(String content, String startTime, String endTime, String type){
		Map<String, String> map = new HashMap<>();
		map.put("OPT", "461");
		map.put("studentId", UserModel.getInstance().getStudentId());
		// The start, end and type strings are forwarded exactly as the activity formats them. No
		// parsing or ordering check happens here.
		map.put("startDate", startTime);
		map.put("endDate", endTime);
		map.put("content", content);
		map.put("type", type);
		NetWorkUtils.volleyHttpGetWithDialog(mView, map, mResponseCallBack, null);
	}
}
