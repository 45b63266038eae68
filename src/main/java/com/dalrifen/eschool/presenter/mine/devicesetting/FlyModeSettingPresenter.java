/*
 * Holds the weekday selection for a fly-mode edit and saves it. setFlyMode sends the same OPT 715
 * type 4 request as FlyModeListPresenter, with the student id, the card's imeiNo from UserModel
 * and a dialog. It calls setSuccess on the activity only when the reply passes ContentCheckUtil.
 */
package com.dalrifen.eschool.presenter.mine.devicesetting;

import com.dalrifen.eschool.model.UserModel;
import com.dalrifen.eschool.ui.activity.mine.devicesetting.FlyModeSettingActivity;
import com.dalrifen.eschool.util.ContentCheckUtil;
import com.dalrifen.eschool.util.NetWorkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FlyModeSettingPresenter {
    private FlyModeSettingActivity mView;
    /**
     * Empty at start. getmWeekList returns this instance, so callers change it in place rather
     * than working on a copy.
     */
    private final List<Integer> mWeekList = new ArrayList<>();


    public FlyModeSettingPresenter(FlyModeSettingActivity view) {
        mView = view;
    }

    public List<Integer> getmWeekList() {
        return mWeekList;
    }

    private NetWorkUtils.ResponseCallBack mResponseCallBack = new NetWorkUtils.ResponseCallBack() {
        @Override
        public void response(JSONObject obj, String opt) throws JSONException {
            if (ContentCheckUtil.isNetWorkSuccess(obj)) {
                mView.setSuccess();
            }
        }
    };

    public void setFlyMode(String value){
        Map<String, String> map = new HashMap<>();
        map.put("OPT", "715");
        map.put("studentId", UserModel.getInstance().getStudentId());
        map.put("imeiNo", UserModel.getInstance().getSchoolCardBean().imeiNo);
        map.put("type","4");
        map.put("value", value);
        NetWorkUtils.volleyHttpGetWithDialog(mView, map, mResponseCallBack, null);
    }
}
