/*
 * Extends the shared event fields with the recurrence strings (RRULE, RDATE, EXRULE, EXDATE), an
 * upsync error count and a list of exception events. An instance is built from a cursor queried
 * with the extended PROJECTION, written back to the provider through toContentValues, or
 * round-tripped through JSON with serialize and fromJson. The base toContentValues calls
 * fixupTimeValues, which dispatches to the override here. So writing an event can derive a
 * DURATION for a series and normalize the times of every attached exception. An invalid exception
 * makes the write throw IllegalStateException.
 */
package com.android.calendarcommon2.dav;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.CalendarContract;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import biweekly.util.Duration;

import com.jalvidor.utils.LogUtils;
import com.jalvidor.utils.Logging;
import com.jalvidor.utils.Objects;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Representation of an entry in an CalDav-enabled calendar
 */
public class CalDavEvent extends CalDavEventBase {
    /**
     * All of these fields are projected from the original {@link CalDavEventBase#PROJECTION}
     * with a starting value equal to {@link CalDavEventBase#COL_COUNT}
     */
    public static final int COL_INDEX_RRULE = 23;
    public static final int COL_INDEX_RDATE = 24;
    public static final int COL_INDEX_EXRULE = 25;
    public static final int COL_INDEX_EXDATE = 26;
    /**
     * The cursor constructor reads these fixed indices, so the base projection must keep exactly
     * COL_COUNT columns ahead of them.
     */
    public static final int COL_INDEX_UPSYNC_ERRORS = 27;

    /**
     * Extends the base projection by five columns. The COL_INDEX_* values above assume the base
     * array has exactly COL_COUNT (23) entries, so RRULE lands at index 23 and the upsync error
     * count at 27.
     */
    public static final String[] PROJECTION = Arrays.copyOf(CalDavEventBase.PROJECTION,
            CalDavEventBase.PROJECTION.length + 5);

    static {
        // The offset starts at the base length of 23, so RRULE fills slot 23 and each later column
        // fills the next slot.
        int offset = CalDavEventBase.PROJECTION.length;
        PROJECTION[offset++] = CalendarContract.Events.RRULE;
        PROJECTION[offset++] = CalendarContract.Events.RDATE;
        PROJECTION[offset++] = CalendarContract.Events.EXRULE;
        PROJECTION[offset++] = CalendarContract.Events.EXDATE;
        // This is the last slot (index 27), so the offset is not advanced.
        PROJECTION[offset] = COLUMN_UPSYNC_ERRORS;
    }

    /** A list of exceptions to this event */
    private List<CalDavEventException> mExceptions;

    /**
     * Raw RFC 5545 recurrence strings, kept unparsed; null means the property is absent.
     */
    private String mRrule;
    private String mRdate;
    private String mExrule;
    private String mExdate;

    /**
     * Counted in memory only; toContentValues always writes 0 to the column rather than this
     * value.
     */
    private int mUpsyncErrorCount;

    /**
     * Leaves every field at its default; fromJson and callers fill it in through the setters.
     */
    public CalDavEvent() {

    }

    /**
     * The cursor must come from a query with this class's PROJECTION, or indices 23 to 27 read the
     * wrong columns or fail.
     */
    public CalDavEvent(Cursor c) {
        super(c);
        mRrule = c.getString(COL_INDEX_RRULE);
        mRdate = c.getString(COL_INDEX_RDATE);
        mExrule = c.getString(COL_INDEX_EXRULE);
        mExdate = c.getString(COL_INDEX_EXDATE);
        mUpsyncErrorCount = c.getInt(COL_INDEX_UPSYNC_ERRORS);
    }

    /**
     * RFC5545 RRULE value for recurring events
     */
    public String getRrule() {
        return mRrule;
    }

    public void setRrule(String rrule) {
        mRrule = rrule;
    }

    /**
     * RFC5545 RDATE value for recurring events
     */
    public String getRdate() {
        return mRdate;
    }

    public void setRdate(String rdate) {
        mRdate = rdate;
    }

