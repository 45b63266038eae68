/*
 * Backs the teacher homework fragment with two server calls that share one response callback, told
 * apart by opt. OPT 431 loads the homework records of a class into hwList. OPT 430 publishes new
 * homework to the checked classes together with the chosen pictures. picturesList holds the chosen
 * file paths in order, imgMap maps each path to its Bitmap, and checkedClassNameList holds class
 * names that getClassIds turns into ids. The fragment fills these lists through the getters before
 * postHomework is called.
 */
package com.dalrifen.eschool.presenter.homework;

import android.graphics.Bitmap;

import com.dalrifen.eschool.bean.ClassBean;
import com.dalrifen.eschool.bean.HomeworkBean;
import com.dalrifen.eschool.model.UserModel;
import com.dalrifen.eschool.ui.fragment.TeacherHomeworkFragment;
import com.dalrifen.eschool.util.Base64Util;
import com.dalrifen.eschool.util.ContentCheckUtil;
import com.dalrifen.eschool.util.L;
import com.dalrifen.eschool.util.NetWorkUtils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeacherHomeworkPresenter
{
	private TeacherHomeworkFragment mView;

	/**
	 * Maps a picture's file path to its loaded Bitmap. postHomework looks up each entry of
	 * picturesList here.
	 */
	public HashMap<String, Bitmap> getImgList()
	{
		return imgMap;
	}

	private String selectedClassId;

	public String getSelectedClassName()
	{
		return selectedClassName;
	}

	public void setSelectedClassName(String selectedClassName)
	{
		this.selectedClassName = selectedClassName;
	}

	/**
	 * Copied into every bean built from a 431 response, so set it before requesting that class's
	 * records.
	 */
	private String selectedClassName;
	private final List<HomeworkBean> hwList = new ArrayList<>();
	private final HashMap<String, Bitmap> imgMap = new HashMap<>();

	public List<HomeworkBean> getHwList()
	{
		return hwList;
	}

	public String getSelectedClassId()
	{
		return selectedClassId;
	}

	private final List<String> picturesList = new ArrayList<>();

	public List<String> getPicturesList()
	{
		return picturesList;
	}

	private final List<String> checkedClassNameList = new ArrayList<>();

	public List<String> getCheckedClassNameList()
	{
		return checkedClassNameList;
	}

	public TeacherHomeworkPresenter(TeacherHomeworkFragment view)
	{
		mView = view;
	}

	/** 431 请求管理作业记录 */
	public void requestCorrectWorkList(String classId)
	{
		// Remembered so the fragment can read back which class the list belongs to.
		selectedClassId = classId;
		Map<String, String> map = new HashMap<>();
		map.put("OPT", "431");
		map.put("teacherId", UserModel.getInstance().getTeacherId());
		map.put("classId", classId);
		NetWorkUtils.volleyHttpGetWithDialog(mView.getActivity(), map, mResponseCallBack, null);
	}

	/** 430 老师发布作业记录 */
	public void postHomework(String info, String courseId)
	{
		Map<String, String> map = new HashMap<>();
		map.put("OPT", "430");
		map.put("classId", getClassIds());
		map.put("teacherId", UserModel.getInstance().getTeacherId());
		map.put("content", info);
		map.put("courseId", courseId);
		Map<String, String> picMap = new HashMap<>();
		StringBuilder picString = new StringBuilder();
		// Each picture is compressed to JPEG at quality 40 and Base64-encoded. The results are
		// joined with commas in picturesList order.
		for (int i = 0; i < picturesList.size(); i++)
		{
			String filePath = picturesList.get(i);
			Bitmap bit = imgMap.get(filePath);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bit.compress(Bitmap.CompressFormat.JPEG, 40, baos);
			byte[] imgData = baos.toByteArray();
			if (imgData != null && imgData.length > 0)
			{
				picString.append(Base64Util.encode(imgData));
				// The comma is added only when the entry isn't the last index. For example, three
				// pictures give "a,b,c".
				if (i != picturesList.size() - 1)
				{
					picString.append(",");
				}
			}
		}
		// The images travel in the POST body as picArr, separate from the other fields.
		picMap.put("picArr", picString.toString());
		NetWorkUtils.volleyHttpPost(mView.getActivity(), map, picMap, mResponseCallBack, null);
	}

	private NetWorkUtils.ResponseCallBack mResponseCallBack = new NetWorkUtils.ResponseCallBack()
	{
		@Override
		public void response(JSONObject obj, String opt) throws JSONException
		{
			if (ContentCheckUtil.isNetWorkSuccess(obj))
			{
				L.d(obj.toString());
				// One callback serves both requests, and opt decides whether it parses records or
				// confirms publishing.
				if ("431".equals(opt))
				{
					hwList.clear();
					JSONArray hwJA = obj.getJSONArray("resultData");
					for (int i = 0; i < hwJA.length(); i++)
					{
						HomeworkBean bean = new HomeworkBean();
						JSONObject hwJB = hwJA.getJSONObject(i);
						// A record without a time object or its time field throws here, which
						// stops the rest of the parsing.
						bean.setTime(hwJB.getJSONObject("time").getLong("time"));
						bean.setInfo(hwJB.getString("content"));
						bean.setClassName(selectedClassName);
						bean.setSupportCount(hwJB.getInt("submitNum"));
						bean.setTotalCount(hwJB.getInt("studentNum"));
						bean.setId(hwJB.getString("id"));
						JSONArray teacherImgUrlJA = hwJB.optJSONArray("attachmentList");
						if (teacherImgUrlJA != null)
						{
							for (int j = 0; j < teacherImgUrlJA.length(); j++)
							{
								bean.getTeacherImageList().add(teacherImgUrlJA.getJSONObject(j).getString("picUrl"));
							}
						}
						// hwList is cleared first, so a successful response replaces the previous
						// class's records.
						hwList.add(bean);
					}
					mView.refreshCorrectHWList();
				} else if ("430".equals(opt))
				{
					// After publishing, the checked classes and picture paths are cleared. imgMap
					// keeps its Bitmaps.
					checkedClassNameList.clear();
					picturesList.clear();
					mView.publishSuccess();
				}
			}
		}
	};

	/**
	 * Turns checked class names into a comma-joined id string by matching each name against the
	 * fragment's classList. For example, ["A","B"] with A id 7 and B id 9 gives "7,9".
	 */
	private String getClassIds()
	{
		StringBuilder cIdB = new StringBuilder();
		List<ClassBean> cl = mView.classList;
		for (int i = 0; i < checkedClassNameList.size(); i++)
		{
			for (int j = 0; j < cl.size(); j++)
			{
				if (checkedClassNameList.get(i).equals(cl.get(j).getName()))
				{
					cIdB.append(cl.get(j).getId());
					if (i != checkedClassNameList.size() - 1)
					{
						cIdB.append(",");
					}
					// Only the first class with a matching name is used.
					break;
				}
			}
		}
		return cIdB.toString();
	}
}
