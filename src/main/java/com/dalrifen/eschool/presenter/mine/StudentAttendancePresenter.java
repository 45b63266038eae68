/*
 * Pages through the current student's attendance records five per page and turns each one into an
 * AttendanceBean with in and out times, places and flags. requestDataInfo chooses page 1 for a
 * fresh load, otherwise a page derived from the list size, and a fresh load also resets the
 * activity's isEnd flag. The callback sets isEnd when a page comes back short. Both success and
 * error end in the activity's refreshData.
 */
package com.dalrifen.eschool.presenter.mine;

import android.text.format.DateFormat;

import com.dalrifen.eschool.bean.AttendanceBean;
import com.dalrifen.eschool.model.UserModel;
import com.dalrifen.eschool.ui.activity.mine.StudentAttendanceActivity;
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

public class StudentAttendancePresenter {

	private StudentAttendanceActivity mView;

	private String limit = "5";
	private boolean needClear;

	private final List<AttendanceBean> mList = new ArrayList<>();

	public List<AttendanceBean> getmList() {
		return mList;
	}

	private NetWorkUtils.ResponseCallBack mResponseCallBack = new NetWorkUtils.ResponseCallBack() {
		@Override
		public void response(JSONObject obj, String opt) throws JSONException {
			if (ContentCheckUtil.isNetWorkSuccess(obj)) {
				L.d(obj.toString());
				if (needClear) {
					mList.clear();
				}

				JSONArray resultJA = obj.getJSONArray("resultData");
				// A page shorter than limit marks the end. For example, 3 records against a limit
				// of 5 set isEnd, while exactly 5 leave it false, and the next request may then
				// return an empty page that sets it.
				if (resultJA.length() < Integer.valueOf(limit)) {
					mView.isEnd = true;
				}
				for(int i=0;i<resultJA.length();i++){
					JSONObject resultJB = resultJA.getJSONObject(i);
					AttendanceBean bean = new AttendanceBean();
					// start_time and end_time are optional. When one is present its millisecond
					// time is formatted as 24-hour HH:mm in local time, for example 14:05;
					// otherwise inTime or outTime keeps the bean's default.
					JSONObject inJB = resultJB.optJSONObject("start_time");
					if (inJB != null)
						bean.inTime = DateFormat.format("HH:mm", inJB.getLong("time")).toString();
					JSONObject outJB = resultJB.optJSONObject("end_time");
					if (outJB != null)
						bean.outTime = DateFormat.format("HH:mm", outJB.getLong("time")).toString();
					bean.inPosition = resultJB.getString("address_in");
					bean.outPosition = resultJB.getString("address_out");
					bean.timeFlag = resultJB.getString("timeflg");
					// comeStatus and goStatus are arrays whose first slot receives the flag, so
					// the bean must already have allocated them.
					bean.comeStatus[0] = resultJB.getInt("inflg");
					bean.goStatus[0] = resultJB.getInt("outflg");
					mList.add(bean);
				}
				mView.refreshData(); // 请求成功或者失败都刷新数据
			}
		}
	};

	private NetWorkUtils.ErrorListener mErrorListener = new NetWorkUtils.ErrorListener() {
		@Override
		public void errorCallBack(String msg) {
			mView.refreshData();
		}
	};

	public StudentAttendancePresenter(StudentAttendanceActivity view) {
		mView = view;
	}

	public void requestDataInfo(boolean isNew){

		needClear = isNew;

		Map<String, String> map = new HashMap<>();
		map.put("OPT", "803");
		map.put("student_id", UserModel.getInstance().getStudentId());
		map.put("school_id", UserModel.getInstance().getSchoolId());
		if (isNew) {
			// isEnd is cleared when the request is built, before any reply arrives.
			mView.isEnd = false;
			map.put("page", "1");
		} else {
			// Page numbers start at 1. Ten held records give 10/5 + 1 = page 3.
			map.put("page", ""+((mList.size()/Integer.valueOf(limit))+1));
		}
		map.put("limit", limit);

		NetWorkUtils.volleyHttpGetWithDialog(mView, map, mResponseCallBack, mErrorListener);
	}
}
