/*
 * Shows the school's meal menu for the current week, one day at a time. The constructor builds
 * seven day entries from Sunday to Saturday and marks today. requestFoodMenu asks the server
 * (operation 360) for the menus between the week's first and last day. The reply stores each menu
 * under its two-digit day of month and then redisplays the selected day. selectedDate moves the
 * selection and pushes that day's three meals, or a placeholder text, to the view.
 */
package com.dalrifen.eschool.presenter.school;

import android.text.format.DateFormat;

import com.dalrifen.eschool.R;
import com.dalrifen.eschool.bean.DateBean;
import com.dalrifen.eschool.bean.FoodBean;
import com.dalrifen.eschool.model.UserModel;
import com.dalrifen.eschool.ui.activity.school.FoodMenuActivity;
import com.dalrifen.eschool.util.ContentCheckUtil;
import com.dalrifen.eschool.util.L;
import com.dalrifen.eschool.util.NetWorkUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FoodMenuPresenter {

    private FoodMenuActivity mView;

    private final List<DateBean> mDateList = new ArrayList<>();
    /**
     * Two-digit day of month, the same key used by the mDateList entries and by foodList.
     */
    private String selectedDate;
    private Date startDate;
    private Date endDate;

    /**
     * Keyed by day of month only. Replies add to or overwrite entries and never clear the map.
     */
    private final Map<String, FoodBean> foodList = new HashMap<>();

    private String noFood;

    public FoodMenuPresenter(FoodMenuActivity view) {
        mView = view;
        initDate();
        noFood = view.getString(R.string.baoqianzanwucaidan);
    }

    private void initDate() {
        Calendar calender = Calendar.getInstance();
        String today = DateFormat.format("dd" , calender.getTime()).toString();
        selectedDate = today;
        // DAY_OF_WEEK counts from Sunday as 1, so stepping back index - 1 days reaches the week's
        // Sunday; for example, a Wednesday (4) steps back 3 days.
        int index = calender.get(Calendar.DAY_OF_WEEK);
        calender.add(Calendar.DAY_OF_YEAR, -index + 1);
        startDate = calender.getTime();
        for (int i = 0; i < 7; i++) {
            DateBean bean = new DateBean();
            String date = DateFormat.format("dd" , calender.getTime()).toString();
            bean.setDate(date);
            if (today.equals(date)) {
                bean.setSelected(true);
            }
            mDateList.add(bean);
            // The calendar is not advanced after the seventh day, so endDate is that Saturday, at
            // the same time of day as now.
            if (i == 6) {
                endDate = calender.getTime();
            } else {
                calender.add(Calendar.DAY_OF_YEAR, 1);
            }
        }
    }

    public List<DateBean> getmDateList() {
        return mDateList;
    }

    public void requestFoodMenu() {
        Map<String, String> map = new HashMap<>();
        map.put("OPT", "360");
        map.put("schoolId", UserModel.getInstance().getSchoolId());
        map.put("startDate", DateFormat.format("yyyy-MM-dd" , startDate.getTime()).toString());
        map.put("endDate", DateFormat.format("yyyy-MM-dd" , endDate.getTime()).toString());
        NetWorkUtils.volleyHttpGetWithDialog(mView, map, mResponseCallBack, null);
    }

    private NetWorkUtils.ResponseCallBack mResponseCallBack = new NetWorkUtils.ResponseCallBack() {
        @Override
        public void response(JSONObject obj, String opt) throws JSONException {
            if (ContentCheckUtil.isNetWorkSuccess(obj)) {
                L.d(obj.toString());
                JSONArray foodJA = obj.getJSONArray("resultData");
                for (int i = 0; i < foodJA.length(); i++) {
                    FoodBean fb = new FoodBean();
                    JSONObject foodJB = foodJA.getJSONObject(i);
                    String date = DateFormat.format("dd" , foodJB.getJSONObject("date").getLong("time")).toString();
                    fb.setBreakfast(foodJB.getString("breakfast"));
                    fb.setLunch(foodJB.getString("lunch"));
                    fb.setDinner(foodJB.getString("dinner"));
                    foodList.put(date, fb);
                }
                // Reapplies the current selection so the view shows the newly loaded menu.
                selectedDate(selectedDate);
            }
        }
    };

    public void selectedDate(String date) {
        selectedDate = date;
        for (int i = 0; i < mDateList.size(); i++) {
            if (selectedDate.equals(mDateList.get(i).getDate())) {
                mDateList.get(i).setSelected(true);
            } else {
                mDateList.get(i).setSelected(false);
            }
        }
        // A day with no menu in the reply shows the placeholder string in all three slots.
        FoodBean selectedFood = foodList.get(selectedDate);
        if (selectedFood != null) {
            mView.refreshData(selectedFood.getBreakfast(), selectedFood.getLunch(), selectedFood.getDinner());
        } else {
            mView.refreshData(noFood, noFood, noFood);
        }
    }
}
