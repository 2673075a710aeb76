package com.android.calendarcommon2.dav;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.CalendarContract;
import android.support.annotation.NonNull;

import com.android.calendarcommon2.CalendarUtils;
import com.jalvidor.utils.Objects;

import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

/**
 * This class represents a base event that is shared between an instance and an exception to a
 * recurring event.
 *
 */
public class CalDavEventBase {
    /**
     * Each of these values is a projected column from the content provider with the index it is
     * projected at in the {@link #PROJECTION} array.
     *
     * Additional columns will begin at COL_COUNT.
     */
    public static final int COL_INDEX_ID = 0;
    public static final int COL_INDEX_CAL_ID = 1;
    public static final int COL_INDEX_HREF = 2;
    public static final int COL_INDEX_ETAG = 3;
    public static final int COL_INDEX_UID = 4;
    public static final int COL_INDEX_TZ = 5;
    public static final int COL_INDEX_STAMP = 6;
    public static final int COL_INDEX_START = 7;
    public static final int COL_INDEX_END = 8;
    public static final int COL_INDEX_DURATION = 9;
    public static final int COL_INDEX_ALL_DAY = 10;
    public static final int COL_INDEX_ORGANIZER = 11;
    public static final int COL_INDEX_SUMMARY = 12;
    public static final int COL_INDEX_DESC = 13;
    public static final int COL_INDEX_LOCATION = 14;
    public static final int COL_INDEX_SEQUENCE = 15;
    public static final int COL_INDEX_STATUS = 16;
    public static final int COL_INDEX_ACCESS = 17;
    public static final int COL_INDEX_TRANSPARENCY = 18;
    public static final int COL_INDEX_SELF_STATUS = 19;
    public static final int COL_INDEX_HAS_ATTENDEES = 20;
    public static final int COL_INDEX_HAS_ALARMS = 21;
    public static final int COL_INDEX_ORIG_TZ = 22;

    /**
     * Equals PROJECTION.length. Subclasses number their extra columns from here and copy this
     * array, so adding a column here shifts all of theirs.
     */
    public static final int COL_COUNT = 23;

    /**
     * Non-system columns that we are using to carry specific CalDav data
     */
    public static final String COLUMN_ETAG = CalendarContract.Events.SYNC_DATA6;
    public static final String COLUMN_UID = CalendarContract.Events.SYNC_DATA2;
    public static final String COLUMN_DTSTAMP = CalendarContract.Events.SYNC_DATA3;
    public static final String COLUMN_SEQUENCE = CalendarContract.Events.SYNC_DATA4;
    /**
     * Not read here. CalDavEvent projects and writes this column as its upsync error count.
     */
    public static final String COLUMN_UPSYNC_ERRORS = CalendarContract.Events.SYNC_DATA5;
    public static final String COLUMN_ORIG_TZ = CalendarContract.Events.SYNC_DATA1;

    /**
     * The list of columns that we want to query for an event
     */
    public static final String[] PROJECTION = new String[] {
            CalendarContract.Events._ID,
            CalendarContract.Events.CALENDAR_ID,
            CalendarContract.Events._SYNC_ID,
            COLUMN_ETAG,
            COLUMN_UID,
            CalendarContract.Events.EVENT_TIMEZONE,
            COLUMN_DTSTAMP,
            CalendarContract.Events.DTSTART,
            CalendarContract.Events.DTEND,
            CalendarContract.Events.DURATION,
            CalendarContract.Events.ALL_DAY,
            CalendarContract.Events.ORGANIZER,
            CalendarContract.Events.TITLE,
            CalendarContract.Events.DESCRIPTION,
            CalendarContract.Events.EVENT_LOCATION,
            COLUMN_SEQUENCE,
            CalendarContract.Events.STATUS,
            CalendarContract.Events.ACCESS_LEVEL,
            CalendarContract.Events.AVAILABILITY,
            CalendarContract.Events.SELF_ATTENDEE_STATUS,
            CalendarContract.Events.HAS_ATTENDEE_DATA,
            CalendarContract.Events.HAS_ALARM,
            COLUMN_ORIG_TZ
    };

    /** The row id of the event in the local database*/
    private long mId;
    /**
     * Read from the cursor but never written by toContentValues, like mId and mSelfStatus.
     */
    private long mCalendarId;

    /** The href as assigned by the CalDav server */
    private String mHref;

    /** The etag as assigned by the CalDav server for this element */
    private String mEtag;

    /**
     * The uid for this event.  UID is something we send to the server for our event and isn't
     * used by the app itself.
     */
    private String mUid;

    /** The time zone of this event */
    private TimeZone mTimeZone;

    /**
     * When true, mStart and mEnd are dates, not date-times; the event lasts the whole day.
     */
    private boolean mAllDay;

    /** The time this event was most recently modified */
    private Date mStamp;

