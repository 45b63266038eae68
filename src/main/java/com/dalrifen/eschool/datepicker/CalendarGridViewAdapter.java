/*
 * Builds the same 42-cell month grid as a list of dates, but with weeks starting on Monday, and
 * shows only each cell's day number, hiding cells outside the month. The constructor fills the
 * list through getDates, which advances the passed-in Calendar itself. Every cell gets a touch
 * listener that, on release, stores selectedDate, reports year, one-based month and day to the
 * listener, and redraws. Each getView call also records the date it bound and, for in-month cells,
 * the position, which getDate and lastPosition expose.
 */
package com.dalrifen.eschool.datepicker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrifen.eschool.R;
import com.dalrifen.eschool.adapter.base.BaseAdapter;
import com.dalrifen.eschool.util.ViewHolderUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CalendarGridViewAdapter extends BaseAdapter<Date> {

	private LayoutInflater mInflater;
	private Calendar calStartDate = Calendar.getInstance();
	private Calendar calDate = Calendar.getInstance();
	private OnCalenderDateSelect mListener;
	private Date selectedDate;
	/**
	 * Zero-based month of the grid, compared with each cell's Calendar.MONTH.
	 */
	private int iMonthViewCurrentMonth = 0;
	private List<String> warningTimeList = new ArrayList<String>();

	public CalendarGridViewAdapter(Context context, Calendar cal) {
		super(context, new ArrayList<Date>());
		calStartDate = cal;
		this.calDate.setTime(cal.getTime());
		getDates();
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Replaces the list reference rather than copying it, then redraws.
	 */
	public void setWaringDateList(List<String> list) {
		warningTimeList = list;
		notifyDataSetChanged();
	}

	/**
	 * DAY_OF_WEEK minus MONDAY is -1 when the 1st is a Sunday (value 1). That case is mapped to 6,
	 * so the grid starts on the Monday six days earlier. A 1st on a Thursday (5) gives 3, three
	 * days back.
	 */
	private void UpdateStartDateForMonth() {
		calStartDate.set(Calendar.DATE, 1);
		iMonthViewCurrentMonth = calStartDate.get(Calendar.MONTH);
		int iDay;
		int iFirstDayOfWeek = Calendar.MONDAY;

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

	/**
	 * Six rows of seven cells cover every month layout.
	 */
	private void getDates() {
		UpdateStartDateForMonth();
		for (int i = 1; i <= 42; i++) {
			list.add(calStartDate.getTime());
			calStartDate.add(Calendar.DAY_OF_MONTH, 1);
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.calendar_grid_view_item,
					null);
		}
		TextView itemDay = ViewHolderUtil.get(convertView,
				R.id.calender_day_tv);

		final Date myDate = getItem(position);
		// Overwritten on every bind, so it holds whichever cell was drawn last, not the tapped
		// one.
		mDate = myDate;
		final Calendar calCalendar = Calendar.getInstance();
		calCalendar.setTime(myDate);
		final int iMonth = calCalendar.get(Calendar.MONTH);
		final int day = myDate.getDate();
		itemDay.setText(String.valueOf(day));
		final int year = calCalendar.get(Calendar.YEAR);
		final int month = calCalendar.get(Calendar.MONTH) + 1;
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
		if (iMonth == iMonthViewCurrentMonth) {
			convertView.setVisibility(View.VISIBLE);
			// Updated only for in-month cells. Its final value depends on the order in which the
			// grid asks for views.
			lastPosition = position;
		} else {
			convertView.setVisibility(View.GONE);
		}
		// A fresh listener is set on every bind, replacing any left on a reused view, and it
		// consumes all events, acting only on ACTION_UP.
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
					selectedDate = myDate;
					// 这里把点击的日期通过mListener传递把外面
					if (mListener != null) {
						mListener.onDateSelect(year, month, day);
					}
					notifyDataSetChanged();
					break;
				default:
					break;
				}
				return true;
			}
		});

		return convertView;
	}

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

	/**
	 * 当前月份中最后一个被绘制的日期的位置
	 */
	public int lastPosition;

	private Date mDate;

	/**
	 * 最近一次在getView中绑定的日期
	 */
	public Date getDate() {
		return mDate;
	}

	public void setDateListener(OnCalenderDateSelect l) {
		this.mListener = l;
	}

	/**
	 * The month is one-based, taken from Calendar.MONTH plus 1.
	 */
	public interface OnCalenderDateSelect {
		public void onDateSelect(int year, int month, int day);
	}
}
