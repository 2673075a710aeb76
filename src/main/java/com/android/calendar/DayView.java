/*
 * Draws a calendar day grid and turns touches into a selected day and hour for subclasses to act
 * on. Events load in the background through EventLoader into mEvents. layoutEvents then gives each
 * event its rectangle: all-day events in view coordinates, timed events in grid coordinates.
 * onDraw draws the headers, then the scrolled and clipped grid with timed events, the subclass
 * selection and the now-line, and finally the all-day strip. Touches pass through a
 * GestureDetector whose callbacks either call the empty do* hooks or scroll mViewStartY. mEvents
 * is locked wherever it is read or replaced.
 */
package com.android.calendar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ViewSwitcher;

import com.jalvidor.calendar.R;
import com.roomorama.caldroid.UnderlineDrawable;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.TimeZone;

/**
 * The hours of numDays days from mFirstJulianDay, today until setSelectedDay shows another day:
 * a header with each day's date, a strip of all-day events, and below mFirstCell a grid of 24
 * hour rows that a vertical drag scrolls. Grid coordinates put hour h at h * (mCellHeight + 1);
 * mViewStartY is the grid coordinate at the top of the visible grid. The constructor takes a
 * controller and a loader, so the view is built in code.
 */
@SuppressLint("ViewConstructor")
public class DayView extends View {

    /**
     * Sizes in dp, turned into pixels once per process by init; all views share the scaled values
     * after that.
     */
    protected static int DAY_HEADER_HEIGHT = 45;
    protected static int DAY_HEADER_TOP_MARGIN = 4;
    protected static float DAY_VIEW_RIGHT_MARGIN = 4;
    protected static float EVENT_RECT_CORNER_RADIUS = 3;
    protected static float NEW_EVENT_HINT_FONT_SIZE = 12;
    protected static int EVENT_TEXT_LEFT_MARGIN = 4;
    protected static int EVENT_TEXT_TOP_MARGIN = 2;
    private static int HOURS_WIDTH = 56;
    private static int ALLDAY_EVENT_HEIGHT = 24;
    private static int CELL_HEIGHT = 64;
    private static float TEXT_SIZE = 14;
    /**
     * Set after the first scaling, so later views don't multiply the sizes by the density again.
     * With density 2, CELL_HEIGHT becomes 128 once and stays there.
     */
    private static boolean sScaled = false;

    protected Resources mResources;
    protected float mScale;
    protected final CalendarController mController;
    private final EventLoader mEventLoader;
    private final int mNumDays;

    protected Time mBaseDate;
    /**
     * Julian day of the first column; mSelectionDay is also a Julian day.
     */
    protected int mFirstJulianDay;
    protected int mSelectionDay;
    protected int mSelectionHour;
    /** The timed event under the last selected position, or null */
    protected Event mSelectedEvent;
    protected final ArrayList<Event> mEvents = new ArrayList<>();

    /** Cleared when a gesture is cancelled, set again by the next touch */
    protected boolean mHandleActionUp = true;
    /** Set while the current gesture drags the grid */
    protected boolean mScrolling;
    /**
     * Ranges from 0 to getMaxViewStartY; larger values scroll the grid further up.
     */
    protected int mViewStartY;
    /**
     * View y where the grid starts: DAY_HEADER_HEIGHT plus mAlldayHeight.
     */
    protected int mFirstCell;
    protected int mCellHeight;
    protected int mAlldayHeight;
    protected int mEventTextColor;
    private int mGridLineColor;
    private int mTextColor;

    private final Paint mPaint = new Paint();
    private final RectF mRect = new RectF();
    private final String[] mHourLabels = new String[24];
    private GestureDetector mGestureDetector;
    private CurrentTimeLineDrawable mCurrentTimeLine;
    private UnderlineDrawable mTodayUnderline;

    public DayView(Context context, CalendarController controller, ViewSwitcher viewSwitcher,
            EventLoader eventLoader, int numDays) {
        super(context);
        mController = controller;
        mEventLoader = eventLoader;
        mNumDays = numDays;
        init(context);
    }

