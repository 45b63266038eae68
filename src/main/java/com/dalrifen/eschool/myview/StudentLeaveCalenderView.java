/*
 * Shows a student's month-by-month attendance and leave calendar as a ViewPager of 1000 pages.
 * Page 500 is the current month, and every other page is that many months before or after it. Each
 * page is built on demand as a CalendarGridView whose AttendanceCalenderGridListAdapter is filled
 * by an asynchronous request for its month. Swipes and the arrow buttons both move the pager:
 * onPageSelected updates the year/month header and currPager, and once scrolling settles,
 * onPageScrolled makes the visible page's adapter the current one. The month's sign counts reach
 * OnDateChangeListener from that settle step or from the request callback, whichever finds data
 * for the current adapter.
 */
package com.dalrifen.eschool.myview;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrifen.eschool.R;
import com.dalrifen.eschool.bean.AttendanceBean;
import com.dalrifen.eschool.datepicker.AttendanceCalenderGridListAdapter;
import com.dalrifen.eschool.datepicker.CalendarGridView;
import com.dalrifen.eschool.datepicker.MyViewPager;
import com.dalrifen.eschool.model.UserModel;
import com.dalrifen.eschool.util.ContentCheckUtil;
import com.dalrifen.eschool.util.NetWorkUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：学生休假日历
 */
public class StudentLeaveCalenderView extends LinearLayout {

    private Context mContext;

    /**日期显示*/
    private TextView mDateTx;

    private RelativeLayout calendarRL;

    /**日期改变监听*/
    private OnDateChangeListener mDateChangeListener;

    /**viewPager*/
    public MyViewPager viewPager;

    /**viewPager适配器*/
    public MyPagerAdapter pagerAdapter = null;

    /**默认系统时间*/
    private Calendar calStartDate = Calendar.getInstance();

    /**设置选中*/
    private Calendar calSelectDate = Calendar.getInstance();

    /**
     * Position of the page on screen. It starts at 500 to match the first setCurrentItem, and it
     * is also the view id of that page's grid, which is how onPageScrolled finds the grid.
     */
    private int currPager = 500;

    private int year;
    private int month;
    private int day;

    private ImageView nextMonth;

    private ImageView preMonth;

    /**
     * Adapter of the page currently on screen, replaced each time a scroll settles;
     * requestDataInfo compares against it to decide whether to report sign counts.
     */
    private AttendanceCalenderGridListAdapter adapter = null;

    private GridView currentView = null;

    /**
     * Kept so that the adapter of every page that later becomes current in onPageScrolled gets the
     * same listener.
     */
    private AttendanceCalenderGridListAdapter.OnCalenderDateSelect dateSelectListener;

    /**
     * Takes effect at once for the shown page when its adapter is already known, and for later
     * pages when they become current.
     */
    public void setDateSelectListener(AttendanceCalenderGridListAdapter.OnCalenderDateSelect l){
        dateSelectListener=l;
        if(adapter!=null){
            adapter.setDateListener(l);
        }
    }

    public StudentLeaveCalenderView(Context context, AttributeSet attrs,
                                    int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
    }

    public StudentLeaveCalenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    /**
     * The layout is attached to this view, so contentView is this view itself; all lookups must
     * finish before initData, which writes to mDateTx.
     */
    private void initView() {
        View contentView = LayoutInflater.from(mContext).inflate(
                R.layout.attendance_calender_view_content, this, true);

        mDateTx=(TextView) contentView
                .findViewById(R.id.attendance_calender_select_month);

        viewPager=(MyViewPager) contentView
                .findViewById(R.id.attendance_calender_calendar_viewpager);

        nextMonth=(ImageView) contentView
                .findViewById(R.id.attendance_calender_next_month);
        nextMonth.setOnClickListener(mOnClickListener);
        preMonth=(ImageView) contentView
                .findViewById(R.id.attendance_calender_pre_month);
        preMonth.setOnClickListener(mOnClickListener);

        initData();
    }

    public void setWarningData(List<String> list){
        if(adapter!=null){

        }
    }

    private void initData() {

        setDateUI(calStartDate);

        initCalendar();
    }

