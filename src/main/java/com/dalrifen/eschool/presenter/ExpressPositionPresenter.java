/*
 * Fetches a student's delivery-tracking record and passes its number to the activity.
 * requestBuyCardInfo sends a GET keyed on the current student's id, with no progress dialog.
 * buyCardCallBack handles the reply: it reads the first entry of resultData, then calls initData
 * with the number, or refreshNoInfo when the number is empty. The number is also stored in the
 * public expressNo field so the activity can read it later.
 */
package com.dalrifen.eschool.presenter;

import android.text.TextUtils;

import com.dalrifen.eschool.model.UserModel;
import com.dalrifen.eschool.ui.activity.school.ExpressPositionActivity;
import com.dalrifen.eschool.util.ContentCheckUtil;
import com.dalrifen.eschool.util.L;
import com.dalrifen.eschool.util.NetWorkUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpressPositionPresenter {

    private ExpressPositionActivity mView;
    public String expressNo;

    public ExpressPositionPresenter(ExpressPositionActivity activity) {
        this.mView = activity;
    }

    /**
     * 获取物流状态信息
     */
    public void requestBuyCardInfo() {
        Map<String, String> map = new HashMap<>();
        map.put("OPT", "902");
        map.put("studentId", UserModel.getInstance().getStudentId());
        // Volley returns at once, so the view is updated only later, from buyCardCallBack.
        NetWorkUtils.volleyHttpGetWithOutDialog(map, buyCardCallBack, null);
    }

    public NetWorkUtils.ResponseCallBack buyCardCallBack = new NetWorkUtils.ResponseCallBack() {
        @Override
        public void response(JSONObject obj, String opt) throws JSONException {
            L.d("----" + obj.toString());
            if (ContentCheckUtil.isNetWorkSuccess(obj)) {
                JSONArray ja = obj.getJSONArray("resultData");
                // An empty resultData array calls neither view method, so the screen keeps its
                // current state. Only index 0 is read, and any later entries are ignored.
                if (ja.length() > 0) {
                    // getString throws JSONException when the key is absent, and the exception
                    // leaves response before any view call.
                    expressNo = ja.getJSONObject(0).getString("expressNo");
                    if (!TextUtils.isEmpty(expressNo)) {
                        mView.initData(expressNo);
                    } else {
                        mView.refreshNoInfo();
                    }
                }
            }
        }
    };
}
