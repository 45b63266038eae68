/*
 * Uploads an album entry, made of a caption and pictures, to one class. The activity fills
 * picturesList and imgMap through the getters. postPhotoAlbum encodes each listed bitmap as a JPEG
 * at quality 40, converts it to Base64, joins the results with commas into picArr, and posts them
 * with the class id, the current teacher id and the caption. On a successful reply the callback
 * logs the body and calls postSuccess.
 */
package com.dalrifen.eschool.presenter.classcircle;

import android.graphics.Bitmap;

import com.dalrifen.eschool.model.UserModel;
import com.dalrifen.eschool.ui.activity.classcircle.AddPhotoActivity;
import com.dalrifen.eschool.util.Base64Util;
import com.dalrifen.eschool.util.ContentCheckUtil;
import com.dalrifen.eschool.util.L;
import com.dalrifen.eschool.util.NetWorkUtils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加相册presenter
 */
public class AddPhotoPresenter {
    private AddPhotoActivity mView;
    /**
     * Sets the upload order; each path is also the key of its bitmap in imgMap.
     */
    private final List<String> picturesList = new ArrayList<>();
    private final HashMap<String, Bitmap> imgMap = new HashMap<>();

    public AddPhotoPresenter(AddPhotoActivity view) {
        this.mView = view;
    }

    public List<String> getPicturesList() {
        return picturesList;
    }

    public HashMap<String, Bitmap> getImgMap() {
        return imgMap;
    }

    /**
     * 上传班级班级相册
     */
    public void postPhotoAlbum(String classId, String content) {
        Map<String, String> map = new HashMap<>();
        map.put("OPT", "450");
        map.put("classId", classId);
        map.put("teacherId", UserModel.getInstance().getTeacherId());
        // The caption text is sent under the "title" key.
        map.put("title", content);
        Map<String, String> picMap = new HashMap<>();
        StringBuilder picString = new StringBuilder();
        // Three paths A, B and C yield "A64,B64,C64", since a comma is appended only after indices
        // below size minus one.
        for (int i = 0; i < picturesList.size(); i++) {
            String filePath = picturesList.get(i);
            Bitmap bit = imgMap.get(filePath);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bit.compress(Bitmap.CompressFormat.JPEG, 40, baos);
            byte[] imgData = baos.toByteArray();
            if (imgData != null && imgData.length > 0) {
                picString.append(Base64Util.encode(imgData));
                if (i != picturesList.size() - 1) {
                    picString.append(",");
                }
            }
        }
        picMap.put("picArr", picString.toString());
        // Text fields go in map and the encoded pictures in picMap, as two separate arguments to
        // the POST.
        NetWorkUtils.volleyHttpPost(mView, map, picMap, mResponseCallBack, null);
    }

    private NetWorkUtils.ResponseCallBack mResponseCallBack = new NetWorkUtils.ResponseCallBack() {
        @Override
        public void response(JSONObject obj, String opt) throws JSONException {
            // A reply that is not successful calls nothing on the view.
            if (ContentCheckUtil.isNetWorkSuccess(obj)) {
                L.d(obj.toString());
                mView.postSuccess();
            }
        }
    };

}
