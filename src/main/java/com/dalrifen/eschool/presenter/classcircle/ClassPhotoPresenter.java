/*
 * Loads class album entries page by page into a shared list that the activity reads through
 * getmList. The teacher and student variants build the same request; they differ in the source of
 * the class id and in whether the error listener is attached. needClear carries the fresh-load
 * flag from the request to mResponseCallBack, which empties the list on a fresh load, appends each
 * parsed album with its picture URLs and calls refreshData.
 */
package com.dalrifen.eschool.presenter.classcircle;

import com.dalrifen.eschool.bean.PhotoAlbumBean;
import com.dalrifen.eschool.model.UserModel;
import com.dalrifen.eschool.ui.activity.classcircle.ClassPhotoActivity;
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

/**
 * 班级相册presenter
 */
public class ClassPhotoPresenter {

    private ClassPhotoActivity mView;

    public ClassPhotoPresenter(ClassPhotoActivity view) {
        this.mView = view;
    }

    /**
     * Page size, sent as the string "5".
     */
    private String limit = "5";
    /**
     * Set by the latest request and read when its reply arrives.
     */
    private boolean needClear;
    private final List<PhotoAlbumBean> mList = new ArrayList<>();

    public List<PhotoAlbumBean> getmList() {
        return mList;
    }

    /**
     * 获取班级相册列表
     */
    public void teacherRequestPhotoInfo(boolean isNew, String classId) {
        needClear = isNew;
        Map<String, String> map = new HashMap<>();
        map.put("OPT", "451");
        map.put("classId", classId);
        if (isNew) {
            map.put("offset", "0");
        } else {
            // After one page of 5 albums the offset is "5", so the server returns the next five.
            map.put("offset", "" + mList.size());
        }
        map.put("limit", limit);
        NetWorkUtils.volleyHttpGetWithDialog(mView, map, mResponseCallBack, null);
    }

    /**
     * 获取班级相册列表
     */
    public void studentRequestPhotoInfo(boolean isNew) {
        needClear = isNew;
        Map<String, String> map = new HashMap<>();
        map.put("OPT", "451");
        // The student path uses the class id stored for the logged-in student.
        map.put("classId", UserModel.getInstance().getStudentClassId());
        if (isNew) {
            map.put("offset", "0");
        } else {
            map.put("offset", "" + mList.size());
        }
        map.put("limit", limit);
        NetWorkUtils.volleyHttpGetWithDialog(mView, map, mResponseCallBack, mErrorListener);
    }

    private NetWorkUtils.ResponseCallBack mResponseCallBack = new NetWorkUtils.ResponseCallBack() {
        @Override
        public void response(JSONObject obj, String opt) throws JSONException {
            if (ContentCheckUtil.isNetWorkSuccess(obj)) {
                L.d(obj.toString());
                if (needClear) {
                    mList.clear();
                }
                JSONArray photoJA = obj.getJSONArray("resultData");
                for (int i = 0; i < photoJA.length(); i++) {
                    JSONObject photoJB = photoJA.getJSONObject(i);
                    PhotoAlbumBean bean = new PhotoAlbumBean();
                    bean.setId(photoJB.getString("id"));
                    bean.setTime(photoJB.getJSONObject("time").getLong("time"));
                    // Unlike the notice list, this uses getJSONArray: an album with no
                    // classAlbumPicList throws JSONException, which stops the loop after the
                    // earlier albums are already added and skips refreshData.
                    JSONArray picJA = photoJB.getJSONArray("classAlbumPicList");
                    for (int j = 0; j < picJA.length(); j++) {
                        bean.getPicList().add(picJA.getJSONObject(j).getString("picUrl"));
                    }
                    // The album's "title" field is stored as its info text.
                    bean.setInfo(photoJB.getString("title"));
                    mList.add(bean);
                }
                mView.refreshData();
            }
        }
    };

    /**
     * Attached only by the student request; it redraws the view with the current list.
     */
    private NetWorkUtils.ErrorListener mErrorListener = new NetWorkUtils.ErrorListener() {
        @Override
        public void errorCallBack(String msg) {
            mView.refreshData();
        }
    };
}
