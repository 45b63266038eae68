/*
 * Builds and sends the three fence requests for the current student (set, delete and change) and
 * routes each successful reply back to the activity. Every request goes through
 * NetWorkUtils.volleyHttpGetWithDialog with the same callback. That callback tells replies apart
 * by comparing optMsg with the OPT codes the request methods put in their maps. The student id is
 * read from the UserModel singleton at send time, and no error listener is passed, so only a reply
 * that ContentCheckUtil accepts reaches the view.
 */
package com.dalrifen.eschool.presenter.mine.devicesetting;

import com.dalrifen.eschool.model.UserModel;
import com.dalrifen.eschool.ui.activity.mine.devicesetting.SetEnclosureActivity;
import com.dalrifen.eschool.util.ContentCheckUtil;
import com.dalrifen.eschool.util.L;
import com.dalrifen.eschool.util.NetWorkUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SetEnclosurePresenter {

    /**
     * Shared by all three requests; a reply that fails the check, or carries none of the three
     * codes, calls nothing on the view.
     */
    private NetWorkUtils.ResponseCallBack mResponseCallBack = new NetWorkUtils.ResponseCallBack() {

        @Override
        public void response(JSONObject response, String optMsg) throws JSONException {
            boolean flag = ContentCheckUtil.isNetWorkSuccess(response);
            if (flag) {
                L.d(response.toString());
                // 730 is the code changeEnclosure sends, 718 is deleteEnclosure's and 716 is
                // setEnclosure's.
                if ("730".equals(optMsg)) {
                    mView.changeSuccess();
                } else if ("718".equals(optMsg)) {
                    mView.deleteSuccess();
                } else if ("716".equals(optMsg)) {
                    mView.setSuccess();
                }
            }
        }
    };

    private SetEnclosureActivity mView;

    public SetEnclosurePresenter(SetEnclosureActivity view) {
        this.mView = view;
    }

    /**
     * 设置电子围栏
     */
    public void setEnclosure(String latitude, String longitude, String radius) {
        // Latitude, longitude and radius are sent as the caller's strings, with no range or format
        // check here.
        Map<String, String> map = new HashMap<>();
        map.put("OPT", "716");
        map.put("studentId", UserModel.getInstance().getStudentId());//用户ID
        map.put("railLongitude", longitude);//经度
        map.put("railLatitude", latitude);//纬度
        map.put("radius", radius);//半径
        NetWorkUtils.volleyHttpGetWithDialog(mView, map, mResponseCallBack, null);
    }

    /**
     * 删除电子围栏
     */
    public void deleteEnclosure(String id) {
        Map<String, String> map = new HashMap<>();
        map.put("OPT", "718");
        map.put("id", id);//电子围栏ID
        map.put("studentId", UserModel.getInstance().getStudentId());//用户ID
        NetWorkUtils.volleyHttpGetWithDialog(mView, map, mResponseCallBack, null);
    }

    /**
     * 修改电子围栏
     */
    public void changeEnclosure(String id,String latitude, String longitude, String radius) {
        Map<String, String> map = new HashMap<>();
        map.put("OPT", "730");
        map.put("id", id);//电子围栏ID
        map.put("studentId", UserModel.getInstance().getStudentId());//用户ID
        map.put("railLongitude", longitude);//经度
        map.put("railLatitude", latitude);//纬度
        map.put("radius", radius);//半径
        NetWorkUtils.volleyHttpGetWithDialog(mView, map, mResponseCallBack, null);
    }
}
