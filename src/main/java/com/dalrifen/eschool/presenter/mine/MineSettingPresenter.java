/*
 * Uploads profile changes from the settings screen: a teacher's name and header picture, or a
 * parent's name, picture and address. The server's reply is then applied to the shared UserModel.
 * Both update methods build a text map plus a separate picture map that holds a Base64 JPEG, and
 * both post them with the one shared callback. On success that callback copies the returned URL
 * and name fields for the current role and sends REFRESH_DATA to the mine page handler.
 */
package com.dalrifen.eschool.presenter.mine;

import android.graphics.Bitmap;

import com.dalrifen.eschool.MyApplication;
import com.dalrifen.eschool.R;
import com.dalrifen.eschool.model.UserModel;
import com.dalrifen.eschool.ui.activity.mine.MineSettingActivity;
import com.dalrifen.eschool.ui.fragment.TeacherMineFragment;
import com.dalrifen.eschool.util.Base64Util;
import com.dalrifen.eschool.util.ContentCheckUtil;
import com.dalrifen.eschool.util.NetWorkUtils;
import com.dalrifen.eschool.util.T;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MineSettingPresenter {

	private MineSettingActivity mView;

	private NetWorkUtils.ResponseCallBack mResponseCallBack = new NetWorkUtils.ResponseCallBack() {
		@Override
		public void response(JSONObject obj, String opt) throws JSONException {
			// A non-success response produces no message and no refresh.
			if (ContentCheckUtil.isNetWorkSuccess(obj)) {
				T.showShort(mView.getString(R.string.xinxixiugaichenggong));
				// optJSONObject returns null instead of throwing when resultData is absent or is
				// not an object. Such replies skip the field copy but still reach the refresh
				// message below.
				JSONObject jb = obj.optJSONObject("resultData");
				if (jb != null) {
					UserModel um = UserModel.getInstance();
					// The role is read from MyApplication when the reply arrives. It does not
					// depend on which update method sent the request.
					if (MyApplication.isTeacher()) {
						um.setHeaderPicUrl(jb.getString("headerPicUrl"));
						um.setTeacherName(jb.getString("name"));
					} else {
						um.setHeaderPicUrl(jb.getString("parentHeadPicUrl"));
						um.setParentName(jb.getString("parentName"));
						um.address = jb.getString("address");
					}
				}
				// REFRESH_DATA is sent after every success, whether or not UserModel fields were
				// updated.
				UserModel.getInstance().getMineViewHandler().sendEmptyMessage(TeacherMineFragment.REFRESH_DATA);
			}
		}
	};

	public MineSettingPresenter(MineSettingActivity view) {
		mView = view;
	}

	/**
	 * 老师修改自己资料
	 */
	public void teacherResetMyInfo(String name, Bitmap bit){
		// Nothing is sent when both arguments are null. A name-only call puts no headerPic entry,
		// and a picture-only call leaves out name.
		if (name != null || bit != null) {
			Map<String, String> map = new HashMap<>();
			map.put("OPT", "214");
			map.put("teacherId", UserModel.getInstance().getTeacherId());
			if (name != null) {
				map.put("name", name);
			}
			Map<String, String> picMap = new HashMap<>();
			if (bit != null) {
				String picString = null;
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// The bitmap is written as JPEG at quality 40 of 100 into memory, and those bytes
				// are Base64-encoded into a string for the picture map.
				bit.compress(Bitmap.CompressFormat.JPEG, 40, baos);
				byte[] imgData = baos.toByteArray();
				// If compression writes no bytes, picString stays null and headerPic is put with a
				// null value.
				if (imgData != null && imgData.length > 0) {
					picString = Base64Util.encode(imgData);
				}
				picMap.put("headerPic", picString);
			}
			NetWorkUtils.volleyHttpPostWithOutDialog(map, picMap, mResponseCallBack, null);
		}
	}

	/**
	 * 家长修改自己的资料
	 */
	public void parentResetMyInfo(String name, Bitmap bit, String address){
		// A single non-null argument is enough to send. Null fields are left out, so only the
		// supplied values go to the server, and parent data is keyed by the student id.
		if (name != null || bit != null || address != null) {
			Map<String, String> map = new HashMap<>();
			map.put("OPT", "504");
			map.put("studentId", UserModel.getInstance().getStudentId());
			if (name != null) {
				map.put("parentName", name);
			}
			if (address != null) {
				map.put("address", address);
			}
			Map<String, String> picMap = new HashMap<>();
			if (bit != null) {
				String picString = null;
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				bit.compress(Bitmap.CompressFormat.JPEG, 40, baos);
				byte[] imgData = baos.toByteArray();
				if (imgData != null && imgData.length > 0) {
					picString = Base64Util.encode(imgData);
				}
				picMap.put("headerPic", picString);
			}
			NetWorkUtils.volleyHttpPostWithOutDialog(map, picMap, mResponseCallBack, null);
		}
	}
}
