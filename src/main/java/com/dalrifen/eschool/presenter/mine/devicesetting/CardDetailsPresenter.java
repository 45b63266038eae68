/*
 * Fetches the school card's details and changes its ring setting. requestData sends OPT 702 with
 * the student id and the card's imeiNo from UserModel, without a dialog. It passes a successful
 * reply to SchoolCardBean.getDataFromJS and then refreshes the activity. setRingMode sends OPT 715
 * with type 2 and a dialog, and on success it re-runs requestData before the toast, so the screen
 * is reloaded after each change.
 */
package com.dalrifen.eschool.presenter.mine.devicesetting;

import com.dalrifen.eschool.R;
import com.dalrifen.eschool.bean.SchoolCardBean;
import com.dalrifen.eschool.model.UserModel;
import com.dalrifen.eschool.ui.activity.mine.devicesetting.SchoolCardDetailsActivity;
import com.dalrifen.eschool.util.ContentCheckUtil;
import com.dalrifen.eschool.util.NetWorkUtils;
import com.dalrifen.eschool.util.T;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CardDetailsPresenter {
    private SchoolCardDetailsActivity mView;

    public CardDetailsPresenter(SchoolCardDetailsActivity view) {
        mView = view;
    }

    private NetWorkUtils.ResponseCallBack mResponseCallBack = new NetWorkUtils.ResponseCallBack() {
        @Override
        public void response(JSONObject obj, String opt) throws JSONException {
            if (ContentCheckUtil.isNetWorkSuccess(obj)) {
                // The reply is handed to SchoolCardBean first, and only then does the view redraw.
                SchoolCardBean.getDataFromJS(obj);
                mView.refreshData();
            }
        }
    };


    public void requestData() {
        Map<String, String> map = new HashMap<>();
        map.put("OPT", "702");
        map.put("studentId",UserModel.getInstance().getStudentId());
        map.put("imeiNo",UserModel.getInstance().getSchoolCardBean().imeiNo);
        NetWorkUtils.volleyHttpGetWithOutDialog(map, mResponseCallBack, null);
    }

    /**
     * Kept separate from mResponseCallBack so a ring-mode reply triggers a reload instead of being
     * passed to getDataFromJS.
     */
    private NetWorkUtils.ResponseCallBack mRingResponseCallBack = new NetWorkUtils.ResponseCallBack() {
        @Override
        public void response(JSONObject obj, String opt) throws JSONException {
            if (ContentCheckUtil.isNetWorkSuccess(obj)) {
                requestData();
                T.showShort(mView.getString(R.string.shezhichenggong));
            }
        }
    };

    public void setRingMode(String value) {
        Map<String, String> map = new HashMap<>();
        map.put("OPT", "715");
        map.put("imeiNo", UserModel.getInstance().getSchoolCardBean().imeiNo);
        // This ring-mode call uses type 2 within OPT 715, while DeviceCardSettingPresenter sends
        // type 1 and the fly-mode presenters send type 4.
        map.put("type", "2");
        map.put("value", value);

        NetWorkUtils.volleyHttpGetWithDialog(mView, map, mRingResponseCallBack, null);
    }
}
