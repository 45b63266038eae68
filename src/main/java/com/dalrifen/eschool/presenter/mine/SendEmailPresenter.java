/*
 * Sends a free-text message from the signed-in user to their school and tells the activity when
 * the server accepts it. The sender id and type depend on the role: teachers send their teacher id
 * with type "2", and parents send their student id with type "1".
 */
package com.dalrifen.eschool.presenter.mine;

import com.dalrifen.eschool.MyApplication;
import com.dalrifen.eschool.model.UserModel;
import com.dalrifen.eschool.ui.activity.mine.SendEmailActivity;
import com.dalrifen.eschool.util.ContentCheckUtil;
import com.dalrifen.eschool.util.L;
import com.dalrifen.eschool.util.NetWorkUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SendEmailPresenter {

	private SendEmailActivity mView;

	private NetWorkUtils.ResponseCallBack mResponseCallBack = new NetWorkUtils.ResponseCallBack() {
		@Override
		public void response(JSONObject obj, String opt) throws JSONException {
			// Only a success reply reaches sendSuccess, so a failure leaves the screen unchanged.
			if (ContentCheckUtil.isNetWorkSuccess(obj)) {
				L.d(obj.toString());
				mView.sendSuccess();
			}
		}
	};

	public SendEmailPresenter(SendEmailActivity view) {
		mView = view;
	}

	public void sendEmail(String info){
		Map<String, String> map = new HashMap<>();
		map.put("OPT", "610");
		if (MyApplication.isTeacher()) {
			map.put("from", UserModel.getInstance().getTeacherId());
			map.put("type", "2");
		} else {
			map.put("from", UserModel.getInstance().getStudentId());
			map.put("type", "1");
		}
		map.put("content", info);
		// schoolId is sent for both roles.
		map.put("schoolId", UserModel.getInstance().getSchoolId());
		NetWorkUtils.volleyHttpGetWithDialog(mView, map, mResponseCallBack, null);
	}
}
