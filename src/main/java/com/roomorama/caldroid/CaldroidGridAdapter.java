/*
 * Abstract base for the date picker's grids. Subclasses fill mDatetimeList through
 * setAdapterDateTime from the Config values copied at construction, and getCount and getItem serve
 * that list. setSelectedDate and setEventCounts store state and redraw. getCellView styles each
 * cell from the month, today, the selection and the event counts.
 */
package com.roomorama.caldroid;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.android.calendar.DateTextView;
import com.jalvidor.calendar.R;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * The dates of one grid of the date picker, seven to a row, each shown in a DateTextView.
 */
public abstract class CaldroidGridAdapter extends BaseAdapter {

    /**
     * Which grid to show: the month and year, the day (for a week) and the first day of the week
     * (1 for Sunday to 7 for Saturday); sixWeeksInCalendar pads every month to six weeks.
     */
    public static class Config {
        /**
         * Compared with date4j's getMonth, so it uses date4j's numbering of 1 to 12.
         */
        private final int mMonth;
        private final int mYear;
        private final int mDay;
        private final int mStartDayOfWeek;
        private final boolean mSixWeeksInCalendar;

        public Config(int month, int year, int day, int startDayOfWeek,
                boolean sixWeeksInCalendar) {
            mMonth = month;
            mYear = year;
            mDay = day;
            mStartDayOfWeek = startDayOfWeek;
            mSixWeeksInCalendar = sixWeeksInCalendar;
        }

        public int getDay() {
            return mDay;
        }
    }

    protected int mMonth;
    protected int mYear;
    protected int mStartDayOfWeek;
    protected boolean mSixWeeksInCalendar;
    /**
     * Null until a subclass fills it, so it must be set before the adapter is attached. Its size
     * is a multiple of seven, which InfiniteViewPager relies on when it counts rows.
     */
    protected ArrayList<DateTime> mDatetimeList;
    private DateTime mSelectedDate;
    /**
     * Dates with no entry have no count.
     */
    private final HashMap<DateTime, Integer> mEventCounts = new HashMap<>();

    public CaldroidGridAdapter(Config config) {
        mMonth = config.mMonth;
        mYear = config.mYear;
        mStartDayOfWeek = config.mStartDayOfWeek;
        mSixWeeksInCalendar = config.mSixWeeksInCalendar;
    }

    /**
     * Moves the grid to the month or week that holds the date.
     */
    public abstract void setAdapterDateTime(DateTime dateTime);

    public void setSelectedDate(DateTime selectedDate) {
        mSelectedDate = selectedDate;
        notifyDataSetChanged();
    }

    public void setEventCounts(Map<DateTime, Integer> eventCounts) {
        mEventCounts.clear();
        // The entries are copied, so later changes to the caller's map do not show.
        mEventCounts.putAll(eventCounts);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // InfiniteViewPager divides this count by 7 to get the number of rows.
        return mDatetimeList.size();
    }

    @Override
    public DateTime getItem(int position) {
        return mDatetimeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    /**
     * Today has the ring, the selected date the disc; dates outside the month are dimmed.
     */
    protected View getCellView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only if it is a DateTextView; any other view is replaced.
        DateTextView cell = convertView instanceof DateTextView ? (DateTextView) convertView
                : new DateTextView(parent.getContext());
        DateTime date = mDatetimeList.get(position);
        // Leading and trailing dates of the neighbouring months fill out the rows and are marked
        // by this check.
        boolean outsideMonth = date.getMonth() != mMonth;

        // The height matches InfiniteViewPager's getRowHeight, so the pager's height stays rows
        // times row height.
        cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                parent.getResources().getDimensionPixelSize(R.dimen.date_picker_row_height)));
        cell.setGravity(Gravity.CENTER);
        cell.setText(String.valueOf(date.getDay()));
        cell.setTextColor(parent.getResources().getColor(outsideMonth
                ? R.color.date_picker_dimmed_text : R.color.day_view_text));
        // Today is worked out in the device's zone on every bind, so a grid redrawn after midnight
        // moves the ring.
        cell.setIsToday(date.isSameDayAs(DateTime.today(TimeZone.getDefault())));
        // With no selected date this is false for every cell.
        cell.setIsSelected(date.equals(mSelectedDate));
        cell.setIsPreviousMonth(outsideMonth);
        // Dates absent from the counts pass null.
        cell.setTotalEvents(mEventCounts.get(date));
        return cell;
    }
}