    /**
     * 修改日期UI
     */
    private void setDateUI(Calendar cal) {
        // Calendar.MONTH is zero-based, so one is added: a month field of 0 shows as YEAR/1.
        mDateTx.setText(cal.get(Calendar.YEAR) + "/"
                + (cal.get(Calendar.MONTH) + 1));
    }

    private void initCalendar() {
        pagerAdapter = new MyPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        // Starting in the middle of 1000 pages leaves room for about 500 months of paging in each
        // direction.
        viewPager.setCurrentItem(500);
        viewPager.setPageMargin(0);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {


            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // An offset of 0 means the pager has come to rest, so the grid whose id equals
                // currPager is the one visible.
                if (positionOffset == 0) {
                    currentView = (GridView) viewPager.findViewById(currPager);
                    if (currentView != null) {
                        // Only done when that grid is found, so adapter keeps pointing at the
                        // earlier page until the new grid exists.
                        adapter = (AttendanceCalenderGridListAdapter) currentView.getAdapter();
                        if(dateSelectListener!=null){
                            adapter.setDateListener(dateSelectListener);
                        }
                        if (mDateChangeListener != null) {
                            // Reports the counts stored in the first record; while that month's
                            // request is still pending the list is empty, and the request callback
                            // reports instead.
                            if (adapter.getInfoList().size() > 0) {
                                AttendanceBean bean = adapter.getInfoList().get(0);
                                mDateChangeListener.OnDateChangeListener(bean.signShould, bean.signReal);
                            }
                        }
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                Calendar tempSelected = Calendar.getInstance();
                tempSelected.setTime(calStartDate.getTime());
                // Months are counted from calStartDate: with a start month of 3, position 498
                // gives offset -2 and month 1, and Calendar.add carries across years, so from
                // month 1 the same offset gives month 11 of the year before.
                int offset = position - 500;
                tempSelected.add(Calendar.MONTH, offset);
                int selectedMonth = tempSelected.get(Calendar.MONTH) + 1;
                setDateUI(tempSelected);
                currPager = position;
                // calSelectDate keeps the day of month of the shifted calendar, moved by the same
                // number of months.
                calSelectDate.set(tempSelected.get(Calendar.YEAR), tempSelected
                        .get(Calendar.MONTH), tempSelected
                        .get(Calendar.DAY_OF_MONTH));
            }
        });
    }

    /**
     * Builds the grid for one page and starts loading its data; the grid is returned at once and
     * filled in when the response arrives.
     */
    private GridView initCalendarView(int position) {
        int offset = position - 500;
        Calendar tempSelected = Calendar.getInstance();
        GridView gView = new CalendarGridView(mContext);
        gView.setTag(position);
        gView.setHorizontalSpacing(0);
        gView.setVerticalSpacing(0);
        // Page months here are counted from the current time rather than from calStartDate, using
        // the same position minus 500 offset.
        tempSelected.add(Calendar.MONTH, offset);
        AttendanceCalenderGridListAdapter gAdapter = new AttendanceCalenderGridListAdapter(
                mContext,tempSelected);
        gView.setAdapter(gAdapter);

        Calendar dateSearch = Calendar.getInstance();
        dateSearch.add(Calendar.MONTH, offset);

        // Asks for the whole month as a yyyy-MM string and writes into this page's own adapter, so
        // each page loads on its own.
        requestDataInfo(DateFormat.format("yyyy-MM", dateSearch).toString(), gAdapter);

        return gView;
    }

