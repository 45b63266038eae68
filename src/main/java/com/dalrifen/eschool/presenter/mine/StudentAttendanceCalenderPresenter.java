/*
 * Requests attendance data for the current student on a given date through a dialog-backed GET.
 * The student, school and class ids come from UserModel and are sent together with the date.
 * getmList exposes a list held for the activity.
 */
package com.dalrifen.eschool.presenter.mine;

import com.dalrifen.eschool.bean.AttendanceBean;
import com.dalrifen.eschool.model.UserModel;
import com.dalrifen.eschool.ui.activity.mine.StudentAttendanceCalenderActivity;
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

public class StudentAttendanceCalenderPresenter {

	private StudentAttendanceCalenderActivity mView;

	private final List<AttendanceBean> mList = new ArrayList<>();

	public List<AttendanceBean> getmList() {
		return mList;
	}

	private NetWorkUtils.ResponseCallBack mResponseCallBack = new NetWorkUtils.ResponseCallBack() {
		@Override
		public void response(JSONObject obj, String opt) throws JSONException {
			if (ContentCheckUtil.isNetWorkSuccess(obj)) {
				L.d(obj.toString());

				// getJSONArray throws JSONException when resultData is missing or is not an array.
				JSONArray resultJA = obj.getJSONArray("resultData");
				for(int i=0;i<resultJA.length();i++){
					resultJA.getJSONObject(i);
				}
			}
		}
	};

	public StudentAttendanceCalenderPresenter(StudentAttendanceCalenderActivity view) {
		mView = view;
	}

	/**
	 * date is forwarded unchanged in whatever format the activity supplies. The keys here use
	 * snake_case (student_id, school_id, class_id) rather than the camelCase used by the other
	 * presenters.
	 */
	public void requestDataInfo(String date){

		Map<String, String> map = new HashMap<>();
		map.put("OPT", "802");
		map.put("student_id", UserModel.getInstance().getStudentId());
		map.put("school_id", UserModel.getInstance().getSchoolId());
		map.put("class_id", UserModel.getInstance().getStudentClassId());
		map.put("date", date);

		NetWorkUtils.volleyHttpGetWithDialog(mView, map, mResponseCallBack, null);
	}
}
