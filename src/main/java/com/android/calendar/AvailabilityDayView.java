/*
 * Implements an hourly availability picker on top of the day grid. Selected hours live in a shared
 * AvailabilityCollection that setAvailabilityCollection supplies, and the tap handlers use it
 * without a null check, so it must be set before input arrives. A confirmed single tap toggles one
 * hour. A double tap either removes the block under the finger or fills the gap between
 * neighbouring timed events. Every change is reported through the controller and followed by a
 * redraw, in which drawSelectedRect paints the selected slots.
 */
package com.android.calendar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.MotionEvent;
import android.widget.ViewSwitcher;

import com.jalvidor.calendar.R;

/**
 * Lint's ViewConstructor check is suppressed because the only constructor takes a controller,
 * switcher and loader instead of the standard View signatures, so this view cannot be inflated
 * from XML.
 */
@SuppressLint("ViewConstructor")
public class AvailabilityDayView extends DayView implements CreateEventController {


    /**
     * Shared selection store. Taps mutate it, drawing reads it under its own monitor, and drawing
     * also clears it outside availability mode.
     */
    private AvailabilityCollection mAvailabilityCollection;

    /**
     * MODE_AVAILABILITY keeps selections and labels them, and MODE_INVITE makes a tap open event
     * creation. With any other value, the collection is emptied on the next draw.
     */
    private int mAvailabilityMode;

    /**
     * Bounds of the window a double tap fills: a tap at hour 10 gives 8..18, a tap at hour 6 gives
     * 0..18, and a tap at hour 20 gives 8..24, before neighbouring events clip it.
     */
    private static final int DAY_END = 18;
    private static final int DAY_START = 8;

    /**
     * Static, so it is shared by every instance and reloaded by each init.
     */
    private static int mAvailabilityBackgroundColor;

    public AvailabilityDayView(Context activity, CalendarController controller,
                               ViewSwitcher viewSwitcher, EventLoader eventLoader,
                               int numDays) {
        super(activity, controller, viewSwitcher, eventLoader, numDays);
    }

    @Override
    protected void init(Context context) {
        super.init(context);

        mAvailabilityBackgroundColor = mResources.getColor(R.color.boxer_accent);

        // On tablets the header height becomes 48 scaled pixels plus the top margin, which moves
        // the all-day band that the tap handlers test against.
        if (Utils.isTablet(context)) {
            DAY_HEADER_HEIGHT   = (int) (48 * mScale) + DAY_HEADER_TOP_MARGIN;
        }
    }

    @Override
    protected void doSingleTapUp(MotionEvent ev) {
        // Do nothing here - the single tap event will be caught by doSingleTapConfirmed(ev)
    }

    @Override
    protected void doSingleTapConfirmed(MotionEvent ev) {
        // Taps that end a scroll, or that the base view has marked as not to be handled, change
        // nothing.
        if (!mHandleActionUp || mScrolling) {
            return ;
        }

        int x = (int) ev.getX();
        int y = (int) ev.getY();

        // Taps inside the all-day band are ignored. For example, with a header of 40 and an
        // all-day height of 30, y=50 is dropped while y=20 and y=80 are handled.
        if (y <= DAY_HEADER_HEIGHT || y >= DAY_HEADER_HEIGHT + mAlldayHeight) {
            // On success this sets mSelectionDay (a Julian day) and mSelectionHour, which every
            // later step reads.
            boolean validPosition = setSelectionFromPosition(x, y, false);
            if (validPosition) {
                mAvailabilityCollection.toggleSelectionAtTime(mSelectionDay, mSelectionHour);

                // Builds a one-hour range starting at the selected hour; normalize(true)
                // recomputes the fields while ignoring the DST flag.
                Time startTime = new Time(mBaseDate);
                startTime.setJulianDay(mSelectionDay);
                startTime.hour = mSelectionHour;
                startTime.normalize(true);

                Time endTime = new Time(startTime);
                endTime.hour++;

                // The one-hour range is reported with the "availability_updated" tag, and
                // invalidate repaints the highlights.
                mController.sendEvent(this, 32L, startTime, endTime, -1, 0, 2L, "availability_updated", null);
                invalidate();


                Context context =  getContext();

                // In invite mode, once at least one slot exists, an AvailabilityActivity host gets
                // a create-event request at the selected time, carrying the raw screen point and
                // the activity's invite title.
                if (AvailabilityState.MODE_INVITE == mAvailabilityMode && this.mAvailabilityCollection.size() > 0) {
                    if (context instanceof AvailabilityActivity) {
                        mController.sendEventRelatedEventWithExtraWithTitle(this,
                                CalendarController.CREATE_EVENT, -1, getSelectedTimeInMillis(), 0,
                                (int) ev.getRawX(), (int) ev.getRawY(), 0, -1, ((AvailabilityActivity) context).mInviteTitle);

                   }
                }
            }
        }
    }

