/*
 * Builds GET requests tagged OPT 340 for the teacher held in the UserModel singleton and passes
 * them to NetWorkUtils with a dialog on the activity. One shared callback handles every reply.
 * requestClassListInfo sends only the teacher id, while addClass sends the same OPT plus a class
 * id, so the two requests differ only by the classId parameter.
 */
package com.dalrifen.eschool.presenter.mine;

import com.dalrifen.eschool.bean.ClassBean;
import com.dalrifen.eschool.model.UserModel;
import com.dalrifen.eschool.ui.activity.mine.TeacherMyClassActivity;
import com.dalrifen.eschool.util.ContentCheckUtil;
import com.dalrifen.eschool.util.L;
import com.dalrifen.eschool.util.NetWorkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TeacherMyClassPresenter {
    /**
     * Held for the presenter's lifetime and passed as the first argument of each request.
     */
    private TeacherMyClassActivity mView;
    /**
     * Final, and getmList returns this same instance rather than a copy, so anything built on it
     * sees later changes.
     */
    private final List<ClassBean> mList = new ArrayList<>();

    public TeacherMyClassPresenter(TeacherMyClassActivity view) {
        mView = view;
    }

    public List<ClassBean> getmList() {
        return mList;
    }

    private NetWorkUtils.ResponseCallBack mResponseCallBack = new NetWorkUtils.ResponseCallBack() {
        @Override
        public void response(JSONObject obj, String opt) throws JSONException {
            // A reply that ContentCheckUtil rejects is dropped silently. Only accepted replies are
            // logged.
            if(ContentCheckUtil.isNetWorkSuccess(obj)){
                L.d(obj.toString());
                if("340".equals(opt)){

                }
                else if(!"340".equals(opt)){

                }
            }
        }
    };


    public void requestClassListInfo() {
        Map<String, String> map = new HashMap<>();
        map.put("OPT", "340");
        map.put("teacherId", UserModel.getInstance().getTeacherId());
        NetWorkUtils.volleyHttpGetWithDialog(mView, map, mResponseCallBack, null);

    }

    public void addClass(String classId) {
        Map<String, String> map = new HashMap<>();
        map.put("OPT", "340");
        map.put("teacherId", UserModel.getInstance().getTeacherId());
        map.put("classId", classId);
        NetWorkUtils.volleyHttpGetWithDialog(mView, map, mResponseCallBack, null);
    }
}
