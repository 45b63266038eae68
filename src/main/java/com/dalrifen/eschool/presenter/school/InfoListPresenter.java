/*
 * Loads three paged feeds for the school into separate lists that the activity reads through
 * getters: showcase items (operation 330), notices (320) and parent-class items (350). Each
 * request method either starts over at offset 0 or continues from the size of its list, asking for
 * limit items. One shared callback routes each reply by operation and turns every JSON record into
 * a CommonInfoBean with a formatted publish time and a server page link. It then tells the view
 * which list changed and ends the view's refresh state.
 */
package com.dalrifen.eschool.presenter.school;

import android.text.format.DateFormat;

import com.dalrifen.eschool.bean.CommonInfoBean;
import com.dalrifen.eschool.model.UserModel;
import com.dalrifen.eschool.ui.activity.school.InfoListActivity;
import com.dalrifen.eschool.util.Constant;
import com.dalrifen.eschool.util.ContentCheckUtil;
import com.dalrifen.eschool.util.L;
import com.dalrifen.eschool.util.NetWorkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InfoListPresenter {

    private InfoListActivity mView;
    /**
     * One flag serves all three feeds: it is set by whichever request ran last and read when any
     * reply arrives. True means the reply replaces its list instead of appending to it.
     */
    private boolean needClear;
    /**
     * Page size sent with every request.
     */
    private String limit = "6";

    private final List<CommonInfoBean> schoolShowList = new ArrayList<>();
    private final List<CommonInfoBean> schoolNoticeList = new ArrayList<>();
    private final List<CommonInfoBean> parentClassList = new ArrayList<>();

    public InfoListPresenter(InfoListActivity view) {
        mView = view;
    }

    public List<CommonInfoBean> getSchoolShowList() {
        return schoolShowList;
    }

    public List<CommonInfoBean> getSchoolNoticeList() {
        return schoolNoticeList;
    }

    public List<CommonInfoBean> getParentClassList() {
        return parentClassList;
    }

    public void requestSchoolShowInfo(boolean isNew) {
        needClear = isNew;
        Map<String, String> map = new HashMap<>();
        map.put("OPT", "330");
        map.put("schoolId", UserModel.getInstance().getSchoolId());
        // A fresh load starts at offset 0. Loading more uses the count already held, so with 12
        // items shown the next page starts at 12.
        if (isNew) {
            map.put("offset", "0");
        } else {
            map.put("offset", "" + schoolShowList.size());
        }
        map.put("limit", limit);
        NetWorkUtils.volleyHttpGetWithDialog(mView, map, mResponseCallBack, null);
    }

    public void requestSchoolNoticeInfo(boolean isNew) {
        needClear = isNew;
        Map<String, String> map = new HashMap<>();
        map.put("OPT", "320");
        map.put("schoolId", UserModel.getInstance().getSchoolId());
        if (isNew) {
            map.put("offset", "0");
        } else {
            map.put("offset", "" + schoolNoticeList.size());
        }
        map.put("limit", limit);
        NetWorkUtils.volleyHttpGetWithDialog(mView, map, mResponseCallBack, null);
    }

    public void requestParentClassInfo(boolean isNew) {
        needClear = isNew;
        Map<String, String> map = new HashMap<>();
        map.put("OPT", "350");
        map.put("schoolId", UserModel.getInstance().getSchoolId());
        if (isNew) {
            map.put("offset", "0");
        } else {
            map.put("offset", "" + parentClassList.size());
        }
        map.put("limit", limit);
        NetWorkUtils.volleyHttpGetWithDialog(mView, map, mResponseCallBack, null);
    }

    private NetWorkUtils.ResponseCallBack mResponseCallBack = new NetWorkUtils.ResponseCallBack() {
        @Override
        public void response(JSONObject obj, String opt) throws JSONException {
            // Failed replies change no list and do not call completeRefresh.
            if (ContentCheckUtil.isNetWorkSuccess(obj)) {
                L.d(obj.toString());
                if (opt.equals("330")) {
                    // The old items are dropped only when the new page has arrived, so a failed
                    // refresh keeps the previous list.
                    if (needClear) {
                        schoolShowList.clear();
                    }
                    JSONArray ssJA = obj.getJSONArray("resultData");
                    for (int i = 0; i < ssJA.length(); i++) {
                        JSONObject pcJB = ssJA.getJSONObject(i);
                        CommonInfoBean bean = new CommonInfoBean();
                        bean.setImageUrl(pcJB.getString("summaryPicUrl"));
                        bean.setInfo(pcJB.getString("content"));
                        bean.setTitle(pcJB.getString("summaryTitle"));
                        // publishTime arrives as an object whose time field holds epoch
                        // milliseconds.
                        bean.setTime(DateFormat.format("yyyy-MM-dd HH:mm:ss" , pcJB.getJSONObject("publishTime").getLong("time")).toString());
                        // Each item links to a server page built from the item id.
                        bean.setUrl(Constant.SERVER + "/app/school/mien?id=" + pcJB.getString("id"));
                        schoolShowList.add(bean);
                    }
                    mView.refershShowData();
                } else if (opt.equals("320")) {
                    if (needClear) {
                        schoolNoticeList.clear();
                    }
                    JSONArray pcJA = obj.getJSONArray("resultData");
                    for (int i = 0; i < pcJA.length(); i++) {
                        JSONObject pcJB = pcJA.getJSONObject(i);
                        CommonInfoBean bean = new CommonInfoBean();
                        // Notice records use summaryPic and title rather than the field names used
                        // by the showcase feed.
                        bean.setImageUrl(pcJB.getString("summaryPic"));
                        bean.setInfo(pcJB.getString("content"));
                        bean.setTitle(pcJB.getString("title"));
                        bean.setTime(DateFormat.format("yyyy-MM-dd HH:mm:ss" , pcJB.getJSONObject("publishTime").getLong("time")).toString());
                        bean.setUrl(Constant.SERVER + "/app/school/bulletin?id=" + pcJB.getString("id"));
                        schoolNoticeList.add(bean);
                    }
                    mView.refershNoticeData();
                } else if (opt.equals("350")) {
                    if (needClear) {
                        parentClassList.clear();
                    }
                    JSONArray pcJA = obj.getJSONArray("resultData");
                    for (int i = 0; i < pcJA.length(); i++) {
                        JSONObject pcJB = pcJA.getJSONObject(i);
                        CommonInfoBean bean = new CommonInfoBean();
                        bean.setImageUrl(pcJB.getString("summaryPicUrl"));
                        bean.setInfo(pcJB.getString("content"));
                        bean.setTitle(pcJB.getString("summaryTitle"));
                        bean.setTime(DateFormat.format("yyyy-MM-dd HH:mm:ss" , pcJB.getJSONObject("publishTime").getLong("time")).toString());
                        bean.setUrl(Constant.SERVER + "/app/school/pcr?id=" + pcJB.getString("id"));
                        parentClassList.add(bean);
                    }
                    mView.refershParentClassData();
                }

                // Runs after every successful reply, including one whose opt matches none of the
                // branches.
                mView.completeRefresh();
            }
        }
    };
}