    /**
     * RFC5545 EXRULE value for recurring events
     */
    public String getExrule() {
        return mExrule;
    }

    public void setExrule(String exrule) {
        mExrule = exrule;
    }

    /**
     * RFC5545 EXDATE value for recurring events
     */
    public String getExdate() {
        return mExdate;
    }

    public void setExdate(String exdate) {
        mExdate = exdate;
    }

    /**
     * The number of times we have tried to upsync a change to this event.
     */
    public int getUpsyncErrorCount() {
        return mUpsyncErrorCount;
    }

    /**
     * Increment the error count, represents an attempt to update
     */
    public void incrementUpsyncErrorCount() {
        // Not persisted by itself, because toContentValues resets the stored column to 0.
        ++mUpsyncErrorCount;
    }

    /**
     * A list of the exceptions to this event
     */
    @NonNull
    public List<CalDavEventException> getExceptions() {
        // When no exception was ever added this returns the immutable empty list, so add new ones
        // through addException rather than through this list.
        return mExceptions != null? mExceptions : Collections.<CalDavEventException>emptyList();
    }

    public void setExceptions(List<CalDavEventException> exceptions) {
        // Keeps the caller's list by reference, so later changes to that list show up here.
        mExceptions = exceptions;
    }

    public void addException(CalDavEventException exception) {
        if (mExceptions == null) {
            // Created lazily on the first add, so an event without exceptions keeps a null field.
            mExceptions = new LinkedList<>();
        }
        mExceptions.add(exception);
    }

    @Override
    public ContentValues toContentValues() throws IllegalStateException  {
        // The super call runs fixupTimeValues (this class's override) before putting any values,
        // so on success the duration and exception times are already normalized.
        ContentValues cv = super.toContentValues();
        cv.put(CalendarContract.Events.RRULE, mRrule);
        cv.put(CalendarContract.Events.RDATE, mRdate);
        cv.put(CalendarContract.Events.EXRULE, mExrule);
        cv.put(CalendarContract.Events.EXDATE, mExdate);
        // Writing the event resets the stored upsync error count, whatever the in-memory count is.
        cv.put(COLUMN_UPSYNC_ERRORS, 0);

        return cv;
    }

