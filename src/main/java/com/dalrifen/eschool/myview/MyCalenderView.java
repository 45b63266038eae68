/*
 * Shows a month calendar as horizontally paged grids, with a year label, a month label, previous
 * and next arrows and six clickable week-row views. A 1000-page ViewPager maps page p to the month
 * of calStartDate plus (p - 500), and builds each page's grid and adapter lazily in
 * instantiateItem. When a scroll comes to rest, the current page's grid is found by its view id,
 * and its adapter becomes the shared adapter field. The week rows are then shown or hidden to
 * match that grid's row count. Page selection updates the labels, currPager and calSelectDate, and
 * notifies the date-change listener, while week-row clicks report dates read from the shared
 * adapter.
 */
package com.dalrifen.eschool.myview;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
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
import com.dalrifen.eschool.datepicker.CalendarGridView;
import com.dalrifen.eschool.datepicker.CalendarGridViewAdapter;
import com.dalrifen.eschool.datepicker.JTimeUtils;
import com.dalrifen.eschool.datepicker.MyViewPager;
import com.dalrifen.eschool.util.L;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MyCalenderView extends LinearLayout {
    private TextView mYearTx;
    private TextView mSelectedMonthTx;

    private ImageView nextMonth;
    private ImageView preMonth;

    private Context mContext;

    private View week1;
    private View week2;
    private View week3;
    private View week4;
    private View week5;
    private View week6;
    private OnWeekCheckedListener mOnWeekSelectListener;

    public MyPagerAdapter pagerAdapter = null;

    /**
     * Month shown on the middle page 500, taken when the view is constructed; every other page is
     * an offset in months from it.
     */
    private Calendar calStartDate = Calendar.getInstance();
    private Calendar calSelectDate = Calendar.getInstance();

    public MyViewPager viewPager = null;

    /**
     * Position of the page treated as current. It starts in the middle of the 1000 pages, so about
     * 500 months can be paged either way. It is also the view id of that page's grid, as set in
     * instantiateItem.
     */
    private int currPager = 500;

    /**
     * Adapter of the grid on the current page. It stays null until the first scroll callback with
     * zero offset finds that grid, so setters that go through it do nothing before then.
     */
    private CalendarGridViewAdapter adapter = null;
    private GridView currentView = null;

    private OnDateChangeListener mDateChangeListener;

    private int year, month, day;

    private RelativeLayout calendarRL;

    /**
     * Kept so that grids created later, and the adapter picked up after each settled scroll, all
     * receive the same listener.
     */
    private CalendarGridViewAdapter.OnCalenderDateSelect dateSelectListener;

    /**
     * 共用的OnClickListener
     */
    private OnClickListener mOnClickListener = new OnClickListener() {
        // The arrows move one page. Week row k passes the item at index 7*(k-1) of the current
        // adapter's data, which is the first cell of that row; for example, week3 reads index 14.
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.my_calender_next_month_img) {
                showNextMonth();
            } else if (v.getId() == R.id.my_calender_pre_month_img) {
                showPreMonth();
            } else if (v.getId() == R.id.my_calender_week1) {
                mOnWeekSelectListener.OnWeekSelectListener(adapter.getData().get(0));
            } else if (v.getId() == R.id.my_calender_week2) {
                mOnWeekSelectListener.OnWeekSelectListener(adapter.getData().get(7));
            } else if (v.getId() == R.id.my_calender_week3) {
                mOnWeekSelectListener.OnWeekSelectListener(adapter.getData().get(7 * 2));
            } else if (v.getId() == R.id.my_calender_week4) {
                mOnWeekSelectListener.OnWeekSelectListener(adapter.getData().get(7 * 3));
            } else if (v.getId() == R.id.my_calender_week5) {
                mOnWeekSelectListener.OnWeekSelectListener(adapter.getData().get(7 * 4));
            } else if (v.getId() == R.id.my_calender_week6) {
                mOnWeekSelectListener.OnWeekSelectListener(adapter.getData().get(7 * 5));
            }
        }
    };

    /**
     * Also applied at once to the current adapter when one exists; otherwise it reaches grids
     * through initCalendarView and onPageScrolled.
     */
    public void setDataSelectListener(CalendarGridViewAdapter.OnCalenderDateSelect l) {
        this.dateSelectListener = l;
        if (adapter != null) {
            adapter.setDateListener(l);
        }
    }

    /**
     * Both constructors take an AttributeSet, as used for inflation from layout XML, and build the
     * whole view immediately.
     */
    public MyCalenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public MyCalenderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
    }

    private void initView() {
        // Inflating with attachToRoot true adds the content as children of this layout, so the
        // week views can be found with this view's own findViewById.
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.my_calender_view_content, this, true);
        mYearTx = (TextView) contentView.findViewById(R.id.my_calender_year_tx);

        viewPager = (MyViewPager) contentView.findViewById(R.id.my_calender_calendar_viewpager);

        mSelectedMonthTx = (TextView) contentView.findViewById(R.id.my_calender_select_month_tx);

        nextMonth = (ImageView) contentView.findViewById(R.id.my_calender_next_month_img);
        nextMonth.setOnClickListener(mOnClickListener);

        preMonth = (ImageView) contentView.findViewById(R.id.my_calender_pre_month_img);
        preMonth.setOnClickListener(mOnClickListener);

        week1 = findViewById(R.id.my_calender_week1);
        week1.setOnClickListener(mOnClickListener);

        week2 = findViewById(R.id.my_calender_week2);
        week2.setOnClickListener(mOnClickListener);

        week3 = findViewById(R.id.my_calender_week3);
        week3.setOnClickListener(mOnClickListener);

        week4 = findViewById(R.id.my_calender_week4);
        week4.setOnClickListener(mOnClickListener);

        week5 = findViewById(R.id.my_calender_week5);
        week5.setOnClickListener(mOnClickListener);

        week6 = findViewById(R.id.my_calender_week6);
        week6.setOnClickListener(mOnClickListener);

        initData();
    }

    public void setOnWeekSelectListener(OnWeekCheckedListener l) {
        mOnWeekSelectListener = l;
    }

    /**
     * Only the current page's adapter receives the list; pages created afterwards are built
     * without it.
     */
    public void setWarningData(List<String> list) {
        if (adapter != null) {
            adapter.setWaringDateList(list);
        }
    }

    /**
     * Runs from the constructor, before any date-change listener can be set, so the first labels
     * are written without notifying one.
     */
    private void initData() {
        setDateUI(calStartDate);
        initCalendar();
    }

    /**
     * Calendar.MONTH is zero-based, so one is added before notifying and labelling; for example,
     * March is stored as 2 and reported as 3.
     */
    private void setDateUI(Calendar cal) {
        if (mDateChangeListener != null) {
            mDateChangeListener.OnDateChangeListener(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1);
        }
        mYearTx.setText(String.valueOf(cal.get(Calendar.YEAR)));
        mSelectedMonthTx.setText(JTimeUtils.getShowTimeTx(mContext, cal.get(Calendar.MONTH) + 1));
    }

    private void initCalendar() {
        pagerAdapter = new MyPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        // Starts on the middle page, whose offset from calStartDate is zero.
        viewPager.setCurrentItem(500);
        viewPager.setPageMargin(0);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // A zero offset means the pager is resting on one page rather than between two.
                if (positionOffset == 0) {
                    // Grids carry their pager position as their view id, so this finds the grid of
                    // the current page.
                    currentView = (GridView) viewPager.findViewById(currPager);
                    if (currentView != null) {
                        adapter = (CalendarGridViewAdapter) currentView.getAdapter();
                        if (dateSelectListener != null) {
                            adapter.setDateListener(dateSelectListener);
                        }
                        L.d("lastPosition   " + adapter.lastPosition);
                        // Chooses the visible week rows from the adapter's last used cell index:
                        // below 28 keeps four rows, 28 to 34 shows five, and 35 or more shows six.
                        // For example, lastPosition 30 shows week5 and hides week6.
                        if (adapter.lastPosition < 28) {
                            week5.setVisibility(View.GONE);
                            week6.setVisibility(View.GONE);
                        } else if (adapter.lastPosition < 35) {
                            week5.setVisibility(View.VISIBLE);
                            week6.setVisibility(View.GONE);
                        } else {
                            week5.setVisibility(View.VISIBLE);
                            week6.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                Calendar tempSelected = Calendar.getInstance();
                tempSelected.setTime(calStartDate.getTime());
                int count = position - 500;
                tempSelected.add(Calendar.MONTH, count);
                int month = tempSelected.get(Calendar.MONTH) + 1;
                mSelectedMonthTx.setText(JTimeUtils.getShowTimeTx(mContext, month));
                setDateUI(tempSelected);
                // Recorded here so that the arrow buttons and the next settled scroll work from
                // the page actually shown.
                currPager = position;
                calSelectDate.set(tempSelected.get(Calendar.YEAR), tempSelected.get(Calendar.MONTH), tempSelected.get(Calendar.DAY_OF_MONTH));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Builds the grid for one page. Its month is calStartDate shifted by position - 500, and its
     * adapter gets the current date-select listener, which may still be null.
     */
    private GridView initCalendarView(int position) {
        int count = position - 500;
        Calendar tempSelected = Calendar.getInstance();
        tempSelected.setTime(calStartDate.getTime());

        GridView gView = new CalendarGridView(mContext);

        gView.setTag(position);
        gView.setHorizontalSpacing(0);
        gView.setVerticalSpacing(0);
        tempSelected.add(Calendar.MONTH, count);
        CalendarGridViewAdapter gAdapter = new CalendarGridViewAdapter(mContext, tempSelected);
        gAdapter.setDateListener(dateSelectListener);
        gView.setAdapter(gAdapter);
        return gView;
    }


    /**
     * Reports 1000 pages and creates a fresh grid for each instantiated position, removing it
     * again when the pager discards it.
     */
    private class MyPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return 1000;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            GridView gv = initCalendarView(position);
            // onPageScrolled relies on this id, equal to the position, to locate the current grid.
            gv.setId(position);
            container.addView(gv);
            return gv;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {

        }
    }


    /**
     * Moves currPager first and then animates to that page; onPageSelected later sets currPager to
     * the same position.
     */
    private void showPreMonth() {
        viewPager.setCurrentItem(--currPager, true);
    }

    private void showNextMonth() {
        viewPager.setCurrentItem(++currPager, true);
    }

    public void setDateChangeListener(OnDateChangeListener l) {
        mDateChangeListener = l;
    }

    /**
     * Receives the first date of the tapped week row.
     */
    public interface OnWeekCheckedListener {
        void OnWeekSelectListener(Date date);
    }

    /**
     * Called with the year and a one-based month whenever the shown month changes.
     */
    public interface OnDateChangeListener {
        /**
         * 设置日期
         */
        void OnDateChangeListener(int year, int month);
    }
}
