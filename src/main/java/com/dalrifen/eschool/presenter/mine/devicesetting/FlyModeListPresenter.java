/*
 * Turns the two periods stored in the card's nodisturbDefault and nodisturb strings into two
 * FlyModeBean entries and saves edits back. The constructor creates beans with index 1 and 2.
 * initData then slices both strings, and initTime fills each bean's weekdays, start and end times
 * and enable flag. setFlyMode sends OPT 715 type 4 and calls setSuccess on the activity when the
 * reply passes ContentCheckUtil.
 */
package com.dalrifen.eschool.presenter.mine.devicesetting;

import com.dalrifen.eschool.bean.FlyModeBean;
import com.dalrifen.eschool.model.UserModel;
import com.dalrifen.eschool.ui.activity.mine.devicesetting.FlyModeListActivity;
import com.dalrifen.eschool.util.ContentCheckUtil;
import com.dalrifen.eschool.util.L;
import com.dalrifen.eschool.util.NetWorkUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FlyModeListPresenter {
    private FlyModeListActivity mView;
    /**
     * Public raw slices of nodisturbDefault, set once during construction.
     */
    public String flytime1;
    public String flytime2;
    /**
     * Matching slices of nodisturb, used only in the all-zeros comparison.
     */
    public String enable1;
    public String enable2;

    private final List<FlyModeBean> mList = new ArrayList<>();

    public FlyModeListPresenter(FlyModeListActivity view) {
        FlyModeBean bean1 = new FlyModeBean();
        bean1.index = 1;
        FlyModeBean bean2 = new FlyModeBean();
        bean2.index = 2;
        mList.add(bean1);
        mList.add(bean2);
        // initData reads mList by position, so both beans must be added first. It does not use
        // mView, so it works before mView is assigned.
        initData();
        mView = view;
    }

    public List<FlyModeBean> getmList() {
        return mList;
    }

    // Each setting holds two 19-character periods separated by one character.
    private void initData(){
        // nodisturbDefault needs at least 37 characters, because substring(20) must leave 17 for
        // initTime to read. Character 19 is skipped as the separator.
        flytime1 = UserModel.getInstance().getSchoolCardBean().nodisturbDefault.substring(0,19);
        flytime2 = UserModel.getInstance().getSchoolCardBean().nodisturbDefault.substring(20);
        // nodisturb needs at least 20 characters, or substring throws
        // StringIndexOutOfBoundsException.
        enable1 = UserModel.getInstance().getSchoolCardBean().nodisturb.substring(0,19);
        enable2 = UserModel.getInstance().getSchoolCardBean().nodisturb.substring(20);
        initTime(mList.get(0),flytime1,enable1);
        initTime(mList.get(1),flytime2,enable2);
    }

    // The first 7 characters are weekday flags, followed by the start and end times as HHmm.
    private void initTime( FlyModeBean bean,String s,String enable){
        char[] strChar = s.toCharArray();
        // For example, flags 1010000 add indices 0 and 2 to the week list. Any character other
        // than 1 counts as off.
        for(int i = 0;i<7;i++){
            if(strChar[i]=='1'){
                bean.getWeekList().add(i);
            }
        }
        SimpleDateFormat sdf =new SimpleDateFormat("HH:mm");
        try {
            // Characters 7-10 give the start and 13-16 the end, so 0830 becomes 08:30. Characters
            // 11-12 and 17-18 are not read. The result is that time on the epoch day in the
            // default time zone, in milliseconds.
            bean.setStartTime(sdf.parse(s.substring(7,9)+":"+s.substring(9,11)).getTime());
            bean.setEndTime(sdf.parse(s.substring(13,15)+":"+s.substring(15,17)).getTime());
        } catch (ParseException e) {
            L.d(e.getMessage());
        }
        // Only exactly nineteen zeros disables the period. Any other text, even of another length,
        // enables it.
        if(enable.equals("0000000000000000000")){
            bean.setEnable(false);
        }
        else {
            bean.setEnable(true);
        }
    }


    private NetWorkUtils.ResponseCallBack mResponseCallBack = new NetWorkUtils.ResponseCallBack() {
        @Override
        public void response(JSONObject obj, String opt) throws JSONException {
            if (ContentCheckUtil.isNetWorkSuccess(obj)) {
                // Only a successful reply reaches the view; a failed one produces no call to it.
                mView.setSuccess();
            }
        }
    };

    public void setFlyMode(String value){
        Map<String, String> map = new HashMap<>();
        map.put("OPT", "715");
        map.put("studentId", UserModel.getInstance().getStudentId());
        map.put("imeiNo", UserModel.getInstance().getSchoolCardBean().imeiNo);
        map.put("type","4");
        map.put("value", value);
        NetWorkUtils.volleyHttpGetWithDialog(mView, map, mResponseCallBack, null);
    }
}
