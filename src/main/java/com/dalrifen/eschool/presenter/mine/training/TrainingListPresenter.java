/*
 * Searches training courses by name, type, subtype and popularity order, ten per page, and
 * accumulates the results in mList for the activity. The search text is read straight from the
 * activity's search field on each request. needClear carries to the reply whether the request was
 * a fresh search, and isEnd records whether the last page came back short. The two static type
 * lists are shared by every instance, and the constructor seeds them once with an entry named from
 * R.string.quanbu and an empty sublist.
 */
package com.dalrifen.eschool.presenter.mine.training;

import android.text.TextUtils;

import com.dalrifen.eschool.R;
import com.dalrifen.eschool.bean.SearchTypeBean;
import com.dalrifen.eschool.bean.TrainingBean;
import com.dalrifen.eschool.ui.activity.mine.training.TrainingListActivity;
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

public class TrainingListPresenter {

    /**
     * Static, so it outlives any one activity and keeps whatever entries were added to it earlier.
     */
    public static final List<SearchTypeBean> mTypeList1 = new ArrayList<>();

    /**
     * Seeded in step with mTypeList1: the constructor adds its empty sublist together with the
     * first entry.
     */
    public static final List<List<SearchTypeBean>> mTypeList2 = new ArrayList<>();

    private String limit = "10";

    public final List<TrainingBean> mList = new ArrayList<>();

    /**
     * True when the last page held fewer than ten items; a reply with no resultData array leaves
     * it unchanged.
     */
    public boolean isEnd;

    private boolean needClear;

    private NetWorkUtils.ResponseCallBack mResponseCallBack = new NetWorkUtils.ResponseCallBack() {

        @Override
        public void response(JSONObject response, String optMsg)
                throws JSONException {
            boolean flag = ContentCheckUtil.isNetWorkSuccess(response);
            if (flag) {
                L.d(response.toString());

                if (needClear) {
                    mList.clear();
                }
                JSONArray TrainingJA = response.optJSONArray("resultData");
                if (TrainingJA != null) {
                    // Compares against the literal 10, the same as limit: e.g. 7 items set isEnd
                    // true, while a full page of 10 leaves it false.
                    if (TrainingJA.length() < 10) {
                        isEnd = true;
                    } else {
                        isEnd = false;
                    }
                    mList.addAll(FastJsonUtils.getBeans(TrainingJA.toString().replaceAll("<br>", "\n"), TrainingBean.class));
                }
                mView.refreshData();
            }
        }

    };

    private TrainingListActivity mView;

    public TrainingListPresenter(TrainingListActivity v) {
        this.mView = v;

        // The size check means seeding happens only while the static list is empty, so later
        // presenters reuse the same entries.
        if (mTypeList1.size() == 0){
            SearchTypeBean bean = new SearchTypeBean();
            bean.name = mView.getString(R.string.quanbu);
            mTypeList1.add(bean);
            mTypeList2.add(new ArrayList<SearchTypeBean>());
        }
    }

    public void requestData(boolean isNew, String order, String type1, String type2) {

        needClear = isNew;
        Map<String, String> map = new HashMap<String, String>();
        map.put("OPT", "850");
        map.put("popularitySortFlg", order);

        String name = mView.search.getText().toString();
        // An empty search box adds no name filter.
        if (!TextUtils.isEmpty(name)) {
            map.put("name", name);
        }

        // type2 is sent only together with type1; a subtype given without a type is dropped.
        if (type1 != null) {
            map.put("trainingTypeId", type1);

            if (type2 != null) {
                map.put("trainingSubtypeId", type2);
            }
        }

        if (isNew) {
            map.put("offset", "0");
        } else {
            // E.g. with 30 courses loaded the next page asks for offset 30, limit 10.
            map.put("offset", mList.size() + "");
        }
        map.put("limit", limit);
        NetWorkUtils.volleyHttpGetWithDialog(mView, map, mResponseCallBack, null);
    }
}