    protected void init(Context context) {
        mResources = context.getResources();
        mScale = mResources.getDisplayMetrics().density;

        if (!sScaled) {
            DAY_HEADER_HEIGHT = (int) (DAY_HEADER_HEIGHT * mScale);
            DAY_HEADER_TOP_MARGIN = (int) (DAY_HEADER_TOP_MARGIN * mScale);
            DAY_VIEW_RIGHT_MARGIN *= mScale;
            EVENT_RECT_CORNER_RADIUS *= mScale;
            NEW_EVENT_HINT_FONT_SIZE *= mScale;
            EVENT_TEXT_LEFT_MARGIN = (int) (EVENT_TEXT_LEFT_MARGIN * mScale);
            EVENT_TEXT_TOP_MARGIN = (int) (EVENT_TEXT_TOP_MARGIN * mScale);
            HOURS_WIDTH = (int) (HOURS_WIDTH * mScale);
            ALLDAY_EVENT_HEIGHT = (int) (ALLDAY_EVENT_HEIGHT * mScale);
            CELL_HEIGHT = (int) (CELL_HEIGHT * mScale);
            TEXT_SIZE *= mScale;
            sScaled = true;
        }

        mCellHeight = CELL_HEIGHT;
        mAlldayHeight = ALLDAY_EVENT_HEIGHT;
        mEventTextColor = mResources.getColor(R.color.event_text);
        mGridLineColor = mResources.getColor(R.color.day_view_grid_line);
        mTextColor = mResources.getColor(R.color.day_view_text);
        mPaint.setAntiAlias(true);

        DateFormat hourFormat = android.text.format.DateFormat.getTimeFormat(context);
        // Formatting hour * HOUR_IN_MILLIS in UTC gives that hour's clock label in any local zone,
        // in the user's 12- or 24-hour style. For example, hour 13 reads 13:00 or 1:00 PM.
        hourFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        for (int hour = 0; hour < 24; hour++) {
            mHourLabels[hour] = hourFormat.format(hour * DateUtils.HOUR_IN_MILLIS);
        }

        mCurrentTimeLine = new CurrentTimeLineDrawable(context);
        mTodayUnderline = new UnderlineDrawable(context,
                mResources.getColor(R.color.currentTime_line));
        mGestureDetector = new GestureDetector(context, new GestureListener());

        Time now = new Time();
        now.setToNow();
        // init ends by showing today, so a new view always has a day to show.
        setSelectedDay(now);
    }

    /**
     * Shows the days from the day of the time, and selects its hour.
     */
    public void setSelectedDay(Time time) {
        // The Time is copied, so later changes to the caller's Time don't move the view.
        mBaseDate = new Time(time);
        mFirstJulianDay = Time.getJulianDay(mBaseDate.toMillis(false), mBaseDate.gmtoff);
        mSelectionDay = mFirstJulianDay;
        mSelectionHour = mBaseDate.hour;
        reloadEvents();
        invalidate();
    }

    private void reloadEvents() {
        // Each load fills its own list, and only the finished callback swaps it into mEvents under
        // the lock, so drawing never sees a half-loaded list.
        final ArrayList<Event> events = new ArrayList<>();
        mEventLoader.loadEventsInBackground(mNumDays, events, mFirstJulianDay, new Runnable() {
            @Override
            public void run() {
                synchronized (mEvents) {
                    mEvents.clear();
                    mEvents.addAll(events);
                }
                layoutEvents();
                invalidate();
            }
        });
    }

    /**
     * Stacks the all-day events in the strip and places the timed events on the grid of their
     * first day on view.
     */
    private void layoutEvents() {
        int allDayCount = 0;
        synchronized (mEvents) {
            for (Event event : mEvents) {
                // An event that starts before the first shown day is placed in column 0.
                int day = Math.max(event.startDay, mFirstJulianDay) - mFirstJulianDay;
                event.left = computeDayLeftPosition(day) + 1;
                event.right = computeDayLeftPosition(day + 1) - DAY_VIEW_RIGHT_MARGIN;
                if (event.allDay) {
                    // All-day events stack under the header in list order; at density 1 the third
                    // one sits at 45 + 2 * 24 = 93.
                    event.top = DAY_HEADER_HEIGHT + allDayCount * ALLDAY_EVENT_HEIGHT;
                    event.bottom = event.top + ALLDAY_EVENT_HEIGHT - 1;
                    allDayCount++;
                } else {
                    // Timed events are measured from the start of their column's day, so gridY
                    // cuts an event that runs past midnight at the grid's bottom.
                    long dayStart = convertDayHourToMillis(mFirstJulianDay + day, 0);
                    event.top = gridY(event.startMillis - dayStart);
                    event.bottom = gridY(event.endMillis - dayStart);
                }
            }
        }
        // The strip keeps one row even with no all-day events. mViewStartY is clamped again
        // because the strip's height changes the scroll limit.
        mAlldayHeight = Math.max(1, allDayCount) * ALLDAY_EVENT_HEIGHT;
        mFirstCell = DAY_HEADER_HEIGHT + mAlldayHeight;
        mViewStartY = Math.min(mViewStartY, getMaxViewStartY());
    }

    private float gridY(long millisIntoDay) {
        // Takes whole minutes into the day, clamped to 0 to 1440, and scales them by the cell
        // height plus its 1 px grid line. At 64 px a cell, 9:30 is 570 minutes, so y = 570 * 65 /
        // 60 = 617.5.
        long minutes = Math.max(0, Math.min(24 * 60, millisIntoDay / DateUtils.MINUTE_IN_MILLIS));
        return minutes * (mCellHeight + 1) / 60f;
    }

