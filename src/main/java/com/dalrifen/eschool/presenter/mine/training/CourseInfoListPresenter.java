/*
 * Pages through two lists for one training course, evaluations and course details, ten items at a
 * time, and keeps each list in its own field for the activity. Both request methods send through
 * the same callback and error listener. The callback tells the replies apart by OPT code and
 * refreshes the matching view section. The course id is read from the activity's trainingCouseId
 * field at send time. One needClear flag serves both lists, so it holds whatever the most recent
 * request set.
 */
package com.dalrifen.eschool.presenter.mine.training;

import com.dalrifen.eschool.bean.CourseDetailsBean;
import com.dalrifen.eschool.bean.EvaluateBean;
import com.dalrifen.eschool.ui.activity.mine.training.TrainingInfoListActivity;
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

public class CourseInfoListPresenter {

    private String limit = "10";

    public final List<EvaluateBean> mEvaluateList = new ArrayList<>();

    public final List<CourseDetailsBean> mDetailsList = new ArrayList<>();

    /**
     * True makes the next matching reply clear its list before appending the new page.
     */
    private boolean needClear;

    private NetWorkUtils.ResponseCallBack mResponseCallBack = new NetWorkUtils.ResponseCallBack() {

        @Override
        public void response(JSONObject response, String optMsg)
                throws JSONException {
            boolean flag = ContentCheckUtil.isNetWorkSuccess(response);
            if (flag) {
                L.d(response.toString());

                // 856 is the code getEvaluateData sends and 855 is getDetailsData's; replies with
                // any other code change nothing.
                if ("856".equals(optMsg)) {
                    if (needClear) {
                        mEvaluateList.clear();
                    }
                    // A missing or non-array resultData gives null, so nothing is appended, yet
                    // the view section is still refreshed below.
                    JSONArray TrainingJA = response.optJSONArray("resultData");
                    if (TrainingJA != null) {
                        mEvaluateList.addAll(FastJsonUtils.getBeans(TrainingJA.toString().replaceAll("<br>", "\n"), EvaluateBean.class));
                    }
                    mView.refershEvaluateData();
                } else if ("855".equals(optMsg)) {
                    if (needClear) {
                        mDetailsList.clear();
                    }
                    JSONArray TrainingJA = response.optJSONArray("resultData");
                    if (TrainingJA != null) {
                        mDetailsList.addAll(FastJsonUtils.getBeans(TrainingJA.toString().replaceAll("<br>", "\n"), CourseDetailsBean.class));
                    }
                    mView.refershCourseDetailsData();
                }
            }
        }

    };

    /**
     * Both requests pass this listener, so an error of either completes the view's refresh.
     */
    private NetWorkUtils.ErrorListener mErrorListener = new NetWorkUtils.ErrorListener() {

        @Override
        public void errorCallBack(String errorMsg) {
            // errorMsg is ignored; the only effect is ending the view's refresh state.
            mView.refershRefreshComplete();
        }

    };

    private TrainingInfoListActivity mView;

    public CourseInfoListPresenter(TrainingInfoListActivity view) {
        this.mView = view;
    }

    public void getEvaluateData(boolean isNew) {

        needClear = isNew;
        Map<String, String> map = new HashMap<String, String>();
        map.put("OPT", "856");
        map.put("trainingCourseId", mView.trainingCouseId);
        if (isNew) {
            map.put("offset", "0");
        } else {
            // E.g. after two full pages mEvaluateList holds 20, so the next call asks for offset
            // 20, limit 10.
            map.put("offset", mEvaluateList.size() + "");
        }
        map.put("limit", limit);
        NetWorkUtils.volleyHttpGetWithDialog(mView, map, mResponseCallBack, mErrorListener);
    }

    public void getDetailsData(boolean isNew) {

        needClear = isNew;
        Map<String, String> map = new HashMap<String, String>();
        map.put("OPT", "855");
        map.put("trainingCourseId", mView.trainingCouseId);
        if (isNew) {
            map.put("offset", "0");
        } else {
            // The offset comes from mDetailsList alone, independent of how many evaluations are
            // loaded.
            map.put("offset", mDetailsList.size() + "");
        }
        map.put("limit", limit);
        NetWorkUtils.volleyHttpGetWithDialog(mView, map, mResponseCallBack, mErrorListener);
    }
}