    /**
     * The start time for the event (For all day events it will be set to the time in UTC that
     * corresponds to midnight in the given time zone.
     */
    private Date mStart;

    /**
     * The end time for the event (For all day events it will be set to the time in UTC that
     * corresponds to midnight in the given time zone.
     */
    private Date mEnd;

    /**
     * Alternative to mEnd, if the event is a series it is a RFC2445 DURATION that specifies
     * how long the event lasts.
     */
    private String mDuration;

    /** The meeting organizer */
    private String mOrganizer;

    /** The title of the event */
    private String mSummary;

    /** The text description / body for the event */
    private String mDescription;

    /** The location of this event */
    private String mLocation;

    /**
     * The increasing revision number for this event, this server increments this value
     * whenever the event is changed.
     */
    private int mSequence;

    /** The status of the event */
    private int mStatus;

    /** The access level of the event 0 = default, 1 = confidential, 2 = private, 3 = public */
    private int mAccess;

    /**
     * The event's availability 0 if the event is opaque (show time as busy), 1 if the event is
     * transparent (show time as free).
     */
    private int mTransparency;

    /** The current account user's attendance status for the event. */
    private int mSelfStatus;

    /** The time zone the event had before its all-day times were moved to UTC */
    private TimeZone mOriginalTimeZone;

    /** List of attendees */
    private List<CalDavAttendee> mAttendees;

    /** List of alarms */
    private List<CalDavAlarm> mAlarms;

    /**
     * All fields start null, zero or false. fixupTimeValues fails until a start and an end or
     * duration are set.
     */
    public CalDavEventBase() {
    }

    /**
     * Loads the event from a cursor queried with {@link #PROJECTION}
     */
    public CalDavEventBase(Cursor c) {
        mId = c.getLong(COL_INDEX_ID);
        mCalendarId = c.getLong(COL_INDEX_CAL_ID);
        mHref = c.getString(COL_INDEX_HREF);
        mEtag = c.getString(COL_INDEX_ETAG);
        mUid = c.getString(COL_INDEX_UID);
        // The stamp and start are always non-null after this constructor, even when the column
        // holds null. A series may have a duration and no end, so a null end stays null.
        mStamp = new Date(c.getLong(COL_INDEX_STAMP));
        mStart = new Date(c.getLong(COL_INDEX_START));
        mEnd = c.isNull(COL_INDEX_END) ? null : new Date(c.getLong(COL_INDEX_END));
        mDuration = c.getString(COL_INDEX_DURATION);
        mAllDay = (c.getInt(COL_INDEX_ALL_DAY) == 1);
        mOrganizer = c.getString(COL_INDEX_ORGANIZER);
        mSummary = c.getString(COL_INDEX_SUMMARY);
        mDescription = c.getString(COL_INDEX_DESC);
        mLocation = c.getString(COL_INDEX_LOCATION);
        mSequence = c.getInt(COL_INDEX_SEQUENCE);
        mStatus = c.getInt(COL_INDEX_STATUS);
        mAccess = c.getInt(COL_INDEX_ACCESS);
        mTransparency = c.getInt(COL_INDEX_TRANSPARENCY);
        mSelfStatus = c.getInt(COL_INDEX_SELF_STATUS);

        String tz = c.getString(COL_INDEX_TZ);

        // A null zone stays null here. fixupTimeValues later defaults it to UTC.
        if (tz != null) {
            mTimeZone = TimeZone.getTimeZone(tz);
        }

        tz = c.getString(COL_INDEX_ORIG_TZ);

        if (tz != null) {
            mOriginalTimeZone = TimeZone.getTimeZone(tz);
        }
    }

    /**
     * The internal id of this event in the external database
     */
    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    /**
     * The external id of the calendar this event is in (the column is called calendar_id in the
     * content provider for the external database).
     */
    public long getCalendarId() {
        return mCalendarId;
    }

    public void setCalendarId(long id) {
        mCalendarId = id;
    }

    /**
     * The href assigned by the CalDav server for this event
     */
    public String getHref() {
        return mHref;
    }

    public void setHref(String href) {
        mHref = href;
    }

    /**
     * The etag assigned by the CalDav server for this event
     */
    public String getEtag() {
        return mEtag;
    }

    public void setEtag(String etag) {
        mEtag = etag;
    }

    /**
     * The uid for this event.  UID is something we send to the server for our event and isn't
     * used by the app itself.
     */
    public String getUid() {
        return mUid;
    }

    public void setUid(String uid) {
        mUid = uid;
    }

    /**
     * The timezone of this event
     */
    public TimeZone getTimeZone() {
        return mTimeZone;
    }

    public void setTimeZone(TimeZone timeZone) {
        mTimeZone = timeZone;
    }

