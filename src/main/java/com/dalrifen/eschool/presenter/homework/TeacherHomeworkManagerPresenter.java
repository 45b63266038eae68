/*
 * Fetches every student's submission for one homework in one class (OPT 434) and turns each record
 * into a HomeworkBean for the manager screen. It also counts how many students submitted. Each
 * bean shares the homework text and teacher images from TeacherHomeworkFragment.selectCorrectHW,
 * so that must be set before the response arrives. After parsing, the "submitted/total" string
 * goes to the view.
 */
package com.dalrifen.eschool.presenter.homework;

import com.dalrifen.eschool.bean.HomeworkBean;
import com.dalrifen.eschool.ui.activity.homework.TeacherHomeworkManagerActivity;
import com.dalrifen.eschool.ui.fragment.TeacherHomeworkFragment;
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

public class TeacherHomeworkManagerPresenter
{

	private TeacherHomeworkManagerActivity mView;
	/**
	 * Rebuilt in full on each successful response and returned by reference to the view.
	 */
	private final List<HomeworkBean>mList = new ArrayList<>();
	private int submitCount;
	private int totalCount;
	public List<HomeworkBean> getWorkList()
	{
		return mList;
	}
	/**
	 * Formats the counts as "submitted/total", e.g. "2/3", matching what refreshData receives.
	 */
	public String getSubmitCount()
	{
		return submitCount+"/"+totalCount;
	}
	public TeacherHomeworkManagerPresenter(TeacherHomeworkManagerActivity view)
	{
		mView = view;
	}

	public void requestHomeworkList(String classId, String homeworkId)
	{
		Map<String, String> map = new HashMap<>();
		map.put("OPT", "434");
		map.put("classId", classId);
		map.put("homeworkId", homeworkId);
		NetWorkUtils.volleyHttpGetWithDialog(mView, map, mResponseCallBack, null);
	}

	private NetWorkUtils.ResponseCallBack mResponseCallBack = new NetWorkUtils.ResponseCallBack()
	{
		@Override
		public void response(JSONObject obj, String opt) throws JSONException
		{
			if (ContentCheckUtil.isNetWorkSuccess(obj))
			{
				// Both counters and the list are reset first, so a repeated request replaces
				// earlier results rather than adding to them.
				totalCount=0;
				submitCount=0;
				L.d(obj.toString());
				mList.clear();
				JSONArray hwJA = obj.getJSONArray("resultData");
				for (int i = 0; i < hwJA.length(); i++)
				{
					totalCount++;
					JSONObject hwJB = hwJA.getJSONObject(i);
					HomeworkBean bean = new HomeworkBean();
					bean.setStudentName(hwJB.getString("studentName"));
					bean.setImVoiceId(hwJB.optString("imVoiceId"));
					bean.setStudentHwId(hwJB.getString("studentHomeworkId"));
					String status = hwJB.getString("status");
					bean.setStatus(status);
					// The homework text and teacher pictures come from the homework selected in
					// the fragment, not from this response.
					bean.setInfo(TeacherHomeworkFragment.selectCorrectHW.getInfo());
					bean.getTeacherImageList().addAll(TeacherHomeworkFragment.selectCorrectHW.getTeacherImageList());
					JSONArray studentImgUrlJA = hwJB.optJSONArray("homeworkAttachmentList");
					if (studentImgUrlJA != null)
					{
						for (int j = 0; j < studentImgUrlJA.length(); j++)
						{
							bean.getStudentImageList().add(studentImgUrlJA.getJSONObject(j).getString("picUrl"));
						}
					}
					// The student's chat account is built as "parent" followed by parentId, e.g.
					// parentId 42 gives "parent42". The detail screen later pulls history from
					// this account.
					bean.setStudentAccount("parent"+hwJB.getString("parentId"));
					// time is optional. Without it the bean keeps its default time.
					JSONObject time = hwJB.optJSONObject("time");
					if (time!=null)
					{
						bean.setTime(time.getLong("time"));
					}
					// Any status other than "-1" counts as submitted. For example, statuses "-1",
					// "0" and "1" give 2 submitted out of 3.
					if (!"-1".equals(status)){
						submitCount++;
					}
					mList.add(bean);
				}
				mView.refreshData(submitCount+"/"+totalCount);
			}
		}
	};

}