    @Override
    protected void doDoubleTap(@NonNull MotionEvent ev) {
        if (mHandleActionUp && !mScrolling) {

            int x = (int) ev.getX();
            int y = (int) ev.getY();
            if (y > DAY_HEADER_HEIGHT && y < DAY_HEADER_HEIGHT + mAlldayHeight) {
                // Don't change the selected time if the users double tap on the
                // all-day area
                return;
            }

            boolean validPosition = setSelectionFromPosition(x, y, false);
            if (validPosition) {
                // Double tapping on a calendar event will bring up the
                // event in the event view. This is intended for viewing
                // calendar events, not creating new ones.
                if (null != mSelectedEvent) {
                    return;
                }

                boolean dataUpdated = false;
                // A tap on an already selected hour removes the whole block containing it, not
                // just that hour.
                if (mAvailabilityCollection.isTimeSelected(mSelectionDay, mSelectionHour)) {
                    mAvailabilityCollection.deselectBlockWithTime(mSelectionDay, mSelectionHour);
                    dataUpdated = true;
                } else {

                    // Converts the touch into grid pixels (scroll offset plus touch y minus the
                    // first cell's top), the same space the event bounds are compared in.
                    int yLocation = mViewStartY + y - mFirstCell;

                    int startHour = mSelectionHour < DAY_START ? 0 : DAY_START;
                    int endHour   = mSelectionHour >= DAY_END ? 24 : DAY_END;

                    float startHourTop = 0;
                    // Each hour row is mCellHeight plus a one-pixel line, so this is the bottom of
                    // the whole day.
                    float endHourTop = (mCellHeight + 1) * 24;

                    // Keeps the latest bottom (plus 2 px) among timed events ending above the tap
                    // and the earliest top among those starting below it. An event spanning the
                    // tap matches neither branch.
                    synchronized (mEvents) {
                        for (Event eachEvent : mEvents) {
                            if (eachEvent.allDay) {
                                continue;
                            }
                            float bottom = eachEvent.bottom + 1 + 1;
                            if (bottom < yLocation) {
                                if (bottom > startHourTop) {
                                    startHourTop = bottom;
                                }
                            } else if (eachEvent.top > yLocation && eachEvent.top < endHourTop) {
                                endHourTop = eachEvent.top;
                            }
                        }
                    }

                    // Pixel bounds are truncated to hours. With 60-pixel rows, an event ending at
                    // 632 px gives hour 10 and one starting at 870 px gives hour 14, so
                    // selectTimeRange receives 10 and 14.
                    startHour = Math.max(startHour, (int) (startHourTop / (mCellHeight + 1)));
                    endHour = Math.min(endHour, (int) (endHourTop / (mCellHeight + 1)));

                    // An empty or inverted range selects nothing and sends no update.
                    if (startHour < endHour) {
                        mAvailabilityCollection.selectTimeRange(mSelectionDay, startHour, endHour);
                        dataUpdated = true;
                    }

                }

               // The reported range starts at the tapped hour, not at the start of the filled
               // range.
               if (dataUpdated) {
                    Time startTime = new Time(mBaseDate);
                    startTime.setJulianDay(mSelectionDay);
                    startTime.hour = mSelectionHour;
                    startTime.normalize(true);

                    Time endTime = new Time(startTime);
                    endTime.hour++;

                    mController.sendEvent(this, 32L, startTime, endTime, -1, 0, 2L, "availability_updated", null);
                    invalidate();
                }
            }
        }
    }

    /**
     * A long press only repaints; it neither selects nor creates anything.
     */
    @Override
    protected void doLongPress(MotionEvent ev) {
        invalidate();
    }