    /**
     * The time zone the event had before its all-day times were moved to UTC, stored in a
     * SYNC_DATA field.
     */
    protected TimeZone getOriginalTimezone() {
        return mOriginalTimeZone;
    }

    /**
     * The setter is protected so that only this package and subclasses, such as fromJson in
     * CalDavEvent, restore it.
     */
    protected void setOriginalTimezone(TimeZone originalTimezone) {
        mOriginalTimeZone = originalTimezone;
    }

    /**
     * The time this event was most recently modified
     */
    public Date getStamp() {
        return mStamp;
    }

    public void setStamp(Date stamp) {
        mStamp = stamp;
    }

    /**
     * The start time for the event (For all day events it will be set to the time in UTC that
     * corresponds to midnight in the given time zone.
     */
    public Date getStart() {
        return mStart;
    }

    public void setStart(Date start) {
        mStart = start;
    }

    /**
     * The end time for the event (For all day events it will be set to the time in UTC that
     * corresponds to midnight in the given time zone.
     */
    public Date getEnd() {
        return mEnd;
    }

    public void setEnd(Date end) {
        mEnd = end;
    }

    /**
     * Alternative to setEnd(), if the event is a series it is a RFC2445 DURATION that specifies
     * how long the event lasts.
     */
    public String getDuration() {
        return mDuration;
    }

    public void setDuration(String duration) {
        mDuration = duration;
    }

    /**
     * @return True if an all-day event, false when an event is fixed at a given time and duration
     */
    public boolean isAllDay() {
        return mAllDay;
    }

    public void setAllDay(boolean allDay) {
        mAllDay = allDay;
    }

    /**
     * The meeting organizer
     */
    public String getOrganizer() {
        return mOrganizer;
    }

    public void setOrganizer(String organizer) {
        mOrganizer = organizer;
    }

    /**
     * The title of the event
     */
    public String getSummary() {
        return mSummary;
    }

    public void setSummary(String summary) {
        mSummary = summary;
    }

    /**
     * The text description / body for the event
     */
    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    /**
     * The location of this event
     */
    public String getLocation() {
        return mLocation;
    }

    public void setLocation(String location) {
        mLocation = location;
    }

    /**
     * The increasing revision number for this event, this server increments this value
     * whenever the event is changed.
     */
    public int getSequence() {
        return mSequence;
    }

    public void setSequence(int sequence) {
        mSequence = sequence;
    }

