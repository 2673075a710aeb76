/*
 * Turns the calendar provider's instance rows into Event objects, each with the Julian days it
 * spans, and keeps only those that touch a given range of days. The column order of PROJECTION is
 * what buildEventsFromCursor relies on when it reads columns by index. The placement fields stay
 * unset here and are filled in later.
 */
package com.android.calendar;

import android.database.Cursor;
import android.provider.CalendarContract.Instances;
import android.text.format.Time;

import java.util.ArrayList;
import java.util.TimeZone;

/**
 * One instance of a calendar event, as loaded for a range of days and placed by the day view.
 */
public class Event {

    /**
     * buildEventsFromCursor reads these columns by index 0 to 4, so reordering or inserting a
     * column here breaks it.
     */
    static final String[] PROJECTION = new String[] {
            Instances.TITLE,
            Instances.ALL_DAY,
            Instances.BEGIN,
            Instances.END,
            Instances.DISPLAY_COLOR
    };

    public String title;
    public boolean allDay;
    public long startMillis;
    public long endMillis;
    /** Julian days of the first and last day the event covers */
    public int startDay;
    public int endDay;
    public int color;

    /** The position the day view draws the event at; top and bottom are grid coordinates */
    public float left;
    public float right;
    public float top;
    public float bottom;

    /**
     * Adds the instances of the cursor that cover a day from startDay to endDay. All-day events
     * are dated in UTC, timed events in the device's zone.
     */
    static void buildEventsFromCursor(ArrayList<Event> events, Cursor cursor, int startDay,
            int endDay) {
        while (cursor.moveToNext()) {
            Event e = new Event();
            e.title = cursor.getString(0);
            e.allDay = cursor.getInt(1) != 0;
            e.startMillis = cursor.getLong(2);
            e.endMillis = cursor.getLong(3);
            e.color = cursor.getInt(4);

            // The end time is exclusive, so the last covered instant is endMillis - 1; an event
            // from 09:00 to 10:00 stays on one day, and a midnight-to-midnight all-day event gets
            // endDay equal to startDay. The max keeps a zero-length event (start equal to end) on
            // its start day.
            long lastMillis = Math.max(e.startMillis, e.endMillis - 1);
            e.startDay = julianDay(e.startMillis, e.allDay);
            e.endDay = julianDay(lastMillis, e.allDay);

            // Inclusive overlap test: an event is kept if any of its days falls inside
            // startDay..endDay, even if it starts before the range or ends after it.
            if (e.startDay <= endDay && e.endDay >= startDay) {
                events.add(e);
            }
        }
    }

    private static int julianDay(long millis, boolean allDay) {
        // getOffset gives the zone's offset in milliseconds at that instant, daylight saving
        // included, and getJulianDay takes seconds; all-day times are stored at UTC midnight, so
        // they use offset 0.
        long offsetSeconds = allDay ? 0 : TimeZone.getDefault().getOffset(millis) / 1000;
        return Time.getJulianDay(millis, offsetSeconds);
    }
}
