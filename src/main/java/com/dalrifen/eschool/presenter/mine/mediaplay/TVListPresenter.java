/*
 * Loads a school's video list in pages of ten and keeps the accumulated items in mList for the
 * activity. requestTVList records in needClear whether the load is fresh, and the callback reads
 * that flag to decide whether to drop earlier pages before appending. The offset of a follow-up
 * page is the current size of mList, so the list must hold exactly the items already fetched.
 * mLiveList is exposed but nothing here fills it.
 */
package com.dalrifen.eschool.presenter.mine.mediaplay;

import com.dalrifen.eschool.bean.TVBean;
import com.dalrifen.eschool.model.UserModel;
import com.dalrifen.eschool.ui.activity.mine.mediaplay.TVListActivity;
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

public class TVListPresenter {

    private String limit = "10";

    public final List<TVBean> mList = new ArrayList<>();
    public final List<TVBean> mLiveList = new ArrayList<>();

    /**
     * Set by requestTVList and read when the reply arrives; a second request sent before the first
     * reply overwrites it.
     */
    public boolean needClear;

    private NetWorkUtils.ResponseCallBack mResponseCallBack = new NetWorkUtils.ResponseCallBack() {

        @Override
        public void response(JSONObject response, String optMsg)
                throws JSONException {
            boolean flag = ContentCheckUtil.isNetWorkSuccess(response);
            if (flag) {
                L.d(response.toString());
                if (optMsg.equals("860")) {
                    if (needClear) {
                        mList.clear();
                    }
                    // getJSONArray throws JSONException when resultData is absent, so the null
                    // check below only covers what the call returns.
                    JSONArray valueJA = response.getJSONArray("resultData");
                    if (valueJA != null) {
                        // "<br>" tags in the raw JSON text become newlines before FastJsonUtils
                        // maps the array into beans.
                        mList.addAll(FastJsonUtils.getBeans(valueJA.toString().replaceAll("<br>", "\n"), TVBean.class));
                    }
                    mView.refreshVideoData();
                }
                // Runs on every successful reply, including 860 ones, after the video refresh.
                mView.refreshLiveData();
            }
        }
    };

    private TVListActivity mView;

    public TVListPresenter(TVListActivity view) {
        this.mView = view;
    }


    public void requestTVList(boolean isNew) {
        needClear = isNew;
        Map<String, String> map = new HashMap<String, String>();
        map.put("OPT", "860");
        map.put("schoolId", UserModel.getInstance().getSchoolId());
        if (isNew) {
            map.put("offset", "0");
        } else {
            // E.g. with 20 items already loaded the next request asks for offset 20, limit 10.
            map.put("offset", mList.size() + "");
        }
        map.put("limit", limit);
        NetWorkUtils.volleyHttpGetWithDialog(mView, map, mResponseCallBack, null);
    }

}
