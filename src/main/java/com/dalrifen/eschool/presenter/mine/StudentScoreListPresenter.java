/*
 * Loads the current student's exam results five at a time by offset. Each exam becomes one
 * TestScoreBean with its title, time, rank, total and parallel lists of course names and scores.
 * requestScoreInfo records whether the load is a restart; the callback then clears the list on a
 * restart, appends the parsed page and asks the activity to redraw. No error listener is passed,
 * so only success replies reach refreshData.
 */
package com.dalrifen.eschool.presenter.mine;

import com.dalrifen.eschool.bean.TestScoreBean;
import com.dalrifen.eschool.model.UserModel;
import com.dalrifen.eschool.ui.activity.mine.StudentScoreListActivity;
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

public class StudentScoreListPresenter {

	private StudentScoreListActivity mView;

	private final List<TestScoreBean> mList = new ArrayList<>();
	private String limit = "5";
	private boolean needClear;

	public List<TestScoreBean> getmList() {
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

				JSONArray scoreJA = obj.optJSONArray("resultData");
				for(int i=0;i<scoreJA.length();i++){
					JSONObject scoreJB = scoreJA.getJSONObject(i);
					TestScoreBean bean = new TestScoreBean();
					bean.setId(scoreJB.getString("id"));
					bean.setTime(scoreJB.getJSONObject("time").getLong("time"));
					bean.setTitle(scoreJB.getString("title"));
					bean.setRanking(scoreJB.getInt("totalRanking"));
					// totalScore is kept as the server's string, while the ranking is read as an
					// int.
					bean.setTotalScore(scoreJB.getString("totalScore"));
					JSONArray courseJA = scoreJB.getJSONArray("scoreCourseList");
					// Course names and scores are appended in the same order, so index i of
					// getCourseList matches index i of getScoreList.
					for(int j=0;j<courseJA.length();j++){
						JSONObject courseJB = courseJA.getJSONObject(j);
						bean.getCourseList().add(courseJB.getString("courseName"));
						bean.getScoreList().add(courseJB.getString("score"));
					}
					mList.add(bean);
				}
				mView.refreshData(); // 正常请求后刷新
			}
		}
	};

	public StudentScoreListPresenter(StudentScoreListActivity view) {
		mView = view;
	}

	public void requestScoreInfo(boolean isNew){

		needClear = isNew;

		Map<String, String> map = new HashMap<>();
		map.put("OPT", "620");
		map.put("studentId", UserModel.getInstance().getStudentId());
		if (isNew) {
			map.put("offset", "0");
		} else {
			// For example, with 5 exams held, the next page asks for offset 5 with limit 5.
			map.put("offset", ""+mList.size());
		}
		map.put("limit", limit);

		NetWorkUtils.volleyHttpGetWithDialog(mView, map, mResponseCallBack, null);
	}
}