    /**
     * viewPager适配器
     */
    private class MyPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // Fixed page count; positions map to months only through their offset from 500.
            return 1000;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the grid itself as the page key, so identity is enough.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removing the view lets the ViewPager keep only pages near the shown one; a page that
            // comes back into range is rebuilt and requested again.
            container.removeView((View) object);
        }


        @Override
        public void setPrimaryItem(ViewGroup container, int position,
                                   Object object) {

        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            GridView gv = initCalendarView(position);
            // Setting the id to the position is what lets onPageScrolled find this grid through
            // findViewById(currPager).
            gv.setId(position);
            container.addView(gv, new MarginLayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            return gv;
        }


    }

    private void showPreMonth() {
        // currPager changes before the scroll; onPageSelected then sets it again to the position
        // the pager actually lands on.
        viewPager.setCurrentItem(--currPager, true);
    }

    private void showNextMonth() {
        viewPager.setCurrentItem(++currPager, true);
    }

    private OnClickListener mOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.attendance_calender_next_month) {
                showNextMonth();
            } else if (v.getId() == R.id.attendance_calender_pre_month) {
                showPreMonth();
            }
        }
    };


    public void setDateChangeListener(OnDateChangeListener l) {
        this.mDateChangeListener = l;
    }

    public interface OnDateChangeListener {
        void OnDateChangeListener(int shouldSign, int realSign);
    }


    /**
     * Requests one month of records for the student, school and class held by UserModel; date must
     * be in yyyy-MM form. A response that ContentCheckUtil does not accept leaves the adapter
     * unchanged.
     */
    public void requestDataInfo(String date, final AttendanceCalenderGridListAdapter adapter) {
        Map<String, String> map = new HashMap<>();
        map.put("OPT", "802");
        map.put("student_id", UserModel.getInstance().getStudentId());
        map.put("school_id", UserModel.getInstance().getSchoolId());
        map.put("class_id", UserModel.getInstance().getStudentClassId());
        map.put("date", date);// 日期筛选
        NetWorkUtils.volleyHttpGetWithOutDialog(map, new NetWorkUtils.ResponseCallBack() {
            @Override
            public void response(JSONObject obj, String opt) throws JSONException {
                if (ContentCheckUtil.isNetWorkSuccess(obj)) {
                    // Cleared before parsing, so a repeated request for the same page replaces its
                    // records instead of adding to them.
                    adapter.getInfoList().clear();
                    JSONObject result = obj.getJSONObject("resultData");
                    JSONArray resultJA = result.getJSONArray("studentInfo");
                    SimpleDateFormat sim = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    for (int i = 0; i < resultJA.length(); i++) {
                        JSONObject resultJB = resultJA.getJSONObject(i);
                        AttendanceBean bean = new AttendanceBean();
                        String inString = resultJB.getString("start_time");
                        // Empty values and the literal text null are skipped; otherwise characters
                        // 11 to 15 of a yyyy-MM-dd HH:mm:ss value are kept, giving HH:mm.
                        if (!TextUtils.isEmpty(inString) && !"null".equals(inString)) {
                            bean.inTime = inString.substring(11, 16);
                        }
                        String outString = resultJB.getString("end_time");
                        if (!TextUtils.isEmpty(outString) && !"null".equals(outString)) {
                            bean.outTime = outString.substring(11, 16);
                        }
                        bean.inPosition = resultJB.getString("address_in");
                        bean.outPosition = resultJB.getString("address_out");
                        bean.timeFlag = resultJB.getString("timeflg");
                        // Each bean holds one entry, stored at index 0 of its per-entry arrays.
                        bean.comeStatus[0] = resultJB.getInt("inflg");
                        bean.goStatus[0] = resultJB.getInt("outflg");
                        bean.sickStartDate[0] = resultJB.getString("start_date");
                        bean.sickEndDate[0] = resultJB.getString("end_date");
                        bean.sickContent[0] = resultJB.getString("content");
                        // Both counts come from the resultData object, not from the entry, so
                        // every bean of the month carries the same values.
                        bean.signReal = result.getInt("signatrue");
                        bean.signShould = result.getInt("signabout");
                        adapter.getInfoList().add(bean);
                    }
                    adapter.notifyDataSetChanged();
                    // The parameter shadows the field, so the field is named through the outer
                    // instance; counts are reported only when this page is the one currently on
                    // screen.
                    if (adapter == StudentLeaveCalenderView.this.adapter) {
                        if (mDateChangeListener != null) {
                            if (adapter.getInfoList().size() > 0) {
                                AttendanceBean bean = adapter.getInfoList().get(0);
                                mDateChangeListener.OnDateChangeListener(bean.signShould, bean.signReal);
                            }
                        }
                    }
                }
            }
        }, null);
    }

}
