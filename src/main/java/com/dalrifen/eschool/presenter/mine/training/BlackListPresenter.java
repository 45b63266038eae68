/*
 * Fetches one unpaged list of blacklist training entries, replaces mList with it on each
 * successful reply and then asks the activity to redraw. requestData sends only the OPT code, and
 * the one callback handles every reply.
 */
package com.dalrifen.eschool.presenter.mine.training;

import com.dalrifen.eschool.bean.BlackTrainingBean;
import com.dalrifen.eschool.ui.activity.mine.training.BlackListActivity;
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

public class BlackListPresenter {

    public List<BlackTrainingBean> mList = new ArrayList<>();

    private NetWorkUtils.ResponseCallBack mResponseCallBack = new NetWorkUtils.ResponseCallBack() {

        @Override
        public void response(JSONObject response, String optMsg)
                throws JSONException {
            boolean flag = ContentCheckUtil.isNetWorkSuccess(response);
            if (flag) {
                L.d(response.toString());

                // Cleared before resultData is read, so a successful reply without that array
                // leaves the list empty rather than stale; optJSONArray returns null for a missing
                // or non-array value.
                mList.clear();
                JSONArray TrainingJA = response.optJSONArray("resultData");
                if (TrainingJA != null) {
                    // "<br>" tags in the raw JSON text become newlines before FastJsonUtils maps
                    // the array into beans.
                    mList.addAll(FastJsonUtils.getBeans(TrainingJA.toString().replaceAll("<br>", "\n"), BlackTrainingBean.class));
                }
                mView.refreshData();
            }
        }

    };

    private BlackListActivity mView;

    public BlackListPresenter(BlackListActivity view) {
        this.mView = view;
    }

    public void requestData() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("OPT", "859");
        NetWorkUtils.volleyHttpGetWithDialog(mView, map, mResponseCallBack, null);
    }

}
