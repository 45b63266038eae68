/*
 * Fetches one week of attendance for a class and merges it into one AttendanceBean per student.
 * The response holds seven day objects starting at mView.mDate. Each student's status for day i
 * lands at index i of that bean's per-day arrays.
 */
package com.dalrifen.eschool.presenter.classcircle;

import android.text.format.DateFormat;

import com.dalrifen.eschool.bean.AttendanceBean;
import com.dalrifen.eschool.model.UserModel;
import com.dalrifen.eschool.ui.activity.classcircle.CheckAttendanceActivity;
import com.dalrifen.eschool.util.ContentCheckUtil;
import com.dalrifen.eschool.util.NetWorkUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeacherCheckAttendancePresenter {
	private final List<AttendanceBean> mList = new ArrayList<>();
	private CheckAttendanceActivity mView;

	public TeacherCheckAttendancePresenter(CheckAttendanceActivity view){
		this.mView = view;
	}

	public List<AttendanceBean> getmList() {
		return mList;
	}

	/**
	 * @param classId class id
	 * @param date year-month-day (yyyy-MM-dd)
	 */
	public void requsetAttendanceData(String classId, String date){

		Map<String, String> map = new HashMap<>();
		map.put("OPT", "801");
		map.put("class_id", classId);
		map.put("school_id", UserModel.getInstance().getSchoolId());
		map.put("date", date);
		NetWorkUtils.volleyHttpGetWithDialog(mView, map, mResponseCallBack, null);
	}

	private NetWorkUtils.ResponseCallBack mResponseCallBack = new NetWorkUtils.ResponseCallBack() {

		@Override
		public void response(JSONObject obj, String opt) throws JSONException {
			if (ContentCheckUtil.isNetWorkSuccess(obj)) {
				mList.clear();
				JSONArray result = obj.getJSONArray("resultData");
				Calendar cal = Calendar.getInstance();
				cal.setTime(mView.mDate);
				// Exactly seven entries are read; a shorter resultData throws JSONException from
				// getJSONObject.
				for(int i = 0; i < 7; i++){
					JSONObject jb = result.getJSONObject(i);
					// Each day object is keyed by its own date in yyyy-MM-dd form, taken from the
					// calendar as it advances.
					String dateKey = DateFormat.format("yyyy-MM-dd", cal).toString();
					JSONArray studentJA = jb.getJSONArray(dateKey);
					for(int j = 0; j < studentJA.length(); j++){
						AttendanceBean bean;
						// Day 0 creates one bean per student row. Later days reuse row j's bean,
						// so each day must list the same students in the same order, with no more
						// rows than day 0.
						if(i == 0){
							bean = new AttendanceBean();
						}else{
							bean = mList.get(j);
						}
						JSONObject studentJB = studentJA.getJSONObject(j);
						bean.setStudentName(studentJB.optString("NAME"));
						bean.goStatus[i] = studentJB.optInt("outFlg");
						bean.comeStatus[i] = studentJB.optInt("inFlg");
						bean.sickStartDate[i] = studentJB.optString("start_date");
						bean.sickEndDate[i] = studentJB.optString("end_date");
						bean.sickContent[i] = studentJB.optString("content");
						bean.sickType[i] = studentJB.optInt("type");
						if(i == 0){
							mList.add(bean);
						}

					}
					// Moves the calendar to the next day's key before the next iteration.
					cal.add(Calendar.DATE, 1);
				}

				mView.refreshData();
			}
		}

	};
}
