/*
 * Polls the server for the student's last position (operation 721, identified by the student id
 * and the school card's IMEI number). When both coordinates parse as numbers, it moves the view's
 * map to them. Polling starts in the constructor and repeats on a Handler until onDestory removes
 * the pending task.
 */
package com.dalrifen.eschool.presenter.school;

import android.os.Handler;

import com.dalrifen.eschool.model.UserModel;
import com.dalrifen.eschool.ui.activity.school.RemoteLocationActivity;
import com.dalrifen.eschool.util.ContentCheckUtil;
import com.dalrifen.eschool.util.L;
import com.dalrifen.eschool.util.NetWorkUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteLocationPresenter {

    private RemoteLocationActivity mView;

    public RemoteLocationPresenter(RemoteLocationActivity view) {
        mView = view;
        // Field initializers run before the constructor body, so mHandler and mTask are ready here
        // even though they are declared below. The first request is sent when the creating
        // thread's looper runs the task.
        mHandler.post(mTask);
    }

    /**
     * Bound to the looper of the thread that creates the presenter.
     */
    private Handler mHandler = new Handler();

    public void onDestory() {
        // A null token removes every pending callback and message, which ends the polling loop.
        mHandler.removeCallbacksAndMessages(null);
    }

    // polls the child's position every five minutes
    Runnable mTask = new Runnable() {
        @Override
        public void run() {
            requestChildPosition();
            // Reposts itself with a delay of 300000 ms after each request.
            mHandler.postDelayed(this, 5*60*1000);
        }
    };

    public void requestChildPosition() {
        Map<String, String> map = new HashMap<>();
        map.put("OPT", "721");
        map.put("studentId", UserModel.getInstance().getStudentId());
        map.put("imeiNo", UserModel.getInstance().getSchoolCardBean().imeiNo);
        NetWorkUtils.volleyHttpGetWithDialog(mView, map, mResponseCallBack, null);
    }

    private NetWorkUtils.ResponseCallBack mResponseCallBack = new NetWorkUtils.ResponseCallBack() {
        @Override
        public void response(JSONObject obj, String opt) throws JSONException {
            if (ContentCheckUtil.isNetWorkSuccess(obj)) {
                L.d(obj.toString());
                JSONObject result = obj.getJSONObject("resultData");
                String lat = result.getString("latitude");
                String lon = result.getString("longitude");
                // Double.parseDouble throws NumberFormatException, not JSONException, for
                // non-numeric text, so it is caught here.
                try {
                    double latd = Double.parseDouble(lat);
                    double lond = Double.parseDouble(lon);
                    mView.refreshStudentPosition(latd, lond);
                } catch (NumberFormatException e) {
                    // An empty or non-numeric position (none known yet) leaves the map as it is.
                }
            }
        }
    };
}
