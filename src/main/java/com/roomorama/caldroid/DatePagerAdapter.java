/*
 * Maps pager pages to months or weeks counted from the start date, and recycles four grids by page
 * number modulo 4. instantiateItem points the page's grid adapter at the page's date and then
 * starts a background event count for its dates. The count's callback gives up if the grid has
 * moved on in the meantime. mPositions records which page each grid last took on, so destroyItem
 * detaches a grid only while no newer page has claimed it.
 */
package com.roomorama.caldroid;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.android.calendar.Event;
import com.android.calendar.EventLoader;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The pages of a date picker pager, months or weeks from a start date at page START. Four grids
 * serve all pages: as the pager moves, a grid is moved to its new page's date with
 * setAdapterDateTime, and its dates' events are counted from the calendar.
 */
public class DatePagerAdapter extends PagerAdapter {

    /**
     * The page that shows the start date. getCount is twice this, so there are 1000 pages before
     * it and 999 after it.
     */
    public static final int START = 1000;

    private final DateTime mStart;
    private final boolean mMonths;
    private final EventLoader mEventLoader;
    /**
     * With the current page and one neighbour on each side, position % 4 gives each live page its
     * own grid.
     */
    private final GridView[] mGrids = new GridView[4];
    private final CaldroidGridAdapter[] mAdapters = new CaldroidGridAdapter[4];
    /** The page each grid shows */
    private final int[] mPositions = new int[4];

    public DatePagerAdapter(Context context, DateTime start, boolean months, int startDayOfWeek,
            EventLoader eventLoader, AdapterView.OnItemClickListener listener) {
        // Month pages count whole months from day 1, so adding months starts from the first of the
        // month.
        mStart = months ? start.getStartOfMonth() : start;
        mMonths = months;
        mEventLoader = eventLoader;
        // The adapters are set up from the original start date, not from mStart.
        CaldroidGridAdapter.Config config = new CaldroidGridAdapter.Config(start.getMonth(),
                start.getYear(), start.getDay(), startDayOfWeek, false);
        for (int i = 0; i < mGrids.length; i++) {
            mAdapters[i] = months ? new MonthGridAdapter(config) : new WeekGridAdapter(config);
            mGrids[i] = new GridView(context);
            mGrids[i].setNumColumns(7);
            mGrids[i].setAdapter(mAdapters[i]);
            mGrids[i].setOnItemClickListener(listener);
        }
    }

    public CaldroidGridAdapter getGridAdapter(int position) {
        // Pages 1000, 1001 and 1002 use grids 0, 1 and 2, and page 1003 reuses grid 3.
        return mAdapters[position % mAdapters.length];
    }

    /**
     * @return the page that holds the date: its month, or its week
     */
    public int getPosition(DateTime date) {
        if (mMonths) {
            // Example: with mStart in March 2025, January 2026 is 1000 + 12 + 1 - 3 = page 1010.
            return START + (date.getYear() - mStart.getYear()) * 12 + date.getMonth()
                    - mStart.getMonth();
        }
        // Finds the first day of the start date's week, using the first adapter's start day of the
        // week.
        DateTime week = CalendarHelper.getWeekForDay(mStart.getYear(), mStart.getMonth(),
                mStart.getDay(), mAdapters[0].mStartDayOfWeek).get(0);
        // floorDiv rounds toward earlier weeks, so a date one day before that week is page START -
        // 1 and not START.
        return START + Math.floorDiv(week.numDaysFrom(date), 7);
    }

    public void setSelectedDate(DateTime date) {
        for (CaldroidGridAdapter adapter : mAdapters) {
            adapter.setSelectedDate(date);
        }
    }

    @Override
    public int getCount() {
        return 2 * START;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        int offset = position - START;
        // A negative offset goes through minus with a positive count. FirstDay overflow applies if
        // a day does not exist in the target month.
        DateTime date = mMonths
                ? (offset >= 0 ? mStart.plus(0, offset, 0, 0, 0, 0, 0, DateTime.DayOverflow.FirstDay)
                        : mStart.minus(0, -offset, 0, 0, 0, 0, 0, DateTime.DayOverflow.FirstDay))
                : mStart.plusDays(7 * offset);
        CaldroidGridAdapter adapter = getGridAdapter(position);
        adapter.setAdapterDateTime(date);
        adapter.notifyDataSetChanged();
        // countEvents reads the adapter's date list, so it must run after setAdapterDateTime has
        // moved the adapter.
        countEvents(adapter);

        // Recorded before the grid is returned, so a later destroyItem for this grid's old page
        // sees a different position and leaves the grid attached.
        mPositions[position % mGrids.length] = position;
        GridView grid = mGrids[position % mGrids.length];
        // A reused grid may still be attached from its earlier page, and adding it a second time
        // would fail.
        if (grid.getParent() == null) {
            container.addView(grid);
        }
        return grid;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // After a jump of several pages, the grid may already show a new page.
        if (mPositions[position % mGrids.length] == position) {
            container.removeView((View) object);
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    private void countEvents(final CaldroidGridAdapter adapter) {
        final ArrayList<DateTime> dates = adapter.mDatetimeList;
        // Shifts the grid's first modified Julian day to the Julian day numbering that the event
        // loader's startDay and endDay use.
        final int firstDay = dates.get(0).getModifiedJulianDayNumber() + 2400001;
        final ArrayList<Event> events = new ArrayList<>();
        // Loads events for dates.size() days starting at firstDay into events, then runs the
        // callback.
        mEventLoader.loadEventsInBackground(dates.size(), events, firstDay, new Runnable() {
            @Override
            public void run() {
                // The grid may have moved on while its events loaded.
                if (adapter.mDatetimeList != dates) {
                    return;
                }
                HashMap<DateTime, Integer> counts = new HashMap<>();
                for (Event event : events) {
                    // Each event is clipped to the grid's days. Example: on a grid covering J to
                    // J+6, an event from J-2 to J+1 counts on the first two cells only.
                    int last = Math.min(event.endDay, firstDay + dates.size() - 1);
                    for (int day = Math.max(event.startDay, firstDay); day <= last; day++) {
                        DateTime date = dates.get(day - firstDay);
                        // A multi-day event adds one to every day it covers.
                        counts.put(date, counts.containsKey(date) ? counts.get(date) + 1 : 1);
                    }
                }
                adapter.setEventCounts(counts);
            }
        });
    }
}
