/*
 * Shows the training lessons of one training school in a list, loaded ten at a time and extended
 * when the user scrolls to the bottom. requestData sends the query, and the shared callbacks
 * update dataList, the same list object the adapter shows. isLoading blocks overlapping requests,
 * isFinish stops paging after a short page, and needClear tells the callback whether the reply
 * replaces or extends the list. Type 0 limits the query to recommended lessons.
 */
package com.dalrifen.eschool.myview;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.dalrifen.eschool.R;
import com.dalrifen.eschool.adapter.TrainingLessonListAdapter;
import com.dalrifen.eschool.bean.TrainingLessonBean;
import com.dalrifen.eschool.util.ContentCheckUtil;
import com.dalrifen.eschool.util.FastJsonUtils;
import com.dalrifen.eschool.util.L;
import com.dalrifen.eschool.util.NetWorkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrainingListPaperView
		extends FrameLayout {

	private Activity mContext;
	
	private View rootView;

	private String trainingSchoolId;

	private int mType;

	/**
	 * Shared with the adapter, so it is cleared and filled in place rather than replaced.
	 */
	private final List<TrainingLessonBean> dataList = new ArrayList<TrainingLessonBean>();

	private TrainingLessonListAdapter mAdapter;

	private boolean isFinish;

	private boolean isLoading;

	private boolean needClear;
	
	public TrainingListPaperView(Context context, int type, String id) {
		super(context);
		trainingSchoolId = id;
		mType = type;
		mContext = (Activity) context;
		initView();
		// The first request starts from offset 0 and replaces the list.
		requestData(true);
	}

	public void initView(){
		rootView = LayoutInflater.from(mContext).inflate(
				R.layout.training_lesson_list_page_item, this, true);
		ListView showListView = (ListView) rootView.findViewById(R.id.training_lesson_list);
		mAdapter = new TrainingLessonListAdapter(mContext, dataList);
		showListView.setAdapter(mAdapter);

		showListView.setOnScrollListener(mOnScrollListener);

	}

	private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if(scrollState == SCROLL_STATE_IDLE){
				// 是否下滚到底了
				boolean toBottom = (view.getLastVisiblePosition() == view.getCount()-1);
				if(toBottom && !isFinish && !isLoading){
					requestData(false);
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		}
	};

	private String limit = "10";


	private void requestData(boolean isNew){
		isLoading = true;
		needClear = isNew;
		Map<String,String> map = new HashMap<String,String>();
		map.put("OPT", "854");
		map.put("trainingSchoolId", trainingSchoolId);
		if(mType == 0){
			map.put("recommendFlg", "1");//推荐课程
		}
		if(isNew){
			map.put("offset", "0");
		}else{
			// The next page starts after what is already loaded: with 20 lessons the offset is 20.
			map.put("offset", dataList.size()+"");// 从第几条开始
		}
		map.put("limit", limit);
		NetWorkUtils.volleyHttpGetWithDialog(mContext, map,mResponseCallBack, mErrorListener);
	}

	private NetWorkUtils.ResponseCallBack mResponseCallBack = new NetWorkUtils.ResponseCallBack(){

		@Override
		public void response(JSONObject obj, String opt) throws JSONException {
			if(ContentCheckUtil.isNetWorkSuccess(obj)){
				L.d(obj.toString());
				JSONArray result = obj.optJSONArray("resultData");
				if(needClear){
					dataList.clear();
				}
				// A page shorter than limit marks the end: 7 rows against a limit of 10 sets
				// isFinish, and no further scroll requests are sent.
				if(result.length() < Integer.parseInt(limit)){
					isFinish = true;
				}
				// <br> tags in the raw reply become line breaks before the JSON is turned into
				// beans.
				dataList.addAll(FastJsonUtils.getBeans(result.toString().replaceAll("<br>","\n"), TrainingLessonBean.class));
				mAdapter.notifyDataSetChanged();
			}
			// Also cleared for responses that fail the success check, so a later scroll can retry.
			isLoading = false;
		}
	};

	private NetWorkUtils.ErrorListener mErrorListener = new NetWorkUtils.ErrorListener() {
		@Override
		public void errorCallBack(String msg) {
			isLoading = false;
		}
	};

}
