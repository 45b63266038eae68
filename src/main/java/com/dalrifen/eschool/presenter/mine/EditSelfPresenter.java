/*
 * Sends a teacher's self-introduction, education idea and honors to the server and, once the
 * server reports success, re-fetches the user's profile so the shared UserModel singleton holds
 * the saved text. postSelfInfo fires a dialog-backed GET whose callback first starts the refresh
 * and then tells the activity the post succeeded. The refresh posts the stored mobile and
 * password, and its own callback copies the three fields back into UserModel, but only for
 * teachers.
 */
package com.dalrifen.eschool.presenter.mine;

import com.dalrifen.eschool.MyApplication;
import com.dalrifen.eschool.model.UserModel;
import com.dalrifen.eschool.ui.activity.mine.TeacherEditSelfActivity;
import com.dalrifen.eschool.util.ContentCheckUtil;
import com.dalrifen.eschool.util.NetWorkUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EditSelfPresenter {

    private TeacherEditSelfActivity mView;

    private NetWorkUtils.ResponseCallBack mResponseCallBack = new NetWorkUtils.ResponseCallBack() {
        @Override
        public void response(JSONObject obj, String opt) throws JSONException {
            // A failed response does nothing here, so postSuccess is never called and the screen
            // stays as it was.
            if (ContentCheckUtil.isNetWorkSuccess(obj)){
                // 然后再请求个人数据 刷新以下
                refreshData();
                // postSuccess runs as soon as refreshData returns. The profile copy happens
                // separately in mLoginCallBack, whenever that response is delivered.
                mView.postSuccess();
            }
        }
    };

    private NetWorkUtils.ResponseCallBack mLoginCallBack = new NetWorkUtils.ResponseCallBack() {
        @Override
        public void response(JSONObject obj, String opt) throws JSONException {
            if (ContentCheckUtil.isNetWorkSuccess(obj)){
                UserModel um = UserModel.getInstance();
                // Parent accounts get no field updates from this response, because only the
                // teacher branch reads resultData.
                if (MyApplication.isTeacher()) {
                    // getJSONObject and getString throw JSONException if resultData or any of
                    // these keys is missing. The server key "honors" feeds setHonor.
                    JSONObject teacherJB = obj.getJSONObject("resultData");
                    um.setEduIdea(teacherJB.getString("eduIdea"));
                    um.setSelfIntroduction(teacherJB.getString("selfIntroduction"));
                    um.setHonor(teacherJB.getString("honors"));
                }
            }
        }
    };

    public EditSelfPresenter(TeacherEditSelfActivity view) {
        mView = view;
    }

    public void postSelfInfo(String introduction, String idea, String honors){
        Map<String, String> map = new HashMap<>();
        map.put("OPT", "211");
        map.put("teacherId", UserModel.getInstance().getTeacherId());
        map.put("selfIntroduction", introduction);
        map.put("eduIdea", idea);
        map.put("honors", honors);
        NetWorkUtils.volleyHttpGetWithDialog(mView, map, mResponseCallBack, null);
    }

    private void refreshData(){
        UserModel um = UserModel.getInstance();
        // With no stored mobile the refresh is skipped and UserModel keeps its current values.
        if (um.getMobile() != null) {
            Map<String, String> map = new HashMap<>();
            if (MyApplication.isTeacher()) {
                map.put("OPT", "201");
            }else{
                map.put("OPT", "501");
            }
            map.put("mobile", um.getMobile());
            map.put("password", um.getPassword());
            // An empty picMap is passed because no image is sent with this request.
            Map<String, String> picMap = new HashMap<>();
            NetWorkUtils.volleyHttpPostWithOutDialog(map, picMap, mLoginCallBack, null);
        }
    }
}
