package com.android.calendarcommon2.dav;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.CalendarContract;

import java.util.Arrays;
import java.util.Date;

/**
 * This class represents an exception to a recurring event, it is similar to an event with a few
 * extra properties included that link it to a recurrence set.
 *
 */
public class CalDavEventException extends CalDavEventBase {
    /**
     * Each of these values is a projected column from the content provider with the index it is
     * projected at in the {@link #PROJECTION} array.
     *
     * Additional columns start at an int value equal to COL_COUNT in {@link CalDavEventBase}
     */
    public static final int COL_INDEX_PARENT_ID = 23;
    /**
     * Indices 23 to 26 reuse the slots CalDavEvent gives its recurrence columns. The cursor must
     * be queried with this class's PROJECTION.
     */
    public static final int COL_INDEX_PARENT_HREF = 24;
    public static final int COL_INDEX_INSTANCE_TIME = 25;
    public static final int COL_INDEX_PARENT_ALL_DAY = 26;

    public static final String[] PROJECTION = Arrays.copyOf(CalDavEventBase.PROJECTION,
            CalDavEventBase.PROJECTION.length + 4);

    static {
        // The offset starts at 23. The assignments must keep the order of COL_INDEX_PARENT_ID
        // through COL_INDEX_PARENT_ALL_DAY.
        int offset = CalDavEventBase.PROJECTION.length;
        PROJECTION[offset++] = CalendarContract.Events.ORIGINAL_ID;
        PROJECTION[offset++] = CalendarContract.Events.ORIGINAL_SYNC_ID;
        PROJECTION[offset++] = CalendarContract.Events.ORIGINAL_INSTANCE_TIME;
        PROJECTION[offset] = CalendarContract.Events.ORIGINAL_ALL_DAY;
    }

    /** The external database id for the parent recurring event */
    private long mParentId;

    /** The href of the parent */
    private String mParentHref;

    /** The time of the instance corresponding to the recurring event this exception changes */
    private Date mInstanceTime;

    /** Tells us whether or not to interpret the INSTANCE_TIME as a date or a date-time in UTC */
    private boolean mParentAllDay;

    public CalDavEventException() {
    }

    public CalDavEventException(Cursor c) {
        super(c);
        mParentId = c.getLong(COL_INDEX_PARENT_ID);
        mParentHref = c.getString(COL_INDEX_PARENT_HREF);
        // A null column stays null, so fixupTimeValues rejects the exception.
        mInstanceTime = c.isNull(COL_INDEX_INSTANCE_TIME) ? null
                : new Date(c.getLong(COL_INDEX_INSTANCE_TIME));
        mParentAllDay = c.getInt(COL_INDEX_PARENT_ALL_DAY) == 1;
    }

    /**
     * The parent id is NOT the value of the UID column in the CalendarContract.Events table.  It is
     * the row id of the recurring event in that table, or in other words, the original id for this
     * exception.
     */
    public long getParentId() {
        return mParentId;
    }

    public void setParentId(long id) {
        mParentId = id;
    }

    /**
     * Just like getParentId, there is an original sync id that links the exception to the
     * parent event.
     */
    public String getParentHref() {
        return mParentHref;
    }

    public void setParentHref(String parentHref) {
        mParentHref = parentHref;
    }

    /**
     * When the event in the recurrence list was scheduled to take place; it is stored in the
     * ORIGINAL_INSTANCE_TIME column of the exception to map it back to a single instance of the
     * parent.
     */
    public Date getInstanceTime() {
        return mInstanceTime;
    }

    public void setInstanceTime(Date instanceTime) {
        mInstanceTime = instanceTime;
    }

    /**
     * Tells us if the parent is marked as all day
     */
    public boolean isParentAllDay() {
        return mParentAllDay;
    }

    public void setParentAllDay(boolean parentAllDay) {
        mParentAllDay = parentAllDay;
    }

    @Override
    public ContentValues toContentValues() throws IllegalStateException {
        // With a null instance time, super already throws, because fixupTimeValues below returns
        // false.
        ContentValues cv = super.toContentValues();

        // The parent id is written even when it was never set and is 0.
        cv.put(CalendarContract.Events.ORIGINAL_ID, mParentId);
        cv.put(CalendarContract.Events.ORIGINAL_SYNC_ID, mParentHref);
        cv.put(CalendarContract.Events.ORIGINAL_ALL_DAY, mParentAllDay ? 1 : 0);

        if (mInstanceTime != null) {
            cv.put(CalendarContract.Events.ORIGINAL_INSTANCE_TIME, mInstanceTime.getTime());
        } else {
            // We cannot create an exception without an instance time
            throw new IllegalStateException("Exception w/o an instance time are invalid");
        }

        return cv;
    }

    @Override
    public boolean fixupTimeValues() {
        // A null instance time fails without touching any times. Otherwise the base rules,
        // including the all-day UTC conversion, apply.
        return mInstanceTime != null && super.fixupTimeValues();
    }
}
