/*
 * Sends one request that sets the whitelist numbers for the current student's card and shows a
 * short success toast when the reply passes ContentCheckUtil. The phone list it exposes is only
 * created and returned here; nothing in this class adds to it.
 */
package com.dalrifen.eschool.presenter.mine.devicesetting;

import com.dalrifen.eschool.R;
import com.dalrifen.eschool.model.UserModel;
import com.dalrifen.eschool.ui.activity.mine.devicesetting.WhiteNumberActivity;
import com.dalrifen.eschool.util.ContentCheckUtil;
import com.dalrifen.eschool.util.NetWorkUtils;
import com.dalrifen.eschool.util.T;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WhiteNumberPresenter {

    /**
     * Final, so getPhoneList always hands out the same list instance.
     */
    private final List<String> phoneList = new ArrayList<>();

    private NetWorkUtils.ResponseCallBack mResponseCallBack = new NetWorkUtils.ResponseCallBack() {

        @Override
        public void response(JSONObject response, String optMsg) throws JSONException {
            boolean flag = ContentCheckUtil.isNetWorkSuccess(response);
            if (flag) {
                T.showShort(mView.getString(R.string.shezhichenggong));
            }
        }
    };

    private WhiteNumberActivity mView;

    public WhiteNumberPresenter(WhiteNumberActivity view) {
        this.mView = view;
    }

    public List<String> getPhoneList() {
        return phoneList;
    }

    /**
     * 设置白名单
     */
    public void setWhiteNumList(String value) {

        Map<String, String> map = new HashMap<>();
        map.put("OPT", "712");
        map.put("studentId", UserModel.getInstance().getStudentId());
        // Reads imeiNo from the school card bean held by UserModel; a null bean would throw here
        // before any request is sent.
        map.put("imeiNo", UserModel.getInstance().getSchoolCardBean().imeiNo);
        // The seq field is the fixed string of ten indexes 0 through 9, sent whatever value holds;
        // value itself goes out unchanged.
        map.put("seq", "0,1,2,3,4,5,6,7,8,9");
        map.put("mobile", value);
        NetWorkUtils.volleyHttpGetWithDialog(mView, map, mResponseCallBack, null);
    }

}
