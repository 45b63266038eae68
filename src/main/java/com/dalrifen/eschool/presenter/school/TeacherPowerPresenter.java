/*
 * Loads a school's teachers a page at a time, plus a banner image, for the teacher list screen.
 * requestTeacherPowerInfo sends a GET with an offset and limit. The shared callback turns each
 * returned teacher into a bean, appends it to mList and asks the activity to refresh. needClear is
 * set when a request is sent and read when its reply arrives, and it decides whether the list is
 * emptied first. The activity reads the same mList through getmList, so it sees every change the
 * callback makes.
 */
package com.dalrifen.eschool.presenter.school;

import android.text.TextUtils;

import com.dalrifen.eschool.bean.TeacherPowerBean;
import com.dalrifen.eschool.model.UserModel;
import com.dalrifen.eschool.ui.activity.school.TeacherPowerListActivity;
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

public class TeacherPowerPresenter {

    /**
     * Page size, sent as the limit parameter; it is a String because request parameters go in a
     * String map.
     */
    private String limit = "6";
    private final List<TeacherPowerBean> mList = new ArrayList<>();
    private TeacherPowerListActivity mView;
    /**
     * Only one value is kept, so if a second request starts before the first reply arrives, both
     * replies use the later request's setting.
     */
    private boolean needClear;

    public TeacherPowerPresenter(TeacherPowerListActivity view){
        this.mView = view;
    }

    public List<TeacherPowerBean> getmList() {
        return mList;
    }

    public void requestTeacherPowerInfo(boolean isNew){
        needClear = isNew;
        Map<String,String> map = new HashMap<>();
        map.put("OPT" , "340");
        map.put("schoolId" , UserModel.getInstance().getSchoolId());
        if (isNew){
            map.put("offset", "0");
        }else {
            // Paging continues from what is already loaded: with 12 beans in mList, the next
            // request asks for offset 12 with limit 6.
            map.put("offset", mList.size() + "");
        }
        map.put("limit", limit);
        NetWorkUtils.volleyHttpGetWithDialog(mView , map , mResponseCallBack , null);
    }

    private NetWorkUtils.ResponseCallBack mResponseCallBack
            = new NetWorkUtils.ResponseCallBack() {
        @Override
        public void response(JSONObject obj, String opt) throws JSONException {
            if (ContentCheckUtil.isNetWorkSuccess(obj)){
                L.d(obj.toString());
                if (needClear){
                    // Clearing on arrival rather than on sending keeps the old rows on screen
                    // until the new page is ready.
                    mList.clear();
                }
                JSONArray teachersJA = obj.getJSONArray("resultData");
                for (int i = 0 ; i < teachersJA.length() ; i++) {
                    JSONObject teacherJB = teachersJA.getJSONObject(i);
                    TeacherPowerBean bean = new TeacherPowerBean();
                    bean.setImageUrl(teacherJB.getString("headerPicUrl"));
                    String title = teacherJB.getString("title");
                    // With title T and name N, the shown name is "T:N"; with an empty title it is
                    // just N, with no colon.
                    if(!TextUtils.isEmpty(title)) title += ":";
                    bean.setName(title + teacherJB.getString("name"));
                    bean.setWebUrl(Constant.SERVER + "/app/school/teacherView?teacherId=" + teacherJB.getString("id"));
                    // Each line of the honors text becomes one array entry; text without a newline
                    // gives a one-element array.
                    String[] hs = teacherJB.getString("honors").split("\\n");
                    bean.setHonors(hs);
                    mList.add(bean);
                }
                mView.refreshData();
            }
        }
    };

    public void requstBannerData(){
        Map<String ,String> map = new HashMap<>();
        map.put("OPT" , "310");
        map.put("type" , "1");
        map.put("schoolId" , UserModel.getInstance().getSchoolId());
        NetWorkUtils.volleyHttpGetWithDialog(mView , map , mBannerCallBack , null);
    }

    private NetWorkUtils.ResponseCallBack mBannerCallBack
             = new NetWorkUtils.ResponseCallBack() {
        @Override
        public void response(JSONObject obj, String opt) throws JSONException {
            if (ContentCheckUtil.isNetWorkSuccess(obj)){
                L.d(obj.toString());
                JSONObject bannerJB = obj.getJSONObject("resultData");
                // A reply without picUrl leaves the current title image as it is.
                if(bannerJB.has("picUrl")){
                    String url = bannerJB.getString("picUrl");
                    mView.setTitleImage(url);
                }
            }
        }
    };



}
