/*
 * Grid adapter for one week page. It builds the dates of the week containing the configured day,
 * starting on mStartDayOfWeek, and renders each cell through the shared cell view builder.
 */
package com.roomorama.caldroid;

import android.view.View;
import android.view.ViewGroup;

import hirondelle.date4j.DateTime;

public class WeekGridAdapter extends CaldroidGridAdapter {

    protected int mDay;

    public WeekGridAdapter(Config config) {
        super(config);

        // Get the week of the configured day
        mDay = config.getDay();
        mDatetimeList = CalendarHelper.getWeekForDay(mYear, mMonth, mDay, mStartDayOfWeek);
    }

    @Override
    public void setAdapterDateTime(DateTime dateTime) {
        // All three fields are reset before rebuilding, so the week follows the new date even
        // across a month or year boundary.
        mDay = dateTime.getDay();
        mMonth = dateTime.getMonth();
        mYear = dateTime.getYear();
        mDatetimeList = CalendarHelper.getWeekForDay(mYear, mMonth, mDay, mStartDayOfWeek);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCellView(position, convertView, parent);
    }
}