    /**
     * Serializes this event to its JSON text representation
     */
    public String serialize() {
        // Keys are the provider column names, so the JSON mirrors the ContentValues layout;
        // org.json drops a key whose value is null, so absent strings are simply omitted.
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put(CalendarContract.Events._SYNC_ID, getHref());
            jsonObject.put(COLUMN_ETAG, getEtag());
            jsonObject.put(COLUMN_UID, getUid());
            jsonObject.put(CalendarContract.Events.DURATION, getDuration());
            // Stored as 1 or 0, matching the ALL_DAY column; fromJson treats only 1 as true.
            jsonObject.put(CalendarContract.Events.ALL_DAY, isAllDay() ? 1 : 0);
            jsonObject.put(CalendarContract.Events.ORGANIZER, getOrganizer());
            jsonObject.put(CalendarContract.Events.TITLE, getSummary());
            jsonObject.put(CalendarContract.Events.DESCRIPTION, getDescription());
            jsonObject.put(CalendarContract.Events.EVENT_LOCATION, getLocation());
            jsonObject.put(COLUMN_SEQUENCE, getSequence());
            jsonObject.put(CalendarContract.Events.STATUS, getStatus());
            jsonObject.put(CalendarContract.Events.ACCESS_LEVEL, getAccess());
            jsonObject.put(CalendarContract.Events.AVAILABILITY, getTransparency());

            // One variable is reused for the stamp, start and end; each is written as a decimal
            // string of epoch milliseconds only when set.
            Date date = getStamp();

            if (date != null) {
                jsonObject.put(COLUMN_DTSTAMP, Long.toString(date.getTime()));
            }

            date = getStart();

            if (date != null) {
                jsonObject.put(CalendarContract.Events.DTSTART, Long.toString(date.getTime()));
            }

            date = getEnd();

            if (date != null) {
                jsonObject.put(CalendarContract.Events.DTEND, Long.toString(date.getTime()));
            }

            TimeZone tz = getTimeZone();

            if (tz != null) {
                jsonObject.put(CalendarContract.Events.EVENT_TIMEZONE, tz.getID());
            }

            tz = getOriginalTimezone();

            if (tz != null) {
                jsonObject.put(COLUMN_ORIG_TZ, tz.getID());
            }

            List<CalDavAttendee> attendees = getAttendees();

            if (attendees.size() > 0) {
                List<String> list = new ArrayList<>(attendees.size());

                // Each attendee is stored as its own serialized string, so the array holds
                // strings, not nested objects; fromJson parses them back one by one.
                for (CalDavAttendee attendee : attendees) list.add(attendee.serialize());

                jsonObject.put("attendees", new JSONArray(list));
            }

            List<CalDavAlarm> alarms = getAlarms();

            if (alarms.size() > 0) {
                List<String> list = new ArrayList<>(alarms.size());

                for (CalDavAlarm alarm : alarms) list.add(alarm.serialize());

                jsonObject.put("alarms", new JSONArray(list));
            }

            // The id, calendar id, self status, upsync count and exceptions are not written, so
            // fromJson cannot restore them.
            jsonObject.put(CalendarContract.Events.RRULE, mRrule);
            jsonObject.put(CalendarContract.Events.RDATE, mRdate);
            jsonObject.put(CalendarContract.Events.EXRULE, mExrule);
            jsonObject.put(CalendarContract.Events.EXDATE, mExdate);
        } catch (JSONException e) {
            // The error is only logged, and the caller still gets the keys added before the
            // failure.
            LogUtils.e(Logging.LOG_TAG, "Failed to serialize CalDavEvent");
        }

