/*
 * Sends device commands for the bound school card and reloads its details. setFirewall,
 * setShutDown and setRestart each first check that UserModel's card has a non-empty imeiNo; if
 * not, they show a not-bound toast and send nothing. These three share one callback that picks a
 * toast by OPT code. requestData is the same OPT 702 fetch as in CardDetailsPresenter, with its
 * own callback that feeds SchoolCardBean and refreshes the view, and it has no imeiNo check.
 */
package com.dalrifen.eschool.presenter.mine.devicesetting;

import android.text.TextUtils;

import com.dalrifen.eschool.R;
import com.dalrifen.eschool.bean.SchoolCardBean;
import com.dalrifen.eschool.model.UserModel;
import com.dalrifen.eschool.ui.activity.mine.devicesetting.DeviceSchoolCardSettingActivity;
import com.dalrifen.eschool.util.ContentCheckUtil;
import com.dalrifen.eschool.util.NetWorkUtils;
import com.dalrifen.eschool.util.T;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceCardSettingPresenter {
    private DeviceSchoolCardSettingActivity mView;

    public DeviceCardSettingPresenter(DeviceSchoolCardSettingActivity view) {
        mView = view;
    }

    private NetWorkUtils.ResponseCallBack mResponseCallBack = new NetWorkUtils.ResponseCallBack() {
        @Override
        public void response(JSONObject obj, String opt) throws JSONException {
            if (ContentCheckUtil.isNetWorkSuccess(obj)) {
                // Branches on opt against the three codes this callback is used with: 714 from
                // setShutDown, 708 from setRestart and 715 from setFirewall. Any other code gets
                // no toast.
                if(opt.equals("714")){
                    T.showShort(mView.getString(R.string.guanjichenggong));
                }
                else if(opt.equals("708")){
                    T.showShort(mView.getString(R.string.chongqichenggong));
                }
                else if(opt.equals("715")){
                    T.showShort(mView.getString(R.string.shezhichenggong));
                }
            }
        }
    };


    public void setFirewall(String value) {
        // TextUtils.isEmpty treats both a null and an empty imeiNo as unbound, so a card without
        // an imeiNo yields only the toast and no request.
        if (TextUtils.isEmpty(UserModel.getInstance().getSchoolCardBean().imeiNo)) {
            T.showShort(mView.getString(R.string.weibangdingxiaoyuanka));
        } else {
            Map<String, String> map = new HashMap<>();
            map.put("OPT", "715");
            map.put("imeiNo", UserModel.getInstance().getSchoolCardBean().imeiNo);
            // This firewall call uses type 1 within OPT 715, but the success branch is chosen by
            // OPT alone.
            map.put("type", "1");
            map.put("value", value);

            NetWorkUtils.volleyHttpGetWithDialog(mView, map, mResponseCallBack, null);
        }
    }

    public void setShutDown(){
        if (TextUtils.isEmpty(UserModel.getInstance().getSchoolCardBean().imeiNo)) {
            T.showShort(mView.getString(R.string.weibangdingxiaoyuanka));
        } else {
            Map<String, String> map = new HashMap<>();
            // Only the imeiNo is sent with this command.
            map.put("OPT", "714");
            map.put("imeiNo", UserModel.getInstance().getSchoolCardBean().imeiNo);
            NetWorkUtils.volleyHttpGetWithDialog(mView, map, mResponseCallBack, null);
        }
    }

    public void setRestart(){
        if (TextUtils.isEmpty(UserModel.getInstance().getSchoolCardBean().imeiNo)) {
            T.showShort(mView.getString(R.string.weibangdingxiaoyuanka));
        } else {
            Map<String, String> map = new HashMap<>();
            map.put("OPT", "708");
            map.put("imeiNo", UserModel.getInstance().getSchoolCardBean().imeiNo);
            // locateMode is fixed at 1 for every restart request.
            map.put("locateMode","1");
            NetWorkUtils.volleyHttpGetWithDialog(mView, map, mResponseCallBack, null);
        }
    }

    /**
     * Kept apart from mResponseCallBack so a 702 reply is handed to SchoolCardBean rather than
     * matched against the command codes.
     */
    private NetWorkUtils.ResponseCallBack mDataResponseCallBack = new NetWorkUtils.ResponseCallBack() {
        @Override
        public void response(JSONObject obj, String opt) throws JSONException {
            if (ContentCheckUtil.isNetWorkSuccess(obj)) {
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
        // Runs without a dialog, unlike the commands, and sends even when imeiNo is empty.
        NetWorkUtils.volleyHttpGetWithOutDialog(map, mDataResponseCallBack, null);
    }
}