    /**
     * The status of the event
     */
    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        mStatus = status;
    }

    /**
     * The access level of the event 0 = default, 1 = confidential, 2 = private, 3 = public
     */
    public int getAccess() {
        return mAccess;
    }

    public void setAccess(int access) {
        mAccess = access;
    }

    /**
     * The event's availability 0 if the event is opaque (show time as busy), 1 if the event is
     * transparent (show time as free).
     */
    public int getTransparency() {
        return mTransparency;
    }

    public void setTransparency(int transparency) {
        mTransparency = transparency;
    }

    /**
     * The current account user's attendance status for the event.
     */
    public int getSelfStatus() {
        return mSelfStatus;
    }

    public void setSelfStatus(int selfStatus) {
        mSelfStatus = selfStatus;
    }

    /**
     * A list of attendees (when present)
     */
    @NonNull
    public List<CalDavAttendee> getAttendees() {
        return mAttendees != null? mAttendees : Collections.<CalDavAttendee>emptyList();
    }

    /**
     * Stored as given. addAttendee adds to this same list, so it must be modifiable.
     */
    public void setAttendees(List<CalDavAttendee> attendees) {
        mAttendees = attendees;
    }

    public void addAttendee(CalDavAttendee attendee) {
        if (mAttendees == null) {
            mAttendees = new LinkedList<>();
        }
        mAttendees.add(attendee);
    }

    /**
     * A list of the alarms for this event (when present)
     */
    @NonNull
    public List<CalDavAlarm> getAlarms() {
        return mAlarms != null? mAlarms : Collections.<CalDavAlarm>emptyList();
    }

    public void setAlarms(List<CalDavAlarm> alarms) {
        mAlarms = alarms;
    }

    public void addAlarm(CalDavAlarm alarm) {
        if (mAlarms == null) {
            mAlarms = new LinkedList<>();
        }
        mAlarms.add(alarm);
    }

    /**
     * This really only validates if an existing ORGANIZER matches email, if the organizer field
     * is null then we assume that the meeting was created and is organized by this user.
     *
     * @param emailAddress The email address of the account associated with this event
     * @return true if this event is organized by this account
     */
    public boolean isOrganizer(String emailAddress) {
        // A null organizer counts as this user. The comparison ignores case, and a null
        // emailAddress with a non-null organizer gives false.
        return mOrganizer == null || mOrganizer.equalsIgnoreCase(emailAddress);
    }

    /**
     * Translate the values in this instance to a {@link ContentValues} object
     *
     * @return instance data formatted as {@link ContentValues} to be inserted or updated in the
     *  content provider
     */
    public ContentValues toContentValues() throws IllegalStateException {
        // The capacity is only an initial size hint (22 entries).
        ContentValues cv = new ContentValues(COL_COUNT - 1);

        // Validation runs first and mutates this object. All-day times move to UTC midnight and
        // the zone may change, so calling this changes the event. Subclasses add their own checks
        // through their fixupTimeValues override.
        if (!fixupTimeValues()) {
            throw new IllegalStateException("Invalid date/time values");
        }

        cv.put(CalendarContract.Events._SYNC_ID, mHref);
        cv.put(COLUMN_ETAG, mEtag);
        cv.put(COLUMN_UID, mUid);
        cv.put(CalendarContract.Events.DURATION, mDuration);
        cv.put(CalendarContract.Events.ALL_DAY, mAllDay ? 1 : 0);
        cv.put(CalendarContract.Events.ORGANIZER, mOrganizer);
        cv.put(CalendarContract.Events.TITLE, mSummary);
        cv.put(CalendarContract.Events.DESCRIPTION, mDescription);
        cv.put(CalendarContract.Events.EVENT_LOCATION, mLocation);
        cv.put(COLUMN_SEQUENCE, mSequence);
        cv.put(CalendarContract.Events.STATUS, mStatus);
        cv.put(CalendarContract.Events.ACCESS_LEVEL, mAccess);
        cv.put(CalendarContract.Events.AVAILABILITY, mTransparency);

        // A null time puts no key, so on an update the stored column is left as it was rather than
        // cleared.
        if (mStamp != null) {
            cv.put(COLUMN_DTSTAMP, mStamp.getTime());
        }

        if (mStart != null) {
            cv.put(CalendarContract.Events.DTSTART, mStart.getTime());
        }

        if (mEnd != null) {
            cv.put(CalendarContract.Events.DTEND, mEnd.getTime());
        }

        if (mTimeZone != null) {
            cv.put(CalendarContract.Events.EVENT_TIMEZONE, mTimeZone.getID());
        }

        if (mOriginalTimeZone != null) {
            cv.put(COLUMN_ORIG_TZ, mOriginalTimeZone.getID());
        }

        // The flag is only ever set to 1. An empty or null list writes nothing, which leaves an
        // existing flag unchanged on update.
        if (mAttendees != null && mAttendees.size() > 0) {
            cv.put(CalendarContract.Events.HAS_ATTENDEE_DATA, 1);
        }

        if (mAlarms != null && mAlarms.size() > 0) {
            cv.put(CalendarContract.Events.HAS_ALARM, 1);
        }

        return cv;
    }

    /**
     * For the purposes of this class and anything that uses it, a valid object will have a start
     * time and either an end time or a duration.
     *
     * If an all-day event, the times are converted to UTC midnight values.
     *
     * @return true if valid either because we were valid or WE FIXED IT.
     */
    public boolean fixupTimeValues() {
        // The result is valid only with a start and either an end or a duration. Otherwise nothing
        // is changed and false is returned.
        boolean result = false;

        if (mStart != null && (mEnd != null || mDuration != null)) {
            // A missing zone is replaced with UTC on the object itself, so it is written out as
            // UTC.
            if (mTimeZone == null) {
                mTimeZone = TimeZone.getTimeZone("UTC");
            }

            if (mAllDay) {
                // The end is converted only when present. An event with just a duration keeps that
                // duration unchanged.
                mStart = new Date(CalendarUtils.getUtcAllDayCalendarTime(mStart.getTime(),
                        mTimeZone));
                if (mEnd != null) {
                    mEnd = new Date(CalendarUtils.getUtcAllDayCalendarTime(mEnd.getTime(),
                            mTimeZone));
                }

                /**
                 * The mStart and mEnd values have been set to valid, UTC time values, but now if
                 * mTimeZone != UTC, we must set mOriginalTimeZone and mTimeZone
                 */
                TimeZone utcTimeZone = TimeZone.getTimeZone("UTC");

                // When the zone is already UTC, mOriginalTimeZone keeps whatever it held before.
                if (!utcTimeZone.equals(mTimeZone)) {
                    mOriginalTimeZone = mTimeZone;
                    mTimeZone = utcTimeZone;
                }
            }

            result = true;
        }

        return result;
    }

    public int getAttendeeFacingValuesHash() {
        /**
         * Constructs a hash value out of the time zone, start, end, duration, all day flag, summary,
         * description, location, and status.  These are values that an attendee could set and
         * we don't want to ignore and simply overwrite the local values
         */
        return Objects.hashCode(mTimeZone, mStart, mEnd, mDuration, mAllDay, mSummary, mDescription,
                mLocation, mStatus);
    }
}