    private int getMaxViewStartY() {
        // The grid is 24 rows plus the final line tall, which is 1561 with 64 px cells. A view
        // 1000 tall whose grid starts at 69 shows 931, so the limit is 630; it is 0 when the grid
        // fits.
        return Math.max(0, 24 * (mCellHeight + 1) + 1 - (getHeight() - mFirstCell));
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // Column positions depend on the width and the scroll limit on the height, so a resize
        // lays everything out again.
        layoutEvents();
    }

    protected int computeDayLeftPosition(int day) {
        // Splits the width right of the hour labels evenly, using integer division; day ==
        // mNumDays gives the right edge. For example, width 1080, HOURS_WIDTH 56 and one day: day
        // 1 gives 56 + 1024 = 1080.
        return HOURS_WIDTH + day * (getWidth() - HOURS_WIDTH) / mNumDays;
    }

    protected long convertDayHourToMillis(int day, int hour) {
        // Copying mBaseDate keeps its time zone. setJulianDay resets the time to midnight of that
        // day before the hour is set, and toMillis(true) works out daylight saving itself.
        Time time = new Time(mBaseDate);
        time.setJulianDay(day);
        time.hour = hour;
        return time.toMillis(true);
    }

    public long getSelectedTimeInMillis() {
        return convertDayHourToMillis(mSelectionDay, mSelectionHour);
    }

    /**
     * Selects the day and hour under a position on the grid, and the timed event there if any.
     *
     * @return false when the position holds no hour: the header, the all-day strip or below the
     * last hour
     */
    protected boolean setSelectionFromPosition(int x, int y, boolean keepOldSelection) {
        // Turns view y into grid y. With mFirstCell 69 and mViewStartY 630, a touch at y = 200 is
        // grid y 761, which is hour 761 / 65 = 11 at 64 px a cell.
        int gridY = y - mFirstCell + mViewStartY;
        int hour = gridY / (mCellHeight + 1);
        if (y < mFirstCell || hour > 23) {
            return false;
        }
        // An x in the hour-label column gives a negative day and an x at the right edge gives
        // mNumDays, so the day is clamped to the shown columns.
        int day = (x - HOURS_WIDTH) * mNumDays / (getWidth() - HOURS_WIDTH);
        mSelectionDay = mFirstJulianDay + Math.max(0, Math.min(mNumDays - 1, day));
        mSelectionHour = hour;

        mSelectedEvent = null;
        synchronized (mEvents) {
            // When timed events overlap, the last match in list order wins.
            for (Event event : mEvents) {
                if (!event.allDay && event.startDay <= mSelectionDay
                        && mSelectionDay <= event.endDay
                        && event.top <= gridY && gridY < event.bottom) {
                    mSelectedEvent = event;
                }
            }
        }
        return true;
    }

    protected int colorForEvent(Event event) {
        return event.color;
    }

    /**
     * Called on every draw of the grid, in grid coordinates, after the events: subclasses draw
     * their selection over the grid here.
     */
    protected void drawSelectedRect(RectF rr, Canvas canvas, Paint p) {
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        mPaint.setTextSize(TEXT_SIZE);
        mPaint.setTextAlign(Paint.Align.LEFT);
        drawDayHeaders(canvas);

        // Clipping below mFirstCell and translating by mFirstCell - mViewStartY lets the grid,
        // timed events, selection and now-line draw in grid coordinates without covering the
        // header.
        canvas.save();
        canvas.clipRect(0, mFirstCell, getWidth(), getHeight());
        canvas.translate(0, mFirstCell - mViewStartY);
        drawGrid(canvas);
        drawEvents(canvas, false);
        // mRect is passed as a scratch rectangle that drawEvent also uses.
        drawSelectedRect(mRect, canvas, mPaint);
        drawCurrentTimeLine(canvas);
        canvas.restore();

        // All-day events draw after restore, unclipped and untranslated, because layoutEvents gave
        // them view coordinates in the strip.
        drawEvents(canvas, true);
    }

