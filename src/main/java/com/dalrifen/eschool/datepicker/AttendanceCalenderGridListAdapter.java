/*
 * Builds a six-week grid of dates for the month of the given Calendar, starting on the Sunday on
 * or before the 1st, and draws each cell with its day number, a selection background and, on
 * weekdays up to now, an attendance flag coloured from mList. The constructor fills the inherited
 * list once through getDates, which advances the passed-in Calendar itself, so the caller's object
 * ends 42 days after the grid start. Callers fill the list from getInfoList with one bean per day
 * of month and then redraw. Tapping a flagged cell stores selectedDate, reports the date and bean
 * to the listener, and redraws.
 */
package com.dalrifen.eschool.datepicker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrifen.eschool.R;
import com.dalrifen.eschool.adapter.base.BaseAdapter;
import com.dalrifen.eschool.bean.AttendanceBean;
import com.dalrifen.eschool.util.ViewHolderUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AttendanceCalenderGridListAdapter extends BaseAdapter<Date> {

	private LayoutInflater mInflater;
	/**
	 * Captured once at construction; a later day is treated as future and gets no flag.
	 */
	private Calendar today = Calendar.getInstance();
	private Calendar calStartDate = Calendar.getInstance();
	/**
	 * Holds a copy of the caller's original date. The constructor copies it before getDates runs,
	 * because getDates then moves the shared Calendar.
	 */
	private Calendar calDate = Calendar.getInstance();
	private OnCalenderDateSelect mListener;
	private Date selectedDate;
	/**
	 * Zero-based month from Calendar.MONTH, the same scale getView compares against.
	 */
	private int currentMonth = 0;
	private final List<AttendanceBean> mList = new ArrayList<AttendanceBean>();

	public List<AttendanceBean> getInfoList() {
		return mList;
	}

	public AttendanceCalenderGridListAdapter(Context ct, Calendar cal) {
		super(ct, new ArrayList<Date>());
		calStartDate = cal;
		calDate.setTime(cal.getTime());
		getDates();
		mInflater = LayoutInflater.from(ct);
	}

	/**
	 * 42 cells are six rows of seven, which fits any month. A 31-day month whose 1st is a Saturday
	 * needs 6 leading cells plus 31, which is 37 cells, so it spills into a sixth row.
	 */
	private void getDates() {
		UpdateStartDateForMonth();
		for (int i = 1; i <= 42; i++) {
			list.add(calStartDate.getTime());
			calStartDate.add(Calendar.DAY_OF_MONTH, 1);
		}
	}

	/**
	 * Moves calStartDate to the 1st, then back to the Sunday of that week. If the 1st is a
	 * Wednesday (DAY_OF_WEEK 4), iDay is 4 minus 1, which is 3, so the start moves three days back
	 * to the Sunday.
	 */
	private void UpdateStartDateForMonth() {
		calStartDate.set(Calendar.DATE, 1);
		currentMonth = calStartDate.get(Calendar.MONTH);
		int iDay;
		int iFirstDayOfWeek = Calendar.SUNDAY;

		if (iFirstDayOfWeek == Calendar.MONDAY) {
			iDay = calStartDate.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY;
			if (iDay < 0)
				iDay = 6;
		} else {
			iDay = 0;
		}

		if (iFirstDayOfWeek == Calendar.SUNDAY) {
			iDay = calStartDate.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
			if (iDay < 0)
				iDay = 6;
		}
		calStartDate.add(Calendar.DAY_OF_WEEK, -iDay);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.attendance_calender_item,
					null);
		}
		ImageView bg = ViewHolderUtil.get(convertView,
				R.id.attendance_calender_item_bg);
		final ImageView flag = ViewHolderUtil.get(convertView,
				R.id.attendance_calender_item_flag);
		TextView itemDay = ViewHolderUtil.get(convertView,
				R.id.attendance_calender_item_day);

		final Date myDate = getItem(position);
		final Calendar calCalendar = Calendar.getInstance();
		calCalendar.setTime(myDate);
		final int iMonth = calCalendar.get(Calendar.MONTH);
		final int day = myDate.getDate();
		itemDay.setText(String.valueOf(day));
		final int year = calCalendar.get(Calendar.YEAR);
		final int month = calCalendar.get(Calendar.MONTH) + 1;
		// Pads month and day below 10 with a leading zero, so month 3 and day 7 become 03 and 07.
		StringBuilder sb = new StringBuilder();
		sb.append(year);
		sb.append("-");
		if (month < 10) {
			sb.append("0" + month);
		} else {
			sb.append(month);
		}
		sb.append("-");
		if (day < 10) {
			sb.append("0" + day);
		} else {
			sb.append(day);
		}
		// The background marks any cell whose day of month equals that of the tapped date, or of
		// calDate before any tap, because equalsDate compares only that field.
		if (equalsDate(selectedDate != null ? selectedDate : calDate.getTime(), myDate)) {
			bg.setVisibility(View.VISIBLE);
		} else {
			bg.setVisibility(View.GONE);
		}

		// Cells from the previous or next month keep their grid positions but are hidden with
		// GONE.
		if (iMonth == currentMonth) {
			convertView.setVisibility(View.VISIBLE);
			// mList is indexed by day minus 1, so entry 0 belongs to the 1st. Flag and touch
			// listener start cleared, because convertView may come from another day.
			flag.setVisibility(View.GONE);
			convertView.setOnTouchListener(null);
			// Guards the day minus 1 lookup. Until mList holds an entry for this day (for example
			// while it is still empty), the cell shows no flag and takes no taps.
			if (mList.size() > day - 1) {
				// Flags only on Monday to Friday and only up to the moment the adapter was created.
				if ((!(calCalendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY))
						&& (!(calCalendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY))
						&& calCalendar.compareTo(today) <= 0) {
					flag.setVisibility(View.VISIBLE);
					final AttendanceBean bean = mList.get(day - 1);
					// Green when the first come and go statuses are both OK. Brown when a sick
					// start date is present and is not the literal text "null". Red otherwise.
					if (bean.comeStatus[0] == AttendanceBean.OK
							&& bean.goStatus[0] == AttendanceBean.OK) {
						flag.setImageResource(R.drawable.green_circle_icon);
					} else if (!TextUtils.isEmpty(bean.sickStartDate[0])
							&& !"null".equals(bean.sickStartDate[0])) {
						flag.setImageResource(R.drawable.brown_circle_icon);
					} else {
						flag.setImageResource(R.drawable.red_circle_icon);
					}
					// Only flagged cells get a listener. It returns true for every event, so the
					// cell consumes the whole gesture and acts only on ACTION_UP.
					convertView.setOnTouchListener(new View.OnTouchListener() {
						@Override
						@SuppressLint("ClickableViewAccessibility")
						public boolean onTouch(View view, MotionEvent motionEvent) {
							switch (motionEvent.getAction()) {
							case MotionEvent.ACTION_UP:
								view.performClick();
								int year = calCalendar.get(Calendar.YEAR);
								int month = calCalendar.get(Calendar.MONTH) + 1;
								int day = calCalendar.get(Calendar.DATE);
								// Set before notifyDataSetChanged so the redraw moves the
								// background to this cell.
								selectedDate = myDate;
								if (mListener != null) {
									mListener.onDateSelect(view, year, month,
											day, bean);
								}
								notifyDataSetChanged();
								break;
							default:
								break;
							}
							return true;
						}
					});
				} else {
					// Weekend days and days after today stay without a flag, even when data exists
					// for them.
					flag.setVisibility(View.GONE);
				}
			}
		} else {
			convertView.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Returns false when either date is null.
	 */
	private Boolean equalsDate(Date date1, Date date2) {
		Boolean b = false;
		if (!(date1 == null) && !(date2 == null)) {
			Calendar cal1 = Calendar.getInstance();
			cal1.setTimeInMillis(date1.getTime());
			Calendar cal2 = Calendar.getInstance();
			cal2.setTimeInMillis(date2.getTime());
			int day1 = cal1.get(Calendar.DATE);
			int day2 = cal2.get(Calendar.DATE);
			b = day2 == day1 ? true : false;
		}
		return b;
	}

	public void setDateListener(OnCalenderDateSelect l) {
		this.mListener = l;
	}

	/**
	 * The month is passed one-based (March is 3), and info is the bean for the tapped day.
	 */
	public interface OnCalenderDateSelect {
		public void onDateSelect(View view, int year, int month, int day, AttendanceBean info);
	}
}
