/*
 * Lists the student's circular areas, each with a latitude, longitude and radius, and switches
 * them on or off. Both requests go through one callback. OPT 717 rebuilds mList from resultData
 * and refreshes the activity, while OPT 720 only shows a toast. The view reads mList through
 * getmList, which returns the live list, not a copy.
 */
package com.dalrifen.eschool.presenter.mine.devicesetting;

import com.dalrifen.eschool.R;
import com.dalrifen.eschool.bean.EnclosureBean;
import com.dalrifen.eschool.model.UserModel;
import com.dalrifen.eschool.ui.activity.mine.devicesetting.EnclosureListActivity;
import com.dalrifen.eschool.util.ContentCheckUtil;
import com.dalrifen.eschool.util.L;
import com.dalrifen.eschool.util.NetWorkUtils;
import com.dalrifen.eschool.util.T;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EnclosureListPresenter {
    private EnclosureListActivity mView;
    private final List<EnclosureBean> mList = new ArrayList<>();

    public EnclosureListPresenter(EnclosureListActivity view) {
        mView = view;
    }

    public List<EnclosureBean> getmList() {
        return mList;
    }

    private NetWorkUtils.ResponseCallBack mResponseCallBack = new NetWorkUtils.ResponseCallBack() {
        @Override
        public void response(JSONObject obj, String opt) throws JSONException {
            if (ContentCheckUtil.isNetWorkSuccess(obj)) {
                L.d(obj.toString());
                if ("717".equals(opt)) {
                    // Cleared first, so a JSONException on a later element leaves a partial list
                    // and skips refreshData.
                    mList.clear();
                    JSONArray enclosureJA = obj.getJSONArray("resultData");
                    for (int i = 0; i < enclosureJA.length(); i++) {
                        JSONObject enclosureJB = enclosureJA.getJSONObject(i);
                        EnclosureBean bean = new EnclosureBean();
                        bean.id = enclosureJB.getString("id");
                        // Only the string 1 enables an entry. 0, an empty value or anything else
                        // leaves it disabled.
                        bean.setEnable("1".equals(enclosureJB.getString("openFlg")));
                        bean.setLatitude(enclosureJB.getDouble("railLatitude"));
                        bean.setLongitude(enclosureJB.getDouble("railLongitude"));
                        bean.setRadiu(enclosureJB.getInt("radius"));
                        // Names come from the list position, not the server id. For example, the
                        // third element becomes the resource text followed by 3, and the numbers
                        // shift if the server order changes.
                        bean.setName(mView.getString(R.string.xinjianweilan) + (i+1));
                        mList.add(bean);
                    }
                    mView.refreshData();
                }
                else if ("720".equals(opt)){
                    // mList is neither changed nor re-fetched after a toggle.
                    T.showShort(mView.getString(R.string.shezhichenggong));
                }
            }
        }
    };

    public void getEnclosureList() {
        Map<String, String> map = new HashMap<>();
        map.put("OPT", "717");
        map.put("studentId", UserModel.getInstance().getStudentId());
        NetWorkUtils.volleyHttpGetWithDialog(mView, map, mResponseCallBack, null);

    }

    /**
     * openFlag is sent as given under openFlg, the same key that 717 replies report as 1 for
     * enabled.
     */
    public void changeEnclosureStatus(String id, String openFlag){
        Map<String, String> map = new HashMap<>();
        map.put("OPT", "720");
        map.put("studentId", UserModel.getInstance().getStudentId());
        map.put("id", id);
        map.put("openFlg", openFlag);

        NetWorkUtils.volleyHttpGetWithDialog(mView, map, mResponseCallBack, null);
    }
}
