/*
 * Publishes a class notice with a title, text and attached pictures. The activity fills three
 * shared collections through the getters: the class names the user ticked, the ordered picture
 * paths, and a map from path to bitmap. postNotice turns the names into class ids, then compresses
 * and Base64-encodes each bitmap in path order and posts both parts. When the server reports
 * success, mResponseCallBack calls postSuccess on the view.
 */
package com.dalrifen.eschool.presenter.classcircle;

import android.graphics.Bitmap;

import com.dalrifen.eschool.bean.ClassBean;
import com.dalrifen.eschool.model.UserModel;
import com.dalrifen.eschool.ui.activity.classcircle.AddNoticeActivity;
import com.dalrifen.eschool.util.Base64Util;
import com.dalrifen.eschool.util.ContentCheckUtil;
import com.dalrifen.eschool.util.NetWorkUtils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 班级通知发布presenter
 */
public class AddNoticePresenter {

    /**
     * Holds class display names, not ids; getClassIds maps them to ids only when the notice is
     * sent.
     */
    private final List<String> checkedClassNameList = new ArrayList<>();
    /**
     * The order of this list fixes the order of pictures in picArr, and every path here must have
     * a bitmap stored in imgMap.
     */
    private final List<String> picturesList = new ArrayList<>();
    private final HashMap<String, Bitmap> imgMap = new HashMap<>();
    private AddNoticeActivity mView;

    public AddNoticePresenter(AddNoticeActivity view) {
        this.mView = view;
    }

    public List<String> getCheckedClassNameList() {
        return checkedClassNameList;
    }

    public List<String> getPicturesList() {
        return picturesList;
    }

    public HashMap<String, Bitmap> getImgMap() {
        return imgMap;
    }

    /**
     * 发布班级通知
     */
    public void postNotice(String title, String content) {
        Map<String, String> map = new HashMap<>();
        map.put("OPT", "440");
        // A comma-separated list of ids, built from the ticked names at call time.
        map.put("classId", getClassIds());
        map.put("teacherId", UserModel.getInstance().getTeacherId());
        map.put("title", title);
        map.put("content", content);
        Map<String, String> picMap = new HashMap<>();
        StringBuilder picString = new StringBuilder();
        // Each bitmap is re-encoded as JPEG at quality 40 and then as Base64 text. For example,
        // paths p1 and p2 produce "B64(p1),B64(p2)".
        for (int i = 0; i < picturesList.size(); i++) {
            String filePath = picturesList.get(i);
            Bitmap bit = imgMap.get(filePath);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bit.compress(Bitmap.CompressFormat.JPEG, 40, baos);
            byte[] imgData = baos.toByteArray();
            if (imgData != null && imgData.length > 0) {
                picString.append(Base64Util.encode(imgData));
                // The separator depends on the list index, so commas go between entries and none
                // follows the last path.
                if (i != picturesList.size() - 1) {
                    picString.append(",");
                }
            }
        }
        // Picture data travels in its own map, apart from the text fields; with no pictures the
        // value is an empty string.
        picMap.put("picArr", picString.toString());
        NetWorkUtils.volleyHttpPost(mView, map, picMap, mResponseCallBack, null);
    }

    private NetWorkUtils.ResponseCallBack mResponseCallBack = new NetWorkUtils.ResponseCallBack() {
        @Override
        public void response(JSONObject obj, String opt) throws JSONException {
            if (ContentCheckUtil.isNetWorkSuccess(obj)) {
                mView.postSuccess();
            }
        }
    };

    /**
     * For each ticked name, scans the user's classes and appends the id of the first class with
     * that name; a name that matches no class adds nothing. Example: ticked ["A","B"] with classes
     * A→3 and B→7 gives "3,7".
     */
    private String getClassIds() {
        StringBuilder cIdB = new StringBuilder();
        List<ClassBean> cl = UserModel.getInstance().getClasses();
        for (int i = 0; i < checkedClassNameList.size(); i++) {
            for (int j = 0; j < cl.size(); j++) {
                if (checkedClassNameList.get(i).equals(cl.get(j).getName())) {
                    cIdB.append(cl.get(j).getId());
                    if (i != checkedClassNameList.size() - 1) {
                        cIdB.append(",");
                    }
                    // Stopping at the first match means each ticked name adds at most one id, even
                    // if two classes share that name.
                    break;
                }
            }

        }
        return cIdB.toString();
    }
}