        return jsonObject.toString();
    }

    /**
     * Deserialize the text representation of a CalDavEvent object
     *
     * @param value The JSON serialized form of a CalDavEvent object
     * @return The object created from the text representation
     */
    public static CalDavEvent fromJson(String value) {
        CalDavEvent event = new CalDavEvent();

        // Null or empty input returns a blank event instead of failing.
        if (!TextUtils.isEmpty(value)) {
            try {
                JSONObject jsonObject = new JSONObject(value);

                event.setHref(jsonObject.optString(CalendarContract.Events._SYNC_ID, null));
                event.setEtag(jsonObject.optString(COLUMN_ETAG, null));
                event.setUid(jsonObject.optString(COLUMN_UID, null));
                event.setDuration(jsonObject.optString(CalendarContract.Events.DURATION, null));
                // A missing key reads as 0 for optInt, so absent ints come back as 0 and absent
                // all-day as false.
                event.setAllDay(jsonObject.optInt(CalendarContract.Events.ALL_DAY) == 1);
                event.setOrganizer(jsonObject.optString(CalendarContract.Events.ORGANIZER, null));
                event.setSummary(jsonObject.optString(CalendarContract.Events.TITLE, null));
                event.setDescription(jsonObject.optString(CalendarContract.Events.DESCRIPTION, null));
                event.setLocation(jsonObject.optString(CalendarContract.Events.EVENT_LOCATION, null));
                event.setSequence(jsonObject.optInt(COLUMN_SEQUENCE));
                event.setStatus(jsonObject.optInt(CalendarContract.Events.STATUS));
                event.setAccess(jsonObject.optInt(CalendarContract.Events.ACCESS_LEVEL));
                event.setTransparency(jsonObject.optInt(CalendarContract.Events.AVAILABILITY));

                // Times are stored as strings of epoch milliseconds
                String str = jsonObject.optString(COLUMN_DTSTAMP, null);

                if (!TextUtils.isEmpty(str)) {
                    // Example: the string "3600000" becomes the Date one hour after the epoch.
                    event.setStamp(new Date(Long.valueOf(str)));
                }

                str = jsonObject.optString(CalendarContract.Events.DTSTART, null);

                if (!TextUtils.isEmpty(str)) {
                    event.setStart(new Date(Long.valueOf(str)));
                }

                str = jsonObject.optString(CalendarContract.Events.DTEND, null);

                if (!TextUtils.isEmpty(str)) {
                    event.setEnd(new Date(Long.valueOf(str)));
                }

                str = jsonObject.optString(CalendarContract.Events.EVENT_TIMEZONE, null);

                if (!TextUtils.isEmpty(str)) {
                    // An unknown zone id comes back from TimeZone.getTimeZone as GMT rather than
                    // null.
                    event.setTimeZone(TimeZone.getTimeZone(str));
                }

                str = jsonObject.optString(COLUMN_ORIG_TZ, null);

                if (!TextUtils.isEmpty(str)) {
                    event.setOriginalTimezone(TimeZone.getTimeZone(str));
                }

                JSONArray array = jsonObject.optJSONArray("attendees");

                if (array != null && array.length() > 0) {
                    List<CalDavAttendee> attendees = new ArrayList<>(array.length());

                    for (int i = 0, size = array.length(); i < size; ++i) {
                        // Each element must be a string holding an attendee's own JSON, as
                        // serialize writes it.
                        attendees.add(CalDavAttendee.fromJson(array.getString(i)));
                    }

                    event.setAttendees(attendees);
                }

                array = jsonObject.optJSONArray("alarms");

                if (array != null && array.length() > 0) {
                    List<CalDavAlarm> alarms = new ArrayList<>(array.length());

                    for (int i = 0, size = array.length(); i < size; ++i) {
                        alarms.add(CalDavAlarm.fromJson(array.getString(i)));
                    }

                    event.setAlarms(alarms);
                }

                event.setRrule(jsonObject.optString(CalendarContract.Events.RRULE, null));
                event.setRdate(jsonObject.optString(CalendarContract.Events.RDATE, null));
                event.setExrule(jsonObject.optString(CalendarContract.Events.EXRULE, null));
                event.setExdate(jsonObject.optString(CalendarContract.Events.EXDATE, null));
            } catch (JSONException e) {
                // The event is still returned with whatever fields were set before the parse
                // failed.
                LogUtils.e(Logging.LOG_TAG, "Failed to deserialize CalDavEvent");
            }
        }

        return event;
    }

    @Override
    public String toString() {
        // Logging an event therefore prints its whole JSON form, including description and
        // attendees.
        return serialize();
    }

    @Override
    public boolean fixupTimeValues() {
        // Check the base values first
        boolean result = super.fixupTimeValues();

        // A false base result (no start, or neither end nor duration) is returned at once, leaving
        // the exceptions untouched.
        if (result) {
            // If we have a recurrence rule or date and dtstart is before dtend, then convert them to
            // a duration
            if ((mRrule != null || mRdate != null)
                    && getDuration() == null && getEnd().getTime() > getStart().getTime()) {
                // Example: a start at 10:00 and an end at 11:00 give 3,600,000 ms, stored as a
                // one-hour duration string; the end stays set as well.
                Duration duration = Duration.fromMillis(getEnd().getTime() - getStart().getTime());
                setDuration(duration.toString());
            }

            // If we have exceptions, check their time values
            if (mExceptions != null) {
                // Stops at the first exception that fails, so later exceptions are not normalized,
                // while earlier ones have already been changed.
                for (CalDavEventException exception : mExceptions) {
                    if (!exception.fixupTimeValues()) {
                        result = false;
                        break;
                    }
                }
            }
        }

        return result;
    }

    @Override
    public int getAttendeeFacingValuesHash() {
        // Adds the recurrence rule and dates to the base hash, so editing RRULE or RDATE changes
        // the value while EXRULE and EXDATE do not.
        int hashCode = super.getAttendeeFacingValuesHash() * 31;

        hashCode += Objects.hashCode(mRrule, mRdate);

        return hashCode;
    }
}