    /**
     * Uses the event's own colour with no mode-based tint.
     */
    @Override
    protected int colorForEvent(Event event) {
        return event.color;
    }


    /**
     * Replaces the normal selection highlight with one rounded rectangle per availability slot.
     * The collection is iterated while holding its monitor.
     */
    @Override
    protected void drawSelectedRect(RectF rr, Canvas canvas, Paint p) {

        final boolean isAvailabilityMode = AvailabilityState.MODE_AVAILABILITY == mAvailabilityMode;

        if (mAvailabilityCollection != null) {

            synchronized (mAvailabilityCollection) {

                for (AvailabilitySlot slot : mAvailabilityCollection) {

                    // Only slots on mFirstJulianDay are painted, so daynum is 0 and every
                    // highlight lands in the first column.
                    if (slot.day() == mFirstJulianDay) {
                        int daynum = slot.day() - mFirstJulianDay;

                        // Draw the highlight on the grid

                        rr.top = slot.hour() * (mCellHeight + 1);
                        rr.bottom = rr.top + mCellHeight + 1;
                        rr.left = computeDayLeftPosition(daynum) + 1;
                        rr.right = computeDayLeftPosition(daynum + 1) - (int) DAY_VIEW_RIGHT_MARGIN + 1;

                        p.setColor(mAvailabilityBackgroundColor);
                        rr.top += 1;
                        rr.right -= 1;

                        p.setAntiAlias(false);

                        canvas.drawRoundRect(rr, EVENT_RECT_CORNER_RADIUS, EVENT_RECT_CORNER_RADIUS, p);

                        // Draw the to/from time information over the highlight
                        if (isAvailabilityMode) {
                            // The label spans the slot hour plus one hour.
                            long slotTime = convertDayHourToMillis(slot.day(), slot.hour());

                            p.setColor(mEventTextColor);
                            p.setStyle(Paint.Style.FILL);
                            p.setTextSize(NEW_EVENT_HINT_FONT_SIZE);
                            p.setTextAlign(Paint.Align.LEFT);

                            int flags = DateUtils.FORMAT_SHOW_TIME;
                            // A slot at hour 9 draws "+ " followed by the 9–10 range. The baseline
                            // sits one ascent plus a margin below the top, so the text stays
                            // inside the highlight.
                            canvas.drawText("+ " + Utils.formatDateRange(getContext(),
                                    slotTime,
                                    slotTime + DateUtils.HOUR_IN_MILLIS,
                                    flags), rr.left + EVENT_TEXT_LEFT_MARGIN, rr.top
                                    + Math.abs(p.getFontMetrics().ascent)
                                    + EVENT_TEXT_TOP_MARGIN, p);
                        }
                    }
                }

                // Not in availability mode - reset the collection
                if (!isAvailabilityMode && mAvailabilityCollection.size() > 0) {
                    // A slot toggled outside availability mode is therefore visible only until the
                    // next redraw after this one.
                    mAvailabilityCollection.clear();
                }

            }
        }
    }

    /**
     * The caller's object is kept, not copied, so taps here mutate it directly.
     */
    public void setAvailabilityCollection(AvailabilityCollection availabilityCollection) {
        mAvailabilityCollection = availabilityCollection;
    }

    /**
     * @param availabilityMode - Mode used
     * @see AvailabilityState.AvailabilityMode
     */
    public void setAvailabilityMode(int availabilityMode) {
        // Read only at the next tap or draw; no redraw is triggered here.
        this.mAvailabilityMode = availabilityMode;
    }

    /**
     * Marks the create-event intent with returnUpChain and minimizedForm. It adds the host's
     * filter account only when the host is a CreateInviteParent and the name is non-empty.
     */
    @Override
    public void finalizeEventIntent(@NonNull Intent intent) {
        intent.putExtra("returnUpChain", true);
        intent.putExtra("minimizedForm", true);

        if (getContext() instanceof CreateInviteParent) {
            final CreateInviteParent parent = (CreateInviteParent) getContext();
            final String accountName = parent.getFilterAccount();
            if (!TextUtils.isEmpty(accountName)) {
                intent.putExtra("filter_account_name", accountName);
            }
        }
    }

    /**
     * Always true for this view.
     */
    @Override
    public boolean eventWillReturnResult() {
        return true;
    }
}
