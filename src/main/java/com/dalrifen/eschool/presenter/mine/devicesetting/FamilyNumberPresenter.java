/*
 * Saves the card's family phone numbers in one OPT 710 request with a dialog. The request carries
 * the student id, the card's imeiNo, a fixed seq of 1,2,3,4 and the caller's mobile value. Success
 * shows a toast and nothing else.
 */
package com.dalrifen.eschool.presenter.mine.devicesetting;

import com.dalrifen.eschool.R;
import com.dalrifen.eschool.model.UserModel;
import com.dalrifen.eschool.ui.activity.mine.devicesetting.FamilyNumberActivity;
import com.dalrifen.eschool.util.ContentCheckUtil;
import com.dalrifen.eschool.util.NetWorkUtils;
import com.dalrifen.eschool.util.T;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FamilyNumberPresenter {
    private FamilyNumberActivity mView;
    /**
     * Nothing in this class adds to it. getPhoneList returns this same instance, so callers fill
     * and read it in place.
     */
    private final List<String> phoneList = new ArrayList<>();

    public FamilyNumberPresenter(FamilyNumberActivity view) {
        mView = view;
    }

    public List<String> getPhoneList() {
        return phoneList;
    }

    private NetWorkUtils.ResponseCallBack mResponseCallBack = new NetWorkUtils.ResponseCallBack() {
        @Override
        public void response(JSONObject obj, String opt) throws JSONException {
            if (ContentCheckUtil.isNetWorkSuccess(obj)) {
                T.showShort(mView.getString(R.string.shezhichenggong));
            }
        }
    };

    public void setFamilyNumList(String value){
        Map<String, String> map = new HashMap<>();
        map.put("OPT", "710");
        map.put("studentId", UserModel.getInstance().getStudentId());
        map.put("imeiNo", UserModel.getInstance().getSchoolCardBean().imeiNo);
        // seq is always the four positions 1 to 4, so value is sent for all of them in one
        // request.
        map.put("seq","1,2,3,4");
        map.put("mobile", value);
        NetWorkUtils.volleyHttpGetWithDialog(mView, map, mResponseCallBack, null);
    }
}
