/*
 * Grid adapter for one month page. It builds the list of dates in the full weeks that cover the
 * configured month and renders each cell through the shared cell view builder.
 */
package com.roomorama.caldroid;

import android.view.View;
import android.view.ViewGroup;

import hirondelle.date4j.DateTime;

public class MonthGridAdapter extends CaldroidGridAdapter {

    public MonthGridAdapter(Config config) {
        super(config);

        // Get month and year from config
        mDatetimeList = CalendarHelper.getFullWeeks(mMonth, mYear, mStartDayOfWeek,
                mSixWeeksInCalendar);
    }

    /**
     * Only month and year are read from the date, so any day within a month produces the same
     * grid.
     */
    @Override
    public void setAdapterDateTime(DateTime dateTime) {
        mMonth = dateTime.getMonth();
        mYear = dateTime.getYear();
        mDatetimeList = CalendarHelper.getFullWeeks(mMonth, mYear, mStartDayOfWeek,
                mSixWeeksInCalendar);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCellView(position, convertView, parent);
    }
}
