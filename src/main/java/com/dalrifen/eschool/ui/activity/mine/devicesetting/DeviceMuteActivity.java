/*
 * Lets the user choose how the school card signals calls, shown as three radio buttons. The
 * buttons start checked from the card's stored ringMode in UserModel. Each click sends a setting
 * request with a fixed type and value pair for the card's IMEI. The request shows a dialog while
 * it runs and a success toast when the server reports success; the stored ringMode is not updated
 * here.
 */
package com.dalrifen.eschool.ui.activity.mine.devicesetting;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

import com.dalrifen.eschool.R;
import com.dalrifen.eschool.model.UserModel;
import com.dalrifen.eschool.ui.activity.base.BaseActivity;
import com.dalrifen.eschool.util.ContentCheckUtil;
import com.dalrifen.eschool.util.NetWorkUtils;
import com.dalrifen.eschool.util.T;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceMuteActivity extends BaseActivity{
	private View back;
	public RadioButton bothMode;
	public RadioButton shakeMode;
	public RadioButton ringMode;
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.device_mute_back){
				finish();
			}else if(v.getId() == R.id.device_mute_both_mode){
				// Each button maps to a fixed type and value pair: both sends 2 and 1, ring sends
				// 3 and 0, shake sends 2 and 0.
				setRingMode("2","1");
			}else if(v.getId() == R.id.device_mute_ring_mode){
				setRingMode("3","0");
			}else if(v.getId() == R.id.device_mute_shake_mode){
				setRingMode("2","0");
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_mute);
		
		initView();
	}
	
	private void initView() {
		back = findViewById(R.id.device_mute_back);
		back.setOnClickListener(mOnClickListener);
		
		bothMode = (RadioButton) findViewById(R.id.device_mute_both_mode);
		bothMode.setOnClickListener(mOnClickListener);
		shakeMode =(RadioButton) findViewById(R.id.device_mute_shake_mode);
		shakeMode.setOnClickListener(mOnClickListener);
		ringMode =(RadioButton) findViewById(R.id.device_mute_ring_mode);
		ringMode.setOnClickListener(mOnClickListener);

		// Stored ringMode 1 checks the both button, 2 the ring button and 3 the shake button; any
		// other value leaves all three unchecked.
		if("1".equals(UserModel.getInstance().getSchoolCardBean().ringMode)){
			bothMode.setChecked(true);
		}else if("2".equals(UserModel.getInstance().getSchoolCardBean().ringMode)){
			ringMode.setChecked(true);
		}else if("3".equals(UserModel.getInstance().getSchoolCardBean().ringMode)){
			shakeMode.setChecked(true);
		}
	}
	
	/**
	 * Builds the query map for request code 715 with the card's IMEI and the given pair.
	 */
	private void setRingMode(String type, String value){
		Map<String,String> map = new HashMap<String, String>();
		map.put("OPT", "715");
		map.put("imeiNo", UserModel.getInstance().getSchoolCardBean().imeiNo);
		map.put("type", type);
		map.put("value", value);
		
		NetWorkUtils.volleyHttpGetWithDialog(this, map, mResponseCallBack, null);
	}
	
	private NetWorkUtils.ResponseCallBack mResponseCallBack = new NetWorkUtils.ResponseCallBack() {
		@Override
		public void response(JSONObject response, String optString) throws JSONException {
			// Only success is reported; on failure this callback shows nothing.
			if(ContentCheckUtil.isNetWorkSuccess(response)){
				T.showShort(getString(R.string.shezhichenggong));

			}
		}
	};
}
