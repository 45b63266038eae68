/*
 * Sends the card's location mode as OPT 706 with a dialog, carrying the imeiNo from UserModel and
 * the caller's mode string. A successful reply is only logged, so the activity gets no callback or
 * toast either way.
 */
package com.dalrifen.eschool.presenter.mine.devicesetting;

import com.dalrifen.eschool.model.UserModel;
import com.dalrifen.eschool.ui.activity.mine.devicesetting.LocationModeActivity;
import com.dalrifen.eschool.util.ContentCheckUtil;
import com.dalrifen.eschool.util.L;
import com.dalrifen.eschool.util.NetWorkUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationModePresenter {
    private LocationModeActivity mView;

    public LocationModePresenter(LocationModeActivity view) {
        mView = view;
    }

    private NetWorkUtils.ResponseCallBack mResponseCallBack = new NetWorkUtils.ResponseCallBack() {
        @Override
        public void response(JSONObject obj, String opt) throws JSONException {
            if (ContentCheckUtil.isNetWorkSuccess(obj)) {
                L.d(obj.toString());
            }
        }
    };

    public void setLocationMode(String mode) {
        Map<String, String> map = new HashMap<>();
        map.put("OPT", "706");
        map.put("imeiNo", UserModel.getInstance().getSchoolCardBean().imeiNo);
        // mode is passed through without any check here.
        map.put("mode", mode);
        NetWorkUtils.volleyHttpGetWithDialog(mView, map, mResponseCallBack, null);
    }
}
