/*
 * Binds a card number, sent as imeiNo, and a phone number to the current student on the server. On
 * success it stores that number in UserModel's school card bean and then tells the activity.
 */
package com.dalrifen.eschool.presenter.mine;

import com.dalrifen.eschool.model.UserModel;
import com.dalrifen.eschool.ui.activity.mine.StudentBindCardActivity;
import com.dalrifen.eschool.util.ContentCheckUtil;
import com.dalrifen.eschool.util.NetWorkUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StudentBindCardPresenter {

	private StudentBindCardActivity mView;

	private String imeiNo;

	private NetWorkUtils.ResponseCallBack mResponseCallBack = new NetWorkUtils.ResponseCallBack() {
		@Override
		public void response(JSONObject obj, String opt) throws JSONException {
			if (ContentCheckUtil.isNetWorkSuccess(obj)) {
				// A failed reply leaves the card bean untouched. If bindCard is called again
				// before a reply arrives, the newer number is the one written.
				UserModel.getInstance().getSchoolCardBean().imeiNo = imeiNo;
				mView.bindSuccess();
			}
		}
	};

	public StudentBindCardPresenter(StudentBindCardActivity view) {
		mView = view;
	}

	public void bindCard(String cardNum, String phoneNumber){

		imeiNo = cardNum; // 保存待绑定的IMEI号，绑定成功后写入

		Map<String, String> map = new HashMap<>();
		map.put("OPT", "701");
		map.put("studentId", UserModel.getInstance().getStudentId());
		// The card number is sent under imeiNo and the phone number under mobile.
		map.put("imeiNo", cardNum);
		map.put("mobile", phoneNumber);
		NetWorkUtils.volleyHttpGetWithDialog(mView, map, mResponseCallBack, null);
	}
}
