/*
 * Builds one month grid on demand. setTheDay lays out a title, a week-day row and week rows of
 * inflated day cells, keyed by yyyy-MM-dd date in mCells, then posts a half-second poll that
 * copies prices from the shared HotelMoney list into the cells as that list fills. Days before
 * today are greyed and take no clicks; other days report their cell and date to the listener.
 * setInDay and setOutDay must run before setTheDay for its marks to appear, and the static viewIn
 * and viewOut are shared by every calendar in the process.
 */
package com.eldafen.yicheng.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldafen.yicheng.R;
import com.eldafen.yicheng.bean.HotelMoney;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * 一个月的日历：月份标题、星期行和每天一格（calendar_day_item：日期、入住/离开、当天房价）。
 * 今天以前的日子不可选；点选其余日子交给OnDaySelectListener。
 */
@SuppressLint("SimpleDateFormat")
public class MyCalendar extends LinearLayout {

	/** 当前标为入住、离开的那一格 */
	public static View viewIn;
	public static View viewOut;

	public interface OnDaySelectListener {
		void onDaySelectListener(View view, String date);
	}

	private static final String[] WEEK = { "日", "一", "二", "三", "四", "五", "六" };

	private ArrayList<HotelMoney> mMoney;
	private OnDaySelectListener mListener;
	private String mInDay = "", mOutDay = "";
	private SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd");
	private HashMap<String, View> mCells = new HashMap<String, View>();
	/**
	 * mMoneyCount is the list size seen on the last poll, with -1 forcing the first pass to paint;
	 * mMoneyChecks counts polls toward the cap.
	 */
	private int mMoneyCount = -1, mMoneyChecks;

	// 房价由后台线程填入mMoney，显示后每0.5秒查一次，直到条数不再变（最多约20秒）
	private final Runnable mMoneyCheck = new Runnable() {
		@Override
		public void run() {
			int size = mMoney.size();
			// Stops once a non-empty list has kept its size for one poll, or on the 41st poll;
			// e.g. sizes 0, 30, 30 paint twice and stop on the third run, while an empty list
			// polls until the cap.
			if ((size > 0 && size == mMoneyCount) || ++mMoneyChecks > 40) {
				return;
			}
			mMoneyCount = size;
			for (int i = 0; i < size; i++) {
				HotelMoney money = mMoney.get(i);
				// Prices are matched to cells by date string, so a HotelMoney whose date lies
				// outside this month finds no cell and is skipped.
				View cell = money == null ? null : mCells.get(money.getDate());
				if (cell != null && money.getPrice() != null) {
					((TextView) cell.findViewById(R.id.tv_money)).setText("¥" + money.getPrice());
				}
			}
			postDelayed(this, 500);
		}
	};

	public MyCalendar(Context context, ArrayList<HotelMoney> money) {
		super(context);
		setOrientation(VERTICAL);
		setBackgroundColor(Color.WHITE);
		mMoney = money;
	}

	public void setOnDaySelectListener(OnDaySelectListener listener) {
		mListener = listener;
	}

	public void setInDay(String day) {
		mInDay = day;
		// The context check keeps a cell made for a calendar of another screen from being reused;
		// the blank cell holds the place until setTheDay marks a real cell of this month.
		if (viewIn == null || viewIn.getContext() != getContext()) {
			viewIn = newCell(); // 入住日不在所画的月份里时的空格
		}
	}

	public void setOutDay(String day) {
		mOutDay = day;
		if (viewOut == null || viewOut.getContext() != getContext()) {
			viewOut = newCell();
		}
	}

	/** 画出date所在的月份 */
	public void setTheDay(Date date) {
		// Clearing the views and the date map lets the same calendar be redrawn for another month.
		removeAllViews();
		mCells.clear();
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		TextView title = new TextView(getContext());
		title.setText(cal.get(Calendar.YEAR) + "年" + (cal.get(Calendar.MONTH) + 1) + "月");
		title.setTextColor(Color.BLACK);
		title.setTextSize(16);
		title.setGravity(Gravity.CENTER);
		title.setPadding(0, 12, 0, 12);
		addView(title);
		LinearLayout row = newRow();
		for (String w : WEEK) {
			TextView tv = new TextView(getContext());
			tv.setText(w);
			tv.setTextColor(Color.GRAY);
			tv.setGravity(Gravity.CENTER);
			row.addView(tv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		String today = mFormat.format(new Date());
		cal.set(Calendar.DAY_OF_MONTH, 1);
		// DAY_OF_WEEK is 1 for Sunday, matching WEEK's Sunday-first order; e.g. a month starting
		// on a Wednesday (4) gets 3 blank cells.
		int blanks = cal.get(Calendar.DAY_OF_WEEK) - 1;
		int days = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		row = newRow();
		for (int i = 0; i < blanks; i++) {
			row.addView(newCell());
		}
		// cal moves on one day per cell so each cell's key is its real date, and a new row starts
		// whenever the current one holds seven cells.
		for (int d = 1; d <= days; d++, cal.add(Calendar.DAY_OF_MONTH, 1)) {
			if (row.getChildCount() == 7) {
				row = newRow();
			}
			final String day = mFormat.format(cal.getTime());
			final View cell = newCell();
			TextView dayView = (TextView) cell.findViewById(R.id.tv_calendar_day);
			dayView.setText(String.valueOf(d));
			// yyyy-MM-dd strings sort like dates, so a string compare finds days before today;
			// today itself stays selectable.
			if (day.compareTo(today) < 0) {
				dayView.setTextColor(Color.LTGRAY);
			} else {
				cell.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mListener != null) {
							mListener.onDaySelectListener(cell, day);
						}
					}
				});
			}
			// A day that is both check-in and check-out ends up labelled 离开, since the second mark
			// overwrites the label.
			if (day.equals(mInDay)) {
				viewIn = mark(cell, "入住");
			}
			if (day.equals(mOutDay)) {
				viewOut = mark(cell, "离开");
			}
			mCells.put(day, cell);
			row.addView(cell);
		}
		// Pads the last week with blank cells so its seven columns line up with the rows above.
		while (row.getChildCount() < 7) {
			row.addView(newCell());
		}
		// Resetting the counters and dropping any pending poll before posting makes each redraw
		// paint prices into the new cells.
		mMoneyCount = -1;
		mMoneyChecks = 0;
		removeCallbacks(mMoneyCheck);
		post(mMoneyCheck);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the poll so it does not keep reposting itself after the view leaves the window.
		removeCallbacks(mMoneyCheck);
		super.onDetachedFromWindow();
	}

	private LinearLayout newRow() {
		LinearLayout row = new LinearLayout(getContext());
		row.setOrientation(HORIZONTAL);
		addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		return row;
	}

	private View newCell() {
		// Inflating against this layout without attaching gives the cell LinearLayout params;
		// callers place it in a row themselves.
		return LayoutInflater.from(getContext()).inflate(R.layout.calendar_day_item, this, false);
	}

	private View mark(View cell, String label) {
		cell.setBackgroundColor(Color.parseColor("#33B5E5"));
		((TextView) cell.findViewById(R.id.tv_calendar_day)).setTextColor(Color.WHITE);
		((TextView) cell.findViewById(R.id.tv_calendar)).setText(label);
		return cell;
	}
}