    private void drawDayHeaders(Canvas canvas) {
        // Today is worked out with the base date's UTC offset, the same one used for
        // mFirstJulianDay.
        int today = Time.getJulianDay(System.currentTimeMillis(), mBaseDate.gmtoff);
        // Puts the bottom of the text DAY_HEADER_TOP_MARGIN above the header's lower edge.
        float baseline = DAY_HEADER_HEIGHT - DAY_HEADER_TOP_MARGIN - mPaint.descent();
        for (int day = 0; day < mNumDays; day++) {
            long millis = convertDayHourToMillis(mFirstJulianDay + day, 0);
            String date = Utils.formatDateRange(getContext(), millis, millis,
                    DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_ABBREV_WEEKDAY
                            | DateUtils.FORMAT_SHOW_DATE);
            int left = computeDayLeftPosition(day) + EVENT_TEXT_LEFT_MARGIN;
            mPaint.setColor(mTextColor);
            canvas.drawText(date, left, baseline, mPaint);

            if (mFirstJulianDay + day == today) {
                // The underline spans its bounds from x = 0, so it is drawn with the date's left
                // edge moved to 0.
                canvas.save();
                canvas.translate(left, 0);
                mTodayUnderline.setBounds(0, 0, (int) mPaint.measureText(date),
                        DAY_HEADER_HEIGHT - DAY_HEADER_TOP_MARGIN);
                mTodayUnderline.draw(canvas);
                canvas.restore();
            }
        }
    }

    private void drawGrid(Canvas canvas) {
        int right = getWidth();
        // 25 lines bound 24 rows; each label sits EVENT_TEXT_TOP_MARGIN below its line, since
        // ascent is negative.
        for (int hour = 0; hour <= 24; hour++) {
            float y = hour * (mCellHeight + 1);
            mPaint.setColor(mGridLineColor);
            canvas.drawLine(HOURS_WIDTH, y, right, y, mPaint);
            if (hour < 24) {
                mPaint.setColor(mTextColor);
                canvas.drawText(mHourLabels[hour], EVENT_TEXT_LEFT_MARGIN,
                        y + EVENT_TEXT_TOP_MARGIN - mPaint.ascent(), mPaint);
            }
        }
        mPaint.setColor(mGridLineColor);
        // Vertical line between the hour labels and the day columns.
        canvas.drawLine(HOURS_WIDTH, 0, HOURS_WIDTH, 24 * (mCellHeight + 1), mPaint);
    }

    private void drawEvents(Canvas canvas, boolean allDay) {
        synchronized (mEvents) {
            for (Event event : mEvents) {
                if (event.allDay == allDay) {
                    drawEvent(event, canvas);
                }
            }
        }
    }

    private void drawEvent(Event event, Canvas canvas) {
        mRect.set(event.left, event.top, event.right, event.bottom);
        mPaint.setColor(colorForEvent(event));
        canvas.drawRoundRect(mRect, EVENT_RECT_CORNER_RADIUS, EVENT_RECT_CORNER_RADIUS, mPaint);
        if (event.title != null) {
            mPaint.setColor(mEventTextColor);
            canvas.drawText(event.title, event.left + EVENT_TEXT_LEFT_MARGIN,
                    event.top + EVENT_TEXT_TOP_MARGIN - mPaint.ascent(), mPaint);
        }
    }

    private void drawCurrentTimeLine(Canvas canvas) {
        long now = System.currentTimeMillis();
        int day = Time.getJulianDay(now, mBaseDate.gmtoff) - mFirstJulianDay;
        // Drawn only when now falls in one of the shown days; the bounds have zero height, giving
        // a line across that day's column.
        if (day >= 0 && day < mNumDays) {
            long millisIntoDay = now - convertDayHourToMillis(mFirstJulianDay + day, 0);
            int y = (int) gridY(millisIntoDay);
            mCurrentTimeLine.setBounds(computeDayLeftPosition(day), y,
                    computeDayLeftPosition(day + 1), y);
            mCurrentTimeLine.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // The flags are reset before the detector sees the event, so its callbacks read this
            // gesture's state.
            mHandleActionUp = true;
            mScrolling = false;
        } else if (action == MotionEvent.ACTION_CANCEL) {
            mHandleActionUp = false;
        }
        mGestureDetector.onTouchEvent(ev);
        // Always consuming the event keeps the whole gesture, down to the last up, coming to this
        // view.
        return true;
    }

    /**
     * Empty hooks for subclasses to override; GestureListener calls each one from the matching
     * detector callback.
     */
    protected void doSingleTapUp(MotionEvent ev) {
    }

    protected void doSingleTapConfirmed(MotionEvent ev) {
    }

    protected void doDoubleTap(@NonNull MotionEvent ev) {
    }

    protected void doLongPress(MotionEvent ev) {
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            doSingleTapUp(e);
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            doSingleTapConfirmed(e);
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            doDoubleTap(e);
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            doLongPress(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                float distanceY) {
            // Only mostly vertical drags scroll. distanceY is positive when the finger moves up,
            // which raises mViewStartY within 0 and the limit; for example, 600 + 50 stops at 630.
            if (Math.abs(distanceY) >= Math.abs(distanceX)) {
                mScrolling = true;
                mViewStartY = Math.max(0, Math.min(getMaxViewStartY(),
                        mViewStartY + (int) distanceY));
                invalidate();
            }
            return true;
        }
    }
}
