/*
 * Requests the data for one training school by id and logs the reply when ContentCheckUtil accepts
 * it. The reply is not parsed or passed on; the activity is used only as the first argument of the
 * network call.
 */
package com.dalrifen.eschool.presenter.mine.training;

import com.dalrifen.eschool.ui.activity.mine.training.TrainingInfoActivity;
import com.dalrifen.eschool.util.ContentCheckUtil;
import com.dalrifen.eschool.util.L;
import com.dalrifen.eschool.util.NetWorkUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TrainingInfoPresenter {

    private NetWorkUtils.ResponseCallBack mResponseCallBack = new NetWorkUtils.ResponseCallBack() {

        @Override
        public void response(JSONObject response, String optMsg)
                throws JSONException {
            boolean flag = ContentCheckUtil.isNetWorkSuccess(response);
            if (flag) {
                L.d(response.toString());
            }
        }

    };

    private TrainingInfoActivity mView;

    public TrainingInfoPresenter(TrainingInfoActivity view) {
        this.mView = view;
    }

    /**
     * The id is sent under trainingSchoolId exactly as given, with no check for null or empty.
     */
    public void requestData(String id) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("OPT", "851");
        map.put("trainingSchoolId", id);
        NetWorkUtils.volleyHttpGetWithDialog(mView, map, mResponseCallBack, null);
    }

}
